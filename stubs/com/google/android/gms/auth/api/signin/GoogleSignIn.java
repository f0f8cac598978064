package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Play services' GoogleSignIn: the sign-in client, and the account signed in
 * on the device (set by a successful sign-in, cleared by sign-out).
 */
public final class GoogleSignIn {
    /**
     * Kept only in memory and lost with the process; Play services stores it.
     */
    private static volatile GoogleSignInAccount signedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    /** Called by the stand-in's Auth.GoogleSignInApi and GoogleSignInClient. */
    public static void setSignedInAccount(GoogleSignInAccount account) {
        signedInAccount = account;
    }
}
