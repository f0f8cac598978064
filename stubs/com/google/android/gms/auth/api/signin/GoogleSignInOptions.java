package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Google Play services' GoogleSignInOptions: the scopes a sign-in asks for.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new Builder(null)
            .requestScopes(new Scope("https://www.googleapis.com/auth/games_lite")).build();

    private final Set<String> scopes;

    private GoogleSignInOptions(Set<String> scopes) {
        this.scopes = scopes;
    }

    /**
     * Gives scope URI strings, where Play services' getScopes gives Scope objects.
     */
    public ArrayList<String> getScopes() {
        return new ArrayList<>(scopes);
    }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();

        /**
         * Takes null as no scopes; Play services requires non-null options.
         */
        public Builder(GoogleSignInOptions options) {
            if (options != null) {
                scopes.addAll(options.scopes);
            }
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope.getScopeUri());
            for (Scope s : more) {
                scopes.add(s.getScopeUri());
            }
            return this;
        }

        public Builder requestProfile() {
            scopes.add("profile");
            return this;
        }

        public Builder requestId() {
            scopes.add("openid");
            return this;
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes));
        }
    }
}
