/*
 * Runs an OpenID Connect authorization-code login through AppAuth and hands the resulting access
 * and ID tokens to a listener. performAuthorizationRequest stores the listener, creates the
 * AuthorizationService and client-secret authentication, then discovers the provider configuration
 * from the issuer. A successful discovery builds a code request with scope "openid" and launches
 * the login activity under RC_OAUTH. The result comes back through an NPActivityResultManager
 * callback, which exchanges the code for tokens; fetchUserInfo then reports them. Subclasses
 * supply the client ID, secret and redirect URL, and failures go to onFailure with a fixed generic
 * message, except user cancellation.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.NXToyLocaleManager;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

public abstract class NXPOAuthProvider {
    /**
     * Scope sent with every authorization request; "openid" is what makes the provider issue an ID
     * token alongside the access token.
     */
    private final String SCOPE = "openid";
    /**
     * One request code serves both to launch the login activity and to register and filter its
     * result callback, so the two always agree.
     */
    private final int RC_OAUTH = 6938;
    /**
     * Set only in performAuthorizationRequest; every later step (launch intent, token exchange)
     * uses it, so that method must run first.
     */
    private AuthorizationService authService;
    /**
     * Client credentials used for the token exchange, rebuilt from getSecretID on each
     * performAuthorizationRequest.
     */
    private ClientAuthentication clientAuth;
    /**
     * Built from the discovered configuration just before the login activity starts; a new request
     * replaces the previous one.
     */
    protected AuthorizationRequest authorizationRequest;
    protected final int providerType;
    private final String issuerEndpoint;
    /**
     * May be null; every failure and success path checks it before calling, so a null listener
     * silently drops results.
     */
    protected OAuthResultListener resultListener;

    /**
     * @param providerType NXPProviderType
     * @param issuerEndpoint OIDC issuer endpoint url
     */
    protected NXPOAuthProvider(int providerType, String issuerEndpoint) {
        this.providerType = providerType;
        this.issuerEndpoint = issuerEndpoint;
    }

    /**
     * OAuth 인증 요청을 시작한다.
     *
     * @param activity Activity instance for authorization callback
     * @param listener callback instance
     */
    public void performAuthorizationRequest(Activity activity, OAuthResultListener listener) {
        // The listener and service must be in place before fetchFromIssuer, because its
        // asynchronous callbacks read both fields.
        resultListener = listener;
        authService = new AuthorizationService(activity);
        clientAuth = new ClientSecretBasic(getSecretID());
        fetchFromIssuer(activity);
    }

    /**
     * Provider별 Auth 로그인 창을 띄운다.
     *
     * @param activity Activity instance for authorization callback
     */
    private void startActivityForResult(Activity activity) {
        // The result callback is registered before the activity starts, so the result for RC_OAUTH
        // has a handler when it arrives.
        registerActivityResult(activity);
        activity.startActivityForResult(authService.getAuthorizationRequestIntent(authorizationRequest), RC_OAUTH);
    }

    /**
     * Auth 요청을 보내기 위한 설정작업을 진행한다.
     */
    private void fetchFromIssuer(Activity activity) {
        final String clientID = getClientID();
        // A blank client ID stops the flow before any network call or activity launch; only the
        // listener hears of it.
        if (NXStringUtil.isNullOrBlank(clientID)) {
            if (resultListener != null) {
                ToyLog.d("Failed to fetchFromIssuer request : clientID is Null");
                resultListener.onFailure("internal parsing error occurred.");
            }
            return;
        }

        final String redirectEndpoint = getRedirectUrl();
        // Same early stop for a blank redirect URL, which the request builder below would
        // otherwise parse.
        if (NXStringUtil.isNullOrBlank(redirectEndpoint)) {
            if (resultListener != null) {
                ToyLog.d("Failed to fetchFromIssuer request : redirectEndpoint is Null");
                resultListener.onFailure("internal parsing error occurred.");
            }
            return;
        }

        // 자동화된 OIDC 서비스를 사용하여 설정을 진행한다.
        AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(issuerEndpoint), new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
            @Override
            public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration serviceConfiguration, AuthorizationException authException) {
                if (authException == null) {
                    // Requests response type "code" with the subclass's client ID and redirect
                    // URI, so the result holds an authorization code, not tokens.
                    AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(serviceConfiguration, clientID, ResponseTypeValues.CODE, Uri.parse(redirectEndpoint)).setScope(SCOPE);
                    authorizationRequest = builder.build();
                    startActivityForResult(activity);
                } else {
                    // login flow 미진입
                    if (resultListener != null) {
                        // A discovery failure ends the flow here: no request is built and no
                        // activity is launched.
                        ToyLog.d("Failed to fetchFromIssuer request : ", authException.errorDescription);
                        resultListener.onFailure("internal parsing error occurred.");
                    }
                }
            }
        });
    }

    /**
     * authorization code 를 이용하여 ID 토큰 및 액세스 토큰을 교환한다.
     */
    private void exchangeAuthorizationCodeToAccessToken(TokenRequest tokenRequest) {
        try {
            // The token call is asynchronous; a success hands the token response straight to
            // fetchUserInfo, an error reports the generic failure.
            authService.performTokenRequest(tokenRequest, clientAuth, new AuthorizationService.TokenResponseCallback() {
                @Override
                public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException e) {
                    if (e == null) {
                        fetchUserInfo(tokenResponse);
                    }
                    // login flow 미진입
                    else {
                        if (resultListener != null) {
                            ToyLog.d("Failed to token request : ", e.errorDescription);
                            resultListener.onFailure("internal parsing error occurred.");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown synchronously while starting the token request, so the
            // listener still gets exactly a failure for them.
            ToyLog.d("Failed to exchange authorizationCode to accessToken request : ", e.toString());
            if (resultListener != null)
                resultListener.onFailure("internal parsing error occurred.");
        }
    }

    /**
     * NPActivityResultManager 를 이용하여 콜백을 받는다.
     *
     * @param activity application activity 객체
     */
    private void registerActivityResult(Activity activity) {
        final Context applicationContext = activity.getApplicationContext();
        NPActivityResultManager.getInstance().registerActivityResultCallback(RC_OAUTH, new NPActivityResultManager.ActivityResultCallback() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Results for other request codes that reach this callback are ignored.
                if (RC_OAUTH != requestCode)
                    return;

                // user canceled
                else if (resultCode == Activity.RESULT_CANCELED) {
                    // Cancellation gets a localized message with the error code appended, for
                    // example "<cancel text> (<code>)", instead of the generic message.
                    int errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
                    String errorMsg = NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_logincancel) + " (" + errorCode + ")";
                    if (resultListener != null) {
                        resultListener.onFailure(errorMsg);
                    }
                } else {
                    try {
                        // AppAuth stores an authorization error in the result intent; fromIntent
                        // returns null when none is present, so null means continue.
                        AuthorizationException exception = AuthorizationException.fromIntent(data);
                        // login flow 미진입
                        if (exception != null) {
                            ToyLog.d("Failed to authorization request : ", exception.errorDescription);
                            if (resultListener != null) {
                                resultListener.onFailure("internal parsing error occurred.");
                            }
                            return;
                        }

                        // If the intent carries no response, the next line throws and the catch
                        // below reports the generic failure.
                        AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(data);
                        // The token request carries the code from this response, so the exchange
                        // runs with the same authService that launched the login.
                        TokenRequest tokenRequest = authResponse.createTokenExchangeRequest();
                        exchangeAuthorizationCodeToAccessToken(tokenRequest);
                    } catch (Exception e) {
                        ToyLog.d("Failed to authorization request : ", e.toString());
                        if (resultListener != null)
                            resultListener.onFailure("internal parsing error occurred.");
                    }
                }
            }
        });
    }

    /**
     * OAuth 완료후 토큰을 기반으로 최종적으로 유저 인증 정보들을 전달한다.
     */
    protected void fetchUserInfo(TokenResponse response) {
        // Without a listener nothing is built, since the info object exists only to be handed
        // over.
        if (resultListener != null) {
            // The ID token stays null when the provider returned none; otherwise it is passed on
            // as a char array, not a String.
            char[] idToken = null;
            if (null != response.idToken) {
                idToken = response.idToken.toCharArray();
            }

            // providerType from the constructor tags the tokens with the subclass's provider.
            final NXPProviderAuthenticationInfo npProviderAuthenticationInfo = new NXPProviderAuthenticationInfo(providerType, response.accessToken, idToken);
            resultListener.onSuccess(npProviderAuthenticationInfo);
        }
    }

    /**
     * provider 별 client id 를 가져온다. 각 프로바이더 별로 구현한다.
     *
     * @return id 값
     */
    protected abstract String getClientID();

    /**
     * provider 별 secret key 를 가져온다. 각 프로바이더 별로 구현한다.
     *
     * @return key 값
     */
    protected abstract String getSecretID();

    /**
     *
     * @return redirect url 값
     */
    protected abstract String getRedirectUrl();

    /**
     * Receives the outcome of performAuthorizationRequest: tokens on success, or a message for any
     * discovery, authorization, token or cancellation failure.
     */
    public interface OAuthResultListener {

        /**
         * return provider별 NXPProviderAuthenticationInfo
         *
         * @param npProviderAuthenticationInfo 로그인후 받아온 token 정보
         */
        void onSuccess(final NXPProviderAuthenticationInfo npProviderAuthenticationInfo);

        /**
         * OAuth 오류 발생 또는 사용자 취소 시 에러메세지를 전달한다.
         *
         * @param errorMsg oauth error message
         */
        void onFailure(String errorMsg);
    }
}
