/*
 * Drives the feed list of a screen: load binds one ArticlesAdapter to the view, sets the empty
 * message and fetches the home feed through CafeApi. onShow fetches again on every call but the
 * first, because load has already fetched for that first showing. A row click opens that row's
 * article through the same adapter.
 */
package com.naver.plug.ui.samsung;

import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;

/**
 * The Feed tab: the cafe's home feed, loaded with the screen and again each time it is shown
 * after that, or refreshed.
 */
public class SamsungHomePresenter {

    private final SamsungHomeFragmentView view;
    private final ArticlesAdapter adapter;
    /**
     * False until the first onShow, so that call does not repeat the fetch load already made.
     */
    private boolean shown;

    public SamsungHomePresenter(SamsungHomeFragmentView view) {
        this.view = view;
        adapter = new ArticlesAdapter(view.getContext());
    }

    public void load() {
        view.setListAdapter(adapter);
        view.setEmptyMessage(R.drawable.glink_empty, R.string.glink_articles_empty);
        refresh();
    }

    public void onShow() {
        if (shown) {
            refresh();
        }
        shown = true;
    }

    /**
     * The feed keeps its rows while hidden.
     */
    public void onHide() {
    }

    public void onItemClick(ListView listView, View view, int position, long id) {
        adapter.open(position);
    }

    public void refresh() {
        adapter.load(CafeApi::getHomeFeed);
    }
}
