/*
 * Tests NXPAmazon's login, session and account calls under Robolectric. The browser sign-in page
 * is played by building the redirect the page would send and routing it through the manifest to
 * WorkflowActivity. Result is the recording listener that the Google game test also uses; it
 * counts deliveries so a test can prove a login is answered only once. The first login stays
 * unanswered until the page answers and the game is paused and resumed. Later calls reuse that
 * session until logout clears it.
 */
package kr.co.callalin.android.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.workflow.WorkflowActivity;
import com.callalin.bnb2.ToyMainActivity;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.co.callalin.android.sns.amazon.NXPAmazon;

@RunWith(RobolectricTestRunner.class)
public class NXPAmazonTest {

    /**
     * The controller is kept so that answerSignInPage can pause and resume the game activity after
     * the redirect.
     */
    private ActivityController<ToyMainActivity> controller;
    private ToyMainActivity activity;
    private NXPAmazon amazon;

    /**
     * Records the last answer it was given. code starts at -1, which marks a call not yet
     * answered, and calls counts how many times onResult ran.
     */
    static class Result implements NPAuthListener {
        int code = -1;
        String message;
        Bundle data;
        int calls;

        @Override
        public void onResult(int errorCode, String errorText, Bundle bundle) {
            code = errorCode;
            message = errorText;
            data = bundle;
            calls++;
        }
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(ToyMainActivity.class).setup();
        activity = controller.get();
        amazon = new NXPAmazon(activity);
    }

    /**
     * Plays the sign-in page: it redirects to the URL it was given with its answer, the manifest
     * routes that redirect, and the game comes back to the front.
     */
    private void answerSignInPage(String answer) {
        // The page is the VIEW intent the SDK started on the application. Its URL carries the
        // scope, redirect_uri and state parameters.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        Uri uri = page.getData();
        assertEquals("profile prime:benefit_status", uri.getQueryParameter("scope"));
        // Builds the page's reply: the given redirect_uri with the same state echoed back and the
        // answer appended, for example ...?state=S&error=server_error.
        Intent redirect = new Intent(Intent.ACTION_VIEW,
                Uri.parse(uri.getQueryParameter("redirect_uri") + "?state=" + uri.getQueryParameter("state") + "&" + answer));
        // Checks that the manifest sends this redirect to WorkflowActivity, then starts that
        // activity with it, as a real redirect from the browser would.
        ResolveInfo route = activity.getPackageManager().resolveActivity(redirect, 0);
        assertEquals(WorkflowActivity.class.getName(), route.activityInfo.name);
        Robolectric.buildActivity(WorkflowActivity.class, redirect).setup();
        // Pausing and resuming brings the game back to the front, as when the browser closes.
        controller.pause().resume();
    }

    @Test
    public void loginSignsInOnThePageThenSilentlyAndServesTheAccount() {
        assertFalse(amazon.isConnected());
        Result login = new Result();
        amazon.login(activity, login);
        // Nothing is delivered until the page answers.
        assertEquals(0, login.calls);
        answerSignInPage("access_token=Atza%7Cfirst&expires_in=3600&user_id=amzn1.account.K1&name=Kim&email=kim%40example.com");

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.code);
        assertEquals("Atza|first", login.data.getString("KEY_ACCESSTOKEN"));
        // The login driven by the page leaves KEY_SNS_NAME unset. The silent login below fills it
        // with amazon.
        assertNull(login.data.getString("KEY_SNS_NAME"));
        assertTrue(amazon.isConnected());

        // Signed in: the token comes without the page.
        Result again = new Result();
        amazon.login(activity, again);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), again.code);
        assertEquals("amazon", again.data.getString("KEY_SNS_NAME"));
        assertEquals("Atza|first", again.data.getString("KEY_ACCESSTOKEN"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Result user = new Result();
        amazon.getUserInfo(activity, user);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), user.code);
        assertEquals("amzn1.account.K1", user.data.getString("KEY_ID"));
        assertEquals("Kim", user.data.getString("KEY_PERSON_NAME"));
        assertEquals("kim@example.com", user.data.getString("KEY_EMAIL"));
        assertEquals("Atza|first", user.data.getString("KEY_ACCESSTOKEN"));

        int[] friends = new int[1];
        // getFriendsAll answers through a four-argument listener. Only its result code is kept,
        // and it is expected to be 90200.
        amazon.getFriendsAll(activity, (result, message, hasNext, list) -> friends[0] = result);
        assertEquals(90200, friends[0]);

        Result logout = new Result();
        amazon.logout(activity, logout);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), logout.code);
        assertFalse(amazon.isConnected());
        Result connected = new Result();
        amazon.isConnect(activity, connected);
        assertEquals(NXToyErrorCode.AMAZON_NOT_CONNECTED.getCode(), connected.code);
        Result token = new Result();
        // After logout there is no token left, so getAccessToken fails as well.
        amazon.getAccessToken(token);
        assertEquals(NXToyErrorCode.AMAZON_GET_TOKEN_FAILED.getCode(), token.code);
    }

    @Test
    public void declinedOrFailedSignInIsReportedOnceAndLeavesNoSession() {
        Result declined = new Result();
        amazon.login(activity, declined);
        answerSignInPage("error=access_denied&error_description=declined");
        assertEquals(NXToyErrorCode.AMAZON_LOGIN_CANCELED.getCode(), declined.code);
        assertEquals("declined", declined.message);

        Result failed = new Result();
        amazon.login(activity, failed);
        answerSignInPage("error=server_error");
        assertEquals(NXToyErrorCode.AMAZON_LOGIN_FAILED.getCode(), failed.code);
        assertFalse(amazon.isConnected());

        // A later resume delivers nothing more to the finished logins.
        controller.pause().resume();
        // Each listener was answered exactly once, despite the extra resume.
        assertEquals(1, declined.calls);
        assertEquals(1, failed.calls);

        // Without a session, the user info fails at the token step.
        Result user = new Result();
        amazon.getUserInfo(activity, user);
        assertEquals(NXToyErrorCode.AMAZON_GET_TOKEN_FAILED.getCode(), user.code);
    }

    @Test
    public void constructorRefusesMissingSettings() {
        // An anonymous subclass whose getAmazonGameId returns an empty id must fail inside the
        // constructor. Catching IllegalStateException is how the test passes.
        try {
            new NXPAmazon(activity) {
                @Override
                public String getAmazonGameId() {
                    return "";
                }
            };
            fail("built without a game id");
        } catch (IllegalStateException expected) {
        }
    }
}
