/*
 * onViewCreated sets the title and the Search button, then gives the adapter the popular-articles
 * call, which the adapter runs to fill the list. Row clicks go to adapter.open, and onDestroy
 * releases the adapter.
 */
package com.naver.plug.ui.article.popular;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentViewManager;
import com.naver.plug.ui.search.SearchArticlesFragmentView;

/**
 * The Popular tab: the cafe's popular articles; Search searches all articles.
 */
public class PopularArticlesPresenter {

    private final PopularArticlesFragmentView view;
    private final ArticlesAdapter adapter;

    public PopularArticlesPresenter(PopularArticlesFragmentView view) {
        this.view = view;
        adapter = new ArticlesAdapter(view.getContext());
    }

    public void onViewCreated() {
        ((TextView) view.findViewById(R.id.menu_name)).setText(R.string.glink_tab_popular);
        View search = view.findViewById(R.id.search_button);
        search.setVisibility(View.VISIBLE);
        // Unlike the board screens, no menu is passed to the search screen.
        search.setOnClickListener(v -> FragmentViewManager.getInstance()
                .show(SearchArticlesFragmentView.newInstance(view.getContext())));
        view.setListAdapter(adapter);
        view.setEmptyMessage(R.drawable.glink_empty, R.string.glink_articles_empty);
        // The method reference itself is passed, not its result, so the adapter decides when to
        // make the request.
        adapter.load(CafeApi::getPopularArticles);
    }

    /**
     * The list keeps its rows while hidden: nothing to resume or pause.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        // Releases the adapter made in the constructor; the presenter is not meant to be used
        // after this.
        adapter.release();
    }

    public void onItemClick(ListView listView, View v, int position, long id) {
        adapter.open(position);
    }
}
