/*
 * Wraps an IabHelper for one activity and one fixed product list, so init must run before any
 * other method: each of them dereferences mHelper. queryAllInventory asks for details of the
 * listed products and keeps the Inventory that comes back. getSkuDetails and getProductPrice read
 * only that kept Inventory. pay starts a purchase screen under RC_REQUEST, and the listener is
 * called only after the activity passes its result through onActivityResult.
 */
package org.cocos2dx.lua.lhsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lua.IABUtil.IabHelper;
import org.cocos2dx.lua.IABUtil.IabResult;
import org.cocos2dx.lua.IABUtil.Inventory;
import org.cocos2dx.lua.IABUtil.Purchase;
import org.cocos2dx.lua.IABUtil.SkuDetails;

import java.util.List;

/**
 * Google Play in-app billing for LH_Mgr: the products of the game, their details from the
 * last query, and the purchase flow.
 */
public class GooglePayWarp {
	private static final String TAG = "GooglePayWarp";
	/**
	 * Request code of the purchase screen; the helper matches the results handed to
	 * onActivityResult against it.
	 */
	private static final int RC_REQUEST = 10001;

	public interface OnPayFinishedListener {
		void onPayFinished(IabResult result, Purchase purchase);
	}

	public interface OnQueryFinishedListener {
		void onQueryFinished();
		void onQueryFail();
	}

	private Activity mActivity = null;
	private List<String> mProductIds = null;
	private IabHelper mHelper = null;
	/**
	 * Null until a query succeeds; a failed query keeps whatever an earlier successful one stored.
	 */
	private Inventory mInventory = null;

	public void init(Activity activity, List<String> productIds) {
		mActivity = activity;
		mProductIds = productIds;
		mHelper = new IabHelper();
	}

	public void queryAllInventory(final OnQueryFinishedListener listener) {
		mHelper.queryInventoryAsync(mProductIds, new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if (result.isFailure()) {
					Log.e(TAG, "query failed: " + result);
					listener.onQueryFail();
					return;
				}
				mInventory = inv;
				listener.onQueryFinished();
			}
		});
	}

	public void pay(String goodsId, final OnPayFinishedListener listener, String payload) {
		mHelper.launchPurchaseFlow(mActivity, goodsId, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				Log.d(TAG, "purchase finished: " + result);
				listener.onPayFinished(result, info);
			}
		}, payload);
	}

	public SkuDetails getSkuDetails(String goodsId) {
		if (mInventory == null)
			return null;
		return mInventory.getSkuDetails(goodsId);
	}

	public String getProductPrice(String goodsId) {
		SkuDetails details = getSkuDetails(goodsId);
		// An empty string when no query has succeeded yet or the product had no details, for
		// example a listed product the store does not sell.
		return details == null ? "" : details.getPrice();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the activity's onActivityResult, or a started purchase never reaches
		// its listener.
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void onDestroy() {
		mHelper.dispose();
	}
}
