/*
 * Stand-in for Google's in-app billing helper's Purchase (billing service, not served here):
 * a paid product, the payload it was bought with, its token and its time of purchase.
 */
package org.cocos2dx.lua.IABUtil;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;
    private final long mPurchaseTime;

    Purchase(String sku, String developerPayload, String token, long purchaseTime) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
        mToken = token;
        mPurchaseTime = purchaseTime;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + mSku + ", payload=" + mDeveloperPayload + ", token=" + mToken
                + ", time=" + mPurchaseTime + "}";
    }
}
