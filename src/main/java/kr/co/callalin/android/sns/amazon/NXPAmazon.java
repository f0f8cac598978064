/*
 * Implements the Amazon login plugin on the Login with Amazon SDK. login first asks the SDK for a
 * token silently; only if that fails does authorize start the interactive flow through a lazily
 * created RequestContext. The listener registered on that context saves the token in private
 * preferences and delivers it to the pending login listener, which is held in an AtomicReference
 * and taken at most once. While the flow runs, an activity lifecycle callback forwards onResume of
 * the launching activity to the RequestContext. isConnected only checks for a saved token, logout
 * removes it, and getUserInfo first gets a token and then fetches the user profile.
 */
package kr.co.callalin.android.sns.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.util.NXActivityUtil;

/**
 * This Class is Amazon Login Plugin
 * Amazon 로그인에서 정의된 토큰을 발급받을 수 있다.
 */
public class NXPAmazon extends NPAuthPlugin {
    /**
     * Preference key for the last token; written by getAccessToken and by interactive login,
     * removed by logout, and its presence alone drives isConnected.
     */
    private static final String ACCESS_TOKEN_KEY_NAME = "nxpAmazonTokenKey";
    private static final String AMAZON_PREF_NAME = "nxpAmazonPreference";
    /**
     * Requested together with the profile scope in both getToken and authorize, so the silent and
     * interactive paths ask for the same two scopes.
     */
    private static final String SCOPE_PRIME = "prime:benefit_status";

    public static final String SERVICE_NAME = "amazon";

    /**
     * Created once on first authorize and reused; its AuthorizeListener is registered only at
     * creation.
     */
    private RequestContext requestContext = null;
    /**
     * Holds the activity that started authorize without keeping it alive; it starts empty and is
     * cleared on every interactive result.
     */
    private WeakReference<Activity> weakActivity = new WeakReference<Activity>(null);
    /**
     * Pending listener for the interactive flow; dispatchLoginResult takes and clears it
     * atomically, so one login is answered at most once.
     */
    private AtomicReference<NPAuthListener> loginListener = new AtomicReference<>();

    private NXPActivityLifecycleCallbackAdapter activityLifecycleCallback = new NXPActivityLifecycleCallbackAdapter() {
        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);

            Activity activeActivity = weakActivity.get();
            // When the recorded activity is gone or no longer running, forwarding stops for good
            // by clearing the reference.
            if (NXActivityUtil.isNotRunningActivity(activeActivity)) {
                weakActivity.clear();
                return;
            }

