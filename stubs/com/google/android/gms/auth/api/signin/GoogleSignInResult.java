package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Play services' GoogleSignInResult: the account signed in, null when the
 * sign-in failed.
 */
public class GoogleSignInResult {
    /**
     * No getStatus or isSuccess here, unlike Play services.
     */
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
