/*
 * Stand-in for Google's in-app billing helper and the Play Store behind it (billing
 * service, not served here). The store's products are a catalogue that only tests fill;
 * while it is empty there is no store, and a query fails. A purchase opens the store's
 * purchase screen for a result; its answer, handed to handleActivityResult, is unpaid
 * (a failed result and no purchase) unless a test has set the store to paid.
 */
package org.cocos2dx.lua.IABUtil;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    static final Map<String, SkuDetails> sCatalogue = new HashMap<String, SkuDetails>();
    static boolean sPaid = false;

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private int mRequestCode;
    private String mPurchasingSku;
    private String mPayload;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public void queryInventoryAsync(List<String> skus, QueryInventoryFinishedListener listener) {
        if (sCatalogue.isEmpty()) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable"), null);
            return;
        }
        Inventory inv = new Inventory();
        for (String sku : skus) {
            SkuDetails details = sCatalogue.get(sku);
            if (details != null)
                inv.addSkuDetails(sku, details);
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed"), inv);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPayload = extraData;
        mPurchaseListener = listener;
        act.startActivityForResult(new Intent("org.cocos2dx.lua.IABUtil.PURCHASE").putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (resultCode == Activity.RESULT_OK && sPaid)
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(mPurchasingSku, mPayload, UUID.randomUUID().toString(), System.currentTimeMillis()));
        else
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Not paid"), null);
        return true;
    }

    public void dispose() {
        mPurchaseListener = null;
    }
}
