package com.amazon.identity.auth.device.api.authorization;

/**
 * Stand-in for Login with Amazon's AuthCancellation: the user left the sign-in page without
 * granting access.
 */
public class AuthCancellation {
    private final String description;

    public AuthCancellation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
