/*
 * Shows a list-based home screen whose content is driven by a presenter, and gates every lifecycle
 * and input callback on whether the "com.naver" SDK is enabled. When the SDK is disabled, each
 * overridden callback falls back to the superclass behaviour. When it is enabled, the callback
 * times a matching perform method that does the real work. The presenter field is the shared
 * state: performViewCreated creates it and calls load, and the show, hide, click and
 * attached-check paths all dereference it, so the view must be created before they run. onMeasure
 * collapses the view to zero size while the SDK is disabled.
 */
package com.naver.plug.ui.samsung;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.ui.ArticleDetailPresenterFactory;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Each public entry point logs its call, runs the real work only while the SDK is enabled,
 * and measures how long that work takes.
 */
public class SamsungHomeFragmentView extends PlugListFragmentView {

    /**
     * Assigned only in performViewCreated, so it stays null until the enabled view-creation path
     * has run.
     */
    private SamsungHomePresenter presenter;

    /**
     * The superclass constructor runs first, then a timing window is opened through DexBridge only
     * if the SDK is enabled.
     */
    private SamsungHomeFragmentView(Context context, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("Acmesdk|SafeDK: Execution> Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * stopMeasure here closes the window opened at the end of the private constructor; it is
     * called unconditionally, while the start was conditional on the SDK being enabled.
     */
    public SamsungHomeFragmentView(Context context) {
        this(context, StartTimeStats.getInstance());
        Logger.d("Acmesdk|SafeDK: Execution> Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;-><init>(Landroid/content/Context;)V");
    }

    public static SamsungHomeFragmentView create(Context context) {
        Logger.d("Acmesdk|SafeDK: Execution> Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->b(Landroid/content/Context;)Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;");
        // When disabled, newInstance is skipped and the caller receives an object produced by
        // DexBridge rather than a constructed view.
        if (!DexBridge.isSDKEnabled("com.naver"))
            return (SamsungHomeFragmentView)DexBridge.generateEmptyObject("Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;");
        
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->b(Landroid/content/Context;)Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;");
        SamsungHomeFragmentView samsungHomeFragmentView = newInstance(context);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->b(Landroid/content/Context;)Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;");
        return samsungHomeFragmentView;
    }

    /**
     * Attaches a fresh Bundle with no keys as the arguments before returning the view.
     */
    public static SamsungHomeFragmentView newInstance(Context context) {
        Bundle args = new Bundle();

        SamsungHomeFragmentView f = new SamsungHomeFragmentView(context);
        f.setArguments(args);
        return f;
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        Logger.d("Acmesdk|SafeDK: Execution> Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        // The superclass createView still runs, but its result is discarded and an empty View on
        // the application context is returned, so the home layout is never inflated.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.createView(inflater);
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        final View view = inflateView(inflater);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        return view;
    }

    @SuppressLint("InflateParams")
    public View inflateView(LayoutInflater inflater) {
        // With a null root and attachToRoot false, the hierarchy is returned unattached, and the
        // layout_ attributes of its root element are ignored because no parent supplies layout
        // params.
        return inflater.inflate(R.layout.fragment_shome, null, false);
    }

    @Override
    public void onShow() {
        Logger.d("Acmesdk|SafeDK: Execution> Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->a()V");
        // The disabled path keeps the base behaviour but never notifies the presenter.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onShow();
            return;
        }
        
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->a()V");
        performShow();
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->a()V");
    }

    public void performShow() {
        // The base class handles showing first, then the presenter reacts; presenter must already
        // have been set by performViewCreated.
        super.onShow();
        presenter.onShow();
    }

    @Override
    public void onHide() {
        Logger.d("Acmesdk|SafeDK: Execution> Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->b()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onHide();
            return;
        }
        
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->b()V");
        performHide();
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->b()V");
    }

    public void performHide() {
        // Same order as performShow: base hide first, then the presenter, which must already
        // exist.
        super.onHide();
        presenter.onHide();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.d("Acmesdk|SafeDK: Execution> Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        // When disabled, no presenter is created and no load starts, so presenter stays null.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onViewCreated(view, savedInstanceState);
            return;
        }
        
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        performViewCreated(view, savedInstanceState);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
    }

    public void performViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is built around this view and told to load only after the base class has
        // processed the created view.
        presenter = ArticleDetailPresenterFactory.create(this);
        presenter.load();
    }

    @Override
    public void onItemClick(ListView listView, View view, int position, long id) {
        Logger.d("Acmesdk|SafeDK: Execution> Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
        // The disabled path uses the base click handling; the enabled path forwards to the
        // presenter and does not call the base.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onItemClick(listView, view, position, id);
            return;
        }
        
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
        performItemClick(listView, view, position, id);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
    }

    public void performItemClick(ListView listView, View view, int position, long id) {
        presenter.onItemClick(listView, view, position, id);
    }

    @Override
    public void onAttachedCheck() {
        Logger.d("Acmesdk|SafeDK: Execution> Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->a_()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onAttachedCheck();
            return;
        }
        
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->a_()V");
        performAttachedCheck();
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/samsung/SamsungHomeFragmentView;->a_()V");
    }

    public void performAttachedCheck() {
        // Refreshes only while the view is attached to a window; a detached view skips the
        // refresh, and nothing here retries it.
        if (isAttachedToWindow()) {
            presenter.refresh();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unlike the other overrides, this one logs nothing. View requires onMeasure to call
        // setMeasuredDimension, so the disabled branch reports 0 by 0 rather than returning bare,
        // which would raise an IllegalStateException.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            setMeasuredDimension(0, 0);
            return;
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
