package com.amazon.identity.auth.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Part of the Login with Amazon stand-in (not the SDK's API): the authorization the user granted on
 * the sign-in page (access token, its expiry, the granted scopes and the account's profile), kept
 * in the app's preferences as the SDK keeps it on the device.
 */
public class AuthorizationStore {
    private static final String PREF_NAME = "amazon.lwa.authorization";

    private final SharedPreferences preferences;

    public AuthorizationStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void save(String accessToken, long expiresInSeconds, Set<String> scopes, String userId, String name, String email) {
        preferences.edit()
                .putString("accessToken", accessToken)
                .putLong("expiresAt", System.currentTimeMillis() + expiresInSeconds * 1000L)
                .putString("scopes", String.join(" ", scopes))
                .putString("userId", userId)
                .putString("name", name)
                .putString("email", email)
                .apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    /**
     * The stored access token when it is unexpired and grants every scope asked for.
     *
     * @throws AuthError naming what is missing
     */
    public String validToken(String... scopes) throws AuthError {
        String token = preferences.getString("accessToken", null);
        if (token == null) {
            throw new AuthError("No authorization: the user has not signed in.");
        }
        if (System.currentTimeMillis() >= preferences.getLong("expiresAt", 0)) {
            throw new AuthError("The access token has expired.");
        }
        Set<String> granted = new HashSet<>(Arrays.asList(preferences.getString("scopes", "").split(" ")));
        for (String scope : scopes) {
            if (!granted.contains(scope)) {
                throw new AuthError("Scope not granted: " + scope);
            }
        }
        return token;
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }
}
