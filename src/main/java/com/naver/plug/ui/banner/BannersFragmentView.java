/*
 * Hosts a banner page: it inflates the banners layout, builds a BannerController through
 * ArticleDetailPresenterFactory once the view exists, and forwards lifecycle callbacks and Otto
 * bus events to that controller. Those events are page paused, page resumed and banner events.
 * Each public lifecycle or event entry writes a trace line and checks
 * DexBridge.isSDKEnabled("com.naver"). When that check fails it falls back to base behaviour or an
 * empty result; when it passes, the matching handle method runs between StartTimeStats start and
 * stop calls. The controller is assigned only in handleViewCreated, so the pause, resume and event
 * handlers rely on onViewCreated having first run on the enabled path.
 */
package com.naver.plug.ui.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.event.PageEvents.PageResumedEvent;
import com.naver.plug.cafe.ui.parent.plugfragment.event.PageEvents.PagePausedEvent;
import com.naver.plug.cafe.util.CafeLogger;
import com.naver.plug.ui.ArticleDetailPresenterFactory;
import com.naver.plug.ui.base.PlugFragmentView;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.squareup.otto.Subscribe;

public class BannersFragmentView extends PlugFragmentView {

    /**
     * Null until handleViewCreated runs; every forwarding handler below dereferences it.
     */
    private BannerController presenter;

    /**
     * Chains through logConstruction so the trace is written before the superclass constructor
     * runs, then closes the construction measurement opened in the private constructor.
     */
    public BannersFragmentView(Context context) {
        this(context, logConstruction());
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/banner/BannersFragmentView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * The StartTimeStats parameter is never stored; it exists only so the static logging call can
     * run as an argument ahead of super(context). After the base view is built,
     * DexBridge.startMeasureIfSDKEnabled opens the measurement the public constructor stops.
     */
    private BannersFragmentView(Context context, StartTimeStats stats) {
        super(context);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannersFragmentView;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/banner/BannersFragmentView;-><init>(Landroid/content/Context;)V");
    }

    // Logs the construction before the delegating constructor runs.
    private static StartTimeStats logConstruction() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannersFragmentView;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    /**
     * When the "com.naver" key is disabled, callers get DexBridge.generateEmptyObject cast to this
     * type instead of a constructed view. Otherwise createInstance is timed between start and stop
     * calls under the same descriptor.
     */
    public static BannersFragmentView newInstance(Context context) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannersFragmentView;->b_(Landroid/content/Context;)Lcom/naver/plug/ui/banner/BannersFragmentView;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return (BannersFragmentView) DexBridge.generateEmptyObject("Lcom/naver/plug/ui/banner/BannersFragmentView;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannersFragmentView;->b_(Landroid/content/Context;)Lcom/naver/plug/ui/banner/BannersFragmentView;");
        BannersFragmentView view = createInstance(context);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannersFragmentView;->b_(Landroid/content/Context;)Lcom/naver/plug/ui/banner/BannersFragmentView;");
        return view;
    }

    /**
     * Attaches a fresh empty Bundle, so every view built here carries an arguments object even
     * though nothing is put in it.
     */
    public static BannersFragmentView createInstance(Context context) {
        BannersFragmentView view = new BannersFragmentView(context);
        view.setArguments(new Bundle());
        return view;
    }

