package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.AuthorizationStore;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.Scope;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Login with Amazon's RequestContext (the sign-in service's SDK, not served): it opens
 * the sign-in page in the browser and, on onResume, hands the page's answer to its listener.
 * <p>
 * The sign-in page is the host's: it answers by opening amzn://&lt;package&gt;?state=..., which the
 * manifest routes to WorkflowActivity, with access_token, expires_in, user_id, name and email when
 * the user signed in, or error (access_denied when the user declined) and error_description.
 */
public class RequestContext {
    /** Redirects that arrived, by the state of the request they answer. */
    private static final Map<String, Uri> REDIRECTS = new ConcurrentHashMap<>();

    private final Context context;
    private AuthorizeListener listener;
    private AuthorizeRequest pendingRequest;
    private String pendingState;

    private RequestContext(Context context) {
        this.context = context;
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context);
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    /**
     * Called by AuthorizationManager.authorize: opens the sign-in page for the request.
     */
    public void startAuthorize(AuthorizeRequest request) {
        if (listener == null) {
            throw new IllegalStateException("No AuthorizeListener registered with the RequestContext.");
        }
        StringBuilder scopes = new StringBuilder();
        for (Scope scope : request.getScopes()) {
            scopes.append(scopes.length() == 0 ? "" : " ").append(scope.getName());
        }
        String state = UUID.randomUUID().toString();
        Uri page = Uri.parse("https://www.amazon.com/ap/oa").buildUpon()
                .appendQueryParameter("response_type", "token")
                .appendQueryParameter("scope", scopes.toString())
                .appendQueryParameter("redirect_uri", "amzn://" + context.getPackageName())
                .appendQueryParameter("state", state)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, page);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        pendingRequest = request;
        pendingState = state;
    }

    /**
     * Called by WorkflowActivity with the sign-in page's redirect.
     */
    public static void onRedirect(Uri redirect) {
        String state = redirect.getQueryParameter("state");
        if (state != null) {
            REDIRECTS.put(state, redirect);
        }
    }

    /**
     * Hands the answer to the pending authorize, if the sign-in page has answered it, to the
     * listener.
     */
    public void onResume() {
        if (pendingRequest == null) {
            return;
        }
        Uri redirect = REDIRECTS.remove(pendingState);
        if (redirect == null) {
            return;
        }
        AuthorizeRequest request = pendingRequest;
        pendingRequest = null;
        pendingState = null;

        String error = redirect.getQueryParameter("error");
        String description = redirect.getQueryParameter("error_description");
        String accessToken = redirect.getQueryParameter("access_token");
        if ("access_denied".equals(error)) {
            listener.onCancel(new AuthCancellation(description));
        } else if (error != null) {
            listener.onError(new AuthError(error + (description == null ? "" : ": " + description)));
        } else if (accessToken == null || accessToken.isEmpty()) {
            listener.onError(new AuthError("The sign-in page gave no access token."));
        } else {
            Set<String> granted = new LinkedHashSet<>();
            for (Scope scope : request.getScopes()) {
                granted.add(scope.getName());
            }
            String expiresIn = redirect.getQueryParameter("expires_in");
            new AuthorizationStore(context).save(accessToken, expiresIn == null ? 3600 : Long.parseLong(expiresIn), granted,
                    redirect.getQueryParameter("user_id"), redirect.getQueryParameter("name"), redirect.getQueryParameter("email"));
            listener.onSuccess(new AuthorizeResult(accessToken));
        }
    }
}
