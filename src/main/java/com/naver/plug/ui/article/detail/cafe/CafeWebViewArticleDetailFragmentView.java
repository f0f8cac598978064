/*
 * Shows one cafe article in a web-view layout, picked by an integer article id that travels
 * through the fragment arguments. Each public lifecycle callback and event handler is a thin
 * wrapper that, when "com.naver" is enabled, times a matching *Internal method that does the real
 * work. The id goes in through newInstance, comes back out of the Bundle in onCreate, and
 * onViewCreated then builds and initializes a presenter from ArticleDetailPresenterFactory. From
 * then on, start, resume, pause, destroy and bus events all delegate to that presenter. The
 * presenter field is the shared state, so most *Internal methods depend on onViewCreatedInternal
 * having run first.
 */
package com.naver.plug.ui.article.detail.cafe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.GlinkSdk.SdkEvent;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;
import com.naver.plug.cafe.util.CafeLogger;
import com.naver.plug.ui.ArticleDetailPresenterFactory;
import com.naver.plug.ui.article.write.events.WriteEvents.ArticleSavedEvent;
import com.naver.plug.ui.base.PlugFragmentView;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.squareup.otto.Subscribe;

/**
 * Every entry point is wrapped with SafeDK logging and timing, and is skipped
 * (or answered with an empty result) when the SDK is disabled.
 */
public class CafeWebViewArticleDetailFragmentView extends PlugFragmentView {
    /**
     * Null until onViewCreatedInternal assigns it. Every *Internal method that calls into it would
     * throw a NullPointerException if run before that point.
     */
    private ArticleDetailPresenter presenter;

    /**
     * Stays 0 when the fragment has no arguments, because onCreateInternal only assigns it when
     * getArguments() is non-null.
     */
    private int articleId;

