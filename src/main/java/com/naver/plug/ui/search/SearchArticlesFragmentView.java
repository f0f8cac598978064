/*
 * Shows a list of article search results for a cafe menu, built either for all articles or for a
 * menu passed in through the fragment arguments. Every lifecycle override except onMeasure follows
 * the same pattern. It logs a trace line and asks DexBridge whether the "com.naver" SDK is
 * enabled. If it is not, it falls back to the superclass, returns a placeholder or does nothing.
 * Otherwise it runs the matching handle method between StartTimeStats startMeasure and stopMeasure
 * calls. The handle methods do the real work and hand list behaviour to a presenter created in
 * handleViewCreated, so start, pause, clicks, search results and view destruction all depend on
 * the view having been created first.
 */
package com.naver.plug.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.util.CafeLogger;
import com.naver.plug.cafe.util.EventTracker;
import com.naver.plug.ui.ArticleDetailPresenterFactory;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.squareup.otto.Subscribe;

public class SearchArticlesFragmentView extends PlugListFragmentView {
    /**
     * Set directly by buildAllArticles, or read from the arguments Bundle in handleCreate for
     * views made by buildWithMenu; null until one of those has happened.
     */
    private Menu menu;
    /**
     * Null until handleViewCreated runs; handleStart, handlePause, handleDestroyView,
     * handleItemClick and handleSearchResult dereference it without a check, so calling any of
     * them earlier throws NullPointerException.
     */
    private SearchArticlesPresenter presenter;

    /**
     * The stats argument is never read; it exists so logConstructor is evaluated inside the
     * this(...) call, just as startConstructorMeasure is evaluated inside super(...), letting both
     * run before any superclass code.
     */
    private SearchArticlesFragmentView(Context context, StartTimeStats stats) {
        super(startConstructorMeasure(context));
    }

    public SearchArticlesFragmentView(Context context) {
        this(context, logConstructor());
        // Stops the measure only after both constructor layers have finished, so the timing covers
        // the whole superclass construction.
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/search/SearchArticlesFragmentView;-><init>(Landroid/content/Context;)V");
    }

