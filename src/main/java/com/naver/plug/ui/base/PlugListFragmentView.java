/*
 * Hosts a list screen built from the views with ids android.R.id.list and android.R.id.empty,
 * letting subclasses supply an adapter, an empty-state image and message, and item-click handling
 * through onItemClickInternal. Each public entry point logs, then checks whether SafeDK reports
 * the "com.naver" SDK as enabled. If it is not, the method returns a placeholder or does nothing.
 * Otherwise it runs the matching Internal method between StartTimeStats startMeasure and
 * stopMeasure calls that use the same key string. The list and empty views are looked up only when
 * onViewCreated runs, so adapter calls made earlier only record the adapter and empty-message
 * calls do nothing.
 */
package com.naver.plug.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public abstract class PlugListFragmentView extends PlugFragmentView {

    /**
     * Null until onViewCreatedInternal finds it in the created view.
     */
    private ListView listView;
    private View emptyView;
    /**
     * Held even while listView is null; getListAdapter returns this field instead of asking the
     * ListView.
     */
    private ListAdapter listAdapter;
    /**
     * Bound to the main looper so focusRunnable runs on the UI thread once the current message has
     * finished.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sends clicks through dispatchItemClick so they are gated and timed like the other entry
     * points, ending in onItemClick and then onItemClickInternal.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dispatchItemClick(PlugListFragmentView.this, parent, view, position, id);
        }
    };
    /**
     * Posted in onViewCreatedInternal and removed in onDestroyViewInternal; reports the list
     * itself as a focusable view available to its hierarchy.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            listViewOf(PlugListFragmentView.this).focusableViewAvailable(listViewOf(PlugListFragmentView.this));
        }
    };

    /**
     * Plain field read with no logging, used by listViewOf inside its timed section.
     */
    static ListView readListView(PlugListFragmentView fragmentView) {
        return fragmentView.listView;
    }

    /**
     * The stats argument is not used. The public constructor passes logConstruction()'s result
     * here, so that log line is written before startConstructionMeasure runs as the super
     * argument.
     */
    private PlugListFragmentView(Context context, StartTimeStats stats) {
        super(startConstructionMeasure(context));
    }

    // Logs and starts the SafeDK measurement before the superclass is constructed.
    private static Context startConstructionMeasure(Context context) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/base/PlugListFragmentView;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/base/PlugListFragmentView;-><init>(Landroid/content/Context;)V");
        return context;
    }

    /**
     * Evaluated as an argument to the public constructor's this(...) call, so it runs before any
     * constructor body.
     */
    private static StartTimeStats logConstruction() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/base/PlugListFragmentView;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    /**
     * Casts parent to ListView; the parent comes from itemClickListener, which is only attached to
     * listView.
     */
    static void invokeItemClick(PlugListFragmentView fragmentView, AdapterView parent, View view, int position,
            long id) {
        fragmentView.onItemClick((ListView) parent, view, position, id);
    }

    /**
     * Expects the created layout to contain a view with id android.R.id.list; if there is none,
     * listView is null and setOnItemClickListener throws NullPointerException.
     */
    public void onViewCreatedInternal(View view, Bundle savedInstanceState) {
        listView = view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(itemClickListener);

        // With this set, the ListView shows emptyView instead of itself whenever its adapter is
        // null or has no items.
        emptyView = view.findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);

        // Posted instead of run now, so focus is offered after this callback returns and the view
        // is in place.
        handler.post(focusRunnable);
        super.onViewCreated(view, savedInstanceState);
    }

    public void onDestroyViewInternal() {
        // Drops a pending focusRunnable so it does not run after the view has been torn down.
        handler.removeCallbacks(focusRunnable);
        super.onDestroyView();
    }

    public ListView getListViewInternal() {
        return listView;
    }

    public ListAdapter getListAdapterInternal() {
        return listAdapter;
    }

    /**
     * When called before the view exists, only the field changes and the ListView is left
     * untouched.
     */
    public void setListAdapterInternal(ListAdapter adapter) {
        listAdapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * resId is an image resource for R.id.empty_image and stringId a string resource for
     * R.id.empty_message, both looked up inside emptyView. Nothing happens before the view is
     * created.
     */
    public void setEmptyMessageInternal(int resId, int stringId) {
        if (emptyView != null) {
            ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(resId);
            ((TextView) emptyView.findViewById(R.id.empty_message)).setText(getContext().getString(stringId));
        }
    }

    public View getEmptyContentsLayoutInternal() {
        // Reaches empty_contents_layout through the list's registered empty view, so
        // onViewCreatedInternal must already have run.
        return getListView().getEmptyView().findViewById(R.id.empty_contents_layout);
    }

    /**
     * Order: logConstruction logs, startConstructionMeasure logs and starts the measurement, the
     * superclass is constructed, then this stopMeasure closes it under the same key.
     */
    public PlugListFragmentView(Context context) {
        this(context, logConstruction());
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/base/PlugListFragmentView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * With the SDK disabled it returns a new detached ListView, so focusRunnable then acts on that
     * object instead of the real list.
     */
    static ListView listViewOf(PlugListFragmentView fragmentView) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/base/PlugListFragmentView;->a(Lcom/naver/plug/ui/base/PlugListFragmentView;)Landroid/widget/ListView;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return new ListView(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/base/PlugListFragmentView;->a(Lcom/naver/plug/ui/base/PlugListFragmentView;)Landroid/widget/ListView;");
        ListView result = readListView(fragmentView);
        instance.stopMeasure("Lcom/naver/plug/ui/base/PlugListFragmentView;->a(Lcom/naver/plug/ui/base/PlugListFragmentView;)Landroid/widget/ListView;");
        return result;
    }

    /**
     * When disabled, the click is dropped before onItemClick is reached.
     */
    static void dispatchItemClick(PlugListFragmentView fragmentView, AdapterView parent, View view, int position,
            long id) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/base/PlugListFragmentView;->a(Lcom/naver/plug/ui/base/PlugListFragmentView;Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/base/PlugListFragmentView;->a(Lcom/naver/plug/ui/base/PlugListFragmentView;Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        invokeItemClick(fragmentView, parent, view, position, id);
        instance.stopMeasure("Lcom/naver/plug/ui/base/PlugListFragmentView;->a(Lcom/naver/plug/ui/base/PlugListFragmentView;Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
    }

    /**
     * On the disabled path only the superclass callback runs, so listView and emptyView stay null
     * and no focus runnable is posted.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/base/PlugListFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onViewCreated(view, savedInstanceState);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/base/PlugListFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        onViewCreatedInternal(view, savedInstanceState);
        instance.stopMeasure("Lcom/naver/plug/ui/base/PlugListFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
    }

    /**
     * Subclasses that override onItemClickInternal instead of this method keep the gate and
     * timing.
     */
    public void onItemClick(ListView listView, View v, int position, long id) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/base/PlugListFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/base/PlugListFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
        onItemClickInternal(listView, v, position, id);
        instance.stopMeasure("Lcom/naver/plug/ui/base/PlugListFragmentView;->a(Landroid/widget/ListView;Landroid/view/View;IJ)V");
    }

    /**
     * On the disabled path focusRunnable is not removed; only the superclass callback runs.
     */
    @Override
    public void onDestroyView() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/base/PlugListFragmentView;->b_()V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onDestroyView();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/base/PlugListFragmentView;->b_()V");
        onDestroyViewInternal();
        instance.stopMeasure("Lcom/naver/plug/ui/base/PlugListFragmentView;->b_()V");
    }

    /**
     * Disabled: returns a new empty View built on the application context.
     */
    public View getEmptyContentsLayout() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/base/PlugListFragmentView;->getEmptyContentsLayout()Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/base/PlugListFragmentView;->getEmptyContentsLayout()Landroid/view/View;");
        View view = getEmptyContentsLayoutInternal();
        instance.stopMeasure("Lcom/naver/plug/ui/base/PlugListFragmentView;->getEmptyContentsLayout()Landroid/view/View;");
        return view;
    }

    /**
     * Disabled: returns the placeholder ListAdapter from DexBridge.generateEmptyObject instead of
     * the stored adapter.
     */
    public ListAdapter getListAdapter() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/base/PlugListFragmentView;->getListAdapter()Landroid/widget/ListAdapter;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return (ListAdapter) DexBridge.generateEmptyObject("Landroid/widget/ListAdapter;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/base/PlugListFragmentView;->getListAdapter()Landroid/widget/ListAdapter;");
        ListAdapter adapter = getListAdapterInternal();
        instance.stopMeasure("Lcom/naver/plug/ui/base/PlugListFragmentView;->getListAdapter()Landroid/widget/ListAdapter;");
        return adapter;
    }

    /**
     * Disabled: returns a new ListView, never null. Enabled: returns null if onViewCreated has not
     * yet run.
     */
    public ListView getListView() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/base/PlugListFragmentView;->getListView()Landroid/widget/ListView;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return new ListView(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/base/PlugListFragmentView;->getListView()Landroid/widget/ListView;");
        ListView view = getListViewInternal();
        instance.stopMeasure("Lcom/naver/plug/ui/base/PlugListFragmentView;->getListView()Landroid/widget/ListView;");
        return view;
    }

    /**
     * Disabled: the view measures as 0 by 0 and takes no space in its parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.naver")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Empty default hook; receives the clicked row's position and id as the ListView reports them.
     */
    public void onItemClickInternal(ListView listView, View v, int position, long id) {
    }

    /**
     * Disabled: the call is ignored and the empty view keeps its current image and text.
     */
    public void setEmptyMessage(int resId, @StringRes int stringId) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/base/PlugListFragmentView;->setEmptyMessage(II)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/base/PlugListFragmentView;->setEmptyMessage(II)V");
        setEmptyMessageInternal(resId, stringId);
        instance.stopMeasure("Lcom/naver/plug/ui/base/PlugListFragmentView;->setEmptyMessage(II)V");
    }

    /**
     * Disabled: the adapter is neither recorded nor set on the list.
     */
    public void setListAdapter(ListAdapter adapter) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/base/PlugListFragmentView;->setListAdapter(Landroid/widget/ListAdapter;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/base/PlugListFragmentView;->setListAdapter(Landroid/widget/ListAdapter;)V");
        setListAdapterInternal(adapter);
        instance.stopMeasure("Lcom/naver/plug/ui/base/PlugListFragmentView;->setListAdapter(Landroid/widget/ListAdapter;)V");
    }

}
