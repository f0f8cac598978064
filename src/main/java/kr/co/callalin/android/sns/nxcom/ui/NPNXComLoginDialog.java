/*
 * A login dialog that collects an ID and password, hands them to an injected event handler, and
 * reports the outcome to a result listener. createView restores a session from the extra-data
 * argument, enables the login button only while both fields are non-empty, and binds the buttons.
 * onLogin shows a progress dialog, calls the handler, and branches on the returned code on the UI
 * thread. A NEED_AUTH code leads, after the user confirms, to processGoNXAuth, which builds a
 * fresh session and asks the handler to prepare and then show an extra authentication step. Set
 * the handler and listener before the user acts; without a handler the login, sign-up and search
 * actions do nothing.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.nxcom.ui.view.NXPNexonLoginView;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * Dialog whose real work is delegated: it owns only the view, the session and the branching on
 * result codes.
 */
public class NPNXComLoginDialog extends NPDialogBase {
    public static final String TAG = "NPNXComLoginDialog";
    /**
     * Argument key for a JSON-serialized session. createView parses it into the session field.
     */
    public static final String KEY_EXTRA_DATA = "extraData";
    /**
     * Argument key for the ID that prefills the field. The same key carries the ID in the success
     * bundle.
     */
    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";
    /**
     * Bundle key under which result JSON is both read from handler callbacks and written for the
     * cancel result.
     */
    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_TOY_SESSION = "toysession";

    private NPAuthListener resultListener;
    private NXPNexonLoginView nexonLoginView;
    private NPGoogleSignIn googleSignIn;
    private String localeCode;
    /**
     * Stays null until setEventHandler is called. Every delegating method checks it first.
     */
    private NPNexonComDialogEvent eventHandler = null;
    /**
     * Built in createView. It is passed to onLogin and onNeedShowNXAuth, and its service ID is
     * copied in processGoNXAuth.
     */
    private NXToySession session;

    /**
     * Callbacks the dialog relies on for network and navigation work. The login and prepare-auth
     * results must carry result JSON under KEY_TOY_RESULT.
     */
    public interface NPNexonComDialogEvent {
        void onLogin(Activity activity, String id, char[] password, NXToySession session, final NPAuthListener listener);
        void onPrepareNXAuth(Activity activity, NXToySession session, final NPAuthListener listener);
        void onNeedShowNXAuth(Activity activity, NXToySession toySession, String encryptKey, final NPAuthListener listener);
        void onSignUpNXCom(Activity activity, final NPAuthListener listener);
        void onSearchID(Activity activity);
        void onSearchPassword(Activity activity);
    }

