/*
 * Stand-in for Google Play services' GoogleSignIn (sign-in service, not served here).
 * The sign-in screen answers with the extras "id", "display_name" and "id_token"; that
 * answer becomes the account, and no data or no id in it makes the task fail.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (TextUtils.isEmpty(id))
            return new Task<GoogleSignInAccount>(null, new ApiException("sign-in failed or cancelled"));
        return new Task<GoogleSignInAccount>(new GoogleSignInAccount(id,
                data.getStringExtra("display_name"), data.getStringExtra("id_token")), null);
    }
}
