package com.naver.plug.cafe.ui.parent.plugfragment.event;

/**
 * The community window's page going to the front and away with the game's activity, posted on the
 * bus by FragmentViewManager.
 */
public class PageEvents {

    /**
     * The page is in front again (the activity resumed).
     */
    public static class PageResumedEvent {
    }

    /**
     * The page went away (the activity paused).
     */
    public static class PagePausedEvent {
    }
}
