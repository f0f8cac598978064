/*
 * Builds and runs a list view of profile articles. Static factories put a user id and a profile
 * tab type into an arguments Bundle. Lifecycle callbacks pass their work to a presenter obtained
 * from ArticleDetailPresenterFactory. Each public factory and callback first checks whether the
 * com.naver SDK is enabled; if it is, the call to the matching handle or create method is timed,
 * and if not, that work is skipped. The presenter is created and loaded once the view exists. It
 * is then refreshed on pause, on resume while the view is attached, and on Otto tab-change and
 * article-saved events when the profile tab is current.
 */
package com.naver.plug.ui.article.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.events.TabEvents.TabChangeEvent;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.util.CafeLogger;
import com.naver.plug.ui.ArticleDetailPresenterFactory;
import com.naver.plug.ui.article.write.events.WriteEvents;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.squareup.otto.Subscribe;

/*
 * Each public entry point is wrapped by SafeDK: it logs the call, skips the work when the
 * "com.naver" SDK is disabled and measures the time spent in the actual implementation.
 */
public class ProfileArticlesFragmentView extends PlugListFragmentView {

    /**
     * Stays null until handleViewCreated runs. The other handle methods call it without a null
     * check, so they depend on the view having been created first.
     */
    private ProfileArticlesPresenter presenter;

