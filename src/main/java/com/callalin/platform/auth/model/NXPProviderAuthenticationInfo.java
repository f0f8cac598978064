/*
 * Holds one provider sign-in result; every field is set once in the constructor and only read
 * afterwards.
 */
package com.callalin.platform.auth.model;

/**
 * The tokens a provider's sign-in gave: the provider type (NXPProviderType), the access token and
 * the ID token, which is null when the provider gave none.
 */
public class NXPProviderAuthenticationInfo {
    private final int providerType;
    private final String accessToken;
    /**
     * Stored by reference, and the getter returns that same array, so a change made through either
     * side is seen by both.
     */
    private final char[] idToken;

    public NXPProviderAuthenticationInfo(int providerType, String accessToken, char[] idToken) {
        this.providerType = providerType;
        this.accessToken = accessToken;
        this.idToken = idToken;
    }

    public int getProviderType() {
        return providerType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public char[] getIdToken() {
        return idToken;
    }
}
