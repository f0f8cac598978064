package net.openid.appauth;

import android.net.Uri;

import org.json.JSONObject;

/**
 * Stand-in for AppAuth's AuthorizationServiceConfiguration: the issuer's endpoints, read from its
 * OpenID Connect discovery document (issuer + /.well-known/openid-configuration) over HTTP.
 */
public class AuthorizationServiceConfiguration {
    /**
     * AppAuth also keeps registrationEndpoint and the discovery document here, but this stub keeps
     * only these two endpoints.
     */
    public final Uri authorizationEndpoint;
    public final Uri tokenEndpoint;

    public AuthorizationServiceConfiguration(Uri authorizationEndpoint, Uri tokenEndpoint) {
        this.authorizationEndpoint = authorizationEndpoint;
        this.tokenEndpoint = tokenEndpoint;
    }

    public interface RetrieveConfigurationCallback {
        void onFetchConfigurationCompleted(AuthorizationServiceConfiguration serviceConfiguration, AuthorizationException ex);
    }

    /**
     * Fetches the discovery document off the main thread; the callback runs on the main thread.
     * The document must name the same issuer.
     */
    public static void fetchFromIssuer(final Uri issuerUri, final RetrieveConfigurationCallback callback) {
        final Uri discoveryUri = issuerUri.buildUpon().appendPath(".well-known").appendPath("openid-configuration").build();
        Http.inBackground(new Http.Call() {
            @Override
            public void run() throws AuthorizationException {
                JSONObject document = Http.request(discoveryUri, null, null);
                String issuer = document.optString("issuer");
                if (!issuerUri.toString().equals(issuer)) {
                    throw new AuthorizationException("invalid_discovery_document", "issuer " + issuer + " is not " + issuerUri);
                }
                String authorization = document.optString("authorization_endpoint", null);
                String token = document.optString("token_endpoint", null);
                if (authorization == null || token == null) {
                    throw new AuthorizationException("invalid_discovery_document", "missing authorization_endpoint or token_endpoint");
                }
                final AuthorizationServiceConfiguration configuration =
                        new AuthorizationServiceConfiguration(Uri.parse(authorization), Uri.parse(token));
                Http.onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFetchConfigurationCompleted(configuration, null);
                    }
                });
            }

            @Override
            public void fail(AuthorizationException e) {
                callback.onFetchConfigurationCompleted(null, e);
            }
        });
    }
}
