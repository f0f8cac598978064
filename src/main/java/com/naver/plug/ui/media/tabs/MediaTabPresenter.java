/*
 * start() reads the type from the arguments and wires the header, the back button, the list and
 * its empty view. refresh() asks CafeApi for that type's media and sets the join button, the empty
 * message and the rows from the answer. start() must run before refresh(), because refresh() reads
 * the type that start() stores.
 */
package com.naver.plug.ui.media.tabs;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentViewManager;
import com.naver.plug.ui.media.MediaAdapter;

/**
 * One media type's tab (the type under "TAB_TAG"): the cafe's media of that type, which only its
 * members see; others get the join button. Loaded again on each refresh.
 */
public class MediaTabPresenter {

    private final MediaTabFragmentView view;
    private final MediaAdapter adapter;
    private MediaTab.Type type;

    public MediaTabPresenter(MediaTabFragmentView view) {
        this.view = view;
        adapter = new MediaAdapter(view.getContext());
    }

    public void start() {
        type = (MediaTab.Type) view.getArguments().getSerializable("TAB_TAG");
        ((TextView) view.findViewById(R.id.menu_name)).setText(type.title);
        view.findViewById(R.id.back_button).setOnClickListener(v -> FragmentViewManager.getInstance().back());
        ListView list = view.findViewById(android.R.id.list);
        // The empty view shows whenever the adapter has no rows; refresh() sets its message from
        // the answer's joined flag.
        list.setEmptyView(view.findViewById(android.R.id.empty));
        list.setAdapter(adapter);
        ((ImageView) view.findViewById(R.id.empty_image)).setImageResource(R.drawable.glink_empty);
    }

    public void refresh() {
        CafeApi.getMedia(type.key, response -> {
            // Non-members see the join button and, when no rows come back, the members-only
            // message.
            view.findViewById(R.id.cafe_join).setVisibility(response.joined ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.empty_message))
                    .setText(response.joined ? R.string.glink_media_empty : R.string.glink_media_members_only);
            adapter.setMedia(response.media);
        });
    }

    /**
     * The list keeps its rows while hidden.
     */
    public void stop() {
    }
}
