/*
 * Runs the community window end to end against a local CafeServer serving a stub JSON cafe,
 * clicking views and checking the article lists, search, article pages, sign-in, writing, profile
 * and media screens. setUp points the game at a server before opening the window; a test needing
 * changed data starts another server and points the game at it, so later requests read the new
 * data. A bus subscriber records opened articles, login changes and page loads, and the community
 * call's error listener fills errors. Clicks are followed by idling the main looper, while server
 * answers are waited for by polling with await.
 */
package com.naver.plug.ui;

import static kr.co.callalin.npaccount.board.NXPCommunityManagerTest.await;
import static kr.co.callalin.npaccount.board.NXPCommunityManagerTest.pointAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.bnb2.ToyMainActivity;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentViewManager;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.util.bus.EventBusHolder;
import com.naver.plug.ui.article.detail.cafe.CafeWebViewArticleDetailFragmentView;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.article.write.WriteFragmentView;
import com.naver.plug.ui.article.write.events.WriteEvents;
import com.naver.plug.ui.banner.BannersFragmentView;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.media.event.MediaEvent;
import com.naver.plug.ui.media.tabs.MediaTab;
import com.naver.plug.ui.media.tabs.MediaTabFragmentView;
import com.naver.plug.ui.profile.ProfileMainFragmentView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import cafeserver.CafeServer;
import kr.co.callalin.npaccount.board.NXPCommunityManager;

