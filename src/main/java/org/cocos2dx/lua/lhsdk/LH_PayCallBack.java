/*
 * Receives purchase and inventory-query outcomes from LH_Mgr; onPurchaseSuccess receives the SKU,
 * currency code and a two-decimal price.
 */
package org.cocos2dx.lua.lhsdk;

public interface LH_PayCallBack {
    void onPurchaseSuccess(String purchaseMobile, String currency, String price);
    void onPurchaseFail();
    void onQuerySuccess();
    void onQueryFail();
}
