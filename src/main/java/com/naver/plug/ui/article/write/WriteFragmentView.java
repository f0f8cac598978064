/*
 * A screen for writing an article that hands its lifecycle callbacks, bus events and reloads to a
 * presenter. Each public entry point checks whether the "com.naver" SDK is enabled through
 * DexBridge. If it is, the matching Impl method runs between startMeasure and stopMeasure calls on
 * the shared StartTimeStats singleton. If it is not, the entry point runs only the superclass
 * behavior, drops the call, or returns a placeholder. The presenter is assigned only in
 * onCreateImpl, so every other Impl that forwards to it depends on onCreate having run first with
 * the SDK enabled.
 */
package com.naver.plug.ui.article.write;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.CafeLogger;
import com.naver.plug.ui.ArticleDetailPresenterFactory;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.squareup.otto.Subscribe;

/**
 * Each lifecycle or event method comes as a pair: a public wrapper that gates and times the call,
 * and an Impl method that does the actual work.
 */
public class WriteFragmentView extends PlugListFragmentView {

    /**
     * Package-private and assigned once in onCreateImpl; the view, event and reload Impl methods
     * all forward to it.
     */
    WritePresenter presenter;

    // Starts the SafeDK measurement that the public constructor stops.
    private WriteFragmentView(Context context, StartTimeStats stats) {
        super(context);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/write/WriteFragmentView;-><init>(Landroid/content/Context;)V");
        // This start happens only when the SDK is enabled, but the public constructor calls
        // stopMeasure without checking.
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/article/write/WriteFragmentView;-><init>(Landroid/content/Context;)V");
    }

    public WriteFragmentView(Context context) {
        // Chaining through the private constructor makes the measurement start before the
        // superclass is built, and the stop below ends it after construction.
        this(context, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/write/WriteFragmentView;-><init>(Landroid/content/Context;)V");
        // Stopping here makes the measured span cover the whole constructor chain.
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/write/WriteFragmentView;-><init>(Landroid/content/Context;)V");
    }

    public static WriteFragmentView newInstanceImpl(Context context, WritingArticle article, boolean shortcut, boolean collapsed) {
        // Uses the public constructor, so building the instance is timed in addition to the
        // newInstance measurement around this call.
        WriteFragmentView instance = new WriteFragmentView(context);

        Bundle args = new Bundle();
        // The article is stored as a Parcelable in the arguments Bundle rather than in a field, so
        // it travels with the other arguments under its own key.
        args.putParcelable("com.naver.glink.ARG_ARTICLE", article);
        // Readers must use these exact keys.
        args.putBoolean("com.naver.glink.ARG_SHORTCUT", shortcut);
        args.putBoolean("com.naver.glink.ARG_COLLAPSED", collapsed);

        instance.setArguments(args);

        return instance;
    }

    public void onCreateImpl(Bundle savedInstanceState) {
        // Calls super.onCreate rather than onCreate, because the override would route back here
        // and recurse without end.
        super.onCreate(savedInstanceState);

        // The factory receives this view, and the presenter's own onCreate runs immediately after
        // it is assigned.
        presenter = ArticleDetailPresenterFactory.create(this);
        presenter.onCreate();

        // Turns on the process-wide CafeLogger singleton, which the log call in onViewCreatedImpl
        // writes through.
        CafeLogger.getInstance().setEnabled(true);
    }

    @SuppressLint("InflateParams")
    public View onCreateViewImpl(LayoutInflater inflater) {
        // With a null root and attachToRoot set to false, the inflated tree is returned
        // unattached; the lint suppression above covers that null root.
        return inflater.inflate(R.layout.fragment_write, null, false);
    }

    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        CafeLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        // The base class sets up the view first, so the presenter's onViewCreated sees a fully
        // prepared view.
        super.onViewCreated(view, savedInstanceState);

        presenter.onViewCreated();
    }

    public void onDestroyImpl() {
        // Base teardown runs before the presenter is told, the reverse of the order used in
        // onCreateImpl.
        super.onDestroy();

        presenter.onDestroy();
    }

    public void onGlinkEventImpl(GlinkSdk.SdkEvent event) {
        presenter.onSdkEvent(event);
    }

    public void onImageResultImpl(ActivityResultEvents.ImageResultEvent event) {
        presenter.onImageResult(event);
    }

    public void onVideoResultImpl(ActivityResultEvents.VideoResultEvent event) {
        presenter.onVideoResult(event);
    }

    public void reloadImpl() {
        presenter.reload();
    }