            // Only the activity that started authorize triggers requestContext.onResume, which
            // lets the SDK finish the pending authorization when that activity comes back.
            if (requestContext != null && activeActivity.equals(activity)) {
                requestContext.onResume();
            }
        }
    };

    private SharedPreferences preferences;

    /**
     * Construction fails fast instead of producing a plugin that cannot log in.
     */
    public NXPAmazon(Context context) throws IllegalStateException {
        super(context);

        // Check Amazon API Key
        final String amazonApiKey = getAmazonApiKey();
        final String amazonClientId = getAmazonClientId();
        final String amazonGameId = getAmazonGameId();

        // All three configuration values must pass; any one failing NXStringUtil.isNull throws
        // before the preferences are opened.
        if (NXStringUtil.isNull(amazonApiKey) ||
                NXStringUtil.isNull(amazonClientId) ||
                NXStringUtil.isNull(amazonGameId)) {
            throw new IllegalStateException("AmazonAPIKey, AmazonClientId or AmazonGameId is not valid.");
        }

        // Private preferences hold only the cached token under ACCESS_TOKEN_KEY_NAME.
        preferences = context.getSharedPreferences(AMAZON_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Amazon Plugin에서 로그인을 하여, 로그인 후 발급받은 토큰을 응답해준다.
     * <p>
     * 먼저 토큰 발급을 시도하여 성공하면 바로 그 토큰을 응답한다.
     * 실패하면 amazon 로그인을 시도한다.
     */
    @Override
    public void login(final Activity activity, final NPAuthListener listener) {
        ToyLog.d("Login with Amazon.");

        // Any non-success from the silent token call, including an empty token, falls through to
        // interactive authorize with the caller's listener.
        final NPAuthListener accessTokenListener = new NPAuthListener() {
            @Override
            public void onResult(int result, String message, Bundle data) {
                if (result == NXToyErrorCode.SUCCESS.getCode()) {
                    // On the silent path the caller receives the bundle built by getAccessToken,
                    // which includes KEY_SNS_NAME; the interactive path's bundle has only the
                    // token.
                    dispatchResult(listener, NXToyErrorCode.SUCCESS.getCode(), "", data);
                } else {
                    authorize(activity, listener);
                }
            }
        };

        // The silent attempt uses the plugin's applicationContext, not the activity, so no UI is
        // involved yet.
        getAccessToken(applicationContext, accessTokenListener);
    }

    private void authorize(final Activity activity, final NPAuthListener listener) {
        try {
            Scope[] scopes = new Scope[]{
                    ProfileScope.profile(),
                    ScopeFactory.scopeNamed(SCOPE_PRIME)
            };

            // authorize returns at once; its outcome arrives later on the AuthorizeListener
            // registered in getRequestContext.
            AuthorizationManager.authorize(new
                    AuthorizeRequest.Builder(getRequestContext())
                    .addScopes(scopes)
                    .build());

            // The activity and listener are recorded only after the authorize call returns without
            // throwing, then the resume forwarder is attached.
            weakActivity = new WeakReference<Activity>(activity);
            loginListener.set(listener);
            NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(activityLifecycleCallback);
        } catch (Exception e) {
            e.printStackTrace();
            ToyLog.d("Amazon Login failed with exception.", "exception", e.toString());
            // On an exception the pending state is reset and the caller is answered directly,
            // since loginListener may not have been set.
            weakActivity.clear();
            loginListener.set(null);
            dispatchResult(listener, NXToyErrorCode.AMAZON_LOGIN_FAILED.getCode(), e.getMessage(), null);
        }
    }

    private RequestContext getRequestContext() {
        // Returning the existing context avoids registering a second listener that would dispatch
        // every result twice.
        if (requestContext != null) {
            return requestContext;
        }

        requestContext = RequestContext.create(applicationContext);
        requestContext.registerListener(new AuthorizeListener() {
            @Override
            public void onSuccess(AuthorizeResult authorizeResult) {
                ToyLog.d("Amazon Login Succeed.");
                // Clearing the activity first stops the resume forwarder from calling onResume
                // again after the flow ended.
                weakActivity.clear();
                String accessToken = authorizeResult.getAccessToken();
                // An empty token counts as a login failure and is not saved.
                if (NXStringUtil.isNull(accessToken)) {
                    dispatchLoginResult(NXToyErrorCode.AMAZON_LOGIN_FAILED.getCode(), "AccessToken is null or empty.", null);
                    return;
                }

                // Saving the token here makes isConnected true after an interactive login as well
                // as after a silent one.
                preferences.edit().putString(ACCESS_TOKEN_KEY_NAME, accessToken).apply();
                Bundle bundle = new Bundle();
                bundle.putString("KEY_ACCESSTOKEN", accessToken);
                dispatchLoginResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }

            @Override
            public void onError(AuthError authError) {
                ToyLog.d("Failed Amazon Login with error.", "authError", authError.toString());
                weakActivity.clear();
                dispatchLoginResult(NXToyErrorCode.AMAZON_LOGIN_FAILED.getCode(), authError.getMessage(), null);
            }

            @Override
            public void onCancel(AuthCancellation authCancellation) {
                ToyLog.d("Canceled Amazon Login.");
                weakActivity.clear();
                // Cancellation uses its own error code, so callers can tell it apart from
                // AMAZON_LOGIN_FAILED.
                dispatchLoginResult(NXToyErrorCode.AMAZON_LOGIN_CANCELED.getCode(), authCancellation.getDescription(), null);
            }
        });

        return requestContext;
    }

    @Override
    public void logout(Context context, final NPAuthListener listener) {
        ToyLog.d("Logout Amazon");
        try {
            // Sign-out runs asynchronously and its outcome is only logged; it does not affect the
            // result sent to the caller.
            AuthorizationManager.signOut(context, new Listener<Void, AuthError>() {
                @Override
                public void onSuccess(Void response) {
                    ToyLog.d("Amazon Logout succeed");
                }

                @Override
                public void onError(AuthError authError) {
                    ToyLog.d("Failed Amazon Logout with error.", "authError", authError.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToyLog.d("Failed Amazon Logout with exception", "exception", e.toString());
        }
        // The cached token is removed and success reported at once, whether or not the SDK
        // sign-out succeeds or has finished.
        preferences.edit().remove(ACCESS_TOKEN_KEY_NAME).apply();
        dispatchResult(listener, NXToyErrorCode.SUCCESS.getCode(), "", null);
    }

    @Override
    public void getUserInfo(final Context applicationContext, final NPAuthListener listener) {
        ToyLog.d("getUserInfo Amazon");
        // A fresh token is required first; its failure code and message are passed to the caller
        // unchanged.
        getAccessToken(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int result, String message, final Bundle data) {
                if (result != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("Failed to get AccessToken");
                    dispatchResult(listener, result, message, null);
                    return;
                }

                final String accessToken = data.getString("KEY_ACCESSTOKEN");
                try {
                    // The profile comes from the SDK's signed-in session; the token read above is
                    // only copied into the result bundle.
                    User.fetch(applicationContext, new Listener<User, AuthError>() {
                        @Override
                        public void onSuccess(User user) {
                            if (user == null) {
                                dispatchResult(listener, NXToyErrorCode.AMAZON_GET_USERINFO_FAILED.getCode(), "User is null", null);
                                return;
                            }

                            String amazonUserId = user.getUserId();
                            String amazonUserName = user.getUserName();
                            String amazonUserEmail = user.getUserEmail();
                            ToyLog.d("Succeeded User.fetch", "amazonUserId", amazonUserId, "amazonUserName", amazonUserName, "amazonUserEmail", amazonUserEmail);

                            Bundle bundle = new Bundle();
                            // The result bundle carries ID, token, e-mail and name under the keys
                            // shared with the other login plugins.
                            bundle.putString("KEY_ID", amazonUserId);
                            bundle.putString("KEY_ACCESSTOKEN", accessToken);
                            bundle.putString("KEY_EMAIL", amazonUserEmail);
                            bundle.putString("KEY_PERSON_NAME", amazonUserName);
                            dispatchResult(listener, NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                        }

                        @Override
                        public void onError(AuthError authError) {
                            ToyLog.d("Failed User.fetch with error", "error", authError.toString());
                            dispatchResult(listener, NXToyErrorCode.AMAZON_GET_USERINFO_FAILED.getCode(), authError.toString(), null);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToyLog.d("Failed User.fetch with exception", "exception", e.toString());
                    dispatchResult(listener, NXToyErrorCode.AMAZON_GET_USERINFO_FAILED.getCode(), e.toString(), null);
                }
            }
        });
    }

    @Override
    public void getFriends(Context context, boolean isContainAppOnly, NPAuthFriendsListener listener) {
        if (listener != null) {
            // Answers at once with code 90200, the message "not supported", false and no data.
            listener.onResult(90200, "not supported", false, null);
        }
    }

    @Override
    public void getFriendsAll(Context context, NPAuthFriendsListener listener) {
        if (listener != null) {
            // Same fixed answer as getFriends.
            listener.onResult(90200, "not supported", false, null);
        }
    }

    /**
     * Amazon plugin에서 Access Token을 발급 받아 응답해준다.
     * <p>
     * 발급 받은 토큰은 preference 에 저장된다.
     */
    @Override
    public void getAccessToken(Context context, final NPAuthListener listener) {
        ToyLog.d("getAccessToken Amazon");
        try {
            // Asks the SDK for a token for the same two scopes as authorize, without showing any
            // UI.
            AuthorizationManager.getToken(context, new Scope[]{ProfileScope.profile(), ScopeFactory.scopeNamed(SCOPE_PRIME)}, new Listener<AuthorizeResult, AuthError>() {
                @Override
                public void onSuccess(AuthorizeResult authorizeResult) {
                    String accessToken = authorizeResult.getAccessToken();
                    if (NXStringUtil.isNull(accessToken)) {
                        ToyLog.d("AccessToken is null or empty.");
                        dispatchResult(listener, NXToyErrorCode.AMAZON_GET_TOKEN_FAILED.getCode(), "AccessToken is null or empty.", null);
                        return;
                    }

                    ToyLog.d("Succeeded getAccessToken");

                    // The token is cached for isConnected, and the bundle names the service so
                    // callers can tell which provider answered.
                    preferences.edit().putString(ACCESS_TOKEN_KEY_NAME, accessToken).apply();
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
                    bundle.putString("KEY_ACCESSTOKEN", accessToken);
                    dispatchResult(listener, NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                }

                @Override
                public void onError(AuthError authError) {
                    ToyLog.d("Failed getAccessToken with error.", "authError", authError.toString());
                    dispatchResult(listener, NXToyErrorCode.AMAZON_GET_TOKEN_FAILED.getCode(), authError.toString(), null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToyLog.d("Failed getAccessToken with exception", "exception", e.toString());
            // Synchronous failures use the same error code as SDK errors; the message may be null.
            dispatchResult(listener, NXToyErrorCode.AMAZON_GET_TOKEN_FAILED.getCode(), e.getMessage(), null);
        }
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        // Decided only from the cached token, without calling the SDK.
        if (isConnected()) {
            dispatchResult(listener, NXToyErrorCode.SUCCESS.getCode(), "", null);
        } else {
            dispatchResult(listener, NXToyErrorCode.AMAZON_NOT_CONNECTED.getCode(), "not connected", null);
        }
    }

    @Override
    public boolean isConnected() {
        // True when a token is saved; nothing checks whether it is still accepted.
        return NXStringUtil.isNotNull(preferences.getString(ACCESS_TOKEN_KEY_NAME, null));
    }

    /**
     * Overload that supplies the plugin's own applicationContext.
     */
    public void getAccessToken(NPAuthListener listener) {
        getAccessToken(applicationContext, listener);
    }

    public String getAmazonApiKey() {
        // Read from the configuration manager on each call; the constructor requires all three
        // values to be present.
        return NXPApplicationConfigManager.getInstance().getAmazonApiKey();
    }

    public String getAmazonClientId() {
        return NXPApplicationConfigManager.getInstance().getAmazonClientId();
    }

    public String getAmazonGameId() {
        return NXPApplicationConfigManager.getInstance().getAmazonGameId();
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeAmazon.getValue();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public boolean needToLinkMemIdToNpsn() {
        // Constant answers that describe this plugin to the shared login code.
        return false;
    }

    @Override
    public boolean supportSocialConnectWithGuest() {
        return true;
    }

    private void dispatchLoginResult(int result, String message, Bundle data) {
        // getAndSet(null) hands the pending listener to exactly one result; any later callback
        // finds null and is dropped.
        NPAuthListener loginListener = this.loginListener.getAndSet(null);
        dispatchResult(loginListener, result, message, data);
    }

    private void dispatchResult(NPAuthListener loginListener, int result, String message, Bundle data) {
        // A null listener makes every dispatch a no-op, so callers may pass null.
        if (loginListener != null) {
            loginListener.onResult(result, message, data);
        }
    }
}
