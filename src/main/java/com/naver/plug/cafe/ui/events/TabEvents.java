package com.naver.plug.cafe.ui.events;

/**
 * Tab bar events, posted on the bus.
 */
public class TabEvents {

    /**
     * Another tab was selected; TabManager.getCurrentTabType() tells which.
     */
    public static class TabChangeEvent {
    }
}
