/*
 * Immutable holders, one per player state (ready, error, progress), each carrying the media item
 * in data. A progress event carries only the item, with no position or amount.
 */
package com.naver.plug.ui.media.player;

import com.naver.plug.cafe.api.Responses;

/**
 * A media player's events about the item it plays, posted on the bus.
 */
public class PlayerEvent {

    public static class PlayerReady {
        public final Responses.MediaResponse.Media data;

        public PlayerReady(Responses.MediaResponse.Media data) {
            this.data = data;
        }
    }

    public static class PlayerError {
        public final Responses.MediaResponse.Media data;

        public PlayerError(Responses.MediaResponse.Media data) {
            this.data = data;
        }
    }

    public static class PlayerProgress {
        public final Responses.MediaResponse.Media data;

        public PlayerProgress(Responses.MediaResponse.Media data) {
            this.data = data;
        }
    }
}
