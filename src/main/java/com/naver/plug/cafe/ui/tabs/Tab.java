package com.naver.plug.cafe.ui.tabs;

import android.content.Context;

import com.naver.glink.android.sdk.R;
import com.naver.plug.ui.banner.BannersFragmentView;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.info.InfoFragmentView;

/**
 * The community window's tabs: their titles, in the tab bar's order, and the screen each shows.
 */
public class Tab {

    public enum Type {
        HOME(R.string.glink_tab_home),
        INFO(R.string.glink_tab_info);

        final int title;

        Type(int title) {
            this.title = title;
        }
    }

    public static FragmentView newView(Type type, Context context) {
        switch (type) {
            case INFO:
                return InfoFragmentView.newInstance(context);
            case HOME:
            default:
                return BannersFragmentView.newInstance(context);
        }
    }
}
