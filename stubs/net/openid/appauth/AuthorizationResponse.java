package net.openid.appauth;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for AppAuth's AuthorizationResponse: the authorization code the login page's redirect
 * carries, with the request in progress that its state names.
 */
public class AuthorizationResponse {
    public final AuthorizationRequest request;
    public final String authorizationCode;
    public final String state;

    private AuthorizationResponse(AuthorizationRequest request, String authorizationCode, String state) {
        this.request = request;
        this.authorizationCode = authorizationCode;
        this.state = state;
    }

    /**
     * The response in the login page's result data (the redirect as the browser hands it back), or
     * null when it carries no code of a request in progress.
     */
    public static AuthorizationResponse fromIntent(Intent data) {
        // AppAuth reads the response from an extra that its activity fills, while here the
        // redirect Uri is parsed and its request is taken out of the pending set, so a second read
        // gives null.
        Uri redirect = data == null ? null : data.getData();
        if (redirect == null || redirect.getQueryParameter("code") == null) {
            return null;
        }
        String state = redirect.getQueryParameter("state");
        AuthorizationRequest request = AuthorizationService.takePendingRequest(state);
        if (request == null) {
            return null;
        }
        return new AuthorizationResponse(request, redirect.getQueryParameter("code"), state);
    }

    public TokenRequest createTokenExchangeRequest() {
        return new TokenRequest(request.configuration, request.clientId, "authorization_code",
                request.redirectUri, authorizationCode, request.codeVerifier);
    }
}
