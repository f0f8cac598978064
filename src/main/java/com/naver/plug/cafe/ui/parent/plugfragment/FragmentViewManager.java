/*
 * Keeps the state of the single community window in one instance: the dialog, the content
 * container, one kept screen per tab, the current tab's screen and a stack of screens opened over
 * it. Only the top screen is visible. cover hides a screen and uncover shows it again, calling the
 * screen's hide and show hooks as needed. open() builds the dialog and selects the home tab; the
 * dialog's onStop tears the window state down and tells the listener.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.event.PageEvents;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.util.bus.EventBusHolder;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.base.PlugFragmentView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The community window: a full-screen dialog over the game's activity, the tab bar on top and the
 * screens (FragmentViews) below it. A tab's screen is made when the tab is first selected and kept,
 * hidden while another tab shows. A screen opened from another covers it until it is closed. Back
 * closes the top screen; with only the tab's screen left, back or the close button closes the
 * window, and the SDK's caller hears it. While the window is open it posts PageEvents as the
 * game's activity resumes and pauses.
 */
public class FragmentViewManager {

    private static final FragmentViewManager INSTANCE = new FragmentViewManager();

    private Dialog window;
    private ViewGroup content;
    /**
     * The EnumMap keeps at most one screen per tab. Screens stay in it across tab switches and are
     * only hidden.
     */
    private final Map<Tab.Type, FragmentView> tabViews = new EnumMap<>(Tab.Type.class);
    private FragmentView tabView;
    /**
     * The screens opened over the current tab's screen, the top one last.
     */
    private final List<FragmentView> openedViews = new ArrayList<>();
    /**
     * Kept so onClosed can unregister the same callback object that open() registered.
     */
    private NXPActivityLifecycleCallbackAdapter pageEvents;

    public static FragmentViewManager getInstance() {
        return INSTANCE;
    }

    public void open(final Activity activity) {
        // A dialog over the activity, so the game's activity stays underneath it. Back goes
        // through back() instead of dismissing the dialog directly.
        window = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                back();
            }

            @Override
            protected void onStop() {
                // Dialog runs onStop when it is dismissed, so every way of closing the window
                // passes through onClosed.
                onClosed(activity);
            }
        };
        // Inflated with the dialog's context so the dialog's theme applies to the views.
        View root = LayoutInflater.from(window.getContext()).inflate(R.layout.glink_window, null);
        content = root.findViewById(R.id.glink_content);
        root.findViewById(R.id.glink_close).setOnClickListener(v -> close());
        TabManager.setUp(root.findViewById(R.id.glink_tabs));
        window.setContentView(root);
        window.show();

        pageEvents = new NXPActivityLifecycleCallbackAdapter() {
            @Override
            public void onActivityResumed(Activity resumed) {
                // Only the game's activity counts; lifecycle changes of the app's other activities
                // are ignored.
                if (resumed == activity) {
                    EventBusHolder.post(new PageEvents.PageResumedEvent());
                }
            }

            @Override
            public void onActivityPaused(Activity paused) {
                if (paused == activity) {
                    EventBusHolder.post(new PageEvents.PagePausedEvent());
                }
            }
        };
        // Lifecycle callbacks are registered on the Application; the matching unregister is in
        // onClosed.
        activity.getApplication().registerActivityLifecycleCallbacks(pageEvents);
        TabManager.select(Tab.Type.HOME);
    }

    /**
     * Shows the tab's screen; the screens opened over the last tab's close.
     */
    public void showTab(Tab.Type type) {
        // The list is not shrunk here; the loop relies on each removed screen leaving openedViews
        // through detachView.
        while (!openedViews.isEmpty()) {
            openedViews.get(openedViews.size() - 1).removeFromParent();
        }
        if (tabView != null) {
            // The old tab's screen is only hidden and stays in tabViews for the next time its tab
            // is selected.
            cover(tabView);
        }
        tabView = tabViews.get(type);
        // This tab is selected for the first time, or its screen was released, so a new screen is
        // made and added.
        if (tabView == null) {
            tabView = Tab.newView(type, window.getContext());
            tabViews.put(type, tabView);
            add(tabView);
        } else {
            uncover(tabView);
        }
    }

    /**
     * Opens the screen over the top one.
     */
    public void show(FragmentView view) {
        // Hides whatever is on top, whether the tab's screen or the last opened one, before the
        // new screen is stacked over it.
        cover(getTopView());
        openedViews.add(view);
        add(view);
    }

    public void back() {
        // With nothing opened over the tab's screen, back closes the whole window.
        if (openedViews.isEmpty()) {
            close();
            return;
        }
        // The removed screen leaves the stack through detachView, so getTopView then gives the
        // screen below, which is shown again.
        openedViews.get(openedViews.size() - 1).removeFromParent();
        uncover(getTopView());
    }

    /**
     * Only a PlugFragmentView on top can refresh; for any other screen the call does nothing.
     */
    public void refresh() {
        if (getTopView() instanceof PlugFragmentView) {
            ((PlugFragmentView) getTopView()).onRefresh();
        }
    }

    public void close() {
        // Does nothing when no window is open, as on the first start().
        if (window != null) {
            window.dismiss();
        }
    }

    public FragmentView getTopView() {
        // Returns the current tab's screen when nothing is opened over it. That can be null before
        // any tab is shown or after the tab's screen is released.
        return openedViews.isEmpty() ? tabView : openedViews.get(openedViews.size() - 1);
    }

    /**
     * A screen leaves the window (FragmentView calls this when it is detached).
     */
    public void detachView(FragmentView view) {
        // A screen that is not in the stack, such as a tab's screen, leaves the stack unchanged.
        openedViews.remove(view);
    }

    /**
     * Forgets a tab's screen once it is detached; the tab makes a new one when selected again.
     */
    public void releaseView(FragmentView view) {
        // Removing through the values view drops the map entry that holds this screen, whichever
        // tab it belongs to.
        tabViews.values().remove(view);
        if (tabView == view) {
            tabView = null;
        }
    }

    private void add(FragmentView view) {
        // The screen learns its parent before it is added to the container.
        view.setParentView(content);
        content.addView(view);
    }

    private void cover(FragmentView view) {
        view.setVisibility(View.GONE);
        // hide() runs only for a screen that reports it is showing, so covering a screen twice
        // calls hide() once.
        if (view.isShowing()) {
            view.hide();
        }
    }

    private void uncover(FragmentView view) {
        view.setVisibility(View.VISIBLE);
        // show() runs only for a screen that is attached and not already showing; a screen that is
        // not yet attached gets only its visibility changed.
        if (view.isAttachedToWindow() && !view.isShowing()) {
            view.show();
        }
    }

    private void onClosed(Activity activity) {
        // Undoes open()'s registration. window and content are cleared, so a later close() does
        // nothing until the next open().
        activity.getApplication().unregisterActivityLifecycleCallbacks(pageEvents);
        window = null;
        content = null;
        TabManager.setUp(null);
        // The listener is read at this point, so the call goes to the one stored by the latest
        // start().
        GlinkSdk.getListener().onClosed();
    }
}
