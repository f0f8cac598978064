package com.naver.plug.cafe.ui.parent.plugfragment.activityresult;

import android.content.Intent;

/**
 * Activity results that the game's activity gets for the community's screens (through
 * NPActivityResultManager), posted on the community's bus: A for a picked image, B for a picked
 * video.
 */
public class ActivityResultEvents {

    public static class ActivityResultEvent {
        public final int resultCode;
        public final Intent data;

        ActivityResultEvent(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    public static class ActivityResultEventA extends ActivityResultEvent {
        public ActivityResultEventA(int resultCode, Intent data) {
            super(resultCode, data);
        }
    }

    public static class ActivityResultEventB extends ActivityResultEvent {
        public ActivityResultEventB(int resultCode, Intent data) {
            super(resultCode, data);
        }
    }
}
