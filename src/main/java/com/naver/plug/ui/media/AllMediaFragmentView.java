/*
 * Shows a list screen for one Menu. The menu travels in an arguments Bundle from the factory
 * method to onCreate, and createView inflates the layout. onViewCreated then builds a presenter,
 * and the later lifecycle callbacks and bus event handlers drive that presenter. newInstance,
 * createView, the lifecycle overrides, getListAdapter, getMenu and the @Subscribe handlers are
 * SafeDK wrappers: each checks whether the "com.naver" SDK is enabled, then either falls back to a
 * base call, an empty object or nothing, or times a call to a plain helper that does the real
 * work. The helpers reach the base class only through super, so the two layers never call back
 * into each other in a loop.
 */
package com.naver.plug.ui.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.util.CafeLogger;
import com.naver.plug.ui.ArticleDetailPresenterFactory;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.naver.plug.ui.media.event.MediaEvent;
import com.naver.plug.ui.media.player.PlayerEvent;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.squareup.otto.Subscribe;

public class AllMediaFragmentView extends PlugListFragmentView {

    /**
     * Set only by restoreMenu from the arguments Bundle; stays null when the view has no
     * arguments, when the key is absent, or when onCreate takes the disabled path.
     */
    private Menu menu;
    /**
     * Assigned once in setUpView and null before that. startPresenter, stopPresenter,
     * releasePresenter, detachPresenter and the handle methods all dereference it, so reaching any
     * of them first throws a NullPointerException.
     */
    private AllMediaPresenter presenter;

    /**
     * The menu goes into the Bundle as a Parcelable under "com.naver.glink.ARG_MENU", the same key
     * restoreMenu reads. Changing the key in one place means changing it in both.
     */
    public static AllMediaFragmentView buildInstance(final Context context,
                                                     final Menu menu) {
        final AllMediaFragmentView view = new AllMediaFragmentView(context);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("com.naver.glink.ARG_MENU", menu);
        view.setArguments(bundle);
        return view;
    }

