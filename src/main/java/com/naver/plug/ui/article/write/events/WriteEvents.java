package com.naver.plug.ui.article.write.events;

/**
 * The write screen's events on the community's bus.
 */
public class WriteEvents {

    /**
     * An article was posted or edited: the lists and its page load again.
     */
    public static class ArticleSavedEvent {
    }
}
