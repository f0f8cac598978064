/*
 * attach() sets the flag and asks CafeApi for the cafe info, and detach() clears it. An answer
 * that arrives after detach() is dropped before it touches any view.
 */
package com.naver.plug.ui.info;

import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;

/**
 * The Info tab's content: the cafe's name, description and member count from the community
 * server, shown while the screen is attached.
 */
public class FragmentHelper {

    private final InfoFragmentView view;
    private boolean attached;

    public FragmentHelper(InfoFragmentView view) {
        this.view = view;
    }

    public void attach() {
        attached = true;
        // Each attach() sends a new request, so if attach() runs twice before an answer, both
        // answers fill the views.
        CafeApi.getCafeInfo(info -> {
            if (!attached) {
                return;
            }
            ((TextView) view.findViewById(R.id.cafe_name)).setText(info.name);
            ((TextView) view.findViewById(R.id.cafe_description)).setText(info.description);
            ((TextView) view.findViewById(R.id.cafe_member_count))
                    .setText(view.getResources().getString(R.string.glink_cafe_members, info.memberCount));
        });
    }

    public void detach() {
        attached = false;
    }
}
