/*
 * Supplies the cafe info screen as a PlugFragmentView whose lifecycle hooks each branch on whether
 * the com.naver SDK is enabled. When enabled, newInstance builds the view with empty arguments,
 * createView inflates fragment_cafe_info, onViewCreated creates and attaches a helper from
 * ArticleDetailPresenterFactory, and onViewDestroyed detaches that same helper. The helper field
 * is therefore shared state that setUpView must fill before releaseHelper runs. When disabled, the
 * hooks fall back to the superclass or return placeholders, and onMeasure reports zero size.
 * Enabled calls are wrapped in StartTimeStats timing keyed by a method descriptor.
 */
package com.naver.plug.ui.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.ui.ArticleDetailPresenterFactory;
import com.naver.plug.ui.base.PlugFragmentView;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class InfoFragmentView extends PlugFragmentView {
    /**
     * Set only in setUpView; releaseHelper dereferences it, so onViewDestroyed on the enabled path
     * before onViewCreated would meet a null.
     */
    private FragmentHelper fragmentHelper;

    // Starts the constructor timing that the public constructor stops.
    private InfoFragmentView(Context context, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/info/InfoFragmentView;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/info/InfoFragmentView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * Attaches a fresh empty Bundle as arguments; no values are put into it.
     */
    public static InfoFragmentView createInstance(Context context) {
        Bundle bundle = new Bundle();
        InfoFragmentView infoFragmentView = new InfoFragmentView(context);
        infoFragmentView.setArguments(bundle);
        return infoFragmentView;
    }

    @SuppressLint("InflateParams")
    public View inflateView(LayoutInflater layoutInflater) {
        // A null parent with attachToRoot false returns the inflated root detached, which is why
        // the InflateParams lint warning is suppressed above.
        return layoutInflater.inflate(R.layout.fragment_cafe_info, null, false);
    }

    public void setUpView(View view, Bundle bundle) {
        // Calls the superclass onViewCreated directly, since this class's own override would
        // re-enter setUpView.
        super.onViewCreated(view, bundle);
        this.fragmentHelper = ArticleDetailPresenterFactory.create(this);
        this.fragmentHelper.attach();
    }

    public void releaseHelper() {
        this.fragmentHelper.detach();
    }

    public InfoFragmentView(Context context) {
        this(context, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/info/InfoFragmentView;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/info/InfoFragmentView;-><init>(Landroid/content/Context;)V");
    }

    public static InfoFragmentView newInstance(Context context) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/info/InfoFragmentView;->b(Landroid/content/Context;)Lcom/naver/plug/ui/info/InfoFragmentView;");
        // When disabled, no real view is built; DexBridge.generateEmptyObject supplies the
        // returned instance instead.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return (InfoFragmentView) DexBridge.generateEmptyObject("Lcom/naver/plug/ui/info/InfoFragmentView;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/info/InfoFragmentView;->b(Landroid/content/Context;)Lcom/naver/plug/ui/info/InfoFragmentView;");
        InfoFragmentView infoFragmentView = createInstance(context);
        instance.stopMeasure("Lcom/naver/plug/ui/info/InfoFragmentView;->b(Landroid/content/Context;)Lcom/naver/plug/ui/info/InfoFragmentView;");
        return infoFragmentView;
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater layoutInflater) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/info/InfoFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // The superclass result is discarded; a blank View on the application context is
            // returned in its place.
            super.createView(layoutInflater);
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/info/InfoFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        View view = inflateView(layoutInflater);
        instance.stopMeasure("Lcom/naver/plug/ui/info/InfoFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/info/InfoFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onViewCreated(view, bundle);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/info/InfoFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        setUpView(view, bundle);
        instance.stopMeasure("Lcom/naver/plug/ui/info/InfoFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
    }

    @Override
    public void onViewDestroyed() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/info/InfoFragmentView;->a_()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onViewDestroyed();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/info/InfoFragmentView;->a_()V");
        // On this path the superclass hook is replaced, and the helper attached in setUpView is
        // detached here.
        releaseHelper();
        instance.stopMeasure("Lcom/naver/plug/ui/info/InfoFragmentView;->a_()V");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // onMeasure must record a size through setMeasuredDimension before returning, so the
            // disabled path reports 0 by 0 rather than leaving it unset.
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
