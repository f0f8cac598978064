/*
 * Builds a list-style fragment view that inflates the article list layout and hands lifecycle
 * events and item taps to a presenter. Every callback first checks
 * DexBridge.isSDKEnabled("com.naver"). If the SDK is enabled, the real work runs between a
 * startMeasure and a stopMeasure call that share the same descriptor string. The presenter field
 * is filled only in onViewCreated. So onResume, onItemClick, onDestroy and onPause depend on that
 * callback having run first whenever the SDK is enabled.
 */
package com.naver.plug.ui.article.popular;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.CafeLogger;
import com.naver.plug.ui.ArticleDetailPresenterFactory;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

// Every entry point is wrapped by SafeDK: it is logged, timed, and falls back to the base behaviour when the SDK is disabled.
public class PopularArticlesFragmentView extends PlugListFragmentView {
    /**
     * Stays null until onViewCreated assigns the object built by
     * ArticleDetailPresenterFactory.create(this). Every enabled-path callback after that one calls
     * through it.
     */
    PopularArticlesPresenter presenter;

    public PopularArticlesFragmentView(Context context) {
        // startConstruction is evaluated as an argument, so its log line is written before the
        // private constructor and the super constructor run.
        this(context, startConstruction());
        // Closes the timing window opened inside beginConstructionMeasure. That window spans the
        // whole base-class construction.
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;-><init>(Landroid/content/Context;)V");
    }

    private PopularArticlesFragmentView(Context context, StartTimeStats stats) {
        // The super call has to be the first statement. Routing the context through a static
        // helper is what lets logging and the start of measurement happen before the base
        // constructor runs.
        super(beginConstructionMeasure(context));
    }

    // Runs before the delegating constructor call so the log comes first
    private static StartTimeStats startConstruction() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    // Runs before the super constructor so the measurement covers it
    private static Context beginConstructionMeasure(Context context) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;-><init>(Landroid/content/Context;)V");
        // Measurement starts only when the SDK is enabled. The matching stopMeasure in the public
        // constructor runs either way.
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;-><init>(Landroid/content/Context;)V");
        return context;
    }

    public static PopularArticlesFragmentView newInstance(Context context) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a_(Landroid/content/Context;)Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;");
        // With the SDK disabled, no real instance is built and no arguments are attached. Callers
        // receive whatever object generateEmptyObject produces, cast to this type.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return (PopularArticlesFragmentView) DexBridge.generateEmptyObject("Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a_(Landroid/content/Context;)Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;");
        // The constructor records its own timing, so this window nests inside the one opened just
        // above.
        PopularArticlesFragmentView fragment = new PopularArticlesFragmentView(context);
        // The arguments Bundle is empty, but attaching it means getArguments has a Bundle to
        // return rather than nothing being set.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        instance.stopMeasure("Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a_(Landroid/content/Context;)Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;");
        return fragment;
    }

    @Override
    @SuppressLint("InflateParams")
    
    public View onCreateView(LayoutInflater inflater) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // The disabled path still lets the base class run its view creation, then discards
            // that result and returns a blank View built on the application context.
            super.onCreateView(inflater);
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        // Inflating with a null root and attachToRoot false returns the layout root on its own.
        // That is why the InflateParams lint warning is suppressed above. This enabled path does
        // not call super.onCreateView.
        View view = inflater.inflate(R.layout.fragment_articles, null, false);
        instance.stopMeasure("Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        return view;
    }

    @Override
    public void onResume() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onResume();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a()V");
        // The base class resumes before the presenter is told.
        super.onResume();
        // This call needs presenter to be set, which happens in onViewCreated.
        presenter.onResume();
        instance.stopMeasure("Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a()V");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a(Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onCreate(savedInstanceState);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a(Landroid/os/Bundle;)V");
        // The only enabled-path work here is the timed base call, because the presenter does not
        // exist yet at this stage.
        super.onCreate(savedInstanceState);
        instance.stopMeasure("Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a(Landroid/os/Bundle;)V");
    }

    @Override
    
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onViewCreated(view, savedInstanceState);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        // Writes the runtime class's simple name through CafeLogger, so a subclass would be logged
        // under its own name.
        CafeLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The presenter is built only after the base class has handled the view. It receives this
        // view, and that is how it reaches it later.
        presenter = ArticleDetailPresenterFactory.create(this);
        // Lets the presenter start its own setup right after it is created, before any resume, tap
        // or pause is forwarded.
        presenter.onViewCreated();
        instance.stopMeasure("Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
    }

    @Override
    public void onItemClick(ListView parent, View view, int position, long id) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onItemClick(parent, view, position, id);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
        // On the enabled path the tap goes only to the presenter, with the same list, row view,
        // position and id. The base onItemClick is reached only when the SDK is disabled.
        presenter.onItemClick(parent, view, position, id);
        instance.stopMeasure("Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
    }

    @Override
    public void onDestroy() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a_()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onDestroy();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a_()V");
        // On the enabled path teardown is handed to the presenter. super.onDestroy is called only
        // on the disabled path.
        presenter.onDestroy();
        instance.stopMeasure("Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->a_()V");
    }

    @Override
    public void onPause() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->b()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onPause();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->b()V");
        // This mirrors onResume. The base class pauses first, and then the presenter, which must
        // already exist from onViewCreated.
        super.onPause();
        presenter.onPause();
        instance.stopMeasure("Lcom/naver/plug/ui/article/popular/PopularArticlesFragmentView;->b()V");
    }

    // Takes up no space while the SDK is disabled
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.naver")) {
            setMeasuredDimension(0, 0);
            return;
        }
        // On the enabled path, sizing is left entirely to the base class measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
