/*
 * Each type pairs the key sent to the server with the string resource used for its button and its
 * title; MediaTabPresenter passes the key to CafeApi.getMedia.
 */
package com.naver.plug.ui.media.tabs;

import com.naver.glink.android.sdk.R;

/**
 * The media tabs: the cafe's media of each type, as the server names the type.
 */
public class MediaTab {

    public enum Type {
        IMAGE("image", R.string.glink_media_images),
        VIDEO("video", R.string.glink_media_videos);

        public final String key;
        public final int title;

        Type(String key, int title) {
            this.key = key;
            this.title = title;
        }
    }
}
