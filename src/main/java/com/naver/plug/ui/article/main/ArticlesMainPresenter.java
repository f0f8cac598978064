/*
 * init starts everything. The list is set up at once, but the board's name, the Menus, Search and
 * Write buttons and the rows all wait for the menus answer, which also settles the menu field.
 * refresh and Search read that field, so they act on whatever menu the answer chose; before the
 * answer arrives, refresh does nothing.
 */
package com.naver.plug.ui.article.main;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentViewManager;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.CafeLogger;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.article.write.WriteFragmentView;
import com.naver.plug.ui.search.SearchArticlesFragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Articles tab: the articles of the menu given (com.naver.glink.ARG_MENU_ID), or of the cafe's
 * first menu when no menu has that id. Menus opens another board over it, with a back button;
 * Search searches this menu; Write, for a signed-in member, writes an article, in this menu if one
 * may post to it.
 */
public class ArticlesMainPresenter {

    private final ArticlesMainFragmentView view;
    private final ArticlesAdapter adapter;
    /**
     * Null until the menus answer arrives.
     */
    private Menu menu;

    public ArticlesMainPresenter(ArticlesMainFragmentView view) {
        this.view = view;
        adapter = new ArticlesAdapter(view.getContext());
    }

    public void init() {
        view.setListAdapter(adapter);
        view.setEmptyMessage(R.drawable.glink_empty, R.string.glink_articles_empty);
        // 0 when the argument is missing. That matches no menu, so the first menu is used.
        final int menuId = view.getArguments().getInt("com.naver.glink.ARG_MENU_ID");
        CafeApi.getMenus(response -> {
            // The answer must hold at least one menu, and the first one is the fallback.
            menu = response.menus.get(0);
            final List<Pair<String, Runnable>> boards = new ArrayList<>();
            for (final Menu each : response.menus) {
                // If several menus match, the last one in the list wins.
                if (each.menuId == menuId) {
                    menu = each;
                }
                // Each entry captures its own menu and opens that board as a new screen with its
                // back button shown.
                boards.add(Pair.create(each.name, () -> FragmentViewManager.getInstance()
                        .show(IndividualArticlesBoardFragmentView.newInstance(view.getContext(), each.menuId, true))));
            }
            ((TextView) view.findViewById(R.id.menu_name)).setText(menu.name);
            View menus = view.findViewById(R.id.menu_button);
            menus.setVisibility(View.VISIBLE);
            menus.setOnClickListener(v -> view.showActionDialog(view.getContext().getString(R.string.glink_menus), boards));
            View search = view.findViewById(R.id.search_button);
            search.setVisibility(View.VISIBLE);
            search.setOnClickListener(v -> FragmentViewManager.getInstance()
                    .show(SearchArticlesFragmentView.newInstance(view.getContext(), menu)));
            View write = view.findViewById(R.id.write_button);
            write.setVisibility(View.VISIBLE);
            // Write asks for sign-in first. The draft has article id 0 and an empty subject, text
            // and attachment list, in the chosen menu.
            write.setOnClickListener(v -> LoginHelper.runLoggedIn(view.getContext(), () -> FragmentViewManager.getInstance()
                    .show(WriteFragmentView.newInstance(view.getContext(),
                            new WritingArticle(0, menu.menuId, "", "", new ArrayList<>()), true, true))));
            // The rows load only once the menu is known, so the list stays empty until the menus
            // answer.
            adapter.showBoard(menu.menuId);
        });
    }

    /**
     * The list keeps its rows while hidden: nothing to resume or pause.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void onItemClick(ListView listView, View v, int position, long id) {
        adapter.open(position);
    }

    public void onDestroyView() {
        adapter.release();
    }

    public void refresh() {
        // Skips the reload while the menus answer is still pending.
        if (menu != null) {
            adapter.showBoard(menu.menuId);
        }
    }

    public void onArticleEvent(ArticlesAdapter.ArticleEvent event) {
        // Only logs the opened article's id; the article itself is opened in onItemClick.
        CafeLogger.getInstance().log("ArticlesMain: article " + event.article.articleId + " opened");
    }
}
