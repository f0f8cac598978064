/*
 * Drives the SDK's window on a paused main looper and checks how FragmentViewManager stacks
 * screens above the current tab's screen. RecordingView logs every lifecycle callback and every
 * string it hears on the event bus, so the test can assert the exact build and teardown order and
 * whether the screen is on the bus. Work that showing and tab selection post to the main looper
 * runs only when idle is called, so steps that change the stack are followed by idle before their
 * effects are checked. Back first unwinds a pushed screen, then, with only the tab's screen left,
 * dismisses the window and calls the listener's onClosed.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.callalin.bnb2.ToyMainActivity;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.util.bus.EventBusHolder;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.base.PlugFragmentView;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentViewManagerTest {

    /**
     * A screen that writes down the lifecycle calls and the bus events it gets.
     */
    public static class RecordingView extends PlugFragmentView {
        /**
         * Names in the order they arrive; the test clears it between phases so each assertion sees
         * only one phase.
         */
        final List<String> calls = new ArrayList<>();

        public RecordingView(Context context) {
            super(context);
        }

        @Override public void onCreate(Bundle state) { calls.add("onCreate"); }
        /**
         * Returns a bare View so the screen has content without inflating a layout; the name is
         * logged before returning.
         */
        @Override public View onCreateView(LayoutInflater inflater) { calls.add("onCreateView"); return new View(getContext()); }
        @Override public void onViewCreated(View view, Bundle state) { calls.add("onViewCreated"); }
        @Override public void onStart() { calls.add("onStart"); }
        @Override public void onResume() { calls.add("onResume"); }
        @Override public void onShow() { calls.add("onShow"); }
        @Override public void onHide() { calls.add("onHide"); }
        @Override public void onPause() { calls.add("onPause"); }
        @Override public void onStop() { calls.add("onStop"); }
        @Override public void onDestroyView() { calls.add("onDestroyView"); }
        @Override public void onDestroy() { calls.add("onDestroy"); }
        @Override public void onDetach() { calls.add("onDetach"); }

        /**
         * Reached only while the bus has this screen registered; the test posts plain strings to
         * see when that is.
         */
        @Subscribe
        public void onEvent(String event) {
            calls.add(event);
        }
    }

    /**
     * Runs every task queued on the main looper; without it, posted showing and hiding work would
     * not have run yet.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screensStackOverTheTabAndBackUnwindsThemThenClosesTheWindow() {
        // setup takes the activity through create, start and resume, so GlinkSdk.start has a
        // running activity to open its window over.
        ToyMainActivity game = Robolectric.buildActivity(ToyMainActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        GlinkSdk.start(game, new GlinkSdk.Listener() {
            @Override public void onClickBanner(String meta) { }
            @Override public void onClosed() { heard.add("closed"); }
            @Override public void onError(String detail) { }
        });
        // The SDK's window is the most recent dialog; idle then lets the home screen finish
        // showing.
        Dialog window = ShadowDialog.getLatestDialog();
        idle();
        FragmentViewManager manager = FragmentViewManager.getInstance();
        FragmentView home = manager.getTopView();
        assertTrue(home.isShowing());

        // A screen opened over the home covers it; it is built in order and is on the bus.
        RecordingView screen = new RecordingView(window.getContext());
        // Measured before it is opened, it takes the size it is given.
        screen.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        // With EXACTLY specs the measured size equals the spec, 100 by 50, even before the screen
        // is shown anywhere.
        assertEquals(100, screen.getMeasuredWidth());
        manager.show(screen);
        idle();
        assertEquals(List.of("onCreate", "onCreateView", "onViewCreated", "onStart", "onResume", "onShow"), screen.calls);
        assertFalse(home.isShowing());
        EventBusHolder.post("event");
        // Delivery is synchronous: the event is already the last entry when post returns, with no
        // idle in between.
        assertEquals("event", screen.calls.get(screen.calls.size() - 1));

        // Back closes it: torn down in order and off the bus; the home shows again.
        screen.calls.clear();
        // No idle is needed here: all six teardown calls are recorded by the time onBackPressed
        // returns.
        window.onBackPressed();
        assertEquals(List.of("onHide", "onPause", "onStop", "onDestroyView", "onDestroy", "onDetach"), screen.calls);
        EventBusHolder.post("late");
        // The late event is not recorded, so closing took the screen off the bus.
        assertFalse(screen.calls.contains("late"));
        assertSame(home, manager.getTopView());
        assertTrue(home.isShowing());

        // Another tab hides the home and keeps it; coming back shows the same one.
        TabManager.select(Tab.Type.INFO);
        idle();
        assertFalse(home.isShowing());
        assertNotSame(home, manager.getTopView());
        assertEquals(Tab.Type.INFO, TabManager.getCurrentTabType());
        // No idle follows this select, so returning to a tab whose screen was kept takes effect
        // within the call.
        TabManager.select(Tab.Type.HOME);
        assertSame(home, manager.getTopView());
        assertTrue(home.isShowing());

        // With only the tab's screen left, back closes the window.
        window.onBackPressed();
        idle();
        assertFalse(window.isShowing());
        // onClosed fired exactly once, and only after the last screen was gone.
        assertEquals(List.of("closed"), heard);
    }
}
