/*
 * Tests the Eve web dialog end to end under Robolectric. open creates an NXPEveDialog with
 * optional info and a listener that appends to results, shows it through NPDialogActivityManager,
 * builds the started host activity, and takes the "Eve" JavaScript interface registered on its
 * WebView. Tests then call that bridge as the page's script would. answer reads the reply from the
 * last script evaluated on the WebView, and assertResult checks the listener's outcome. Links that
 * open another page start a further NPDialogActivity from the host, which shownPage reaches. The
 * community test reuses the cafe stub and helpers from NXPCommunityManagerTest.
 */
package kr.co.callalin.toy.android.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import com.callalin.bnb2.ToyMainActivity;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cafeserver.CafeServer;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.npaccount.board.NXPCommunityManagerTest;
import kr.co.callalin.npaccount.eve.NXPEveInfo;
import kr.co.callalin.npaccount.eve.NXPEveLinkInfo.NXPEveLinkType;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.toy.android.ui.NPDialogActivity;
import kr.co.callalin.toy.android.ui.NPDialogActivityManager;
import kr.co.callalin.toy.android.web.jsinterface.NXPEveInterface;

@RunWith(RobolectricTestRunner.class)
public class NXPEveDialogTest {

    private static final String EVE_URL = "http://localhost:8088/eve";

    /**
     * The listener's outcomes in arrival order. open and assertResult clear the list, so each
     * check sees only what happened since.
     */
    private final List<NXPEveResult> results = new ArrayList<>();
    private ToyMainActivity game;
    private NXPEveDialog dialog;
    private NPDialogActivity host;
    private NXPEveInterface eve;

    @Before
    public void startGame() {
        // Drains the process-wide NPDialogActivityManager so that dialogs from earlier tests do
        // not linger in its registry.
        while (NPDialogActivityManager.getInstance().closeDialog(null)) {
        }
        game = Robolectric.buildActivity(ToyMainActivity.class).setup().get();
        // Fixed locale and country so that the getCountry and getLocale answers are predictable;
        // commit writes them before the dialog reads them.
        game.getSharedPreferences("NXToyCommonPreference", Context.MODE_PRIVATE).edit()
                .putString("locale", "ko_KR").putString("country", "KR").commit();
        // Every test starts signed out as well as ending that way; only bridgeAnswersThePage sets
        // npsn and a token.
        signOut();
    }

    @After
    public void signOut() {
        NXToySessionManager.getInstance().getSession().setNpsn(0);
        NXToySessionManager.getInstance().getSession().setNPToken(null);
    }

    /** The SDK caller's part: the Eve dialog shown from the game through NPDialogActivityManager. */
    private void open() throws Exception {
        results.clear();
        dialog = NXPEveDialog.newInstance(game, new NXPWebInfo(EVE_URL));
        dialog.setEveInfo(new NXPEveInfo().setOptionalInfo(new JSONObject("{\"server\":\"s1\"}")));
        dialog.setEveListener(results::add);
        NPDialogActivityManager.getInstance().showDialog(game, dialog, NXPEveDialog.TAG);
        host = showStarted(game);
        // The interface is looked up by the name the page uses; a null here means the dialog
        // registered no bridge, which the first test checks.
        eve = (NXPEveInterface) shadowOf(dialog.currentWebView).getJavascriptInterface("Eve");
    }

