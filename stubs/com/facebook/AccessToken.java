/*
 * Stand-in for the Facebook SDK's AccessToken (sign-in service, not served here):
 * the user id and token of a Facebook login, and the current one, which a successful
 * login sets and LoginManager.logOut clears.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrent = null;

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }
}