    // Each entry point below is measured by SafeDK and skipped when the SDK is disabled.
    public static WriteFragmentView newInstance(Context context, WritingArticle article, boolean shortcut, boolean collapsed) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Landroid/content/Context;Lcom/naver/plug/cafe/ui/write/model/WritingArticle;ZZ)Lcom/naver/plug/ui/article/write/WriteFragmentView;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // Callers get a generated placeholder of this type on which newInstanceImpl never ran,
            // so no arguments Bundle is set.
            return (WriteFragmentView) DexBridge.generateEmptyObject("Lcom/naver/plug/ui/article/write/WriteFragmentView;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        // The timed span wraps newInstanceImpl, which includes the constructor's own nested
        // measurement.
        stats.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Landroid/content/Context;Lcom/naver/plug/cafe/ui/write/model/WritingArticle;ZZ)Lcom/naver/plug/ui/article/write/WriteFragmentView;");
        WriteFragmentView instance = newInstanceImpl(context, article, shortcut, collapsed);
        stats.stopMeasure("Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Landroid/content/Context;Lcom/naver/plug/cafe/ui/write/model/WritingArticle;ZZ)Lcom/naver/plug/ui/article/write/WriteFragmentView;");
        return instance;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // The superclass still runs for its side effects, but its result is discarded in
            // favour of a blank View built on SafeDK's application context.
            super.onCreateView(inflater);
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        View view = onCreateViewImpl(inflater);
        stats.stopMeasure("Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        return view;
    }

    @Override
    public void onDestroy() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/write/WriteFragmentView;->a()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // While the SDK is disabled, only the base class tears down and the presenter is not
            // notified.
            super.onDestroy();
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.naver", "Lcom/naver/plug/ui/article/write/WriteFragmentView;->a()V");
        onDestroyImpl();
        stats.stopMeasure("Lcom/naver/plug/ui/article/write/WriteFragmentView;->a()V");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // While the SDK is disabled, the presenter is never created, so the
            // presenter-forwarding Impl methods have nothing to call.
            super.onCreate(savedInstanceState);
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Landroid/os/Bundle;)V");
        onCreateImpl(savedInstanceState);
        stats.stopMeasure("Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Landroid/os/Bundle;)V");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // The base class still receives the view even though the presenter does not.
            super.onViewCreated(view, savedInstanceState);
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        onViewCreatedImpl(view, savedInstanceState);
        stats.stopMeasure("Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
    }

    /**
     * Otto calls this method for each posted GlinkSdk.SdkEvent while this object is registered on
     * a bus, choosing the handler by its parameter type.
     */
    @Subscribe
    public void onGlinkEvent(GlinkSdk.SdkEvent event) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Lcom/naver/glink/android/sdk/c$a;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // The event is dropped with no fallback, since there is no superclass handler to defer
            // to.
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Lcom/naver/glink/android/sdk/c$a;)V");
        onGlinkEventImpl(event);
        stats.stopMeasure("Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Lcom/naver/glink/android/sdk/c$a;)V");
    }

    @Subscribe
    public void onImageResult(ActivityResultEvents.ImageResultEvent event) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Lcom/naver/plug/cafe/ui/parent/plugfragment/activityresult/a$a;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Lcom/naver/plug/cafe/ui/parent/plugfragment/activityresult/a$a;)V");
        onImageResultImpl(event);
        stats.stopMeasure("Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Lcom/naver/plug/cafe/ui/parent/plugfragment/activityresult/a$a;)V");
    }

    @Subscribe
    public void onVideoResult(ActivityResultEvents.VideoResultEvent event) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Lcom/naver/plug/cafe/ui/parent/plugfragment/activityresult/a$b;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Lcom/naver/plug/cafe/ui/parent/plugfragment/activityresult/a$b;)V");
        onVideoResultImpl(event);
        stats.stopMeasure("Lcom/naver/plug/ui/article/write/WriteFragmentView;->a(Lcom/naver/plug/cafe/ui/parent/plugfragment/activityresult/a$b;)V");
    }

    /**
     * Public and not an override, so callers start a reload directly; it does nothing while the
     * SDK is disabled.
     */
    public void reload() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/write/WriteFragmentView;->f()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.naver", "Lcom/naver/plug/ui/article/write/WriteFragmentView;->f()V");
        reloadImpl();
        stats.stopMeasure("Lcom/naver/plug/ui/article/write/WriteFragmentView;->f()V");
    }

    // Collapses the view to nothing while the SDK is disabled.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // Android requires onMeasure to call setMeasuredDimension, so reporting 0 by 0 meets
            // that requirement without consulting the incoming measure specs.
            setMeasuredDimension(0, 0);
            return;
        }
        // When the SDK is enabled, the view is sized normally by the superclass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
