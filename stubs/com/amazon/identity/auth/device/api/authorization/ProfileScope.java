package com.amazon.identity.auth.device.api.authorization;

/**
 * Stand-in for Login with Amazon's ProfileScope: the "profile" scope (user id, name, email).
 */
public class ProfileScope {

    public static Scope profile() {
        return ScopeFactory.scopeNamed("profile");
    }
}
