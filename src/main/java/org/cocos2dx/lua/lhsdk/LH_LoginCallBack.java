/*
 * Receives the result of a login as a code plus JSON parameters.
 */
package org.cocos2dx.lua.lhsdk;

import org.json.JSONObject;

public interface LH_LoginCallBack {
    void OnSuccess(int code, JSONObject param);
    void OnFail(int code, JSONObject param);
}
