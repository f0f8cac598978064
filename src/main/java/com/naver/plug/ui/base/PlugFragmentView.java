/*
 * Maps FragmentView's callbacks onto fragment-style hooks. buildContent, createView, show, hide
 * and onDetachContent each call those hooks in a fixed order, and a subclass overrides only the
 * hooks it needs, since all of them do nothing by default.
 */
package com.naver.plug.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.plug.cafe.util.bus.EventBusHolder;

/**
 * Base of the community screens: FragmentView with a fragment's lifecycle. On attach: onCreate,
 * onCreateView, onViewCreated, then the start of being shown; the screen is on the bus while
 * attached. Shown (attach, its tab shown, the screen over it closed): onStart, onResume, onShow.
 * Hidden (its tab hidden, a screen opened over it, detach): onHide, onPause, onStop. Detach then
 * ends with onDestroyView (onViewDestroyed), onDestroy and onDetach. A tap on the tab that already
 * shows asks the top screen to refresh: onRefresh, which by default does onAttachedCheck.
 */
public class PlugFragmentView extends FragmentView {

    public PlugFragmentView(Context context) {
        super(context);
    }

    @Override
    public void buildContent() {
        // onCreate runs before super.buildContent(), so a subclass can read its saved state before
        // the content exists.
        onCreate(stateBundle);
        super.buildContent();
        // Registered last, so no bus event arrives before the content is built.
        EventBusHolder.register(this);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return onCreateView(inflater);
    }

    @Override
    public void show() {
        super.show();
        onStart();
        onResume();
        onShow();
    }

    @Override
    public void hide() {
        // Here the hooks run before super.hide(), the mirror of show(), where they run after
        // super.show().
        onHide();
        onPause();
        onStop();
        super.hide();
    }

    @Override
    public void onDetachContent() {
        // Unregistered first, so no event reaches a screen whose view is being torn down.
        EventBusHolder.unregister(this);
        onDestroyView();
        onDestroy();
        onDetach();
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRefresh() {
        onAttachedCheck();
    }

    public void onAttachedCheck() {
    }

    public void onDestroyView() {
        onViewDestroyed();
    }

    public void onViewDestroyed() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }
}
