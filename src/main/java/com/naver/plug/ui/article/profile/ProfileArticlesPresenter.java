/*
 * Builds the article list of one profile tab. load() reads the member id and the tab type from the
 * arguments, binds the adapter, and keeps a source that asks CafeApi for that member's articles of
 * that type. refresh() reruns that same query, and a row tap is handed to the adapter by its
 * position.
 */
package com.naver.plug.ui.article.profile;

import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;

/**
 * A member's articles (com.naver.glink.OTHERPROFILE_ID, "-1" for the signed-in member) of a
 * profile tab's type (com.naver.glink.TYPE); a tap opens the article's page.
 */
public class ProfileArticlesPresenter {

    private final ProfileArticlesFragmentView view;
    private final ArticlesAdapter adapter;
    private ArticlesAdapter.Source source;

    public ProfileArticlesPresenter(ProfileArticlesFragmentView view) {
        this.view = view;
        adapter = new ArticlesAdapter(view.getContext());
    }

    public void load() {
        final String userId = view.getArguments().getString("com.naver.glink.OTHERPROFILE_ID");
        final ProfileTab.Type type = (ProfileTab.Type) view.getArguments().getSerializable("com.naver.glink.TYPE");
        view.setListAdapter(adapter);
        view.setEmptyMessage(R.drawable.glink_empty, R.string.glink_articles_empty);
        // The source captures userId and type.key, so load() must run before refresh(); until then
        // source is null.
        source = callback -> CafeApi.getMemberArticles(userId, type.key, callback);
        adapter.load(source);
    }

    public void refresh() {
        adapter.load(source);
    }

    public void onItemClick(ListView listView, View v, int position, long id) {
        adapter.open(position);
    }
}
