/*
 * Shows a list screen of articles for one menu and hands its lifecycle, item clicks,
 * pull-to-refresh and bus article events to a presenter. Each public lifecycle override logs the
 * call and asks DexBridge whether the SDK is enabled. When it is disabled, the override falls back
 * to the superclass or does nothing. When it is enabled, it runs the matching Impl method between
 * StartTimeStats start and stop calls. The presenter is only created in onViewCreatedImpl, so the
 * other Impl methods that use it depend on view creation having happened first.
 */
package com.naver.plug.ui.article.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.util.CafeLogger;
import com.naver.plug.ui.ArticleDetailPresenterFactory;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.squareup.otto.Subscribe;

public class ArticlesMainFragmentView extends PlugListFragmentView {

    /**
     * Stays null until onViewCreatedImpl assigns it; resume, pause, click, refresh, event and
     * destroy handling all dereference it, so reaching them before view creation throws a
     * NullPointerException.
     */
    ArticlesMainPresenter presenter;

    /**
     * The public constructor chains through here, so DexBridge can start measuring before the
     * public constructor's body calls stopMeasure on the same descriptor.
     */
    private ArticlesMainFragmentView(Context context, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;-><init>(Landroid/content/Context;)V");
    }

    public ArticlesMainFragmentView(Context context) {
        this(context, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * Stores the menu id in the argument Bundle under "com.naver.glink.ARG_MENU_ID"; code reading
     * it back must use the same key. For example, newInstanceImpl(ctx, 5) returns a view whose
     * arguments hold 5 under that key.
     */
    public static ArticlesMainFragmentView newInstanceImpl(Context context, int menuId) {
        ArticlesMainFragmentView pluginView = new ArticlesMainFragmentView(context);

        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        pluginView.setArguments(args);

        return pluginView;
    }
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    public View onCreateViewImpl(LayoutInflater inflater) {
        // Inflating with a null root and attachToRoot false returns the layout detached, leaving
        // the caller to attach it; the lint annotation silences the warning about the null root.
        return inflater.inflate(R.layout.fragment_articles_main, null, false);
    }

    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {

        CafeLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");

        // The base list setup runs before the presenter exists, so the presenter is built against
        // a view whose superclass has already handled onViewCreated.
        super.onViewCreated(view, savedInstanceState);

        // The factory receives this view, and init is called right away, so the presenter is ready
        // before any resume or click reaches it.
        presenter = ArticleDetailPresenterFactory.create(this);

        presenter.init();
    }

    public void onResumeImpl() {
        super.onResume();

        presenter.resume();
    }

    public void onPauseImpl() {
        super.onPause();

        presenter.pause();
    }

    public void onItemClickImpl(ListView listView, View v, int position, long id) {

        presenter.onItemClick(listView, v, position, id);
    }

    public void onDestroyViewImpl() {
        presenter.onDestroyView();
        super.onDestroyView();
    }

    public void onRefreshImpl() {
        // A refresh that arrives while the view is detached from a window is dropped without
        // touching the presenter or the refreshing flag.
        if (!isAttachedToWindow())
            return;

        // The refreshing flag is cleared before the presenter starts its refresh.
        CafeLogger.getInstance().setRefreshing(false);
        presenter.refresh();
    }

    public void onArticleEventImpl(ArticlesAdapter.ArticleEvent event) {
        presenter.onArticleEvent(event);
    }

    /**
     * Public entry point wrapping newInstanceImpl. When the SDK is disabled, it returns the object
     * built by DexBridge.generateEmptyObject instead, so no menu id argument is set by this method
     * in that case.
     */
    public static ArticlesMainFragmentView newInstance(Context context,int menuId)
    {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Landroid/content/Context;I)Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            return (ArticlesMainFragmentView) DexBridge.generateEmptyObject("Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;");
        }

        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Landroid/content/Context;I)Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;");
        ArticlesMainFragmentView view=newInstanceImpl( context, menuId);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Landroid/content/Context;I)Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;");
        return view; }
    @SuppressLint("InflateParams")
    @Override public View onCreateView(LayoutInflater inflater) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            super.onCreateView(inflater);
            return new View(SafeDK.getInstance().getApplicationContext());
        }

        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        View view = onCreateViewImpl(inflater);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
 return view;
 }
    /**
     * When disabled, only the superclass resume runs, so the presenter is never resumed.
     */
    @Override public void onResume() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a()V");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            super.onResume();
            return;
        }

        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a()V");
        onResumeImpl();
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a()V");
    }
    /**
     * When disabled, the superclass onCreate still runs; when enabled, onCreateImpl calls the same
     * superclass method inside the measurement.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Landroid/os/Bundle;)V");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            super.onCreate(savedInstanceState);
            return;
        }

        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Landroid/os/Bundle;)V");
        onCreateImpl(savedInstanceState);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Landroid/os/Bundle;)V");
    }
    /**
     * When disabled, the presenter is never created, which leaves the presenter field null for
     * every later callback.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            super.onViewCreated(view, savedInstanceState);
            return;
        }

        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        onViewCreatedImpl(view, savedInstanceState);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
    }
    /**
     * When disabled, clicks go to the superclass handler instead of the presenter.
     */
    @Override public void onItemClick(ListView listView, View v, int position,    long id) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            super.onItemClick(listView, v, position, id);
            return;
        }

        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
        onItemClickImpl(listView, v, position, id);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
    }
    /**
     * Registered as an Otto subscriber. Unlike the other overrides, the disabled path has no
     * superclass fallback, so the event is dropped entirely.
     */
    @Subscribe
    public void onArticleEvent(ArticlesAdapter.ArticleEvent event){
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Lcom/naver/plug/cafe/ui/articles/ArticlesAdapter$d;)V");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }

        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Lcom/naver/plug/cafe/ui/articles/ArticlesAdapter$d;)V");
        onArticleEventImpl(event);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a(Lcom/naver/plug/cafe/ui/articles/ArticlesAdapter$d;)V");
    }
    /**
     * When enabled, the presenter is told first, then the superclass onDestroyView; when disabled,
     * only the superclass.
     */
    @Override public void onDestroyView() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a_()V");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            super.onDestroyView();
            return;
        }

        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a_()V");
        onDestroyViewImpl();
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->a_()V");
    }
    /**
     * When disabled, only the superclass pause runs; when enabled, the superclass pauses before
     * the presenter does.
     */
    @Override public void onPause() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->b()V");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            super.onPause();
            return;
        }

        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->b()V");
        onPauseImpl();
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->b()V");
    }
    /**
     * When disabled, the superclass refresh runs and the attachment check and presenter refresh
     * are skipped.
     */
    @Override public void onRefresh() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->c_()V");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            super.onRefresh();
            return;
        }

        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->c_()V");
        onRefreshImpl();
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/main/ArticlesMainFragmentView;->c_()V");
    }
    /**
     * When disabled, the view measures as 0 by 0 and takes no space; it is otherwise measured
     * normally. This override neither logs nor records timings.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         if(!DexBridge.isSDKEnabled("com.naver")) setMeasuredDimension(0,0); else
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
