/*
 * Stand-in for Google Play services' GoogleSignInClient (sign-in service, not served here):
 * the intent of the sign-in screen.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public void signOut() {
        // The stand-in keeps no account between two sign-in screens: nothing to sign out of.
    }
}
