/*
 * The calls come in order: initialize finds the WebView and wires the buttons, reload fetches the
 * article's data and then its HTML, and handleSdkEvent draws what reload stored. resume and pause
 * pass the screen's state on to the WebView, and release must come last.
 */
package com.naver.plug.ui.article.detail.cafe;

import android.view.View;
import android.widget.Button;
import android.webkit.WebView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentViewManager;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.bus.EventBusHolder;
import com.naver.plug.ui.article.write.WriteFragmentView;
import com.naver.plug.ui.profile.ProfileMainFragmentView;

/**
 * One article's page: the server's page of it (subject, text, attachments, likes and comments) in
 * a WebView, with Like, a comment box, the writer, whose profile it opens, and, on the member's own
 * article, Edit. Liking, commenting and opening the profile sign a member in first, then run. The page loads each time the screen is shown,
 * after a comment or a like, and when an article is saved; the loaded page comes as
 * GlinkSdk.SdkEvent.
 */
public class ArticleDetailPresenter {

    private final CafeWebViewArticleDetailFragmentView view;
    private WebView webView;
    /**
     * Set only in reload's inner callback, together with page, so a non-null page always has its
     * article.
     */
    private Responses.ArticleResponse article;
    private String page;

    public ArticleDetailPresenter(CafeWebViewArticleDetailFragmentView view) {
        this.view = view;
    }

    public void initialize() {
        webView = view.findViewById(R.id.article_web_view);
        // Made once per initialize and bound to this article's id. The send button uses it through
        // a method reference.
        CommentInputPresenter commentInput = new CommentInputPresenter(view.findViewById(R.id.comment_input), view.getArticleId());
        view.findViewById(R.id.back_button).setOnClickListener(v -> FragmentViewManager.getInstance().back());
        view.findViewById(R.id.like_button).setOnClickListener(v -> LoginHelper.runLoggedIn(view.getContext(),
                () -> CafeApi.like(view.getArticleId(), result -> reload())));
        view.findViewById(R.id.comment_send).setOnClickListener(v -> LoginHelper.runLoggedIn(view.getContext(), commentInput::send));
        view.findViewById(R.id.writer_button).setOnClickListener(v -> LoginHelper.runLoggedIn(view.getContext(),
                () -> FragmentViewManager.getInstance().show(ProfileMainFragmentView.create(view.getContext(), true,
                        article.writer, article.writer.equals(LoginHelper.getAccessToken())))));
        view.findViewById(R.id.edit_button).setOnClickListener(v -> FragmentViewManager.getInstance().show(
                WriteFragmentView.newInstance(view.getContext(), new WritingArticle(article.articleId, article.menuId,
                        article.subject, article.content, article.attachments), false, false)));
    }

    public void reload() {
        // The page is requested only after the article's data arrives, and both fields are
        // assigned together.
        CafeApi.getArticle(view.getArticleId(), response -> CafeApi.getArticlePage(view.getArticleId(), html -> {
            article = response;
            page = html;
            // The result is not drawn here but announced on the bus. handleSdkEvent draws it from
            // the stored fields.
            EventBusHolder.post(new GlinkSdk.SdkEvent());
        }));
    }

    /**
     * Shows the page loaded last.
     */
    public void handleSdkEvent() {
        // Before the first load nothing is drawn, and the buttons keep the state the layout gave
        // them.
        if (page != null) {
            // With a null base URL the WebView loads the page under about:blank.
            webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
            view.findViewById(R.id.edit_button).setVisibility(article.editable ? View.VISIBLE : View.GONE);
            Button writer = view.findViewById(R.id.writer_button);
            writer.setText(article.writer);
            writer.setVisibility(View.VISIBLE);
        }
    }

    public void onCommentResult(CommentInputPresenter.CommentResultEvent event) {
        reload();
    }

    /**
     * The page is let go with its WebView.
     */
    public void release() {
        // After destroy the WebView must not be used again, so resume, pause and handleSdkEvent
        // cannot follow release.
        webView.destroy();
    }

    /**
     * The WebView's timers and media run only while the page is in front.
     */
    public void resume() {
        webView.onResume();
    }

    public void pause() {
        webView.onPause();
    }
}
