/*
 * Stand-in for the Facebook SDK's LoginManager (sign-in service, not served here).
 * logInWithReadPermissions opens the login screen for a result; the screen answers
 * RESULT_OK with the extras "user_id" and "token", or RESULT_CANCELED. That answer,
 * handed to the CallbackManager, makes the token the current one and calls onSuccess,
 * calls onCancel, or (any other answer) onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 6401;
    private static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_TOKEN = "token";
    private static LoginManager sInstance = null;

    public static LoginManager getInstance() {
        if (sInstance == null)
            sInstance = new LoginManager();
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                    callback.onError(new FacebookException("login failed, result " + resultCode));
                    return;
                }
                AccessToken accessToken = new AccessToken(token, userId);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
