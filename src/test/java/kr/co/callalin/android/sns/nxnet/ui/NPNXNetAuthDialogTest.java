/*
 * Drives the NXNet login dialog under Robolectric. open builds a game activity, shows the dialog
 * and records its errorCode and bundle when it is dismissed. findWebView digs the dialog's WebView
 * out of its decor view. The tests then play the web page's part, starting a load of the redirect
 * URI or pressing back, and idle the main looper before they check the recorded outcome. The last
 * test calls parseQueryString directly.
 */
package kr.co.callalin.android.sns.nxnet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.callalin.bnb2.ToyMainActivity;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.nxnet.NPNXNetInfo;

@RunWith(RobolectricTestRunner.class)
public class NPNXNetAuthDialogTest {

    private static final String REDIRECT = "https://game.test/nxnet/callback";

    /**
     * Filled only by the dismiss listener in open. JUnit makes a new test instance for each test,
     * so keys never carry over from one test to the next.
     */
    private final Map<String, Object> seenOnDismiss = new HashMap<>();

    private NPNXNetAuthDialog open() {
        ToyMainActivity game = Robolectric.buildActivity(ToyMainActivity.class).setup().get();
        NPNXNetAuthDialog dialog = new NPNXNetAuthDialog(game, new NPNXNetInfo("bnb2", REDIRECT));
        // The caller reads the outcome when the dialog is dismissed.
        dialog.setOnDismissListener(d -> {
            seenOnDismiss.put("code", dialog.errorCode);
            seenOnDismiss.put("bundle", dialog.bundle);
        });
        dialog.show();
        return dialog;
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void redirectLeavesSuccessAndTheTicketBeforeDismissing() {
        // A cookie set before open. The null read after open shows that opening the dialog clears
        // it, so the login page starts without an earlier session.
        CookieManager.getInstance().setCookie("https://accounts.example", "session=old");
        NPNXNetAuthDialog dialog = open();
        assertNull(CookieManager.getInstance().getCookie("https://accounts.example"));

        WebView webView = findWebView(dialog.getWindow().getDecorView());
        // The first load is the login URL with prod_id and redirect_uri appended exactly as given;
        // the redirect is not percent-encoded.
        assertEquals(NPNXNetAuthDialog.NX_NET_LOGIN_URL + "?prod_id=bnb2&redirect_uri=" + REDIRECT,
                shadowOf(webView).getLastLoadedUrl());

        // The login page is not rebuilt: play its part and start loading the redirect URI.
        webView.getWebViewClient().onPageStarted(webView, REDIRECT + "?ticket=T%2B42&state=x", null);
        // Runs whatever the dialog handed to the main thread, so isShowing and the listener's
        // values are read only after that work is done.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), seenOnDismiss.get("code"));
        // The ticket parameter T%2B42 comes back URL-decoded as T+42. The state parameter is
        // ignored by these checks.
        assertEquals("T+42", ((Bundle) seenOnDismiss.get("bundle")).getString(NPNXNetAuthDialog.CODE_TICKET));
    }

    @Test
    public void redirectWithoutAQueryLeavesSuccessAndANullTicket() {
        NPNXNetAuthDialog dialog = open();
        WebView webView = findWebView(dialog.getWindow().getDecorView());
        // Even with no query at all, reaching the redirect still counts as success; only the
        // ticket is missing.
        webView.getWebViewClient().onPageStarted(webView, REDIRECT, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), seenOnDismiss.get("code"));
        assertNull(((Bundle) seenOnDismiss.get("bundle")).getString(NPNXNetAuthDialog.CODE_TICKET));
    }

    @Test
    public void backLeavesUserCanceled() {
        NPNXNetAuthDialog dialog = open();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(NXToyErrorCode.NXNET_USER_CANCELED.getCode(), seenOnDismiss.get("code"));
        // containsKey tells "the listener ran and stored null" apart from "the listener never
        // ran".
        assertTrue(seenOnDismiss.containsKey("bundle"));
        assertNull(seenOnDismiss.get("bundle"));
    }

    @Test
    public void parseQueryStringKeepsOnlySingleValuedPairs() {
        // Worked input: flag has no '=', empty= has no value and eq=1=2 splits into three parts,
        // so all three are dropped. k appears twice and the later value 2 is kept, which leaves
        // two entries.
        HashMap<String, String> parsed = NPNXNetAuthDialog.parseQueryString("ticket=a%2Bb&flag&empty=&eq=1=2&k=1&k=2");

        assertEquals("a+b", parsed.get("ticket"));
        assertEquals("2", parsed.get("k"));
        assertEquals(2, parsed.size());
    }
}
