package net.openid.appauth;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Stand-in for AppAuth's AuthorizationRequest: an authorization-code request with a random state
 * and a PKCE code verifier (S256 challenge), as AppAuth makes them.
 */
public class AuthorizationRequest {
    public final AuthorizationServiceConfiguration configuration;
    public final String clientId;
    public final String responseType;
    public final Uri redirectUri;
    public final String scope;
    public final String state;
    public final String codeVerifier;

    private AuthorizationRequest(Builder builder) {
        configuration = builder.configuration;
        clientId = builder.clientId;
        responseType = builder.responseType;
        redirectUri = builder.redirectUri;
        scope = builder.scope;
        // A fresh state and verifier are made on every build, while AppAuth makes them in the
        // Builder, whose setters can replace them.
        state = randomString(16);
        codeVerifier = randomString(64);
    }

    /** The login page's address: the authorization endpoint with the request's parameters. */
    public Uri toUri() {
        Uri.Builder uri = configuration.authorizationEndpoint.buildUpon()
                .appendQueryParameter("response_type", responseType)
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri.toString())
                .appendQueryParameter("state", state)
                .appendQueryParameter("code_challenge", codeChallenge(codeVerifier))
                .appendQueryParameter("code_challenge_method", "S256");
        if (scope != null) {
            uri.appendQueryParameter("scope", scope);
        }
        return uri.build();
    }

    private static String randomString(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        return Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String codeChallenge(String verifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final AuthorizationServiceConfiguration configuration;
        private final String clientId;
        private final String responseType;
        private final Uri redirectUri;
        private String scope;

        public Builder(AuthorizationServiceConfiguration configuration, String clientId, String responseType, Uri redirectUri) {
            this.configuration = configuration;
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScope(String scope) {
            this.scope = scope;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(this);
        }
    }
}
