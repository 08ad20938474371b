/*
 * Implements both callback interfaces and appends one text event per call, so tests compare the
 * whole sequence in order. A login failure records its code, as in "login fail 2".
 */
package org.cocos2dx.lua.lhsdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The game's callbacks: records what the SDK answers, in order. */
class Recorder implements LH_LoginCallBack, LH_PayCallBack {
    final List<String> events = new ArrayList<String>();
    /**
     * Set only by a successful login; a failure leaves the earlier value.
     */
    JSONObject login = null;

    @Override
    public void OnSuccess(int code, JSONObject param) {
        events.add("login ok");
        login = param;
    }

    @Override
    public void OnFail(int code, JSONObject param) {
        events.add("login fail " + code);
    }

    @Override
    public void onPurchaseSuccess(String product, String currency, String price) {
        events.add("paid " + product + " " + currency + " " + price);
    }

    @Override
    public void onPurchaseFail() {
        events.add("pay fail");
    }

    @Override
    public void onQuerySuccess() {
        events.add("query ok");
    }

    @Override
    public void onQueryFail() {
        events.add("query fail");
    }
}