    public ProfileArticlesFragmentView(Context context) {
        // Delegates to the private constructor, whose extra StartTimeStats argument only tells the
        // two signatures apart. The measure started there is stopped here, after super(context)
        // has returned.
        this(context, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;-><init>(Landroid/content/Context;)V");
    }

    private ProfileArticlesFragmentView(Context context, StartTimeStats stats) {
        super(context);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;-><init>(Landroid/content/Context;)V");
        // Starts timing only when the SDK is enabled. The matching stopMeasure is in the public
        // constructor, so this constructor has to be reached through that one.
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;-><init>(Landroid/content/Context;)V");
    }

    public static ProfileArticlesFragmentView newInstance(Context context, ProfileTab.Type type) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Landroid/content/Context;Lcom/naver/plug/cafe/ui/profile/articles/ProfileTab$Type;)Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            // With the SDK disabled, the caller gets the object from generateEmptyObject instead
            // of a view built by createInstance, and nothing is timed.
            return (ProfileArticlesFragmentView) DexBridge.generateEmptyObject("Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Landroid/content/Context;Lcom/naver/plug/cafe/ui/profile/articles/ProfileTab$Type;)Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;");
        // The real construction sits between startMeasure and stopMeasure, so its time is recorded
        // under this method's key.
        ProfileArticlesFragmentView articlesFragment = createInstance(context, type);
        instance.stopMeasure("Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Landroid/content/Context;Lcom/naver/plug/cafe/ui/profile/articles/ProfileTab$Type;)Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;");
        return articlesFragment;
    }

    public static ProfileArticlesFragmentView newInstance(Context context, String userId, ProfileTab.Type type) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Landroid/content/Context;Ljava/lang/String;Lcom/naver/plug/cafe/ui/profile/articles/ProfileTab$Type;)Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            return (ProfileArticlesFragmentView) DexBridge.generateEmptyObject("Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Landroid/content/Context;Ljava/lang/String;Lcom/naver/plug/cafe/ui/profile/articles/ProfileTab$Type;)Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;");
        // Times createInstance with the given user id. The two-argument createInstance also ends
        // up here.
        ProfileArticlesFragmentView articlesFragment = createInstance(context, userId, type);
        instance.stopMeasure("Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Landroid/content/Context;Ljava/lang/String;Lcom/naver/plug/cafe/ui/profile/articles/ProfileTab$Type;)Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;");
        return articlesFragment;
    }

    public static ProfileArticlesFragmentView createInstance(Context context, ProfileTab.Type type) {
        // Passes the fixed string "-1" as the user id and goes back through the timed newInstance,
        // so the SDK check and timing run again. Trace: newInstance(ctx, type) calls
        // createInstance(ctx, type), which calls newInstance(ctx, "-1", type), which calls
        // createInstance(ctx, "-1", type).
        return newInstance(context, "-1", type);
    }

    public static ProfileArticlesFragmentView createInstance(Context context, String userId, ProfileTab.Type type) {
        Bundle args = new Bundle();
        ProfileArticlesFragmentView articlesFragment = new ProfileArticlesFragmentView(context);
        // The id and type travel in the arguments Bundle under these exact keys, so any code that
        // reads them back must use the same strings. The type is stored as a Serializable.
        args.putString("com.naver.glink.OTHERPROFILE_ID", userId);
        args.putSerializable("com.naver.glink.TYPE", type);
        articlesFragment.setArguments(args);
        return articlesFragment;
    }

    @SuppressLint("InflateParams")
    public View inflateView(LayoutInflater inflater) {
        // Inflated with no parent and attachToRoot false, so the root's layout params are not
        // resolved against a parent. The annotation silences the lint warning about the null root.
        return inflater.inflate(R.layout.fragment_profile_articles, null, false);
    }

    public void handleViewCreated(View view, Bundle savedInstanceState) {
        CafeLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        // Calls the superclass directly rather than this class's onViewCreated, because that
        // method calls handleViewCreated and would loop back into this method.
        super.onViewCreated(view, savedInstanceState);

        // The presenter is created and loaded on a fresh start, or when there is none yet. When
        // state is restored, this method leaves an existing presenter as it is.
        if(savedInstanceState == null || presenter == null) {
            // The factory receives this view, and load follows at once on the new instance.
            presenter = ArticleDetailPresenterFactory
                    .create(this);
            presenter.load();
        }
    }

    public void handlePause() {
        // Refreshes on pause as well as on resume. If no presenter was made yet, this call throws
        // a NullPointerException.
        presenter.refresh();
    }

    public void handleResume() {
        // Refreshes only while the view is attached to a window. A detached view gets no refresh
        // on resume.
        if(isAttachedToWindow()) {
            presenter.refresh();
        }
    }

    public void handleItemClick(ListView l, View v, int position, long id) {
        presenter.onItemClick(l, v, position, id);
    }

    public void handleTabChange(TabChangeEvent e) {
        // Tab changes are ignored unless the current tab is PROFILE. The current tab is read from
        // TabManager, not from the event.
        if(TabManager.getCurrentTabType() == Tab.Type.PROFILE) {
            presenter.refresh();
        }
    }

    public void handleArticleSaved(WriteEvents.ArticleSavedEvent event) {
        // A saved article triggers a refresh only while the profile tab is current. Otherwise the
        // list keeps its data until a later refresh.
        if(TabManager.getCurrentTabType() == Tab.Type.PROFILE) {
            presenter.refresh();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            // When the SDK is disabled, the superclass still runs but its result is discarded.
            super.onCreateView(inflater);
            // A bare View built on SafeDK's application context is returned in place of the
            // inflated layout.
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        // Inflation goes through inflateView, so the timed work is that single inflate call.
        View view = inflateView(inflater);
        instance.stopMeasure("Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            // Only the superclass runs on this path, so no presenter is created and presenter
            // stays null.
            super.onViewCreated(view, savedInstanceState);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        // handleViewCreated itself calls super.onViewCreated, so the superclass step still happens
        // exactly once on this path.
        handleViewCreated(view, savedInstanceState);
        instance.stopMeasure("Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            // With the SDK disabled, clicks fall through to the superclass handling instead of
            // reaching the presenter.
            super.onItemClick(l, v, position, id);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
        // Passes the click unchanged, with list, row view, position and id, to the presenter
        // through handleItemClick.
        handleItemClick(l, v, position, id);
        instance.stopMeasure("Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
    }

    @Subscribe
    public void onTabChange(TabChangeEvent e) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Lcom/naver/plug/cafe/ui/a/c$a;)V");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            // With the SDK disabled, the event is dropped without any handling and without a
            // superclass call.
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Lcom/naver/plug/cafe/ui/a/c$a;)V");
        handleTabChange(e);
        instance.stopMeasure("Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Lcom/naver/plug/cafe/ui/a/c$a;)V");
    }

    @Subscribe
    public void onArticleSaved(WriteEvents.ArticleSavedEvent event) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Lcom/naver/plug/ui/article/write/a/a$a;)V");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            // With the SDK disabled, the saved-article event is also dropped with no handling.
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Lcom/naver/plug/ui/article/write/a/a$a;)V");
        // handleArticleSaved decides whether to refresh, based on the current tab.
        handleArticleSaved(event);
        instance.stopMeasure("Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a(Lcom/naver/plug/ui/article/write/a/a$a;)V");
    }

    @Override
    public void onPause() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a_()V");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            super.onPause();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a_()V");
        // The enabled path runs handlePause, which refreshes the presenter.
        handlePause();
        instance.stopMeasure("Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->a_()V");
    }

    @Override
    public void onResume() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->c_()V");
        if(!DexBridge.isSDKEnabled("com.naver")) {
            super.onResume();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->c_()V");
        // handleResume refreshes only when the view is attached to a window.
        handleResume();
        instance.stopMeasure("Lcom/naver/plug/ui/article/profile/ProfileArticlesFragmentView;->c_()V");
    }

    // A disabled SDK leaves the view without any size.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(!DexBridge.isSDKEnabled("com.naver")) {
            setMeasuredDimension(0, 0);
            return;
        }
        // With the SDK enabled, measuring is left to the superclass, using the specs given by the
        // parent.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
