/*
 * Tests NPNXComLoginDialog's login form as hosted by NPDialogActivity, with Caller standing in for
 * the code that performs the login and NX auth steps. open builds the dialog from a session with
 * service id svc-3, hands Caller in as both event handler and result listener, and builds the host
 * activity that the dialog manager starts. Taps on the form call back into Caller, whose canned
 * login code and result decide which branch the dialog takes. Results reported back land in codes
 * and bundles, and a finishing host shows that the dialog closed.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.bnb2.ToyMainActivity;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.toy.android.ui.NPDialogActivity;
import kr.co.callalin.toy.android.ui.NPDialogActivityManager;

@RunWith(RobolectricTestRunner.class)
public class NPNXComLoginDialogTest {

    /** The caller's side: does the login and the NX auth steps, and records what it was handed. */
    static class Caller implements NPNXComLoginDialog.NPNexonComDialogEvent, NPAuthListener {
        final List<String> calls = new ArrayList<>();
        final List<Integer> codes = new ArrayList<>();
        final List<Bundle> bundles = new ArrayList<>();
        /**
         * onLogin answers with loginCode and loginResult. holdLogin leaves the login unanswered,
         * to model a request still in flight.
         */
        int loginCode;
        NXToyResult loginResult = new NXToyResult();
        boolean holdLogin;
        String id;
        char[] password;
        /**
         * Copied into a String at the moment of the call, because the dialog later overwrites the
         * array it passed in.
         */
        String passwordAtLogin;
        NXToySession authSession;
        NXToySession shownSession;
        String encrypt;

        /**
         * Wraps a result as JSON under KEY_TOY_RESULT, which is the form the dialog reads back
         * from listener bundles.
         */
        private static Bundle toyResult(Object result) {
            Bundle bundle = new Bundle();
            bundle.putString(NPNXComLoginDialog.KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
            return bundle;
        }

        @Override
        public void onLogin(Activity activity, String id, char[] password, NXToySession session, NPAuthListener listener) {
            this.id = id;
            this.password = password;
            this.passwordAtLogin = new String(password);
            if (!holdLogin) {
                listener.onResult(loginCode, "", toyResult(loginResult));
            }
        }

        @Override
        public void onPrepareNXAuth(Activity activity, NXToySession session, NPAuthListener listener) {
            authSession = session;
            // Always answers with the key enc-7, so the test can check that the dialog passes it
            // on to onNeedShowNXAuth.
            NXToyNXKEncryptResult keyResult = new NXToyNXKEncryptResult();
            keyResult.result.encrypt = "enc-7";
            listener.onResult(0, "", toyResult(keyResult));
        }

        @Override
        public void onNeedShowNXAuth(Activity activity, NXToySession toySession, String encryptKey, NPAuthListener listener) {
            // Only records its arguments; the NX auth screen itself is not played.
            shownSession = toySession;
            encrypt = encryptKey;
        }

        @Override
        public void onSignUpNXCom(Activity activity, NPAuthListener listener) {
            calls.add("signUp");
            Bundle bundle = new Bundle();
            // The dialog copies this value into the id field, as the back-press test checks.
            bundle.putString(NPNXComLoginDialog.KEY_TOY_RESULT, "newcomer");
            listener.onResult(0, "", bundle);
        }

        @Override
        public void onSearchID(Activity activity) {
            calls.add("searchId");
        }

        @Override
        public void onSearchPassword(Activity activity) {
            calls.add("searchPw");
        }

        @Override
        public void onResult(int errorCode, String errorText, Bundle bundle) {
            codes.add(errorCode);
            bundles.add(bundle);
        }
    }

    private ToyMainActivity game;
    private NPDialogActivity host;
    private NPNXComLoginDialog dialog;
    /**
     * JUnit builds a new test instance for each test, so Caller's lists start empty every time.
     */
    private final Caller caller = new Caller();

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(ToyMainActivity.class).setup().get();
    }

    /** As the SDK's caller does: make the dialog, hand in the handler and listener, show it. */
    private Dialog open(String nexonId) {
        NXToySession session = new NXToySession();
        session.setServiceId("svc-3");
        // The session reaches the dialog as a JSON string.
        dialog = NPNXComLoginDialog.newInstance(game, nexonId, NXJsonUtil.toJsonString(session));
        dialog.setEventHandler(caller);
        dialog.setResultListener(caller);
        NPDialogActivityManager.getInstance().showDialog(game, dialog, NPNXComLoginDialog.TAG);
        Intent started = shadowOf(game).getNextStartedActivity();
        // The host activity is built from the intent the manager started, and only then is
        // dialog.getDialog returned.
        host = Robolectric.buildActivity(NPDialogActivity.class, started).setup().get();
        return dialog.getDialog();
    }

    private static EditText id(Dialog d) {
        return d.findViewById(R.id.nxp_nexon_login_id);
    }

    private static EditText password(Dialog d) {
        return d.findViewById(R.id.nxp_nexon_login_password);
    }

    private static Button loginButton(Dialog d) {
        return d.findViewById(R.id.nxp_nexon_login_button);
    }

    /** Types a password and taps login, past the double-tap guard of the tap before. */
    private void login(Dialog d, String pw) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        password(d).setText(pw);
        loginButton(d).performClick();
    }

    private static NXToyLoginResult loginResult(int code, String text) {
        NXToyLoginResult result = new NXToyLoginResult();
        result.errorCode = code;
        result.errorText = text;
        return result;
    }

    private static String alertMessage() {
        // Reads the message of the most recent alert dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loginSucceedsThroughTheCallersHandlerAndCloses() {
        Dialog d = open("player1");
        assertEquals("player1", id(d).getText().toString());
        // The id is filled in from open, but with no password the login button stays disabled.
        assertFalse(loginButton(d).isEnabled());

        caller.loginCode = NXToyErrorCode.SUCCESS.getCode();
        login(d, "s3cret");

        assertEquals("player1", caller.id);
        assertEquals("s3cret", caller.passwordAtLogin);
        // The field is cleared before the request and the chars are wiped once the result is in.
        assertEquals("", password(d).getText().toString());
        // new char[6] is six zero chars, so the six-letter password was overwritten in place once
        // the result arrived.
        assertArrayEquals(new char[6], caller.password);
        assertEquals(List.of(0), caller.codes);
        // On success the bundle carries the logged-in id under KEY_NEXON_ACCOUNT_ID.
        assertEquals("player1", caller.bundles.get(0).getString(NPNXComLoginDialog.KEY_NEXON_ACCOUNT_ID));
        assertTrue(host.isFinishing());
    }

    @Test
    public void loginButtonNeedsBothFieldsAndANetwork() {
        Dialog d = open("");
        password(d).setText("pw");
        assertFalse(loginButton(d).isEnabled());
        id(d).setText("player1");
        assertTrue(loginButton(d).isEnabled());
        password(d).setText("");
        assertFalse(loginButton(d).isEnabled());
        password(d).setText("pw");
        id(d).setText("");
        assertFalse(loginButton(d).isEnabled());
        id(d).setText("player1");
        assertTrue(loginButton(d).isEnabled());

        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a click shows the check-network toast, never reaches onLogin,
        // and leaves the typed password in place.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        loginButton(d).performClick();

        assertEquals(game.getString(R.string.npres_check_network), ShadowToast.getTextOfLatestToast());
        assertNull(caller.id);
        assertEquals("pw", password(d).getText().toString());
    }

    @Test
    public void eachLoginResultTakesItsBranch() {
        Dialog d = open("player1");
        TextView error = d.findViewById(R.id.nxp_nexon_login_error);

        // Any other failure: shown inline, the dialog stays.
        caller.loginCode = 1234;
        caller.loginResult = loginResult(1234, "Wrong password");
        login(d, "bad");
        assertEquals("Wrong password", error.getText().toString());
        // A failure shown inline reports nothing to the result listener.
        assertTrue(caller.codes.isEmpty());

        // Banned: an alert with the text and the code.
        caller.loginCode = NXToyErrorCode.AUTH_BANNED_USER.getCode();
        caller.loginResult = loginResult(caller.loginCode, "Banned");
        login(d, "pw");
        assertEquals("Banned(" + caller.loginCode + ")", alertMessage());
        // button1 is the positive button. Clicking it dismisses the alert before the next attempt.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        // NEED_AUTH: asks; yes prepares the NX auth from the login result and opens it.
        caller.loginCode = NXToyErrorCode.NEED_AUTH.getCode();
        NXToyLoginResult needAuth = loginResult(caller.loginCode, "Need auth");
        // npSN, npToken and umKey from the login result go into the session handed to
        // onPrepareNXAuth, together with the service id given in open.
        needAuth.result.npSN = 77L;
        needAuth.result.npToken = "tok";
        needAuth.result.umKey = "um";
        caller.loginResult = needAuth;
        login(d, "pw");
        assertEquals(game.getString(R.string.nxauth2_text), alertMessage());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(77L, caller.authSession.getNpsn());
        assertEquals("tok", caller.authSession.getNptoken());
        assertEquals("svc-3", caller.authSession.getServiceId());
        // enc-7 from onPrepareNXAuth and the same service id reach onNeedShowNXAuth. The result
        // listener still hears nothing.
        assertEquals("enc-7", caller.encrypt);
        assertEquals("svc-3", caller.shownSession.getServiceId());
        assertTrue(caller.codes.isEmpty());

        // Withdrawal and NPSN cases go to the caller and close the dialog.
        caller.loginCode = NXToyErrorCode.USING_NPSN_USER.getCode();
        caller.loginResult = loginResult(caller.loginCode, "In use");
        login(d, "pw");
        assertEquals(List.of(NXToyErrorCode.USING_NPSN_USER.getCode()), caller.codes);
        assertTrue(host.isFinishing());
    }

    @Test
    public void backReportsCancelUnlessALoginIsInFlight() {
        Dialog d = open("");
        d.findViewById(R.id.nxp_nexon_login_signup).performClick();
        d.findViewById(R.id.nxp_nexon_login_search_id).performClick();
        d.findViewById(R.id.nxp_nexon_login_search_pw).performClick();
        assertEquals(List.of("signUp", "searchId", "searchPw"), caller.calls);
        assertEquals("newcomer", id(d).getText().toString());

        // With the login held, back reports nothing. After the progress dialog is dismissed, close
        // reports 90201 with a matching NXToyResult and finishes the host.
        caller.holdLogin = true;
        login(d, "pw");
        d.onBackPressed();
        assertTrue(caller.codes.isEmpty());
        dialog.dismissProgressDialog();

        d.findViewById(R.id.nxp_nexon_login_close).performClick();
        assertEquals(List.of(90201), caller.codes);
        NXToyResult result = NXJsonUtil.fromObject(caller.bundles.get(0).getString(NPNXComLoginDialog.KEY_TOY_RESULT), NXToyResult.class);
        assertEquals(90201, result.errorCode);
        assertTrue(host.isFinishing());
    }
}
