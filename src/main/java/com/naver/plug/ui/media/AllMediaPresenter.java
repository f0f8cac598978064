/*
 * init() sets up the menu title, one tab button per MediaTab.Type, a single-choice list and its
 * adapter, and start() fetches the menu's media into the adapter. select, remove and refresh each
 * take a media item and act through the adapter, which matches items by name. released is a
 * one-way flag that keeps later answers away from the adapter.
 */
package com.naver.plug.ui.media;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentViewManager;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.ui.media.tabs.MediaTab;
import com.naver.plug.ui.media.tabs.MediaTabFragmentView;

/**
 * The Media tab: the images and videos of the menu's articles, loaded each time the screen is
 * shown, and a button per media type that opens that type's tab over it. A selected item is
 * checked in the list, a removed one leaves it, and a refresh loads the list again. Answers that
 * arrive after release() are dropped.
 */
public class AllMediaPresenter {

    private final AllMediaFragmentView view;
    private final MediaAdapter adapter;
    private boolean released;

    public AllMediaPresenter(AllMediaFragmentView view) {
        this.view = view;
        adapter = new MediaAdapter(view.getContext());
    }

    public void init() {
        ((TextView) view.findViewById(R.id.menu_name)).setText(view.getMenu().name);
        ViewGroup tabs = view.findViewById(R.id.media_tabs);
        for (final MediaTab.Type type : MediaTab.Type.values()) {
            // Each button opens a MediaTabFragmentView for its type on top of this screen.
            TabManager.addButton(tabs, type.title, type, v -> FragmentViewManager.getInstance()
                    .show(MediaTabFragmentView.newInstance(view.getContext(), type)));
        }
        // Single choice lets select() keep exactly one row checked at a time.
        view.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        view.setListAdapter(adapter);
        view.setEmptyMessage(R.drawable.glink_empty, R.string.glink_media_empty);
    }

    public void start() {
        CafeApi.getMenuMedia(view.getMenu().menuId, response -> {
            if (!released) {
                adapter.setMedia(response.media);
            }
        });
    }

    /**
     * The list keeps its rows while hidden, and holds nothing past release.
     */
    public void stop() {
    }

    public void detach() {
    }

    public void release() {
        released = true;
    }

    public void select(Responses.MediaResponse.Media media) {
        int position = adapter.indexOf(media);
        // A media item that is not in the list (indexOf returns -1) is ignored.
        if (position >= 0) {
            view.getListView().setItemChecked(position, true);
            view.getListView().setSelection(position);
        }
    }

    public void remove(Responses.MediaResponse.Media media) {
        adapter.remove(media);
    }

    /**
     * The media argument is not read; the whole menu list is fetched again.
     */
    public void refresh(Responses.MediaResponse.Media media) {
        start();
    }
}
