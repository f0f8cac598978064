/*
 * Maps each tab type to its title resource and builds its screen on demand. Each call to newView
 * makes a new screen, and nothing is cached here.
 */
package com.naver.plug.cafe.ui.tabs;

import android.content.Context;

import com.naver.glink.android.sdk.R;
import com.naver.plug.ui.article.main.ArticlesMainFragmentView;
import com.naver.plug.ui.article.popular.PopularArticlesFragmentView;
import com.naver.plug.ui.banner.BannersFragmentView;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.ui.info.InfoFragmentView;
import com.naver.plug.ui.media.AllMediaFragmentView;
import com.naver.plug.ui.profile.ProfileMainFragmentView;
import com.naver.plug.ui.samsung.SamsungHomeFragmentView;

/**
 * The community window's tabs: their titles, in the tab bar's order, and the screen each shows.
 */
public class Tab {

    /**
     * The declaration order is the tab bar's order, because TabManager.setUp adds one button per
     * value in values() order, so reordering the constants reorders the bar.
     */
    public enum Type {
        HOME(R.string.glink_tab_home),
        ARTICLES(R.string.glink_tab_articles),
        POPULAR(R.string.glink_tab_popular),
        SAMSUNG_HOME(R.string.glink_tab_feed),
        INFO(R.string.glink_tab_info),
        MEDIA(R.string.glink_tab_media),
        PROFILE(R.string.glink_tab_profile);

        /**
         * Package-private; TabManager reads it for the button's text.
         */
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
            case MEDIA:
                // The media of all the cafe's articles.
                return AllMediaFragmentView.newInstance(context, Menu.allArticles(context.getString(R.string.glink_tab_media)));
            case PROFILE:
                // A profile opened from an article's writer passes true, the writer and whether
                // the writer is the member; the tab passes false, null and true instead.
                return ProfileMainFragmentView.create(context, false, null, true);
            // HOME and any type without its own case both get the banners screen.
            case HOME:
            default:
                return BannersFragmentView.newInstance(context);
        }
    }
}