    /**
     * On the disabled path the base onCreateView still runs, but its result is discarded. A blank
     * View on the SafeDK application context is returned in its place.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannersFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onCreateView(inflater);
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannersFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        View view = inflateView(inflater);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannersFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        return view;
    }

    /**
     * Passing a null root with attachToRoot false returns the layout's own root unattached, which
     * is what the InflateParams suppression covers.
     */
    @SuppressLint("InflateParams")
    public View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_banners, null, false);
    }

    /**
     * On the enabled path teardown goes through handleDestroyView, which also pauses the
     * controller.
     */
    @Override
    public void onDestroyView() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannersFragmentView;->a()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onDestroyView();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/banner/BannersFragmentView;->a()V");
        handleDestroyView();
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannersFragmentView;->a()V");
    }

    /**
     * The base teardown runs first and onPause follows, so the controller pause passes through the
     * same SDK check as a normal lifecycle pause.
     */
    public void handleDestroyView() {
        super.onDestroyView();
        onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannersFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onViewCreated(view, savedInstanceState);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannersFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        handleViewCreated(view, savedInstanceState);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannersFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
    }

    /**
     * The base onViewCreated runs before the controller is created and initialized. From here on
     * presenter is non-null, and the event and lifecycle handlers can forward to it.
     */
    public void handleViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CafeLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");

        presenter = ArticleDetailPresenterFactory.create(this);
        presenter.initialize();
    }

    /**
     * Otto delivers PagePausedEvent here. When the key is disabled the event is dropped with no
     * fallback, unlike the lifecycle overrides, which call their super method.
     */
    @Subscribe
    public void onPagePaused(PagePausedEvent e) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannersFragmentView;->a(Lcom/naver/plug/cafe/ui/parent/plugfragment/a/c$b;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannersFragmentView;->a(Lcom/naver/plug/cafe/ui/parent/plugfragment/a/c$b;)V");
        handlePagePaused(e);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannersFragmentView;->a(Lcom/naver/plug/cafe/ui/parent/plugfragment/a/c$b;)V");
    }

    public void handlePagePaused(PagePausedEvent e) {
        presenter.onPagePaused();
    }

    /**
     * Mirrors onPagePaused: a disabled key drops the event, otherwise the resume is timed and
     * passed to the controller.
     */
    @Subscribe
    public void onPageResumed(PageResumedEvent e) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannersFragmentView;->a(Lcom/naver/plug/cafe/ui/parent/plugfragment/a/c$a;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannersFragmentView;->a(Lcom/naver/plug/cafe/ui/parent/plugfragment/a/c$a;)V");
        handlePageResumed(e);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannersFragmentView;->a(Lcom/naver/plug/cafe/ui/parent/plugfragment/a/c$a;)V");
    }

    public void handlePageResumed(PageResumedEvent e) {
        presenter.onPageResumed();
    }

    /**
     * Banner events posted from AbsBanner reach the controller unchanged through
     * handleBannerEvent.
     */
    @Subscribe
    public void onBannerEvent(AbsBanner.BannerEvent e) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannersFragmentView;->a(Lcom/naver/plug/ui/banner/AbsBanner$a;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannersFragmentView;->a(Lcom/naver/plug/ui/banner/AbsBanner$a;)V");
        handleBannerEvent(e);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannersFragmentView;->a(Lcom/naver/plug/ui/banner/AbsBanner$a;)V");
    }

    public void handleBannerEvent(AbsBanner.BannerEvent e) {
        presenter.handleBannerEvent(e);
    }

    /**
     * On the enabled path only handlePause runs, so the base onPause is invoked only on the
     * disabled branch.
     */
    @Override
    public void onPause() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannersFragmentView;->a_()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onPause();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/banner/BannersFragmentView;->a_()V");
        handlePause();
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannersFragmentView;->a_()V");
    }

    public void handlePause() {
        presenter.pause();
    }

    @Override
    public void onResume() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannersFragmentView;->c_()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onResume();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/banner/BannersFragmentView;->c_()V");
        handleResume();
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannersFragmentView;->c_()V");
    }

    /**
     * Does nothing until the view is attached to a window, so a resume arriving before attachment
     * leaves the controller untouched. When attached, CafeLogger is switched off before the
     * controller resumes.
     */
    public void handleResume() {
        if (isAttachedToWindow()) {
            CafeLogger.getInstance().setEnabled(false);
            presenter.resume();
        }
    }

    /**
     * With the key disabled the view reports 0 by 0 whatever specs the parent passes, so it takes
     * no layout space; otherwise normal measurement applies.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.naver")) {
            setMeasuredDimension(0, 0);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
