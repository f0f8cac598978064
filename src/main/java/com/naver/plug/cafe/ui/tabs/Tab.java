package com.naver.plug.cafe.ui.tabs;

import android.content.Context;

import com.naver.glink.android.sdk.R;
import com.naver.plug.ui.article.main.ArticlesMainFragmentView;
import com.naver.plug.ui.article.popular.PopularArticlesFragmentView;
import com.naver.plug.ui.banner.BannersFragmentView;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.info.InfoFragmentView;
import com.naver.plug.ui.samsung.SamsungHomeFragmentView;

/**
 * The community window's tabs: their titles, in the tab bar's order, and the screen each shows.
 */
public class Tab {

    public enum Type {
        HOME(R.string.glink_tab_home),
        ARTICLES(R.string.glink_tab_articles),
        POPULAR(R.string.glink_tab_popular),
        SAMSUNG_HOME(R.string.glink_tab_feed),
        INFO(R.string.glink_tab_info);

        final int title;

        Type(int title) {
            this.title = title;
        }
    }

    public static FragmentView newView(Type type, Context context) {
        switch (type) {
            case ARTICLES:
                // No menu has id 0: the cafe's first menu.
                return ArticlesMainFragmentView.newInstance(context, 0);
            case POPULAR:
                return PopularArticlesFragmentView.newInstance(context);
            case SAMSUNG_HOME:
                return SamsungHomeFragmentView.create(context);
            case INFO:
                return InfoFragmentView.newInstance(context);
            case HOME:
            default:
                return BannersFragmentView.newInstance(context);
        }
    }
}
