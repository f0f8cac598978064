package net.openid.appauth;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for AppAuth's AuthorizationService. AppAuth is served only as an AAR whose login
 * activity is an AppCompatActivity (AppCompat's classes, resources and theme would have to join
 * this build's resource package) and whose connections are https-only; this stand-in does the
 * same OpenID Connect work over HTTP. The login page is opened in the browser (the
 * host's); its result comes back to the activity as the redirect the browser was sent to (the
 * result data's Uri), or RESULT_CANCELED when the user closed the page. Requests in progress are
 * kept by state until their redirect is read. The token request is a form POST to the token
 * endpoint with the client's authentication headers.
 */
public class AuthorizationService {
    private static final Map<String, AuthorizationRequest> PENDING = new ConcurrentHashMap<>();

    private final Context context;

    public AuthorizationService(Context context) {
        this.context = context;
    }

    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex);
    }

    public Intent getAuthorizationRequestIntent(AuthorizationRequest request) {
        // The request stays pending until its redirect is read, even if the user never returns,
        // while AppAuth carries it in its own activity's Intent.
        PENDING.put(request.state, request);
        return new Intent(Intent.ACTION_VIEW, request.toUri());
    }

    static AuthorizationRequest pendingRequest(String state) {
        return state == null ? null : PENDING.get(state);
    }

    static AuthorizationRequest takePendingRequest(String state) {
        return state == null ? null : PENDING.remove(state);
    }

    public void performTokenRequest(final TokenRequest request, final ClientAuthentication clientAuthentication,
                                    final TokenResponseCallback callback) {
        Http.inBackground(new Http.Call() {
            @Override
            public void run() throws AuthorizationException {
                JSONObject json = Http.request(request.configuration.tokenEndpoint,
                        clientAuthentication.getRequestHeaders(request.clientId), request.formBody());
                String accessToken = json.optString("access_token", null);
                if (accessToken == null) {
                    throw new AuthorizationException("invalid_token_response", "no access_token");
                }
                final TokenResponse response = new TokenResponse(json.optString("token_type", null), accessToken,
                        json.optString("id_token", null));
                Http.onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTokenRequestCompleted(response, null);
                    }
                });
            }

            @Override
            public void fail(AuthorizationException e) {
                callback.onTokenRequestCompleted(null, e);
            }
        });
    }
}
