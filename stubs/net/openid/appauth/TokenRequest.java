package net.openid.appauth;

import android.net.Uri;

/**
 * Stand-in for AppAuth's TokenRequest: the exchange of an authorization code for tokens.
 */
public class TokenRequest {
    public final AuthorizationServiceConfiguration configuration;
    public final String clientId;
    public final String grantType;
    public final Uri redirectUri;
    public final String authorizationCode;
    public final String codeVerifier;

    public TokenRequest(AuthorizationServiceConfiguration configuration, String clientId, String grantType,
                        Uri redirectUri, String authorizationCode, String codeVerifier) {
        this.configuration = configuration;
        this.clientId = clientId;
        this.grantType = grantType;
        this.redirectUri = redirectUri;
        this.authorizationCode = authorizationCode;
        this.codeVerifier = codeVerifier;
    }

    /** The form body of the request. */
    String formBody() {
        return new Uri.Builder()
                .appendQueryParameter("grant_type", grantType)
                .appendQueryParameter("code", authorizationCode)
                .appendQueryParameter("redirect_uri", redirectUri.toString())
                .appendQueryParameter("code_verifier", codeVerifier)
                .build().getEncodedQuery();
    }
}
