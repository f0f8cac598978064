/*
 * Keeps the tab bar and the selected tab in static fields, so there is one bar at a time, and
 * setUp must run with a non-null bar before select is used. Every selection goes through select,
 * which marks the buttons, asks FragmentViewManager to show the tab and only then posts the
 * change.
 */
package com.naver.plug.cafe.ui.tabs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.events.TabEvents;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentViewManager;
import com.naver.plug.cafe.util.bus.EventBusHolder;

/**
 * The community window's tab bar: a button per tab; selecting a tab marks its button, shows its
 * screen and posts TabChangeEvent. Selecting the tab that shows refreshes its top screen.
 */
public class TabManager {

    /**
     * Shared by every caller and replaced on each setUp.
     */
    private static ViewGroup tabBar;
    private static Tab.Type currentTabType;

    public static Tab.Type getCurrentTabType() {
        return currentTabType;
    }

    /**
     * Fills the window's tab bar; null when the window closes.
     */
    public static void setUp(ViewGroup bar) {
        tabBar = bar;
        // Cleared so the first select after setUp always switches tabs instead of refreshing.
        currentTabType = null;
        if (bar == null) {
            return;
        }
        for (final Tab.Type type : Tab.Type.values()) {
            // Each listener captures its own type, so a click selects that button's tab.
            addButton(bar, type.title, type, v -> select(type));
        }
    }

    /**
     * Adds a tab button with the title to the bar, tagged (findViewWithTag finds it).
     */
    public static void addButton(ViewGroup bar, int title, Object tag, View.OnClickListener listener) {
        // Inflated with attachToRoot false so the layout params come from the bar, then added by
        // hand below.
        Button button = (Button) LayoutInflater.from(bar.getContext()).inflate(R.layout.glink_tab, bar, false);
        button.setText(title);
        button.setTag(tag);
        button.setOnClickListener(listener);
        bar.addView(button);
    }

    public static void select(Tab.Type type) {
        // Reselecting the shown tab refreshes it instead of rebuilding it, and posts no event.
        if (type == currentTabType) {
            FragmentViewManager.getInstance().refresh();
            return;
        }
        currentTabType = type;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            // Tags are compared by identity. Enum constants are single instances, so only the
            // matching tab's button is marked, and buttons tagged with anything else end up
            // unmarked.
            tabBar.getChildAt(i).setSelected(tabBar.getChildAt(i).getTag() == type);
        }
        FragmentViewManager.getInstance().showTab(type);
        EventBusHolder.post(new TabEvents.TabChangeEvent());
    }
}