    /**
     * Packs the theme, extra data and prefill ID into the fragment arguments. A null extraData
     * reads back as "" in createView, so setSession falls back to an empty session.
     */
    public static NPNXComLoginDialog newInstance(android.app.Activity activity, String nexonId, String extraData) {
        NPNXComLoginDialog fragment = new NPNXComLoginDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        // login시 사용하는 extraData
        args.putString(KEY_EXTRA_DATA, extraData);
        args.putString(KEY_NEXON_ACCOUNT_ID, nexonId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View createView() {
        // Inflated with the application context, not the activity, and kept in a field so
        // callbacks and dismiss can reach it.
        nexonLoginView = (NXPNexonLoginView)View.inflate(applicationContext, R.layout.nxp_nexon_login_view, null);

        // The session is restored here rather than in newInstance, so it exists before any login
        // callback can use it.
        String dataString = getArguments().getString(KEY_EXTRA_DATA, "");
        setSession(dataString);

        localeCode = NXToyCommonPreferenceController.getInstance().getLocale();

        nexonLoginView.setIdEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_id_hint));
        nexonLoginView.setIdTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only when this field and the password field are both
                // non-empty. The password listener applies the mirror rule.
                if (s.length() == 0) {
                    nexonLoginView.setLoginButtonEnabled(false);
                } else {
                    // 패스워드 체크
                    boolean canProceed = !nexonLoginView.getPasswordText().isEmpty();
                    nexonLoginView.setLoginButtonEnabled(canProceed);
                }
            }
        });

        nexonLoginView.setPasswordEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_pw_hint));
        nexonLoginView.setPasswordTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any password edit clears the previous error, so a stale message disappears as
                // soon as the user retries.
                nexonLoginView.setErrorMessage("");

                if (s.length() == 0) {
                    nexonLoginView.setLoginButtonEnabled(false);
                } else {
                    // 아이디 체크
                    boolean canProceed = !nexonLoginView.getIdText().isEmpty();
                    nexonLoginView.setLoginButtonEnabled(canProceed);
                }
            }
        });

        String defaultAccountId = getArguments().getString(KEY_NEXON_ACCOUNT_ID, "");
        if (NXStringUtil.isNotNull(defaultAccountId)) {
            nexonLoginView.setIdText(defaultAccountId);
        }

        nexonLoginView.setLoginButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_login), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                Context context = v.getContext();
                // With no network the click only shows a toast. The fields are left untouched and
                // no request is sent.
                if (NXDeviceUtil.isAvailableNetwork(context) == false) {

                    NXToastUtil.show(context, NXLocalizedString.getText(context, localeCode, R.string.npres_check_network), Toast.LENGTH_SHORT);
                    return;
                }

                // Only the ID is trimmed. The password is copied character by character as typed.
                String id = nexonLoginView.getIdText().trim();
                final Editable passwordTextEditable = nexonLoginView.getPasswordTextEditable();
                if (passwordTextEditable == null) {
                    ToyLog.e("EditText is null.");
                    return;
                }
                // The password goes into a char array rather than a String, and the field is
                // cleared at once. The array is zero-filled in onLogin's callback after any
                // result.
                char[] password = NXCharUtil.getChars(passwordTextEditable);
                nexonLoginView.clearPasswordText();
                onLogin(id, password);
            }
        });

        nexonLoginView.setSignUpButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nxjoin_description), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                signUpNXCom();
            }
        });

        nexonLoginView.setSearchIdButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchid_btn), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                searchID();
            }
        });

        nexonLoginView.setSearchPwButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchpw_btn), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                searchPassword();
            }
        });

        nexonLoginView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        // The button starts disabled even with a prefilled ID, because the password field is still
        // empty.
        nexonLoginView.setLoginButtonEnabled(false);

        return nexonLoginView;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a request is in flight, so the listener cannot get a cancel and a
        // later result for the same attempt.
        if (isShowingProgressDialog()) {
            return;
        }

        if(resultListener != null) {
            Bundle resultBundle = new Bundle();
            // The listener gets LOGIN_USER_CANCELED both as the code and inside result JSON under
            // KEY_TOY_RESULT, the same key success bundles use.
            String json = NXJsonUtil.toJsonString(new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user canceled", ""));
            resultBundle.putString(KEY_TOY_RESULT, json);
            resultListener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user cancel", resultBundle);
        }
        super.onBackPressed();
    }

    /**
     * Clears both fields and drops the view reference before the base dismiss runs.
     */
    public void dismiss() {
        if(nexonLoginView != null) {
            nexonLoginView.setIdText("");
            nexonLoginView.clearPasswordText();
            nexonLoginView = null;
        }

        super.dismiss();
    }

    public void setGoogleSignIn(NPGoogleSignIn googleSignIn) {
        this.googleSignIn = googleSignIn;
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setEventHandler(NPNexonComDialogEvent eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * A null or empty string gives a blank session instead of parsing.
     */
    private void setSession(String dataString) {
        if(NXStringUtil.isNotNull(dataString)) {
            session = NXJsonUtil.fromObject(dataString, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }

    /**
     * The error text is cleared before the handler check, so a click with no handler still wipes
     * an old message.
     */
    private void onLogin(final String id, final char[] password) {
        nexonLoginView.setErrorMessage("");

        if(eventHandler == null) return;

        showProgressDialog();
        eventHandler.onLogin(getActivity(), id, password, session, new NPAuthListener() {
            @Override
            public void onResult(int result, String message, Bundle resultBundle) {
                // The view and dialogs are touched only inside this runnable, because the handler
                // may call back on any thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        // 패스워드 clear
                        Arrays.fill(password, '\0');

                        // The handler's bundle must hold NXToyLoginResult JSON. Every branch below
                        // reads errorText or result from it.
                        NXToyLoginResult toyLoginResult = NXJsonUtil.fromObject(resultBundle.getString(KEY_TOY_RESULT), NXToyLoginResult.class);

                        // 로그인 성공 -> 이전 activity result에 성공 bundle 전달
                        if(result == NXToyErrorCode.SUCCESS.getCode()) {
                            // The entered ID is added to the handler's own bundle before it is
                            // forwarded, then the dialog closes.
                            resultBundle.putString(KEY_NEXON_ACCOUNT_ID, id);
                            resultListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", resultBundle);

                            NPNXComLoginDialog.this.dismiss();

                        } else if(result == NXToyErrorCode.NEED_AUTH.getCode()) {
                            // The dialog stays open and only asks a yes/no question. The No button
                            // has no listener, so nothing further happens on it.
                            String message = NXLocalizedString.getText(applicationContext, localeCode, R.string.nxauth2_text);
                            String cancel = NXLocalizedString.getText(applicationContext, localeCode, R.string.no);
                            String confirm = NXLocalizedString.getText(applicationContext, localeCode, R.string.yes);
                            new NXPAlertDialog.Builder(getActivity())
                                    .setMessage(message)
                                    .setNegativeButton(cancel, null)
                                    .setPositiveButton(confirm, new NXClickListener() {
                                        @Override
                                        protected void onSwallowClick(View v) {
                                            // The parsed login result is passed on because its
                                            // npSN, npToken and umKey seed the auth session.
                                            processGoNXAuth(toyLoginResult);
                                        }
                                    }).show();

                            // 회원 탈퇴 관련 3자 리턴 케이스 처리
                        } else if (result == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode() ||
                                result == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode() ||
                                result == NXToyErrorCode.USING_NPSN_USER.getCode()) {

                            // These three account-state codes end the dialog. The listener gets
                            // the code, the server's errorText and the original bundle.
                            resultListener.onResult(result, toyLoginResult.errorText, resultBundle);

                            dismiss();
                            return;
                        } else if(result == NXToyErrorCode.AUTH_BANNED_USER.getCode() && NXToyCommonPreferenceController.getInstance().useBanDialog() && isRunningActivity()){
                            String confirmString = NXLocalizedString.getText(applicationContext, localeCode, R.string.confirm);
                            // For example, errorText "Blocked" with errorCode 12 gives the message
                            // "Blocked(12)".
                            String errorMessage = toyLoginResult.errorText  + "(" + toyLoginResult.errorCode  + ")";

                            new NXPAlertDialog.Builder(getActivity())
                                    .setMessage(errorMessage)
                                    .setPositiveButton(confirmString, null).show();
                        }

                        else {
                            // Any other code, including the failed ban-dialog checks above, shows
                            // the server text under the fields and keeps the dialog open.
                            nexonLoginView.setErrorMessage(toyLoginResult.errorText);
                        }

                    }
                });
            }
        });
    }

    /**
     * The cast succeeds because the only caller passes the NXToyLoginResult parsed in onLogin.
     */
    private void processGoNXAuth(NXToyResult loginResult) {
        if(eventHandler == null) return;

        NXToyLoginResult toyLoginResult = (NXToyLoginResult)loginResult;

        // The auth session is built from the login response, with its type forced to NXCom. Only
        // the service ID is taken from the dialog's own session.
        NXToySession toySession = new NXToySession();
        toySession.setNpsn(toyLoginResult.result.npSN);
        toySession.setNPToken(toyLoginResult.result.npToken);
        toySession.setUMKey(toyLoginResult.result.umKey);
        toySession.setType(NXToyLoginType.LoginTypeNXCom.getValue());
        toySession.setServiceId(session.getServiceId());

        showProgressDialog();

        eventHandler.onPrepareNXAuth(getActivity(), toySession, new NPAuthListener() {
            @Override
            public void onResult(int result, String message, Bundle resultBundle) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        // On success the handler's bundle must hold encrypt-result JSON, whose
                        // encrypt field becomes the key for the next step.
                        NXToyNXKEncryptResult keyResult = NXJsonUtil.fromObject(resultBundle.getString(KEY_TOY_RESULT), NXToyNXKEncryptResult.class);

                        if(result == NXToyErrorCode.SUCCESS.getCode()) {
                            // The dialog's original session is passed here, not the one built
                            // above. The completion callback ignores its result.
                            eventHandler.onNeedShowNXAuth(getActivity(), session, keyResult.result.encrypt, new NPAuthListener() {
                                @Override
                                public void onResult(int result, String message, Bundle resultBundle) {
                                    // do nothing
                                }
                            });
                        } else {
                            // On failure the error text is shown and the dialog remains for
                            // another attempt.
                            nexonLoginView.setErrorMessage(keyResult.errorText);
                        }


                    }
                });
            }
        });
    }

    /**
     * The handler starts sign-up. On success the string under KEY_TOY_RESULT is used directly as
     * the new ID, not parsed as JSON.
     */
    public void signUpNXCom() {
        if(eventHandler == null) return;

        eventHandler.onSignUpNXCom(getActivity(), new NPAuthListener() {
            @Override
            public void onResult(int result, String message, Bundle resultBundle) {
                // 회원가입 결과로 NXCom id가 넘어오면 로그인 view에 저장
                if(result == NXToyErrorCode.SUCCESS.getCode()) {
                    String nexonId = resultBundle.getString(KEY_TOY_RESULT, "");
                    nexonLoginView.setIdText(nexonId);
                }
            }
        });
    }

    /**
     * Pure delegation: the handler owns the ID lookup flow and reports nothing back.
     */
    private void searchID() {
        if(eventHandler == null) return;

        eventHandler.onSearchID(getActivity());
    }

    /**
     * Like searchID: the handler owns the password recovery flow and returns no result.
     */
    private void searchPassword() {
        if(eventHandler == null) return;

        eventHandler.onSearchPassword(getActivity());
    }
}
