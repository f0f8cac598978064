/*
 * Runs a keyword search over the articles of the screen's menu. onViewCreated must come first: it
 * finds the keyword field the other calls use and wires both the search button and the keyboard's
 * search action to search. search sends the menu id and the keyword to CafeApi; when the response
 * comes, it fills the one ArticlesAdapter, sets the empty message and posts the event.
 * onDestroyView releases the adapter.
 */
package com.naver.plug.ui.search;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.util.bus.EventBusHolder;

/**
 * Search: the articles of the screen's menu (or of all, Menu.ALL_ARTICLES) that hold the keyword.
 * The results are posted as GlinkSdk.SdkEvent, and the screen lists them.
 */
public class SearchArticlesPresenter {

    private final SearchArticlesFragmentView view;
    private final ArticlesAdapter adapter;
    /**
     * Null until onViewCreated; search and onStart both read it.
     */
    private EditText keyword;

    public SearchArticlesPresenter(SearchArticlesFragmentView view) {
        this.view = view;
        adapter = new ArticlesAdapter(view.getContext());
    }

    public void onViewCreated() {
        keyword = view.findViewById(R.id.search_keyword);
        String menuName = view.getMenu().name;
        // A null or empty menu name gives the all-articles hint instead of a blank one.
        keyword.setHint(TextUtils.isEmpty(menuName) ? view.getContext().getString(R.string.glink_search_all) : menuName);
        view.findViewById(R.id.search_button).setOnClickListener(v -> search());
        keyword.setOnEditorActionListener((v, actionId, event) -> {
            // Any other editor action returns false and is left to the field's default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
    }

    private void search() {
        CafeApi.searchArticles(view.getMenu().menuId, keyword.getText().toString(), response -> {
            adapter.setArticles(response);
            // The no-results message is set only once a search has answered.
            view.setEmptyMessage(R.drawable.glink_empty, R.string.glink_search_empty);
            EventBusHolder.post(new GlinkSdk.SdkEvent());
        });
    }

    public void onStart() {
        keyword.requestFocus();
    }

    /**
     * The results stay while hidden: nothing to pause.
     */
    public void onPause() {
    }

    public void onDestroyView() {
        adapter.release();
    }

    public void onItemClick(ListView listView, int position) {
        adapter.open(position);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }
}