    /**
     * When "com.naver" is disabled, this returns whatever DexBridge.generateEmptyObject builds for
     * this type instead of a configured view, so the article id is not stored.
     */
    public static CafeWebViewArticleDetailFragmentView newInstance(Context context, int articleId) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Landroid/content/Context;I)Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return (CafeWebViewArticleDetailFragmentView) DexBridge.generateEmptyObject("Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Landroid/content/Context;I)Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;");
        // The timed span covers only construction and argument setup, not inflation or presenter
        // creation, which happen later in the lifecycle.
        CafeWebViewArticleDetailFragmentView fragment = newInstanceInternal(context, articleId);
        instance.stopMeasure("Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Landroid/content/Context;I)Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;");
        return fragment;
    }

    /**
     * Carries the id in arguments rather than a field, so onCreateInternal can read it back. For
     * example, newInstanceInternal(ctx, 42) stores 42, and onCreate later sets articleId to 42.
     */
    public static CafeWebViewArticleDetailFragmentView newInstanceInternal(Context context, int articleId) {
        CafeWebViewArticleDetailFragmentView fragment = new CafeWebViewArticleDetailFragmentView(context);

        Bundle args = new Bundle();
        // This key must match the one read in onCreateInternal. If it is renamed in only one
        // place, articleId silently falls back to 0.
        args.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Timing is split across the two constructors: the private one starts the measurement once
     * super(context) returns, and this one stops it after the delegated call completes.
     */
    public CafeWebViewArticleDetailFragmentView(Context context) {
        this(context, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;-><init>(Landroid/content/Context;)V");
        // Called unconditionally, whereas the start in the private constructor happens only when
        // "com.naver" is enabled.
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;-><init>(Landroid/content/Context;)V");
    }

    private CafeWebViewArticleDetailFragmentView(Context context, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;-><init>(Landroid/content/Context;)V");
        // Starts the measurement only when "com.naver" is enabled. The public constructor then
        // stops it.
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * When disabled, the superclass still runs its createView, but its result is dropped and a
     * blank View built on the SafeDK application context is shown instead.
     */
    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.createView(inflater);
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        View view = createViewInternal(inflater);
        instance.stopMeasure("Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        return view;
    }

    @SuppressLint("InflateParams")
    public View createViewInternal(LayoutInflater inflater) {
        // With a null root and attachToRoot false, the layout comes back unattached, and its root
        // layout attributes are not resolved against any parent.
        return inflater.inflate(R.layout.fragment_web_view_article, null, false);
    }

    /**
     * The disabled branch skips presenter.reload() entirely, so the page is not reloaded on start.
     */
    @Override
    public void onStart() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onStart();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a()V");
        onStartInternal();
        instance.stopMeasure("Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a()V");
    }

    public void onStartInternal() {
        // Reloads before the superclass start runs, so the article is refreshed every time the
        // view comes back to the started state, not just on first creation.
        presenter.reload();
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onCreate(savedInstanceState);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Landroid/os/Bundle;)V");
        onCreateInternal(savedInstanceState);
        instance.stopMeasure("Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Landroid/os/Bundle;)V");
    }

    /**
     * Calls the superclass first and then reads arguments. This runs before onViewCreatedInternal,
     * so articleId is set by the time the factory builds the presenter from this view.
     */
    public void onCreateInternal(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing Bundle leaves articleId at 0. A Bundle without the key also yields 0, because
        // getInt returns 0 for an absent key.
        if (getArguments() != null) {
            articleId = getArguments().getInt("com.naver.glink.ARG_ARTICLE_ID");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onViewCreated(view, savedInstanceState);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        onViewCreatedInternal(view, savedInstanceState);
        instance.stopMeasure("Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
    }

    /**
     * The single place the presenter is created. The factory receives this view, and initialize()
     * must follow before any lifecycle or event method touches the presenter.
     */
    public void onViewCreatedInternal(View view, Bundle savedInstanceState) {
        CafeLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // A new presenter replaces any earlier one without releasing it. Release happens only in
        // onDestroyInternal.
        presenter = ArticleDetailPresenterFactory.create(this);

        presenter.initialize();
    }

    /**
     * Otto calls this for any SdkEvent posted on a bus this view is registered with. The event
     * itself is not inspected.
     */
    @Subscribe
    public void onSdkEvent(SdkEvent event) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Lcom/naver/glink/android/sdk/c$a;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Lcom/naver/glink/android/sdk/c$a;)V");
        onSdkEventInternal(event);
        instance.stopMeasure("Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Lcom/naver/glink/android/sdk/c$a;)V");
    }

    /**
     * The event payload is ignored. Every SdkEvent triggers the same handleSdkEvent() call.
     */
    public void onSdkEventInternal(SdkEvent event) {
        presenter.handleSdkEvent();
    }

    @Subscribe
    public void onCommentInputEvent(CommentInputPresenter.CommentResultEvent event) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Lcom/naver/plug/cafe/ui/input/CommentInputPresenter$a;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Lcom/naver/plug/cafe/ui/input/CommentInputPresenter$a;)V");
        onCommentInputEventInternal(event);
        instance.stopMeasure("Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Lcom/naver/plug/cafe/ui/input/CommentInputPresenter$a;)V");
    }

    public void onCommentInputEventInternal(CommentInputPresenter.CommentResultEvent event) {
        // Only successful comment results reach the presenter. Failed ones are dropped here
        // without any other handling.
        if (event.result.success) {
            presenter.onCommentResult(event);
        }
    }

    @Subscribe
    public void onArticleWriteEvent(ArticleSavedEvent event) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Lcom/naver/plug/ui/article/write/a/a$a;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Lcom/naver/plug/ui/article/write/a/a$a;)V");
        onArticleWriteEventInternal(event);
        instance.stopMeasure("Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a(Lcom/naver/plug/ui/article/write/a/a$a;)V");
    }

    /**
     * Any saved-article event triggers a full reload, whether or not it concerns this articleId.
     */
    public void onArticleWriteEventInternal(ArticleSavedEvent event) {
        presenter.reload();
    }

    @Override
    public void onDestroy() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a_()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onDestroy();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a_()V");
        onDestroyInternal();
        instance.stopMeasure("Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->a_()V");
    }

    /**
     * Releases the presenter before the superclass tears down, so the presenter can still use this
     * view while releasing.
     */
    public void onDestroyInternal() {
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->b()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onResume();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->b()V");
        onResumeInternal();
        instance.stopMeasure("Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->b()V");
    }

    /**
     * Resume runs the superclass first and then the presenter, mirroring onPauseInternal, which
     * pauses the presenter before the superclass.
     */
    public void onResumeInternal() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public void onPause() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->b_()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onPause();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->b_()V");
        onPauseInternal();
        instance.stopMeasure("Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->b_()V");
    }

    /**
     * Pausing the presenter before super.onPause() keeps the nesting symmetric with
     * onResumeInternal: the presenter is the last to resume and the first to pause.
     */
    public void onPauseInternal() {
        presenter.pause();
        super.onPause();
    }

    /**
     * Returns 0 when "com.naver" is disabled, which callers cannot tell apart from the 0 left when
     * no arguments were supplied.
     */
    public int getArticleId() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->getArticleId()I");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return 0;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->getArticleId()I");
        int result = getArticleIdInternal();
        instance.stopMeasure("Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentView;->getArticleId()I");
        return result;
    }

    /**
     * Reads the field directly with no timing or enablement check. It returns the value captured
     * in onCreateInternal, or 0 if that never assigned it.
     */
    public int getArticleIdInternal() {
        return articleId;
    }

    // Collapses the view to nothing while the SDK is disabled.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.naver")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
