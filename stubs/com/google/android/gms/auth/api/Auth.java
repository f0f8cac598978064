package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * Stand-in for Google Play services' Auth (the device's sign-in service, not runnable here):
 * GoogleSignInApi reads the sign-in screen's answer.
 */
public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static final class GoogleSignInApi {

        /**
         * The sign-in result in the data the sign-in screen returned, or null for no data. The
         * screen puts the chosen account under {@link GoogleSignInAccount#EXTRA_ACCOUNT}; a
         * successful result makes it the signed-in account.
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            GoogleSignInAccount account = data.getParcelableExtra(GoogleSignInAccount.EXTRA_ACCOUNT);
            if (account != null) {
                GoogleSignIn.setSignedInAccount(account);
            }
            return new GoogleSignInResult(account);
        }
    }
}