    private static NPDialogActivity showStarted(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(NPDialogActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(NPDialogActivity.class, started).setup().get();
    }

    /** A web page the Eve dialog opened: shows its activity and gives its dialog. */
    private NPWebDialogBase shownPage() {
        // The new page is a second NPDialogActivity started from the Eve host, not from the game,
        // and its fragment is tagged "NPWebDialogBase".
        return (NPWebDialogBase) showStarted(host).getFragmentManager().findFragmentByTag("NPWebDialogBase");
    }

    /** What the page's callback cb gets: the script's quoted argument as JavaScript reads it. */
    private String answer() {
        // The main looper is idled first so that any answer posted to the main thread has been
        // evaluated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(dialog.currentWebView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:cb('") && script.endsWith("');"));
        // Strips the javascript:cb(' prefix and the '); suffix, then drops each backslash escape
        // and keeps the escaped character. For example, the script javascript:cb('it\'s'); yields
        // it's.
        return script.substring("javascript:cb('".length(), script.length() - 3).replaceAll("\\\\(.)", "$1");
    }

    /**
     * Requires exactly one outcome with the given code and link type, then clears the list for the
     * next step.
     */
    private void assertResult(int code, NXPEveLinkType linkType) {
        assertEquals(1, results.size());
        assertEquals(code, results.get(0).errorCode);
        assertEquals(linkType.getValue(), results.get(0).result.linkType);
        results.clear();
    }

    /** Confirms the alert showing, and gives its message. */
    private String confirmAlert() {
        Dialog alert = ShadowDialog.getLatestDialog();
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        // button1 is the alert's positive button; clicking it closes the alert.
        alert.findViewById(android.R.id.button1).performClick();
        return message;
    }

    @Test
    public void showsThePageWithTheBridgeAndReportsItsClose() throws Exception {
        open();
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(EVE_URL, shadowOf(dialog.currentWebView).getLastLoadedUrl());
        assertTrue(dialog.currentWebView.getSettings().getJavaScriptEnabled());
        assertNotNull(eve);

        dialog.onBackPressed();
        // Back closes the page with SUCCESS and link type NONE.
        assertResult(NXToyErrorCode.SUCCESS.getCode(), NXPEveLinkType.NONE);
        assertTrue(host.isFinishing());

        open();
        // Reports a failed load with an error code and description. The listener gets the
        // network-check text as errorText and the description as errorDetail, the host finishes,
        // and the same text appears as a toast.
        dialog.currentWebView.getWebViewClient().onReceivedError(dialog.currentWebView, -2, "net::ERR_NAME_NOT_RESOLVED", EVE_URL);
        String network = game.getString(R.string.npres_check_network);
        assertEquals(network, results.get(0).errorText);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", results.get(0).errorDetail);
        assertResult(NXToyErrorCode.EVE_PAGE_FAILED.getCode(), NXPEveLinkType.NONE);
        assertTrue(host.isFinishing());
        assertEquals(network, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        NXToySessionManager.getInstance().getSession().setNpsn(42);
        NXToySessionManager.getInstance().getSession().setNPToken("token42");
        open();

        eve.getCountry("cb");
        assertEquals("{\"country\":\"KR\"}", answer());
        eve.getLocale("cb");
        // The locale comes back with a hyphen, ko-KR, while the preference holds ko_KR.
        assertEquals("{\"locale\":\"ko-KR\"}", answer());
        eve.getDisplayCutout("cb");
        JSONObject cutout = new JSONObject(answer());
        assertEquals(4, cutout.length());
        // With no cutout set, all four sides come back and each is zero.
        assertEquals(0, cutout.getInt("top") + cutout.getInt("bottom") + cutout.getInt("left") + cutout.getInt("right"));

        eve.getUserInfo("cb");
        JSONObject user = new JSONObject(answer());
        assertEquals("42", user.getString("npsn"));
        assertEquals("token42", user.getString("np_token"));
        // 36 characters is the length of a UUID in its usual hyphenated text form, and timeZone is
        // a signed hours:minutes offset.
        assertEquals(36, user.getString("uuid").length());
        assertTrue(user.getString("timeZone").matches("[+-]\\d\\d:\\d\\d"));
        // The optional JSON from setEveInfo comes back as a string under optional, so it is parsed
        // a second time here.
        assertEquals("s1", new JSONObject(user.getString("optional")).getString("server"));

        // A page callback with a code and a message finishes the host and shows the message in an
        // alert. The listener gets the code, parsed from its string, and the message as errorText.
        eve.callback("953999", "Event closed");
        assertTrue(host.isFinishing());
        assertEquals("Event closed", confirmAlert());
        assertEquals("Event closed", results.get(0).errorText);
        assertResult(953999, NXPEveLinkType.NONE);

        open();
        // dismissWebView closes the page with SUCCESS and link type NONE.
        eve.dismissWebView("0");
        assertResult(NXToyErrorCode.SUCCESS.getCode(), NXPEveLinkType.NONE);
        assertTrue(host.isFinishing());
    }

    @Test
    public void linksOpenWhatTheyName() throws Exception {
        open();
        // Every link closes the page; its bridge still takes the next link, so one page serves all.
        eve.openLink("{\"linkType\":\"META_PURCHASED\",\"meta\":\"m1\",\"pid\":\"p1\"}", "cb");
        assertTrue(host.isFinishing());
        // META_PURCHASED passes both meta and pid through to the result.
        assertEquals("m1", results.get(0).result.meta);
        assertEquals("p1", results.get(0).result.pid);
        assertResult(NXToyErrorCode.SUCCESS.getCode(), NXPEveLinkType.META_PURCHASED);

        eve.openLink("{\"linkType\":\"URL_SCHEME\",\"urlScheme\":\"bnb2://shop\"}", "cb");
        assertResult(NXToyErrorCode.SUCCESS.getCode(), NXPEveLinkType.URL_SCHEME);
        // URL_SCHEME starts an ACTION_VIEW intent for the scheme from the host. URL_BROWSER does
        // the same and also sets FLAG_ACTIVITY_NEW_TASK.
        Intent scheme = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, scheme.getAction());
        assertEquals("bnb2://shop", scheme.getDataString());

        eve.openLink("{\"linkType\":\"URL_BROWSER\",\"url\":\"https://news.example/1\"}", "cb");
        assertResult(NXToyErrorCode.SUCCESS.getCode(), NXPEveLinkType.URL_BROWSER);
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/1", browser.getDataString());
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        eve.openLink("{\"linkType\":\"URL_WEBVIEW\",\"url\":\"https://event.example/7\"}", "cb");
        NPWebDialogBase web = shownPage();
        assertEquals("https://event.example/7", shadowOf(web.currentWebView).getLastLoadedUrl());
        // URL_WEBVIEW reports nothing while its page is open; the result arrives only when that
        // page is closed with back.
        assertTrue(results.isEmpty());
        web.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertResult(NXToyErrorCode.SUCCESS.getCode(), NXPEveLinkType.URL_WEBVIEW);

        eve.openLink("{\"linkType\":\"FORUM\",\"forumID\":3}", "cb");
        NPWebDialogBase forum = shownPage();
        // FORUM builds the address from the toy_forum_url resource plus /forums/ and the forum ID.
        // A later test shows that when a threadID is given, /threads/ and the thread ID are used
        // instead.
        assertEquals(game.getString(R.string.toy_forum_url) + "/forums/3", shadowOf(forum.currentWebView).getLastLoadedUrl());
        forum.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertResult(NXToyErrorCode.SUCCESS.getCode(), NXPEveLinkType.FORUM);
    }

    @Test
    public void communityLinkOpensTheCommunityAndItsFirstBannerClickIsTheLastResult() throws Exception {
        CafeServer server = new CafeServer(new File("stubs/cafeserver/cafe.json")).start(0);
        try {
            NXPCommunityManagerTest.pointAt(game, server.getPort());
            open();
            // The page's script calls the bridge on the WebView's own thread, not the UI thread.
            HandlerThread bridgeThread = new HandlerThread("JavaBridge");
            bridgeThread.start();
            new Handler(bridgeThread.getLooper()).post(() -> eve.openLink("{\"linkType\":\"COMMUNITY\"}", "cb"));
            // Idling the bridge thread's looper runs the posted call, and the main-looper idle
            // after it runs whatever the bridge handed to the UI thread.
            shadowOf(bridgeThread.getLooper()).idle();
            bridgeThread.quit();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(host.isFinishing());
            // Once the host has finished, the newest dialog is the community window.
            Dialog window = ShadowDialog.getLatestDialog();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup banners = window.findViewById(com.naver.glink.android.sdk.R.id.banner_list);
            NXPCommunityManagerTest.await(() -> banners.getChildCount() == 3);

            NXPCommunityManagerTest.tap(banners.getChildAt(2), 5);
            // Index 2 is the small banner, whose meta in the stub is shop:starter. The outcome
            // carries that meta with link type COMMUNITY.
            assertEquals("shop:starter", results.get(0).result.meta);
            assertResult(NXToyErrorCode.SUCCESS.getCode(), NXPEveLinkType.COMMUNITY);

            // The click dropped the listener: a second click and the close are not reported.
            NXPCommunityManagerTest.tap(banners.getChildAt(0), 5);
            window.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(window.isShowing());
            assertTrue(results.isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void billingFromThePageAnswersWithTheBillingResult() throws Exception {
        open();
        // With no purchase on record, requesting and paying answer with the error codes asserted.
        // Billing answers go only to the page, never to the listener, as the final isEmpty check
        // shows.
        eve.billingRequestProducts(new String[]{"gem100"}, "cb");
        assertEquals(NXToyErrorCode.BILLING_PRODUCT_NOT_FOUND.getCode(), new JSONObject(answer()).getInt("errorCode"));

        eve.billingPayment("gem100", "cb");
        assertEquals(NXToyErrorCode.BILLING_PAYMENT_NOT_COMPLETED.getCode(), new JSONObject(answer()).getInt("errorCode"));

        // A purchase only the test sets: paying for it again turns into a restore.
        NXPBilling.getInstance().setUnconsumedPurchase("gem100");
        try {
            eve.billingPayment("gem100", "cb");
        } finally {
            // The finally block resets the purchase even if the call throws, so it cannot carry
            // into other tests.
            NXPBilling.getInstance().setUnconsumedPurchase(null);
        }
        // The restore's result reaches the page as a JSON string holding the result's JSON.
        String restored = (String) new JSONTokener(answer()).nextValue();
        assertEquals(NXToyErrorCode.BILLING_NOTHING_TO_RESTORE.getCode(), new JSONObject(restored).getInt("errorCode"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void openLinkBranchesAndErrorCodes() throws Exception {
        open();
        eve.openLink("{\"linkType\":\"META\",\"meta\":\"m2\",\"pid\":\"p2\"}", "cb");
        assertEquals("m2", results.get(0).result.meta);
        // META carries meta, and a pid that is absent from the link stays null.
        assertNull(results.get(0).result.pid);
        assertResult(NXToyErrorCode.SUCCESS.getCode(), NXPEveLinkType.META);

        eve.openLink("{\"linkType\":\"FORUM\",\"forumID\":3,\"threadID\":9}", "cb");
        // When a threadID is present, the thread path is used rather than the forum path.
        assertEquals(game.getString(R.string.toy_forum_url) + "/threads/9", shadowOf(shownPage().currentWebView).getLastLoadedUrl());

        // A fresh page is opened because the links above finished the previous host.
        open();
        // Each malformed link answers the page with the error code asserted and does not close:
        // broken JSON, link type NONE, and link types given only the other kind of link's field.
        // No outcome reaches the listener and the host keeps running.
        eve.openLink("{linkType", "cb");
        assertEquals("{\"errorCode\":953001}", answer());
        eve.openLink("{\"linkType\":\"NONE\"}", "cb");
        assertEquals("{\"errorCode\":953002}", answer());
        eve.openLink("{\"linkType\":\"URL_WEBVIEW\",\"urlScheme\":\"bnb2://shop\"}", "cb");
        assertEquals("{\"errorCode\":953003}", answer());
        eve.openLink("{\"linkType\":\"URL_SCHEME_PURCHASED\",\"url\":\"https://event.example/7\"}", "cb");
        assertEquals("{\"errorCode\":953003}", answer());
        assertTrue(results.isEmpty());
        assertFalse(host.isFinishing());
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void displayCutoutIsGivenInDpAtAFractionalDensity() throws Exception {
        open();
        // Sets the short-edges cutout mode on the host window before the insets are planted.
        host.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The device's cutout: 105 px at the top, 40 dp at density 2.625.
        ReflectionHelpers.setField(host.getWindow().getDecorView().getViewRootImpl(), "mLastWindowInsets",
                new WindowInsets.Builder().setDisplayCutout(new DisplayCutout(Insets.of(0, 105, 0, 0), null, null, null, null)).build());
        eve.getDisplayCutout("cb");
        assertEquals(40, new JSONObject(answer()).getInt("top"));
    }

    @Test
    public void userInfoLeavesOutNpsnWhenSignedOut() throws Exception {
        open();
        eve.getUserInfo("cb");
        JSONObject user = new JSONObject(answer());
        // Signed out, npsn and np_token are left out entirely rather than sent empty, while uuid
        // is still present.
        assertFalse(user.has("npsn"));
        assertFalse(user.has("np_token"));
        assertTrue(user.has("uuid"));
    }

    @Test
    public void callbackFallsBackToTheNetworkOrRequestFailedText() throws Exception {
        open();
        // An empty message falls back to the network-check text. A null message with
        // EVE_INVALID_PLACEMENT_ID falls back to the request-failed text, which also becomes
        // errorText.
        eve.callback("953500", "");
        assertEquals(game.getString(R.string.npres_check_network), confirmAlert());
        assertResult(953500, NXPEveLinkType.NONE);

        open();
        eve.callback(String.valueOf(NXToyErrorCode.EVE_INVALID_PLACEMENT_ID.getCode()), null);
        assertEquals(game.getString(R.string.npres_request_failed), confirmAlert());
        assertEquals(game.getString(R.string.npres_request_failed), results.get(0).errorText);
        assertResult(NXToyErrorCode.EVE_INVALID_PLACEMENT_ID.getCode(), NXPEveLinkType.NONE);
    }
}
