/*
 * Shows the article list for one menu. The factory methods build the view and store the menu id
 * and back-button flag in its argument bundle. Lifecycle, click and refresh callbacks are
 * forwarded to a presenter that is created once the view exists. Each of these entry points, and
 * the article event handler, first checks whether the SDK is enabled: if it is not, it falls back
 * to the parent behaviour or does nothing; if it is, it runs the matching handle method between
 * startMeasure and stopMeasure calls on the shared StartTimeStats singleton.
 */
package com.naver.plug.ui.article.individual;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.util.CafeLogger;
import com.naver.plug.cafe.util.EventTracker;
import com.naver.plug.ui.ArticleDetailPresenterFactory;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.squareup.otto.Subscribe;

public class IndividualArticlesBoardFragmentView extends PlugListFragmentView {

	public static class Extras {}

	/**
	 * Assigned only in handleViewCreated, so handleResume, handlePause, handleListItemClick and
	 * handleRefresh need the view to have been created first.
	 */
	private ArticlesBoardPresenter presenter;

	// the measuring instance is fetched before the constructor chain runs
	private IndividualArticlesBoardFragmentView (Context context, StartTimeStats startTimeStats) {
		super(startConstructorMeasure(context));
	}

	public IndividualArticlesBoardFragmentView (Context context) {
		// logConstructorCall is evaluated as an argument, so it logs before the private
		// constructor's super argument runs startConstructorMeasure. The stopMeasure below closes
		// the measurement only after the whole constructor chain has finished.
		this(context, logConstructorCall());
		StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;-><init>(Landroid/content/Context;)V");
	}

	private static StartTimeStats logConstructorCall () {
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;-><init>(Landroid/content/Context;)V");
		return StartTimeStats.getInstance();
	}

	private static Context startConstructorMeasure (Context context) {
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;-><init>(Landroid/content/Context;)V");
		DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;-><init>(Landroid/content/Context;)V");
		return context;
	}

	/**
	 * Builds the view with no SDK check; newInstance adds that check around it. For example,
	 * createNewInstance(ctx, 7, true) yields a bundle with ARG_MENU_ID 7 and ARG_BACK_BUTTON true.
	 */
	public static IndividualArticlesBoardFragmentView createNewInstance (Context context, int menuId, boolean isShowingBackButton) {
		IndividualArticlesBoardFragmentView fragmentView = new IndividualArticlesBoardFragmentView(context);

		Bundle arguments = new Bundle();
		arguments.putInt("com.naver.glink.ARG_MENU_ID", menuId);
		arguments.putBoolean("com.naver.glink.ARG_BACK_BUTTON", isShowingBackButton);
		fragmentView.setArguments(arguments);

		return fragmentView;
	}

	@SuppressLint("InflateParams")
	public View inflateView (LayoutInflater inflater) {
		// The layout is inflated with no parent and attachToRoot false, which is why the
		// InflateParams lint warning is suppressed.
		return inflater.inflate(R.layout.fragment_articles, null, false);
	}

	public void handleViewCreated (View view, Bundle savedInstanceState) {
		// Calls the parent's onViewCreated directly, because this class's own onViewCreated is the
		// caller, and calling it again would re-enter the measured wrapper.
		super.onViewCreated(view, savedInstanceState);

		CafeLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");

		// The presenter is built from this view and started here, so it exists before any resume,
		// pause, click or refresh reaches it.
		this.presenter = ArticleDetailPresenterFactory.create(this);
		presenter.start();
	}

	public void handleResume () {
		// The parent's bookkeeping runs before the presenter resumes; handlePause keeps the same
		// order, with the parent first and then the presenter.
		super.onResume();

		presenter.resume();
	}

	public void handlePause () {
		super.onPause();

		presenter.pause();
	}

	public void handleListItemClick (ListView listView, View view, int position,
			long id) {
		presenter.onListItemClick(listView, view, position, id);
	}

	public void handleRefresh () {
		presenter.refresh();
	}

	public void handleArticleEvent (ArticlesAdapter.ArticleEvent articleEvent) {
		// The event's contents are not read, so every ArticleEvent records the same
		// ARTICLE_LIST_OTHERS occurrence.
		EventTracker.track(JackpotEvent.OCCUR.ARTICLE_LIST_OTHERS);
	}

