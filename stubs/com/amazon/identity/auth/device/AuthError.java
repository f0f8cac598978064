package com.amazon.identity.auth.device;

/**
 * Stand-in for Login with Amazon's AuthError (the sign-in service's SDK, not served): an error of
 * the stand-in's authorization, token or profile calls.
 */
public class AuthError extends Exception {

    public AuthError(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return "AuthError: " + getMessage();
    }
}
