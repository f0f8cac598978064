/*
 * Groups the statistics event names as nested enums, one per kind: entering a screen, or something
 * occurring on one.
 */
package com.naver.glink.android.sdk.statistics.jackpot;

/**
 * The community's statistics events, as EventTracker records them.
 */
public class JackpotEvent {

    /**
     * A screen was entered.
     */
    public enum SCENE_ENTER {
        SEARCH
    }

    /**
     * Something happened on a screen.
     */
    public enum OCCUR {
        ARTICLE_LIST_OTHERS
    }
}
