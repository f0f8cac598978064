/*
 * Runs NXPOAuthProvider's authorization-code login end to end against a LocalIssuerServer, with
 * the test itself playing the browser. performAuthorizationRequest opens a login page; the test
 * fetches that page, takes the redirect that carries the code, and feeds it back as the activity
 * result. The provider then exchanges the code and reports through the OAuthResultListener. That
 * work finishes off the main thread, so await alternates idling the main looper with short sleeps
 * until the listener sets info or failure.
 */
package kr.co.callalin.android.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.callalin.bnb2.ToyMainActivity;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import oidcissuer.LocalIssuerServer;

@RunWith(RobolectricTestRunner.class)
public class NXPOAuthProviderTest {
    /**
     * The same client id, secret and redirect configure both the issuer in setUp and the Provider,
     * so both sides of the exchange agree.
     */
    private static final String CLIENT_ID = "bnb2-client";
    private static final String SECRET = "s3cret/+=";
    private static final String REDIRECT = "com.callalin.bnb2:/oauth2redirect";

    private ToyMainActivity activity;
    private LocalIssuerServer issuer;
    private NXPProviderAuthenticationInfo info;
    /**
     * Filled by the listener. Tests set failure back to null between attempts that share these
     * fields.
     */
    private String failure;

    /** The provider as its caller supplies it: client id, secret and redirect URL. */
    static class Provider extends NXPOAuthProvider {
        private final String clientId;
        private final String redirect;

        Provider(String issuer, String clientId, String redirect) {
            // 7 is passed as the provider type, and it comes back from getProviderType on success.
            super(7, issuer);
            this.clientId = clientId;
            this.redirect = redirect;
        }

        @Override
        protected String getClientID() {
            return clientId;
        }

        @Override
        protected String getSecretID() {
            // The secret is the same for every Provider; only the client id and the redirect vary
            // between tests.
            return SECRET;
        }

        @Override
        protected String getRedirectUrl() {
            return redirect;
        }
    }

    private final NXPOAuthProvider.OAuthResultListener listener = new NXPOAuthProvider.OAuthResultListener() {
        @Override
        public void onSuccess(NXPProviderAuthenticationInfo authenticationInfo) {
            info = authenticationInfo;
        }

        @Override
        public void onFailure(String errorMsg) {
            failure = errorMsg;
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(ToyMainActivity.class).setup().get();
        // A new issuer for every test, closed in tearDown. The tokens it issues name the subject
        // user-42.
        issuer = new LocalIssuerServer(CLIENT_ID, SECRET, REDIRECT, "user-42");
    }

    @After
    public void tearDown() {
        issuer.close();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10000 ms, idling the main looper each round so that callbacks posted by
        // background work can run. The assert fails the test once the deadline has passed.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the login page the provider opens for result 6938. */
    private Intent awaitLoginPage() throws InterruptedException {
        // peek leaves the launch queued, so the get on the next line is the one that consumes it.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6938, started.requestCode);
        return started.intent;
    }

    @Test
    public void loginExchangesTheCodeForTokens() throws Exception {
        new Provider(issuer.getIssuer(), CLIENT_ID, REDIRECT).performAuthorizationRequest(activity, listener);
        Intent page = awaitLoginPage();

        // The browser's part: load the login page, which redirects back with the code.
        HttpURLConnection connection = (HttpURLConnection) new URL(page.getData().toString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        // That header holds the app's redirect URL with the code.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));
        connection.disconnect();
        assertNotNull(redirect.getQueryParameter("code"));
        // Hands the redirect back as if the login page had returned it.
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, new Intent().setData(redirect));

        await(() -> info != null || failure != null);
        assertNull(failure);
        assertEquals(7, info.getProviderType());
        assertTrue(info.getAccessToken().length() > 20);
        // The id token is split on dots, and its middle part is URL-safe Base64 decoded into the
        // JSON claims.
        String[] idToken = new String(info.getIdToken()).split("\\.");
        JSONObject claims = new JSONObject(new String(Base64.decode(idToken[1], Base64.URL_SAFE)));
        // The claims must name this issuer's user as sub, this client as aud and this issuer as
        // iss.
        assertEquals("user-42", claims.getString("sub"));
        assertEquals(CLIENT_ID, claims.getString("aud"));
        assertEquals(issuer.getIssuer(), claims.getString("iss"));
    }

    @Test
    public void blankClientIdOrRedirectFailsBeforeAnyRequest() {
        // A client id of a single space counts as blank. The failure is set synchronously, before
        // any looper idle.
        new Provider(issuer.getIssuer(), " ", REDIRECT).performAuthorizationRequest(activity, listener);
        assertEquals("internal parsing error occurred.", failure);
        failure = null;
        new Provider(issuer.getIssuer(), CLIENT_ID, "").performAuthorizationRequest(activity, listener);
        assertEquals("internal parsing error occurred.", failure);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets anything that was posted run; no launch shows that neither attempt got
        // as far as a request.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void closedLoginPageGivesTheCancelTextAndAnErrorRedirectFails() throws Exception {
        Provider provider = new Provider(issuer.getIssuer(), CLIENT_ID, REDIRECT);
        provider.performAuthorizationRequest(activity, listener);
        shadowOf(activity).receiveResult(awaitLoginPage(), Activity.RESULT_CANCELED, null);
        // A closed page yields the cancel text with 90201 appended in brackets.
        assertEquals("Login was canceled. (90201)", failure);

        failure = null;
        provider.performAuthorizationRequest(activity, listener);
        Intent page = awaitLoginPage();
        // The state is copied from the page, so the redirect matches this request but carries
        // error=access_denied instead of a code.
        Uri denied = Uri.parse(REDIRECT + "?error=access_denied&state=" + page.getData().getQueryParameter("state"));
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, new Intent().setData(denied));
        assertEquals("internal parsing error occurred.", failure);
        // The failed exchange never reached onSuccess.
        assertNull(info);
    }
}