	public static IndividualArticlesBoardFragmentView newInstance (Context context, int menuId, boolean isShowingBackButton) {
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a(Landroid/content/Context;IZ)Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;");
		// When the SDK is disabled, no real view is built: a placeholder from
		// DexBridge.generateEmptyObject is returned and no arguments are set on it.
		if (!DexBridge.isSDKEnabled("com.naver")) {
			return (IndividualArticlesBoardFragmentView) DexBridge.generateEmptyObject("Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;");
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		// The start and stop calls use the same descriptor string, which is how StartTimeStats
		// pairs them; every wrapper below follows this pattern with its own string.
		instance.startMeasure("com.naver",
				"Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a(Landroid/content/Context;IZ)Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;");
		IndividualArticlesBoardFragmentView fragmentView = createNewInstance(context, menuId, isShowingBackButton);
		instance.stopMeasure("Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a(Landroid/content/Context;IZ)Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;");
		return fragmentView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView (LayoutInflater inflater) {
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
		// If disabled, the parent's onCreateView still runs, but its result is discarded and a
		// bare View on the application context is returned instead.
		if (!DexBridge.isSDKEnabled("com.naver")) {
			super.onCreateView(inflater);
			return new View(SafeDK.getInstance().getApplicationContext());
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.naver",
				"Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
		View view = inflateView(inflater);
		instance.stopMeasure("Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
		return view;
	}

	@Override
	public void onResume () {
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a()V");
		// Disabled: only the parent's onResume runs, so the presenter is not resumed.
		if (!DexBridge.isSDKEnabled("com.naver")) {
			super.onResume();
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.naver",
				"Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a()V");
		handleResume();
		instance.stopMeasure("Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a()V");
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
		// Disabled: handleViewCreated is skipped, so the presenter is never created, and each of
		// the other disabled branches avoids touching it.
		if (!DexBridge.isSDKEnabled("com.naver")) {
			super.onViewCreated(view, savedInstanceState);
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.naver",
				"Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
		handleViewCreated(view, savedInstanceState);
		instance.stopMeasure("Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
	}

	@Override
	public void onItemClick (ListView listView, View view, int position,
			long id) {
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
		// Disabled: the click goes to the parent's onItemClick instead of the presenter.
		if (!DexBridge.isSDKEnabled("com.naver")) {
			super.onItemClick(listView, view, position, id);
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.naver",
				"Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
		handleListItemClick(listView, view, position, id);
		instance.stopMeasure("Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
	}

	/**
	 * Marked for Otto bus delivery; when the SDK is disabled, the event is dropped with no parent
	 * fallback.
	 */
	@Subscribe
	public void onArticleEvent (ArticlesAdapter.ArticleEvent articleEvent) {
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a(Lcom/naver/plug/cafe/ui/articles/ArticlesAdapter$d;)V");
		if (!DexBridge.isSDKEnabled("com.naver")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.naver",
				"Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a(Lcom/naver/plug/cafe/ui/articles/ArticlesAdapter$d;)V");
		handleArticleEvent(articleEvent);
		instance.stopMeasure("Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a(Lcom/naver/plug/cafe/ui/articles/ArticlesAdapter$d;)V");
	}

	@Override
	public void onRefresh () {
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a_()V");
		// Disabled: the parent's onRefresh runs and the presenter is not asked to reload.
		if (!DexBridge.isSDKEnabled("com.naver")) {
			super.onRefresh();
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.naver",
				"Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a_()V");
		handleRefresh();
		instance.stopMeasure("Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->a_()V");
	}

	@Override
	public void onPause () {
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->b()V");
		// Disabled: only the parent's onPause runs, matching onResume, so the presenter is neither
		// resumed nor paused.
		if (!DexBridge.isSDKEnabled("com.naver")) {
			super.onPause();
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.naver",
				"Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->b()V");
		handlePause();
		instance.stopMeasure("Lcom/naver/plug/ui/article/individual/IndividualArticlesBoardFragmentView;->b()V");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The check is the reverse of the other callbacks. When the SDK is enabled, the view
		// measures normally; when it is disabled, the view is forced to 0 by 0 so it takes up no
		// space.
		if(DexBridge.isSDKEnabled("com.naver")){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
			
		setMeasuredDimension(0, 0);
	}
}
