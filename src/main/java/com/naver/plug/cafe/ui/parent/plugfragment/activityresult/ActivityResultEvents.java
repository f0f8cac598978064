/*
 * Wraps an activity result's code and Intent in immutable events whose class tells a subscriber
 * which picker the result belongs to, so a subscriber picks one by its parameter type.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.activityresult;

import android.content.Intent;

/**
 * Activity results that the game's activity gets for the community's screens (through
 * NPActivityResultManager), posted on the community's bus: one for a picked image, one for a picked
 * video.
 */
public class ActivityResultEvents {

    public static class ActivityResultEvent {
        public final int resultCode;
        public final Intent data;

        /**
         * Package-private, so code outside this package can only make the image and video
         * subclasses.
         */
        ActivityResultEvent(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    public static class ImageResultEvent extends ActivityResultEvent {
        public ImageResultEvent(int resultCode, Intent data) {
            super(resultCode, data);
        }
    }

    public static class VideoResultEvent extends ActivityResultEvent {
        public VideoResultEvent(int resultCode, Intent data) {
            super(resultCode, data);
        }
    }
}
