/*
 * Three immutable holders, each carrying the media item it concerns in the final field data. They
 * have no behavior of their own, so what a Select, Remove or Refresh does is up to whoever
 * subscribes to it.
 */
package com.naver.plug.ui.media.event;

import com.naver.plug.cafe.api.Responses;

/**
 * Media list events, posted on the bus: select an item, remove it from the list, or load the list
 * again for it.
 */
public class MediaEvent {

    public static class Select {
        public final Responses.MediaResponse.Media data;

        public Select(Responses.MediaResponse.Media data) {
            this.data = data;
        }
    }

    public static class Remove {
        public final Responses.MediaResponse.Media data;

        public Remove(Responses.MediaResponse.Media data) {
            this.data = data;
        }
    }

    public static class Refresh {
        public final Responses.MediaResponse.Media data;

        public Refresh(Responses.MediaResponse.Media data) {
            this.data = data;
        }
    }
}
