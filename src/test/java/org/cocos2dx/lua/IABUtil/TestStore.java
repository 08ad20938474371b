package org.cocos2dx.lua.IABUtil;

/** Fills the billing stand-in's store for tests; nothing outside the tests does. */
public class TestStore {
    public static void reset() {
        IabHelper.sCatalogue.clear();
        IabHelper.sPaid = false;
    }

    public static void sell(String sku, String price, long priceAmountMicros, String currency) {
        IabHelper.sCatalogue.put(sku, new SkuDetails(price, priceAmountMicros, currency));
    }

    public static void setPaid(boolean paid) {
        IabHelper.sPaid = paid;
    }
}
