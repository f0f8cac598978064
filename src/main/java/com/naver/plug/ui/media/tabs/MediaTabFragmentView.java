/*
 * Builds and drives one tab view in the media section. newInstance wraps createInstance, which
 * stores the tab type in the arguments bundle. Lifecycle callbacks then inflate the layout, create
 * and start a presenter, refresh it on resume and on login or cafe join events, and stop it on
 * pause. Every entry point first asks DexBridge whether the "com.naver" SDK is enabled: if not, it
 * falls back to the superclass or an empty result; if so, it runs the real work between
 * StartTimeStats start and stop calls under the same method key. The presenter field is the only
 * state these steps share, and it exists only after setUpView has run.
 */
package com.naver.plug.ui.media.tabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.profile.CafeJoinView;
import com.naver.plug.ui.ArticleDetailPresenterFactory;
import com.naver.plug.ui.base.PlugFragmentView;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.squareup.otto.Subscribe;

public class MediaTabFragmentView extends PlugFragmentView {

    /**
     * When the SDK is disabled the caller gets the object from DexBridge.generateEmptyObject
     * instead of a configured view, so no tab type is stored. Otherwise the timing started here is
     * stopped only after createInstance returns, so the measured span covers both construction and
     * argument setup.
     */
    public static MediaTabFragmentView newInstance(Context context, MediaTab.Type type) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a(Landroid/content/Context;Lcom/naver/plug/ui/media/tabs/MediaTab$Type;)Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return (MediaTabFragmentView) DexBridge.generateEmptyObject("Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.naver",
                "Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a(Landroid/content/Context;Lcom/naver/plug/ui/media/tabs/MediaTab$Type;)Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;");
        MediaTabFragmentView instance = createInstance(context, type);
        stats.stopMeasure("Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a(Landroid/content/Context;Lcom/naver/plug/ui/media/tabs/MediaTab$Type;)Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;");
        return instance;
    }

    /**
     * Stores the tab type under the "TAB_TAG" key as a Serializable, so code reading it back must
     * use that exact key and cast to MediaTab.Type. A null type is stored as-is, since nothing
     * here checks it.
     */
    public static MediaTabFragmentView createInstance(Context context, MediaTab.Type tabTag) {
        Bundle args = new Bundle();
        args.putSerializable("TAB_TAG", tabTag);

        MediaTabFragmentView instance = new MediaTabFragmentView(context);
        instance.setArguments(args);

        return instance;
    }

    /**
     * With the SDK disabled the superclass still runs its own onCreateView, but its result is
     * discarded. A bare View on the application context is returned instead, so the tab shows
     * nothing.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onCreateView(inflater);
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.naver",
                "Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        View view = this.inflateView(inflater);
        stats.stopMeasure("Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        return view;
    }

    /**
     * Passing a null root with attachToRoot false returns the inflated layout unattached, leaving
     * the caller to place it; the lint warning about a null parent is suppressed for that reason.
     */
    @SuppressLint("InflateParams")
    public View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_media_tab, null, false);
    }

    /**
     * setUpView also calls the superclass, so super.onViewCreated runs exactly once in either
     * branch; only the enabled branch creates a presenter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onViewCreated(view, savedInstanceState);
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.naver",
                "Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        this.setUpView(view, savedInstanceState);
        stats.stopMeasure("Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
    }

    /**
     * The superclass runs before the presenter is built, so the view is set up by the time the
     * factory receives it and start() is called. This is the only place presenter is assigned, so
     * resumePresenter and pauseIfAttached depend on this having run.
     */
    public void setUpView(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.presenter = ArticleDetailPresenterFactory.create(this);
        this.presenter.start();
    }

    @Subscribe public void onLoginEvent(LoginHelper.LoginEvent event) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a(Lcom/naver/plug/cafe/login/LoginHelper$b;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.naver",
                "Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a(Lcom/naver/plug/cafe/login/LoginHelper$b;)V");
        this.handleLoginEvent(event);
        stats.stopMeasure("Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a(Lcom/naver/plug/cafe/login/LoginHelper$b;)V");
    }

    /**
     * Any non-null login event refreshes the presenter, whatever the event reports; a null event
     * is ignored.
     */
    public void handleLoginEvent(LoginHelper.LoginEvent event) {
        if (event != null) {
            resumePresenter();
        }
    }

    @Subscribe public void onCafeJoinEvent(CafeJoinView.CafeJoinEvent event) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a(Lcom/naver/plug/cafe/ui/profile/CafeJoinView$a;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.naver",
                "Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a(Lcom/naver/plug/cafe/ui/profile/CafeJoinView$a;)V");
        this.handleCafeJoinEvent(event);
        stats.stopMeasure("Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a(Lcom/naver/plug/cafe/ui/profile/CafeJoinView$a;)V");
    }

    /**
     * Only a successful join refreshes the presenter. For example, an event with joined false, or
     * a null event, leaves the shown content unchanged.
     */
    public void handleCafeJoinEvent(CafeJoinView.CafeJoinEvent event) {
        if (event != null && event.joined) {
            resumePresenter();
        }
    }

    /**
     * The superclass onResume runs only in the disabled branch; the enabled branch refreshes the
     * presenter instead.
     */
    @Override public void onResume() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a_()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onResume();
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.naver", "Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a_()V");
        this.resumePresenter();
        stats.stopMeasure("Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->a_()V");
    }

    /**
     * Shared by onResume and both event handlers, so all three reload content the same way through
     * refresh().
     */
    public void resumePresenter() {
        this.presenter.refresh();
    }

    @Override public void onPause() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->c_()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onPause();
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.naver", "Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->c_()V");
        this.pauseIfAttached();
        stats.stopMeasure("Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;->c_()V");
    }

    /**
     * stop() is skipped when the view is not attached to a window, so a pause on a detached view
     * leaves the presenter as it was.
     */
    public void pauseIfAttached() {
        if (!this.isAttachedToWindow()) {
            return;
        }
        this.presenter.stop();
    }

    /**
     * With the SDK disabled the view reports a 0 by 0 size and skips the superclass measurement,
     * so it takes no space in its parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.naver")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Logging happens in the argument helper and the superclass is built through
     * startConstructorMeasure. The timing is stopped here after construction ends, and this stop
     * call runs even when the SDK is disabled and no measure was started.
     */
    public MediaTabFragmentView(Context context) {
        this(context, logConstructorAndGetStats());
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * Takes the stats argument so the public constructor can evaluate logConstructorAndGetStats
     * ahead of super; the superclass receives the context passed through startConstructorMeasure.
     */
    private MediaTabFragmentView(Context context, StartTimeStats stats) {
        super(startConstructorMeasure(context));
    }

    // Runs before the delegating constructor call, which must come first in a constructor.
    private static StartTimeStats logConstructorAndGetStats() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    // Runs before the superclass constructor; the superclass is built the same way whether or not measuring started.
    private static Context startConstructorMeasure(Context context) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/media/tabs/MediaTabFragmentView;-><init>(Landroid/content/Context;)V");
        return context;
    }

    /**
     * Set in setUpView and null before it; read by resumePresenter and pauseIfAttached.
     */
    private MediaTabPresenter presenter;
}
