/*
 * A FrameLayout that acts as a lightweight fragment. Attaching to a window sets its own attached
 * flag, builds content through overridable hooks (loadState, createView, onViewCreated) and marks
 * it shown. Detaching hides it, calls onDetachContent, hands it to FragmentViewManager to detach
 * and release, and clears parent and arguments. Saved state is a Bundle that wraps the FrameLayout
 * state under a fixed key, and that same Bundle is later given to the build hooks.
 */
package com.naver.plug.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.naver.plug.cafe.ui.parent.plugfragment.FragmentViewManager;
import com.naver.plug.ui.dialog.ItemsDialogFragmentView;

import java.util.List;

public class FragmentView extends FrameLayout {

    /**
     * Key under which the FrameLayout's own saved state sits inside stateBundle.
     */
    private static String superStateKey = "bundle_super";

    /**
     * Holds the Bundle from the last save or restore.
     */
    public Bundle stateBundle;

    /**
     * Own attach flag returned by isAttachedToWindow in place of the platform's answer.
     */
    private boolean attached;
    boolean shown;

    private ViewGroup parentView;

    private Bundle arguments;

    public FragmentView(Context context) {
        super(context);
        init(context);
    }

    protected void init(Context context) {

    }

    protected Parcelable onSaveInstanceState() {
        // A fresh Bundle replaces stateBundle on each save, so entries put into the former one are
        // not carried over.
        stateBundle = new Bundle();

        Parcelable superState = super.onSaveInstanceState();
        stateBundle.putParcelable(superStateKey, superState);

        return stateBundle;
    }

    protected void onRestoreInstanceState(Parcelable state) {
        // State that is not a Bundle goes straight to the FrameLayout.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }

        Bundle bundle = (Bundle) state;
        stateBundle = bundle;

        Parcelable superState = bundle.getParcelable(superStateKey);
        // A Bundle without the key is handed whole to the superclass.
        if (superState != null) {
            super.onRestoreInstanceState(superState);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        attached = true;
        buildContent();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so onMeasure and the dialog helpers treat the view as detached during the
        // teardown below.
        attached = false;
        if (isShowing()) {
            hide();
        }
        onDetachContent();
        // After these steps removeFromParent does nothing until setParentView is called again, and
        // getArguments returns null.
        FragmentViewManager.getInstance().detachView(this);
        FragmentViewManager.getInstance().releaseView(this);
        parentView = null;
        arguments = null;
        super.onDetachedFromWindow();
    }

    /**
     * 윈도우에 붙을 때 호출된다.
     * 이때 inflate 하고,
     * bind 한다.
     */
    public void buildContent() {
        // Runs on every attach; the view created on a former attach is removed first. stateBundle
        // is null until a save or restore has happened.
        removeAllViews();
        loadState(stateBundle);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = createView(inflater);

        // When createView returns null, as the default does, no child is added, yet onViewCreated
        // still runs with a null view.
        if (view != null) {
            LayoutParams params = createLayoutParams();
            params.gravity = Gravity.CENTER;
            addView(view, params);
        }
        onViewCreated(view, stateBundle);
        // After a detach, hide has cleared the flag, so a reattach calls show again.
        if (!isShowing()) {
            show();
        }
    }

    public void loadState(Bundle state) {

    }

    protected LayoutParams createLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public View createView(LayoutInflater inflater) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    public void onDetachContent() {

    }

    public void show() {
        shown = true;
    }

    public void hide() {
        shown = false;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    public void removeFromParent() {
        if (parentView != null) {
            parentView.removeView(this);
        }
    }

    public View getDeepestFocusedChild() {
        // Walks down the focused-child chain and returns the first view that itself has focus. It
        // returns null when the chain ends at a non-group or at a group with no focused child. For
        // example, with this, then a layout, then a focused EditText, it returns the EditText.
        View view = this;
        while (view != null) {
            if (view.isFocused()) {
                return view;
            }
            if (view instanceof ViewGroup) {
                view = ((ViewGroup) view).getFocusedChild();
            } else {
                view = null;
            }
        }
        return null;
    }

    public boolean isShowing() {
        return shown;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement runs only while the own attached flag is set; before attach or during detach
        // the content is not measured and the view takes the spec's default size for no content.
        if (isAttachedToWindow()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        }
    }

    @Override
    public boolean isAttachedToWindow() {
        return attached;
    }

    protected void showItemsDialog(String title, String message, List<String> items) {
        // When not attached, no dialog is opened and nothing is reported.
        if (isAttachedToWindow()) {
            ItemsDialogFragmentView.showItems(getContext(), title, message, items);
        }
    }

    public void showActionDialog(String title, List<Pair<String, Runnable>> items) {
        // An index of -1 is passed as the selected index, meaning no item is preselected.
        showActionDialog(title, items, -1);
    }

    protected void showActionDialog(String title, List<Pair<String, Runnable>> items, int selectedIndex) {
        if (isAttachedToWindow()) {
            ItemsDialogFragmentView.showActions(getContext(), title, items, selectedIndex);
        }
    }

    public void refreshContent() {

    }

}
