package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Scope: an OAuth scope asked for at sign-in.
 */
public final class Scope {
    /**
     * Lacks Play services' equals by URI.
     */
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }
}