    // Runs before the superclass constructor, which must be the first statement.
    private static StartTimeStats logConstructor() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/search/SearchArticlesFragmentView;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    // Runs before the superclass constructor, which must be the first statement.
    private static Context startConstructorMeasure(Context context) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/search/SearchArticlesFragmentView;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/search/SearchArticlesFragmentView;-><init>(Landroid/content/Context;)V");
        // Returns the context unchanged so the call can stand as the argument to super(...).
        return context;
    }

    public static SearchArticlesFragmentView buildAllArticles(Context context) {
        SearchArticlesFragmentView view = new SearchArticlesFragmentView(context);
        // The menu goes straight into the field and no arguments Bundle is set, so handleCreate
        // finds getArguments() null and keeps this menu.
        view.menu = Menu.allArticles("");
        return view;
    }

    public static SearchArticlesFragmentView buildWithMenu(Context context, Menu menu) {
        SearchArticlesFragmentView view = new SearchArticlesFragmentView(context);
        // Here the menu goes only into the arguments, so readMenu returns null until onCreate runs
        // handleCreate; the key must match the one read there.
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.naver.glink.ARG_MENU", menu);
        view.setArguments(bundle);
        return view;
    }

    public void handleCreate(Bundle savedInstanceState) {
        // Calls the superclass onCreate rather than this class's override, which would re-enter
        // handleCreate; every handle method calls super this way for the same reason.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            menu = getArguments().getParcelable("com.naver.glink.ARG_MENU");
        }
    }

    @SuppressLint("InflateParams")
    public View inflateView(LayoutInflater inflater) {
        // A null root with attachToRoot false returns the inflated layout detached, and the lint
        // warning for a null root is suppressed.
        return inflater.inflate(R.layout.fragment_search_articles, null, false);
    }

    public void handleViewCreated(View view, Bundle savedInstanceState) {
        CafeLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // A new presenter is made on every view creation and told at once, so it can act on the
        // view that was just created.
        presenter = ArticleDetailPresenterFactory.create(this);
        presenter.onViewCreated();
    }

    public void handleStart() {
        super.onStart();
        presenter.onStart();
    }

    public void handlePause() {
        super.onPause();
        presenter.onPause();
    }

    public void handleDestroyView() {
        // The presenter is told before the superclass, the reverse of start and pause, where the
        // superclass runs first.
        presenter.onDestroyView();
        super.onDestroyView();
    }

    public void handleResume() {
        // The search scene is tracked on every resume, even when the view is not attached to a
        // window and super.onResume is skipped.
        EventTracker.trackScene(JackpotEvent.SCENE_ENTER.SEARCH);
        if (!isAttachedToWindow()) return;
        super.onResume();
    }

    public void handleItemClick(ListView listView, View view,
                                int position, long id) {
        // Only the list and position reach the presenter; the clicked item view and row id are
        // dropped.
        presenter.onItemClick(listView, position);
    }

    public void handleSearchResult(GlinkSdk.SdkEvent event) {
        // Each event replaces the list adapter with whatever the presenter holds now; the event
        // itself is never inspected.
        setListAdapter(presenter.getAdapter());
    }

    public Menu readMenu() {
        return menu;
    }

    public static SearchArticlesFragmentView newInstance(Context context, Menu menu) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Landroid/content/Context;Lcom/naver/plug/cafe/model/Menu;)Lcom/naver/plug/ui/search/SearchArticlesFragmentView;");
        // When disabled, a DexBridge placeholder object is returned instead of a built view, so no
        // menu is stored and no measure is started.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return (SearchArticlesFragmentView) DexBridge.generateEmptyObject("Lcom/naver/plug/ui/search/SearchArticlesFragmentView;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Landroid/content/Context;Lcom/naver/plug/cafe/model/Menu;)Lcom/naver/plug/ui/search/SearchArticlesFragmentView;");
        // The measure brackets only the build, and the trace log above falls outside it.
        SearchArticlesFragmentView view = buildWithMenu(context, menu);
        instance.stopMeasure("Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Landroid/content/Context;Lcom/naver/plug/cafe/model/Menu;)Lcom/naver/plug/ui/search/SearchArticlesFragmentView;");
        return view;
    }

    public static SearchArticlesFragmentView newInstance(Context context) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->b(Landroid/content/Context;)Lcom/naver/plug/ui/search/SearchArticlesFragmentView;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return (SearchArticlesFragmentView) DexBridge.generateEmptyObject("Lcom/naver/plug/ui/search/SearchArticlesFragmentView;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->b(Landroid/content/Context;)Lcom/naver/plug/ui/search/SearchArticlesFragmentView;");
        // Same wrapping as the menu variant, but builds through buildAllArticles, so the result
        // holds its menu in the field rather than in arguments.
        SearchArticlesFragmentView view = buildAllArticles(context);
        instance.stopMeasure("Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->b(Landroid/content/Context;)Lcom/naver/plug/ui/search/SearchArticlesFragmentView;");
        return view;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // The superclass still runs when disabled, but its result is thrown away and a bare
            // View on the application context is returned instead.
            super.onCreateView(inflater);
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        // Inflates through inflateView directly and does not call super.onCreateView when enabled.
        View view = inflateView(inflater);
        instance.stopMeasure("Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        return view;
    }

    @Override
    public void onStart() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onStart();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a()V");
        // stopMeasure is not in a finally block, so if handleStart throws, the measure started
        // above is never stopped; the other wrappers have the same shape.
        handleStart();
        instance.stopMeasure("Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a()V");
    }

    @Override
    public void onCreate(Bundle bundle) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onCreate(bundle);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Landroid/os/Bundle;)V");
        // Enabled, the superclass onCreate still runs, but through handleCreate, which then copies
        // the menu from the arguments.
        handleCreate(bundle);
        instance.stopMeasure("Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Landroid/os/Bundle;)V");
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onViewCreated(view, bundle);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        // Enabled, this is where the presenter gets created; when disabled, only the superclass
        // runs and presenter stays null.
        handleViewCreated(view, bundle);
        instance.stopMeasure("Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
    }

    @Override
    public void onItemClick(ListView listView, View itemView, int position, long id) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onItemClick(listView, itemView, position, id);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
        // Clicks go to the presenter only when enabled; disabled, the superclass handler runs
        // instead.
        handleItemClick(listView, itemView, position, id);
        instance.stopMeasure("Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
    }

    @Subscribe
    public void onSdkEvent(GlinkSdk.SdkEvent event) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Lcom/naver/glink/android/sdk/c$a;)V");
        // Unlike the other wrappers, a disabled SDK means the event is dropped with no fallback,
        // so the adapter is left as it was.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Lcom/naver/glink/android/sdk/c$a;)V");
        // Runs whenever the bus delivers an SdkEvent to this subscriber, and it needs the
        // presenter from handleViewCreated.
        handleSearchResult(event);
        instance.stopMeasure("Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a(Lcom/naver/glink/android/sdk/c$a;)V");
    }

    @Override
    public void onDestroyView() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a_()V");
        // Disabled: only the superclass runs. Enabled: handleDestroyView runs, which calls the
        // presenter, then super.onDestroyView.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onDestroyView();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a_()V");
        handleDestroyView();
        instance.stopMeasure("Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->a_()V");
    }

    @Override
    public void onPause() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->b()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onPause();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->b()V");
        handlePause();
        instance.stopMeasure("Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->b()V");
    }

    @Override
    public void onResume() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->c_()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onResume();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->c_()V");
        // Enabled, super.onResume is reached only through handleResume, which skips it while the
        // view is not attached.
        handleResume();
        instance.stopMeasure("Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->c_()V");
    }

    public Menu getMenu() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->getMenu()Lcom/naver/plug/cafe/model/Menu;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // Disabled, a placeholder Menu from DexBridge is returned instead of the stored field,
            // so callers never get null on this path.
            return (Menu) DexBridge.generateEmptyObject("Lcom/naver/plug/cafe/model/Menu;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->getMenu()Lcom/naver/plug/cafe/model/Menu;");
        // Reads the field through readMenu, so a view built by buildWithMenu still yields null
        // here before onCreate.
        Menu menu = readMenu();
        instance.stopMeasure("Lcom/naver/plug/ui/search/SearchArticlesFragmentView;->getMenu()Lcom/naver/plug/cafe/model/Menu;");
        return menu;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // Disabled, the measured size is forced to 0 by 0, so the view takes up no space; this
            // override writes no trace log and starts no timing in either case.
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
