/*
 * Stand-in for Google's in-app billing helper's SkuDetails (billing service, not served here):
 * a product's price as the store shows it, in micros, and its currency.
 */
package org.cocos2dx.lua.IABUtil;

public class SkuDetails {
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    SkuDetails(String price, long priceAmountMicros, String priceCurrencyCode) {
        mPrice = price;
        mPriceAmountMicros = priceAmountMicros;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
