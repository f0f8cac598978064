package net.openid.appauth;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for AppAuth's AuthorizationException: an OAuth error (its code and description) from
 * discovery, the authorization redirect or the token request.
 */
public class AuthorizationException extends Exception {
    public final String error;
    public final String errorDescription;

    public AuthorizationException(String error, String errorDescription) {
        super(error + (errorDescription == null ? "" : ": " + errorDescription));
        this.error = error;
        this.errorDescription = errorDescription;
    }

    /**
     * The error the authorization redirect (the data of the login page's result) carries: its
     * error parameter, or a state that matches no request in progress. Null when there is none.
     */
    public static AuthorizationException fromIntent(Intent data) {
        // AppAuth reads the error from an extra that its own activity puts in the Intent, while
        // here it is parsed from the redirect Uri.
        Uri redirect = data == null ? null : data.getData();
        if (redirect == null) {
            return null;
        }
        String error = redirect.getQueryParameter("error");
        if (error != null) {
            return new AuthorizationException(error, redirect.getQueryParameter("error_description"));
        }
        if (AuthorizationService.pendingRequest(redirect.getQueryParameter("state")) == null) {
            return new AuthorizationException("state_mismatch", "The redirect's state matches no authorization request.");
        }
        return null;
    }
}
