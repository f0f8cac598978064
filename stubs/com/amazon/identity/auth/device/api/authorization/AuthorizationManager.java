package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.AuthorizationStore;
import com.amazon.identity.auth.device.api.Listener;

/**
 * Stand-in for Login with Amazon's AuthorizationManager (the sign-in service's SDK, not served).
 * authorize opens the sign-in page through the request's RequestContext, whose listener gets the
 * outcome once the page has redirected back and the app resumes; getToken answers from the stored
 * authorization (unexpired, with every scope asked for); signOut forgets it.
 */
public class AuthorizationManager {

    public static void authorize(AuthorizeRequest request) {
        request.getRequestContext().startAuthorize(request);
    }

    /**
     * With no stored token this calls onError, unlike the Login with Amazon SDK, which calls
     * onSuccess with a null access token.
     */
    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        String[] names = new String[scopes.length];
        for (int i = 0; i < scopes.length; i++) {
            names[i] = scopes[i].getName();
        }
        String token;
        try {
            token = new AuthorizationStore(context).validToken(names);
        } catch (AuthError e) {
            listener.onError(e);
            return;
        }
        listener.onSuccess(new AuthorizeResult(token));
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        new AuthorizationStore(context).clear();
        listener.onSuccess(null);
    }
}
