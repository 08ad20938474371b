/*
 * Stand-in for Google Play services' GoogleSignInClient (sign-in service, not served here):
 * the intent of the sign-in screen, carrying what the options ask for.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra("request_email", mOptions.mRequestEmail);
        intent.putExtra("server_client_id", mOptions.mServerClientId);
        return intent;
    }

    public void signOut() {
        // The stand-in keeps no account between two sign-in screens: nothing to sign out of.
    }
}