    /**
     * Runs the base onCreate itself, which is why the onCreate wrapper calls the base class only
     * on its disabled path: the base runs exactly once either way.
     */
    public void restoreMenu(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            menu = arguments.getParcelable("com.naver.glink.ARG_MENU");
        }
    }

    /**
     * Passing a null root with attachToRoot false returns the inflated tree detached. The root
     * element's layout parameters are not resolved against any parent here.
     */
    @SuppressLint("InflateParams")
    public View inflateView(final LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_all_media, null, false);
    }

    /**
     * Order is log, base onViewCreated, then create and init the presenter. The factory receives
     * this view, so the presenter exists only after the base setup has run.
     */
    public void setUpView(final View view, final Bundle savedInstanceState) {
        CafeLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        presenter = ArticleDetailPresenterFactory.create(this);
        presenter.init();
    }

    /**
     * Must call super.onStart rather than onStart: the onStart override below calls this method,
     * so the plain call would recurse until the stack overflows. The same holds for each helper's
     * super call.
     */
    public void startPresenter() {
        super.onStart();
        presenter.start();
    }

    /**
     * Base onStop runs first and presenter.stop second, the same order as startPresenter.
     */
    public void stopPresenter() {
        super.onStop();
        presenter.stop();
    }

    /**
     * The reverse of the other helpers: the presenter is released before the base onDestroyView
     * runs.
     */
    public void releasePresenter() {
        presenter.release();
        super.onDestroyView();
    }

    public void detachPresenter() {
        // The detach comes after the view has left its window: the base class and the presenter
        // are both told.
        super.onDetach();
        presenter.detach();
    }

    /**
     * Calls super.getListAdapter explicitly, because getListAdapter() would re-enter the wrapper
     * below and loop forever.
     */
    public ListAdapter fetchListAdapter() {
        return super.getListAdapter();
    }

    /**
     * Each handle method passes only the event's data field on; the event object itself is not
     * kept.
     */
    public void handleSelect(final MediaEvent.Select event) {
        presenter.select(event.data);
    }

    public void handleRemove(final MediaEvent.Remove event) {
        presenter.remove(event.data);
    }

    public void handleRefresh(final MediaEvent.Refresh event) {
        presenter.refresh(event.data);
    }

    public void handlePlayerError(final PlayerEvent.PlayerError event) {
        presenter.refresh(event.data);
    }

    public void handlePlayerProgress(final PlayerEvent.PlayerProgress event) {
        presenter.select(event.data);
    }

    public void handlePlayerReady(final PlayerEvent.PlayerReady event) {
        presenter.remove(event.data);
    }

    /**
     * Returns the field as is, so the result can be null; see the menu field.
     */
    public Menu fetchMenu() {
        return menu;
    }

    // The members below are SafeDK wrappers: they skip the real work while the SDK is disabled
    // and otherwise time the call around the method above that does it.

    public AllMediaFragmentView(Context context) {
        // Delegates to the private constructor, which starts the measurement after the base
        // constructor returns. The stopMeasure two lines down ends it, so the timing covers this
        // view's construction.
        this(context, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;-><init>(Landroid/content/Context;)V");
    }

    // The StartTimeStats argument only tells this constructor apart from the public one.
    private AllMediaFragmentView(Context context, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/media/AllMediaFragmentView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * On the disabled path the caller gets an object from DexBridge.generateEmptyObject instead of
     * buildInstance's result, so no menu Bundle is attached to it.
     */
    public static AllMediaFragmentView newInstance(Context context, Menu menu) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Landroid/content/Context;Lcom/naver/plug/cafe/model/Menu;)Lcom/naver/plug/ui/media/AllMediaFragmentView;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return (AllMediaFragmentView) DexBridge.generateEmptyObject("Lcom/naver/plug/ui/media/AllMediaFragmentView;");
        }
        // Every timed path passes the same string to startMeasure and stopMeasure, with the helper
        // call between them.
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Landroid/content/Context;Lcom/naver/plug/cafe/model/Menu;)Lcom/naver/plug/ui/media/AllMediaFragmentView;");
        AllMediaFragmentView view = buildInstance(context, menu);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Landroid/content/Context;Lcom/naver/plug/cafe/model/Menu;)Lcom/naver/plug/ui/media/AllMediaFragmentView;");
        return view;
    }

    @Override
    @SuppressLint({"InflateParams"})
    public View createView(LayoutInflater inflater) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // The base createView still runs but its result is discarded. The caller gets a blank
            // View built on the application context, not the inflated layout.
            super.createView(inflater);
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        // The enabled path uses inflateView, so the base createView is not called here at all.
        View view = inflateView(inflater);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        return view;
    }

    @Override
    public void onStart() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->a()V");
        // Disabled: only the base onStart runs and the presenter is never started. Enabled:
        // startPresenter calls the base itself, so the base runs once on both paths.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onStart();
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->a()V");
        startPresenter();
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->a()V");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Landroid/os/Bundle;)V");
        // On the disabled path restoreMenu never runs, so the menu field stays null.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onCreate(savedInstanceState);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Landroid/os/Bundle;)V");
        restoreMenu(savedInstanceState);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Landroid/os/Bundle;)V");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        // On the disabled path setUpView is skipped, so no presenter is created. The
        // presenter-forwarding helpers are also skipped on that path, so nothing dereferences the
        // null field.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onViewCreated(view, savedInstanceState);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        setUpView(view, savedInstanceState);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
    }

    /**
     * Otto chooses a subscriber by its single parameter type, so each of the six handlers below
     * receives exactly one event class.
     */
    @Subscribe
    public void onRefresh(MediaEvent.Refresh refresh) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/a/a$b;)V");
        // While the SDK is disabled the event is dropped: no base call and no presenter call.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/a/a$b;)V");
        handleRefresh(refresh);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/a/a$b;)V");
    }

    @Subscribe
    public void onSelect(MediaEvent.Select select) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/a/a$c;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/a/a$c;)V");
        handleSelect(select);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/a/a$c;)V");
    }

    @Subscribe
    public void onRemove(MediaEvent.Remove remove) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/a/a$d;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/a/a$d;)V");
        handleRemove(remove);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/a/a$d;)V");
    }

    @Subscribe
    public void onPlayerReady(PlayerEvent.PlayerReady playerReady) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/b/a$b;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/b/a$b;)V");
        handlePlayerReady(playerReady);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/b/a$b;)V");
    }

    @Subscribe
    public void onPlayerError(PlayerEvent.PlayerError playerError) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/b/a$c;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/b/a$c;)V");
        handlePlayerError(playerError);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/b/a$c;)V");
    }

    @Subscribe
    public void onPlayerProgress(PlayerEvent.PlayerProgress playerProgress) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/b/a$d;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/b/a$d;)V");
        handlePlayerProgress(playerProgress);
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->a(Lcom/naver/plug/ui/media/b/a$d;)V");
    }

    @Override
    public void onDestroyView() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->a_()V");
        // Disabled: only the base onDestroyView runs, and the presenter is not released.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onDestroyView();
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->a_()V");
        releasePresenter();
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->a_()V");
    }

    @Override
    public void onStop() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->b()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // As in onStart, the enabled path reaches the base through stopPresenter, so the base
            // is not called twice.
            super.onStop();
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->b()V");
        stopPresenter();
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->b()V");
    }

    @Override
    public void onDetach() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->c_()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // Disabled: only the base onDetach runs, so presenter.detach is skipped.
            super.onDetach();
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->c_()V");
        detachPresenter();
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->c_()V");
    }

    @Override
    public ListAdapter getListAdapter() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->getListAdapter()Landroid/widget/ListAdapter;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // The base adapter is fetched and discarded; the caller receives an empty ListAdapter
            // object from DexBridge instead.
            super.getListAdapter();
            return (ListAdapter) DexBridge.generateEmptyObject("Landroid/widget/ListAdapter;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->getListAdapter()Landroid/widget/ListAdapter;");
        ListAdapter adapter = fetchListAdapter();
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->getListAdapter()Landroid/widget/ListAdapter;");
        return adapter;
    }

    public Menu getMenu() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/media/AllMediaFragmentView;->getMenu()Lcom/naver/plug/cafe/model/Menu;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // The disabled path returns an empty Menu object, never the stored field, so callers
            // do not get null from it.
            return (Menu) DexBridge.generateEmptyObject("Lcom/naver/plug/cafe/model/Menu;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/media/AllMediaFragmentView;->getMenu()Lcom/naver/plug/cafe/model/Menu;");
        Menu menu = fetchMenu();
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/media/AllMediaFragmentView;->getMenu()Lcom/naver/plug/cafe/model/Menu;");
        return menu;
    }

    // Takes up no space while the SDK is disabled.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Android requires onMeasure to call setMeasuredDimension, which the base does on the
        // enabled path. Measuring as 0 by 0 satisfies that rule without asking the base.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
