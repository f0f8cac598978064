package com.naver.plug.ui;

import static kr.co.callalin.npaccount.board.NXPCommunityManagerTest.await;
import static kr.co.callalin.npaccount.board.NXPCommunityManagerTest.pointAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.bnb2.ToyMainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentViewManager;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.util.bus.EventBusHolder;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.search.SearchArticlesFragmentView;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cafeserver.CafeServer;
import kr.co.callalin.npaccount.board.NXPCommunityManager;

@RunWith(RobolectricTestRunner.class)
public class CommunityArticlesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<CafeServer> servers = new ArrayList<>();
    private ToyMainActivity game;
    private Dialog window;
    private final List<Integer> opened = new ArrayList<>();
    private final Object openedArticles = new Object() {
        @Subscribe
        public void onArticleEvent(ArticlesAdapter.ArticleEvent event) {
            opened.add(event.article.articleId);
        }
    };

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(ToyMainActivity.class).setup().get();
        serve(JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/cafeserver/cafe.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject());
        NXPCommunityManager.getInstance().showCommunity(game, meta -> { }, result -> { }, result -> { });
        window = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        EventBusHolder.register(openedArticles);
    }

    @After
    public void tearDown() {
        EventBusHolder.unregister(openedArticles);
        FragmentViewManager.getInstance().close();
        shadowOf(Looper.getMainLooper()).idle();
        servers.forEach(CafeServer::stop);
    }

    /**
     * Serves the cafe from now on, as the server's data.
     */
    private void serve(JsonObject cafe) throws Exception {
        File json = folder.newFile();
        Files.write(json.toPath(), cafe.toString().getBytes(StandardCharsets.UTF_8));
        servers.add(new CafeServer(json).start(0));
        pointAt(game, servers.get(servers.size() - 1).getPort());
    }

    /**
     * The sample cafe with a new article in the menu.
     */
    private void serveWithNewArticle(int menuId, String subject) throws Exception {
        JsonObject cafe = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/cafeserver/cafe.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        cafe.getAsJsonArray("articles").add(JsonParser.parseString("{\"articleId\": 13, \"menuId\": " + menuId
                + ", \"subject\": \"" + subject + "\", \"writer\": \"alice\", \"content\": \"New.\", \"readCount\": 0, \"comments\": []}"));
        serve(cafe);
    }

    private void selectTab(Tab.Type type) {
        window.findViewById(R.id.glink_tabs).findViewWithTag(type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FragmentView top() {
        return FragmentViewManager.getInstance().getTopView();
    }

    private ListView list() {
        return top().findViewById(android.R.id.list);
    }

    /**
     * The top screen's rows, waited for until there are count of them.
     */
    private List<String> rows(int count) throws InterruptedException {
        await(() -> list().getAdapter() != null && list().getAdapter().getCount() == count);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < count; i++) {
            rows.add(((TextView) adapter.getView(i, null, list()).findViewById(R.id.article_subject)).getText().toString());
        }
        return rows;
    }

    private void tapRow(int position) {
        list().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void search(String keyword) {
        ((EditText) top().findViewById(R.id.search_keyword)).setText(keyword);
        top().findViewById(R.id.search_button).performClick();
    }

    private int tracked(String event) {
        return (int) ShadowLog.getLogsForTag("EventTracker").stream().filter(log -> log.msg.equals(event)).count();
    }

    @Test
    public void articlesTabListsTheFirstMenuAndAnotherMenuOpensItsBoardWithBack() throws Exception {
        selectTab(Tab.Type.ARTICLES);
        assertEquals(List.of("Server maintenance on Friday", "Winter event starts", "Welcome to the Game Cafe"), rows(3));
        assertEquals("Notices", ((TextView) top().findViewById(R.id.menu_name)).getText().toString());
        assertEquals("Notices · admin · 2 comments",
                ((TextView) list().getAdapter().getView(1, null, list()).findViewById(R.id.article_info)).getText().toString());

        FragmentView main = top();
        top().findViewById(R.id.menu_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof IndividualArticlesBoardFragmentView);
        // A page of 5 and the More row; More adds the next page.
        assertEquals("More", rows(6).get(5));
        assertEquals(View.VISIBLE, top().findViewById(R.id.back_button).getVisibility());
        await(() -> ((TextView) top().findViewById(R.id.menu_name)).getText().toString().equals("Free board"));
        tapRow(5);
        assertEquals(List.of("Winter costume looks great", "Guild war tonight", "Screenshot of the new map",
                "Trade: dragon scales", "My first legendary drop", "Looking for a guild", "Best class for beginners?"), rows(7));

        top().findViewById(R.id.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(main, top());
        assertEquals(View.VISIBLE, main.getVisibility());
    }

    @Test
    public void tappingTheShownTabRefreshesItsTopList() throws Exception {
        selectTab(Tab.Type.ARTICLES);
        rows(3);
        serveWithNewArticle(1, "Patch notes");
        selectTab(Tab.Type.ARTICLES);
        assertEquals("Patch notes", rows(4).get(0));

        top().findViewById(R.id.menu_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        rows(2);
        serveWithNewArticle(3, "Fishing spots");
        selectTab(Tab.Type.ARTICLES);
        assertEquals(List.of("Fishing spots", "Boss guide: Frost Giant", "How to farm gold fast"), rows(3));
    }

    @Test
    public void popularTabListsTheMostReadArticles() throws Exception {
        selectTab(Tab.Type.POPULAR);
        assertEquals(List.of("Winter event starts", "How to farm gold fast", "My first legendary drop",
                "Boss guide: Frost Giant", "Server maintenance on Friday"), rows(5));
    }

    @Test
    public void searchFromABoardFindsTheKeywordInThatBoard() throws Exception {
        selectTab(Tab.Type.ARTICLES);
        rows(3);
        top().findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof SearchArticlesFragmentView);
        assertEquals("Notices", ((EditText) top().findViewById(R.id.search_keyword)).getHint().toString());
        assertEquals(1, tracked("scene SEARCH"));

        search("WINTER");
        assertEquals(List.of("Winter event starts"), rows(1));
    }

    @Test
    public void searchFromPopularFindsInAllArticlesAndNoMatchShowsTheEmptyMessage() throws Exception {
        selectTab(Tab.Type.POPULAR);
        rows(5);
        top().findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("All articles", ((EditText) top().findViewById(R.id.search_keyword)).getHint().toString());

        // The text is searched too: "potions" is only in the Frost Giant guide's.
        search("winter");
        assertEquals(List.of("Winter costume looks great", "Winter event starts"), rows(2));
        search("potions");
        assertEquals(List.of("Boss guide: Frost Giant"), rows(1));

        search("mermaid");
        rows(0);
        View empty = top().findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No articles match.", ((TextView) empty.findViewById(R.id.empty_message)).getText().toString());
    }

    @Test
    public void feedTabListsTheNewestArticlesAndReloadsWhenShownAgain() throws Exception {
        selectTab(Tab.Type.SAMSUNG_HOME);
        assertEquals(List.of("Winter costume looks great", "Boss guide: Frost Giant", "Guild war tonight",
                "Server maintenance on Friday", "Screenshot of the new map"), rows(5));

        serveWithNewArticle(2, "Lost my pet");
        selectTab(Tab.Type.HOME);
        selectTab(Tab.Type.SAMSUNG_HOME);
        await(() -> "Lost my pet".equals(((Responses.ArticlesResponse.Article) list().getAdapter().getItem(0)).subject));
    }

    @Test
    public void aTapOnAnArticlePostsItOnceAndTheListStays() throws Exception {
        selectTab(Tab.Type.POPULAR);
        rows(5);
        FragmentView popular = top();
        tapRow(1);
        assertEquals(List.of(7), opened);
        assertSame(popular, top());

        selectTab(Tab.Type.ARTICLES);
        rows(3);
        top().findViewById(R.id.menu_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        rows(2);
        tapRow(0);
        assertEquals(List.of(7, 11), opened);
        // The board's screen hears it once.
        assertEquals(1, tracked("occur ARTICLE_LIST_OTHERS"));
    }
}
