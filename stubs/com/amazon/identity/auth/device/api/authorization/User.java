package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.AuthorizationStore;
import com.amazon.identity.auth.device.api.Listener;

/**
 * Stand-in for Login with Amazon's User: the signed-in account's profile, given while the stored
 * authorization is valid and grants the "profile" scope.
 */
public class User {
    private final String userId;
    private final String userName;
    private final String userEmail;

    private User(String userId, String userName, String userEmail) {
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
    }

    /**
     * Reads the profile saved by the last authorize from a local store, where Login with Amazon's
     * User.fetch asks its server.
     */
    public static void fetch(Context context, Listener<User, AuthError> listener) {
        AuthorizationStore store = new AuthorizationStore(context);
        try {
            store.validToken(ProfileScope.profile().getName());
        } catch (AuthError e) {
            listener.onError(e);
            return;
        }
        listener.onSuccess(new User(store.get("userId"), store.get("name"), store.get("email")));
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }
}
