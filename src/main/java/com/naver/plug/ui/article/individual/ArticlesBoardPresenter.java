/*
 * start must run first. It reads the board's id, wires the back button and the list, asks for the
 * menus to find the board's name and search target, and loads the rows at the same time. refresh
 * reloads the same board, and row clicks go to the adapter.
 */
package com.naver.plug.ui.article.individual;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentViewManager;
import com.naver.plug.ui.search.SearchArticlesFragmentView;

/**
 * One board's articles (com.naver.glink.ARG_MENU_ID), with a back button when
 * com.naver.glink.ARG_BACK_BUTTON is set; Search searches this board.
 */
public class ArticlesBoardPresenter {

    private final IndividualArticlesBoardFragmentView view;
    private final ArticlesAdapter adapter;
    private int menuId;

    public ArticlesBoardPresenter(IndividualArticlesBoardFragmentView view) {
        this.view = view;
        // The adapter is made with the presenter, before start, so it exists for the view's whole
        // life.
        adapter = new ArticlesAdapter(view.getContext());
    }

    public void start() {
        Bundle arguments = view.getArguments();
        // getInt gives 0 when the argument is missing.
        menuId = arguments.getInt("com.naver.glink.ARG_MENU_ID");
        View back = view.findViewById(R.id.back_button);
        // A missing flag reads false, so the back button is hidden.
        back.setVisibility(arguments.getBoolean("com.naver.glink.ARG_BACK_BUTTON") ? View.VISIBLE : View.GONE);
        back.setOnClickListener(v -> FragmentViewManager.getInstance().back());
        view.setListAdapter(adapter);
        view.setEmptyMessage(R.drawable.glink_empty, R.string.glink_articles_empty);
        CafeApi.getMenus(response -> {
            // If no menu matches, the board's name and the search button stay as the layout has
            // them.
            for (final Menu menu : response.menus) {
                if (menu.menuId == menuId) {
                    ((TextView) view.findViewById(R.id.menu_name)).setText(menu.name);
                    View search = view.findViewById(R.id.search_button);
                    search.setVisibility(View.VISIBLE);
                    search.setOnClickListener(v -> FragmentViewManager.getInstance()
                            .show(SearchArticlesFragmentView.newInstance(view.getContext(), menu)));
                }
            }
        });
        // The rows load without waiting for the menus answer.
        adapter.showBoard(menuId);
    }

    /**
     * The list keeps its rows while hidden: nothing to resume or pause.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void onListItemClick(ListView listView, View view, int position, long id) {
        adapter.open(position);
    }

    public void refresh() {
        // Uses the id read in start, which is 0 before start runs.
        adapter.showBoard(menuId);
    }
}
