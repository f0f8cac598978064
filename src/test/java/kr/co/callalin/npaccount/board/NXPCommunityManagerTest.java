/*
 * Exercises the community window against a local CafeServer stub loaded from a JSON file. setUp
 * starts the stub on a free port, builds a game activity and rewrites the app's metadata so
 * CafeApi uses that port; tearDown stops the stub. open hands showCommunity three listeners that
 * append to the clicks, closes and errors lists, then takes the newest dialog. Loading goes over
 * real sockets, so await polls, idling the main looper, until a condition holds. pointAt, await
 * and tap are public static so the Eve dialog tests can reuse them.
 */
package kr.co.callalin.npaccount.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.bnb2.ToyMainActivity;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.ui.banner.BannerFullView;
import com.naver.plug.ui.banner.BannerMainView;
import com.naver.plug.ui.banner.BannerSmallView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cafeserver.CafeServer;

@RunWith(RobolectricTestRunner.class)
public class NXPCommunityManagerTest {

    private CafeServer server;
    private ToyMainActivity game;
    /**
     * These three lists are filled by the listener method references in open. Tests read their
     * sizes to count how often each callback fired.
     */
    private final List<String> clicks = new ArrayList<>();
    private final List<NXToyResult> closes = new ArrayList<>();
    private final List<NXToyResult> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getPort, so no run
        // depends on a fixed port.
        server = new CafeServer(new File("stubs/cafeserver/cafe.json")).start(0);
        game = Robolectric.buildActivity(ToyMainActivity.class).setup().get();
        pointAt(game, server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The address setting the community reads, pointed at this test's port.
     */
    public static void pointAt(Activity game, int port) {
        // Edits the package's metadata Bundle in place through Robolectric's package manager
        // shadow, so the community reads this address under CafeApi.SERVER_URL_KEY.
        Bundle metaData = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
        metaData.putString(CafeApi.SERVER_URL_KEY, "http://localhost:" + port);
    }

    /**
     * Polls every 10 ms for up to ten seconds (10_000_000_000 ns), idling the main looper on each
     * pass so that callbacks posted from network threads run. done is checked before the deadline,
     * so a condition that turns true on the last pass still passes; after the deadline the
     * assertion fails with "timed out".
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 10_000_000_000L; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.nanoTime() < end);
        }
    }

    private Dialog open() throws InterruptedException {
        NXPCommunityManager.getInstance().showCommunity(game, clicks::add, closes::add, errors::add);
        // The dialog is taken right after showCommunity, so it is the window that call created.
        // The idle then lets its first layout and loading begin.
        Dialog window = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return window;
    }

    /**
     * Sends a down at (10, 10) and an up dx pixels to the right with the same time stamp. The
     * banner tests treat dx 5 as a tap and dx 40 as a drag, so the banners' movement threshold
     * lies between the two.
     */
    public static void tap(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    @Test
    public void homeShowsEachBannerInItsKindsViewAndBackClosesTheWindow() throws Exception {
        Dialog window = open();
        ViewGroup banners = window.findViewById(R.id.banner_list);
        // Three children match the three banners in the stub's cafe.json, one of each kind, in
        // this order.
        await(() -> banners.getChildCount() == 3);
        assertTrue(banners.getChildAt(0) instanceof BannerFullView);
        assertTrue(banners.getChildAt(1) instanceof BannerMainView);
        assertTrue(banners.getChildAt(2) instanceof BannerSmallView);
        // The images come from the server through Glide.
        ImageView full = banners.getChildAt(0).findViewById(R.id.image_view);
        // Images arrive asynchronously, so a single idle is not enough and the test waits until a
        // drawable is set.
        await(() -> full.getDrawable() != null);

        window.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(window.isShowing());
        // Closing with back reports to the close listener exactly once, with SUCCESS, and the
        // error listener hears nothing.
        assertEquals(1, closes.size());
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), closes.get(0).errorCode);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aTapOnEachKindOfBannerGivesItsMetaOnceAndADragNothing() throws Exception {
        Dialog window = open();
        ViewGroup banners = window.findViewById(R.id.banner_list);
        await(() -> banners.getChildCount() == 3);

        for (int i = 0; i < 3; i++) {
            tap(banners.getChildAt(i), 40);
        }
        // A 40-pixel move counts as a drag, so none of the three banners reports a click.
        assertTrue(clicks.isEmpty());
        for (int i = 0; i < 3; i++) {
            tap(banners.getChildAt(i), 5);
        }
        // Each kind of banner gives the listener its own meta string exactly once, in list order.
        assertEquals(List.of("event:winter", "video:trailer", "shop:starter"), clicks);
    }

    @Test
    public void infoTabShowsTheCafeAndTheCloseButtonClosesTheWindow() throws Exception {
        Dialog window = open();
        ViewGroup tabs = window.findViewById(R.id.glink_tabs);
        // Tabs are found by their Tab.Type tag rather than by their position.
        tabs.findViewWithTag(Tab.Type.INFO).performClick();
        TextView name = window.findViewById(R.id.cafe_name);
        assertNotNull(name);
        await(() -> name.getText().length() > 0);
        assertEquals("Game Cafe", name.getText().toString());
        assertEquals("Members: 3", ((TextView) window.findViewById(R.id.cafe_member_count)).getText().toString());
        assertTrue(tabs.findViewWithTag(Tab.Type.INFO).isSelected());
        // Selecting INFO clears the first tab's selection, so only one tab is selected at a time.
        assertFalse(tabs.getChildAt(0).isSelected());

        window.findViewById(R.id.glink_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(window.isShowing());
        assertEquals(1, closes.size());
    }

    @Test
    public void withTheServerDownTheListenerHearsAnError() throws Exception {
        // A ServerSocket bound to port 0 and then closed leaves a port that nothing listens on, so
        // connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            pointAt(game, closed.getLocalPort());
        }
        open();
        await(() -> !errors.isEmpty());
        assertEquals(NXToyErrorCode.COMMUNITY_FAILED.getCode(), errors.get(0).errorCode);
        assertEquals("Please check your network connection.", errors.get(0).errorText);
        // errorDetail names the failed path, and the banners request is the one reported first.
        assertTrue(errors.get(0).errorDetail.startsWith("/cafe/banners"));
    }
}