@RunWith(RobolectricTestRunner.class)
public class CommunityArticlesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every server started, so tearDown can stop them all; the last one added is the one the game
     * points at.
     */
    private final List<CafeServer> servers = new ArrayList<>();
    private ToyMainActivity game;
    private Dialog window;
    /**
     * Filled by the subscriber below; JUnit makes a new instance per test, so each test starts
     * with these empty.
     */
    private final List<Integer> opened = new ArrayList<>();
    private final List<Boolean> logins = new ArrayList<>();
    private final List<NXToyResult> errors = new ArrayList<>();
    /**
     * Counts SdkEvent posts; tests reset it just before the step whose loads they measure.
     */
    private final AtomicInteger pageLoads = new AtomicInteger();
    /**
     * Registered only after the window has shown, so events from opening the community are not
     * recorded.
     */
    private final Object openedArticles = new Object() {
        @Subscribe
        public void onArticleEvent(ArticlesAdapter.ArticleEvent event) {
            opened.add(event.article.articleId);
        }

        @Subscribe
        public void onLoginEvent(LoginHelper.LoginEvent event) {
            logins.add(event.loggedIn);
        }

        @Subscribe
        public void onPageLoaded(GlinkSdk.SdkEvent event) {
            pageLoads.incrementAndGet();
        }
    };

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(ToyMainActivity.class).setup().get();
        // Served before showCommunity so the window's first requests reach this server.
        serve(sampleCafe());
        // Only the error listener keeps anything; the other two callbacks ignore what they get.
        NXPCommunityManager.getInstance().showCommunity(game, meta -> { }, result -> { }, errors::add);
        window = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        EventBusHolder.register(openedArticles);
    }

    @After
    public void tearDown() {
        // Unregistered before close, so nothing posted while closing reaches the lists.
        EventBusHolder.unregister(openedArticles);
        FragmentViewManager.getInstance().close();
        shadowOf(Looper.getMainLooper()).idle();
        // Servers from every serve call keep running until here.
        servers.forEach(CafeServer::stop);
    }

    private static JsonObject sampleCafe() throws Exception {
        // Read and parsed again on every call, so a test's edits to one copy never reach another;
        // the path is relative to the working directory.
        return JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/cafeserver/cafe.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Serves the cafe from now on, as the server's data.
     */
    private void serve(JsonObject cafe) throws Exception {
        // A new temporary file per call, so each server reads its own copy of the data.
        File json = folder.newFile();
        Files.write(json.toPath(), cafe.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server take any free port, which getPort then reports for pointAt.
        servers.add(new CafeServer(json).start(0));
        pointAt(game, servers.get(servers.size() - 1).getPort());
    }

    /**
     * The sample cafe with a new article in the menu.
     */
    private void serveWithNewArticle(int menuId, String subject) throws Exception {
        JsonObject cafe = sampleCafe();
        // Built on a fresh sample each time, so two calls never leave two articles with id 13; the
        // new article starts with 0 reads and no comments.
        cafe.getAsJsonArray("articles").add(JsonParser.parseString("{\"articleId\": 13, \"menuId\": " + menuId
                + ", \"subject\": \"" + subject + "\", \"writer\": \"alice\", \"content\": \"New.\", \"readCount\": 0, \"comments\": []}"));
        serve(cafe);
    }

    private void selectTab(Tab.Type type) {
        // Tabs are found by their Tab.Type tag in the window's tab bar, not by position.
        window.findViewById(R.id.glink_tabs).findViewWithTag(type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FragmentView top() {
        return FragmentViewManager.getInstance().getTopView();
    }

    /**
     * Looks up the top screen on every call, so a wait through list() follows whatever screen is
     * on top when it polls; null if that screen has no list.
     */
    private ListView list() {
        return top().findViewById(android.R.id.list);
    }

    /**
     * The top screen's rows, waited for until there are count of them.
     */
    private List<String> rows(int count) throws InterruptedException {
        // Waits for the exact count, so rows(0) waits for an emptied list and a stale list of
        // another size is never read.
        await(() -> list().getAdapter() != null && list().getAdapter().getCount() == count);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < count; i++) {
            // Each row is built fresh with a null convertView and its subject read, as if it had
            // been scrolled into view.
            rows.add(((TextView) adapter.getView(i, null, list()).findViewById(R.id.article_subject)).getText().toString());
        }
        return rows;
    }

    /**
     * Waits until every answer asked for so far has come.
     */
    private static void awaitAnswers() throws InterruptedException {
        // Relies on answers coming back in the order asked: the menus request is sent last, so
        // once its answer comes the earlier ones have too.
        AtomicBoolean answered = new AtomicBoolean();
        CafeApi.getMenus(response -> answered.set(true));
        await(answered::get);
    }

    /**
     * Counts the changes of the top screen's list from now on.
     */
    private AtomicInteger changes() {
        AtomicInteger changes = new AtomicInteger();
        // The observer sits on this adapter only; if the list swaps in a new adapter, its changes
        // are not counted.
        list().getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        return changes;
    }

    private void tapRow(int position) {
        // A null view with the position used as both position and id is enough for the list's item
        // click listener.
        list().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * No idle: callers wait with rows, which polls until the answer arrives.
     */
    private void search(String keyword) {
        ((EditText) top().findViewById(R.id.search_keyword)).setText(keyword);
        top().findViewById(R.id.search_button).performClick();
    }

    private int tracked(String event) {
        // ShadowLog keeps every log of the test, so the count covers all matching events since the
        // test began.
        return (int) ShadowLog.getLogsForTag("EventTracker").stream().filter(log -> log.msg.equals(event)).count();
    }

    @Test
    public void articlesTabListsTheFirstMenuAndAnotherMenuOpensItsBoardWithBack() throws Exception {
        selectTab(Tab.Type.ARTICLES);
        // The tab opens on its first menu, Notices, without a menu being chosen.
        assertEquals(List.of("Server maintenance on Friday", "Winter event starts", "Welcome to the Game Cafe"), rows(3));
        assertEquals("Notices", ((TextView) top().findViewById(R.id.menu_name)).getText().toString());
        // Row 1's info joins the menu name, the writer and the comment count.
        assertEquals("Notices · admin · Comments: 2",
                ((TextView) list().getAdapter().getView(1, null, list()).findViewById(R.id.article_info)).getText().toString());

        FragmentView main = top();
        top().findViewById(R.id.menu_button).performClick();
        // Item 1 of the menu dialog is Free board; choosing it pushes that board over the tab's
        // screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof IndividualArticlesBoardFragmentView);
        // A page of 5 and the More row; More adds the next page.
        assertEquals("More", rows(6).get(5));
        assertEquals(View.VISIBLE, top().findViewById(R.id.back_button).getVisibility());
        await(() -> ((TextView) top().findViewById(R.id.menu_name)).getText().toString().equals("Free board"));
        // Tapping the More row at position 5 loads the second page; with 7 articles in all, the
        // list ends without a More row.
        tapRow(5);
        assertEquals(List.of("Winter costume looks great", "Guild war tonight", "Screenshot of the new map",
                "Trade: dragon scales", "My first legendary drop", "Looking for a guild", "Best class for beginners?"), rows(7));

        top().findViewById(R.id.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops the board and shows the same main screen instance again, not a new one.
        assertSame(main, top());
        assertEquals(View.VISIBLE, main.getVisibility());
    }

    @Test
    public void tappingTheShownTabRefreshesItsTopList() throws Exception {
        selectTab(Tab.Type.ARTICLES);
        rows(3);
        // Only the server changes here; the list on screen keeps its 3 rows until the tab is
        // tapped again.
        serveWithNewArticle(1, "Patch notes");
        // Tapping the tab that is already shown reloads its top list, so article 13 now leads the
        // first menu.
        selectTab(Tab.Type.ARTICLES);
        assertEquals("Patch notes", rows(4).get(0));

        top().findViewById(R.id.menu_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        rows(2);
        serveWithNewArticle(3, "Fishing spots");
        // The board chosen from the menu is on top, and the refresh reloads that board rather than
        // the first menu.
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
        // The hint names the board the search was opened from.
        assertEquals("Notices", ((EditText) top().findViewById(R.id.search_keyword)).getHint().toString());
        // Opening the search screen logs exactly one scene event.
        assertEquals(1, tracked("scene SEARCH"));

        // The keyboard's search key searches as the button does.
        EditText keyword = top().findViewById(R.id.search_keyword);
        keyword.setText("WINTER");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The match ignores case and stays in Notices: the winter article from another board is
        // not found.
        assertEquals(List.of("Winter event starts"), rows(1));
    }

    @Test
    public void searchFromPopularFindsInAllArticlesAndNoMatchShowsTheEmptyMessage() throws Exception {
        selectTab(Tab.Type.POPULAR);
        rows(5);
        top().findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opened from Popular, the search covers every board.
        assertEquals("All articles", ((EditText) top().findViewById(R.id.search_keyword)).getHint().toString());

        // The text is searched too: "potions" is only in the Frost Giant guide's.
        search("winter");
        // Both winter articles, from two boards, match.
        assertEquals(List.of("Winter costume looks great", "Winter event starts"), rows(2));
        search("potions");
        assertEquals(List.of("Boss guide: Frost Giant"), rows(1));

        search("mermaid");
        // Waits for an empty adapter before checking the empty view and its message.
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
        // Showing another tab and coming back is what triggers the reload.
        selectTab(Tab.Type.HOME);
        selectTab(Tab.Type.SAMSUNG_HOME);
        // The feed shows five rows before and after, so the reload is checked through the first
        // item's subject rather than through rows.
        await(() -> "Lost my pet".equals(((Responses.ArticlesResponse.Article) list().getAdapter().getItem(0)).subject));
    }

    /**
     * The HTML the top screen's WebView shows, once it holds the text.
     */
    private String page(String text) throws InterruptedException {
        // The WebView is looked up once, so the wait stays on the screen that was on top when page
        // was called.
        WebView webView = top().findViewById(R.id.article_web_view);
        // The shadow records the last loadDataWithBaseURL call; it is null until the page has
        // loaded once.
        await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null
                && shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(text));
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private void tap(int id) {
        top().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the sign-in that shows with the member id, or cancels it with null.
     */
    private void signIn(String memberId) {
        // The sign-in is the latest alert dialog, and its custom view is the EditText for the
        // member id.
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(signIn.isShowing());
        if (memberId == null) {
            signIn.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            ((EditText) shadowOf(signIn).getView()).setText(memberId);
            signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens "How to farm gold fast" from the Popular tab.
     */
    private void openFarmingGuide() throws InterruptedException {
        selectTab(Tab.Type.POPULAR);
        rows(5);
        // Row 1 of the Popular list is the farming guide.
        tapRow(1);
    }

    private void chooseMenu(int index) {
        tap(R.id.menu_button);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapOnAnArticleOpensItsPageWithItsCommentsAndPostsItOnce() throws Exception {
        selectTab(Tab.Type.POPULAR);
        rows(5);
        FragmentView popular = top();
        tapRow(1);
        assertTrue(top() instanceof CafeWebViewArticleDetailFragmentView);
        String page = page("How to farm gold fast");
        assertTrue(page, page.contains("Tips · carol") && page.contains("Sell the herbs from the forest.")
                && page.contains("<li><b>bob</b> Nice!</li>") && page.contains("Likes: 0"));
        // The edit button stays hidden while no one is signed in.
        assertEquals(View.GONE, top().findViewById(R.id.edit_button).getVisibility());
        // The bus reported the opened article's id once.
        assertEquals(List.of(7), opened);
        tap(R.id.back_button);
        // Back returns to the same Popular screen instance.
        assertSame(popular, top());

        selectTab(Tab.Type.ARTICLES);
        rows(3);
        // Menu item 2 is the board with two articles, the Frost Giant guide first.
        chooseMenu(2);
        rows(2);
        tapRow(0);
        page("Boss guide: Frost Giant");
        assertEquals(List.of(7, 11), opened);
        // The board's screen hears it once.
        assertEquals(1, tracked("occur ARTICLE_LIST_OTHERS"));
    }

    @Test
    public void aThreadIdOpensThatArticleOverTheHome() throws Exception {
        // A threadId in the map makes showCommunity open that article above the home screen.
        NXPCommunityManager.getInstance().showCommunity(game, Map.of("threadId", "3"), meta -> { }, result -> { }, errors::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof CafeWebViewArticleDetailFragmentView);
        assertTrue(page("Best class for beginners?").contains("<li><b>admin</b> Nice!</li>"));
        tap(R.id.back_button);
        // Back leaves the article and shows the home, a BannersFragmentView.
        assertTrue(top() instanceof BannersFragmentView);
    }

    @Test
    public void aMemberLikesOnceAndCommentsAfterSigningIn() throws Exception {
        openFarmingGuide();
        page("Likes: 0");

        // The like waits for the sign-in and goes through once it completes, raising the count
        // from 0 to 1.
        tap(R.id.like_button);
        signIn("dave");
        assertEquals(List.of(true), logins);
        page("Likes: 1");
        // A second like by the same member leaves the count at 1, as the next page shows.
        tap(R.id.like_button);
        ((EditText) top().findViewById(R.id.comment_input)).setText("Thanks for the tip");
        tap(R.id.comment_send);
        String page = page("<li><b>dave</b> Thanks for the tip</li>");
        assertTrue(page.contains("Likes: 1"));
        // Sending clears the comment input.
        assertEquals("", ((EditText) top().findViewById(R.id.comment_input)).getText().toString());
        // Already signed in, the second like and the comment asked for no sign-in: still one login
        // event.
        assertEquals(List.of(true), logins);
    }

    @Test
    public void aSignedOutCommentWaitsForTheSignInAndACancelledOneSendsNothing() throws Exception {
        openFarmingGuide();
        page("How to farm gold fast");
        // Reset after the first load so only loads caused by the comment are counted.
        pageLoads.set(0);
        EditText input = top().findViewById(R.id.comment_input);
        input.setText("Me too");

        tap(R.id.comment_send);
        // Cancelled: no login and no comment are sent.
        signIn(null);
        tap(R.id.comment_send);
        // An empty member id signs nobody in either, so the comment still waits.
        signIn("");
        assertTrue(logins.isEmpty());
        tap(R.id.comment_send);
        signIn("erin");
        // Exactly one comment from the member follows the existing one, so the two failed attempts
        // sent nothing.
        assertTrue(page("<b>erin</b>").contains("<li><b>bob</b> Nice!</li><li><b>erin</b> Me too</li></ul>"));
        // The sent comment loads the page once.
        awaitAnswers();
        assertEquals(1, pageLoads.get());
        assertEquals(List.of(true), logins);
    }

    @Test
    public void aMemberWritesAnArticleWithAPickedImageInTheChosenBoardAndEditsIt() throws Exception {
        selectTab(Tab.Type.ARTICLES);
        rows(3);
        FragmentView main = top();
        // Writing needs a signed-in member, so the write button asks for sign-in first.
        tap(R.id.write_button);
        signIn("dave");
        assertTrue(top() instanceof WriteFragmentView);
        // Notices takes no member's articles: the first board one may post to is chosen.
        await(() -> ((TextView) top().findViewById(R.id.menu_button)).getText().toString().equals("Free board"));
        // The write screen's menu leaves out Notices, so its item 1 is Tips, the board the
        // articles tab lists at item 2.
        chooseMenu(1);
        assertEquals("Tips", ((TextView) top().findViewById(R.id.menu_button)).getText().toString());
        ((EditText) top().findViewById(R.id.write_subject)).setText("Fishing spots");
        ((EditText) top().findViewById(R.id.write_content)).setText("The lake by the mill.");

        tap(R.id.attach_image);
        // The pick goes out as a startActivityForResult, which the test answers with a file URI.
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());
        File image = folder.newFile("lake.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The write screen's attachment list gains a row once the image is uploaded.
        await(() -> list().getAdapter().getCount() == 1);
        tap(R.id.attach_video);
        pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("video/*", pick.intent.getType());
        File video = folder.newFile("clip.mp4");
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // Each picked file is uploaded once.
        await(() -> list().getAdapter().getCount() == 2);
        // Uploaded names carry their upload order: 1- for the image, 2- for the video.
        assertEquals("2-clip.mp4", list().getAdapter().getItem(1).toString());

        tap(R.id.post_button);
        await(() -> top() instanceof CafeWebViewArticleDetailFragmentView);
        String page = page("Fishing spots");
        // Attachments come from the first server, the only one running in this test.
        String attachments = "http://localhost:" + servers.get(0).getPort() + "/cafe/attachments/";
        assertTrue(page, page.contains("Tips · dave") && page.contains("The lake by the mill.")
                && page.contains("<img src=\"" + attachments + "1-lake.png\"><video controls src=\"" + attachments + "2-clip.mp4\">"));

        tap(R.id.edit_button);
        assertTrue(top() instanceof WriteFragmentView);
        // While editing, the board can't be changed.
        assertEquals(View.GONE, top().findViewById(R.id.menu_button).getVisibility());
        EditText subject = top().findViewById(R.id.write_subject);
        assertEquals("Fishing spots", subject.getText().toString());
        subject.setText("Best fishing spots");
        tap(R.id.post_button);
        await(() -> top() instanceof CafeWebViewArticleDetailFragmentView);
        // The edit keeps the uploaded image.
        assertTrue(page("Best fishing spots").contains("1-lake.png"));

        tap(R.id.back_button);
        assertSame(main, top());
        chooseMenu(2);
        // Back on the articles tab, item 2 is Tips, where the edited article now leads the two
        // older ones.
        assertEquals("Best fishing spots", rows(3).get(0));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aSavedArticleReloadsTheListsAndThePageThatShow() throws Exception {
        selectTab(Tab.Type.ARTICLES);
        rows(3);
        tapRow(1);
        page("Winter event starts");

        JsonObject cafe = sampleCafe();
        // Article 1 of the stub is the one on screen; only its subject changes.
        cafe.getAsJsonArray("articles").get(1).getAsJsonObject().addProperty("subject", "Winter event extended");
        cafe.getAsJsonArray("articles").add(JsonParser.parseString("{\"articleId\": 13, \"menuId\": 1, "
                + "\"subject\": \"Patch notes\", \"writer\": \"admin\", \"content\": \"New.\", \"readCount\": 0, \"comments\": []}"));
        serve(cafe);
        pageLoads.set(0);
        // Posting ArticleSavedEvent reloads the open page and, behind it, the list.
        EventBusHolder.post(new WriteEvents.ArticleSavedEvent());
        page("Winter event extended");
        awaitAnswers();
        // One page load for the one event.
        assertEquals(1, pageLoads.get());
        tap(R.id.back_button);
        // The list behind reloaded too: the new article leads and the edited subject shows.
        assertEquals(List.of("Patch notes", "Server maintenance on Friday", "Winter event extended", "Welcome to the Game Cafe"), rows(4));
    }

    @Test
    public void aServerErrorWhilePostingKeepsTheWritingAndReachesTheListener() throws Exception {
        selectTab(Tab.Type.ARTICLES);
        rows(3);
        tap(R.id.write_button);
        signIn("dave");
        await(() -> ((TextView) top().findViewById(R.id.menu_button)).getText().toString().equals("Free board"));
        ((EditText) top().findViewById(R.id.write_subject)).setText("Lost my pet");
        // Stopping the only server makes the post fail.
        servers.get(0).stop();

        tap(R.id.post_button);
        await(() -> !errors.isEmpty());
        // The failure reaches the community listener as COMMUNITY_FAILED.
        assertEquals(NXToyErrorCode.COMMUNITY_FAILED.getCode(), errors.get(0).errorCode);
        assertTrue(top() instanceof WriteFragmentView);
        // The write screen stays on top with the typed subject kept.
        assertEquals("Lost my pet", ((EditText) top().findViewById(R.id.write_subject)).getText().toString());
    }

    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    private void tapTag(int bar, Object tag) {
        // Tabs inside a screen are found by their enum tag in the bar with the given id.
        top().findViewById(bar).findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theProfileTabShowsTheSignedInMembersArticlesByTypeUntilSignOut() throws Exception {
        selectTab(Tab.Type.PROFILE);
        assertEquals("Signed out", text(R.id.profile_name));
        tap(R.id.sign_in_button);
        signIn("alice");
        await(() -> text(R.id.profile_name).equals("alice"));
        assertEquals("Articles: 3 · Comments: 3", text(R.id.profile_info));
        // The profile shown as a tab has no back button.
        assertEquals(View.GONE, top().findViewById(R.id.back_button).getVisibility());
        assertEquals(List.of("Boss guide: Frost Giant", "Screenshot of the new map", "Best class for beginners?"), rows(3));
        tapTag(R.id.profile_tabs, ProfileTab.Type.COMMENTED);
        // Selecting the COMMENTED tag swaps in the articles the member commented on.
        assertEquals(List.of("Guild war tonight", "My first legendary drop", "Winter event starts"), rows(3));
        // Shown again, the tab loads the list once.
        awaitAnswers();
        // Counting starts once earlier answers have come, so only the reload from showing the tab
        // again is counted.
        AtomicInteger changes = changes();
        selectTab(Tab.Type.HOME);
        selectTab(Tab.Type.PROFILE);
        awaitAnswers();
        assertEquals(1, changes.get());

        // Signed out while the profile loads again as its tab shows: its answer comes after.
        selectTab(Tab.Type.HOME);
        // Clicked without idling, so the profile's reload is still pending when the member signs
        // out.
        window.findViewById(R.id.glink_tabs).findViewWithTag(Tab.Type.PROFILE).performClick();
        top().findViewById(R.id.sign_out_button).performClick();
        awaitAnswers();
        // One login event for the sign-in and one for the sign-out.
        assertEquals(List.of(true, false), logins);
        assertNull(LoginHelper.getAccessToken());
        assertEquals("Signed out", text(R.id.profile_name));
        assertEquals(View.GONE, top().findViewById(R.id.sign_out_button).getVisibility());
        assertEquals(View.GONE, top().findViewById(R.id.profile_tabs).getVisibility());
        // No list is shown once signed out, even after the reload's answer has come.
        assertNull(list());
    }

    @Test
    public void anArticlesWriterOpensTheirProfileOverItAndTheProfileTabStaysOnesOwn() throws Exception {
        openFarmingGuide();
        page("How to farm gold fast");
        // Opening the writer's profile asks for sign-in first.
        tap(R.id.writer_button);
        signIn("alice");
        assertTrue(top() instanceof ProfileMainFragmentView);
        // The profile shown is the writer's, not the signed-in member's.
        await(() -> text(R.id.profile_name).equals("carol"));
        assertEquals("Articles: 3 · Comments: 2", text(R.id.profile_info));
        // Another member's profile has no sign-out button.
        assertEquals(View.GONE, top().findViewById(R.id.sign_out_button).getVisibility());
        assertEquals(List.of("Guild war tonight", "How to farm gold fast", "My first legendary drop"), rows(3));
        tapRow(0);
        page("Meet at the castle at nine.");
        tap(R.id.back_button);
        // Two backs: from the writer's article to the profile, then from the profile to the first
        // article.
        tap(R.id.back_button);
        assertTrue(top() instanceof CafeWebViewArticleDetailFragmentView);

        selectTab(Tab.Type.PROFILE);
        // The profile tab still shows the signed-in member's own profile.
        await(() -> text(R.id.profile_name).equals("alice"));
        assertEquals(View.VISIBLE, top().findViewById(R.id.sign_out_button).getVisibility());
        assertEquals(View.GONE, top().findViewById(R.id.back_button).getVisibility());
    }

    /**
     * The sample cafe, with a video in "Boss guide: Frost Giant" and an image in "My first
     * legendary drop" beside the sample's image.
     */
    private void serveWithMedia() throws Exception {
        JsonObject cafe = sampleCafe();
        cafe.getAsJsonArray("articles").get(10).getAsJsonObject()
                .add("attachments", JsonParser.parseString("[{\"name\": \"giant.mp4\", \"type\": \"video\"}]"));
        cafe.getAsJsonArray("articles").get(4).getAsJsonObject()
                .add("attachments", JsonParser.parseString("[{\"name\": \"sword.png\", \"type\": \"image\"}]"));
        serve(cafe);
    }

    @Test
    public void theMediaTabListsAllMediaAndATypesTabShowsItToMembersAfterJoiningOrSigningIn() throws Exception {
        serveWithMedia();
        selectTab(Tab.Type.MEDIA);
        // The all-media list holds both types, the sample's image included.
        assertEquals(List.of("Boss guide: Frost Giant", "Screenshot of the new map", "My first legendary drop"), rows(3));
        assertEquals("Video · giant.mp4",
                ((TextView) list().getAdapter().getView(0, null, list()).findViewById(R.id.article_info)).getText().toString());

        tapTag(R.id.media_tabs, MediaTab.Type.IMAGE);
        assertTrue(top() instanceof MediaTabFragmentView);
        // The IMAGE tab pushes a MediaTabFragmentView that shows a join button until the viewer
        // can see the media.
        await(() -> top().findViewById(R.id.cafe_join).getVisibility() == View.VISIBLE);
        assertEquals("Only the cafe's members see its media.", text(R.id.empty_message));
        AtomicInteger changes = changes();
        // Joining asks for sign-in first; afterwards the list loads the two images.
        tap(R.id.cafe_join);
        signIn("dave");
        assertEquals(List.of("Screenshot of the new map", "My first legendary drop"), rows(2));
        // Signed in, then joined: the list loads once for each.
        awaitAnswers();
        assertEquals(2, changes.get());
        assertEquals(View.GONE, top().findViewById(R.id.cafe_join).getVisibility());
        tap(R.id.back_button);

        // Signed out directly, outside any screen.
        LoginHelper.signOut();
        tapTag(R.id.media_tabs, MediaTab.Type.VIDEO);
        await(() -> top().findViewById(R.id.cafe_join).getVisibility() == View.VISIBLE);
        // runLoggedIn with an empty action opens the sign-in; the video tab reloads on that
        // sign-in even though it did not ask for it.
        LoginHelper.runLoggedIn(top().getContext(), () -> { });
        signIn("alice");
        assertEquals(List.of("Boss guide: Frost Giant"), rows(1));
    }

    @Test
    public void eachMediaEventReachesTheMediaListOnce() throws Exception {
        serveWithMedia();
        selectTab(Tab.Type.MEDIA);
        rows(3);
        AtomicInteger changes = changes();
        // Item 1 is the media of the map screenshot.
        Responses.MediaResponse.Media map = (Responses.MediaResponse.Media) list().getAdapter().getItem(1);

        // Remove drops the item at once: one change and two rows.
        EventBusHolder.post(new MediaEvent.Remove(map));
        assertEquals(List.of("Boss guide: Frost Giant", "My first legendary drop"), rows(2));
        assertEquals(1, changes.get());
        // Refresh brings it back from the server, which still has it; the second change comes only
        // once the answer arrives.
        EventBusHolder.post(new MediaEvent.Refresh(map));
        assertEquals("Screenshot of the new map", rows(3).get(1));
        awaitAnswers();
        assertEquals(2, changes.get());

        EventBusHolder.post(new MediaEvent.Select(map));
        // Select checks the item's row in the list.
        assertEquals(1, list().getCheckedItemPosition());
    }
}
