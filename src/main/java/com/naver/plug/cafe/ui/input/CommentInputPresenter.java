/*
 * Sends the box's current text with its article id through CafeApi.postComment. The answer arrives
 * on the main thread, where the box is cleared if the server took the comment. The result is
 * posted on the bus whether or not the comment was taken.
 */
package com.naver.plug.cafe.ui.input;

import android.widget.EditText;

import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.util.bus.EventBusHolder;

/**
 * An article's comment box: sends its text as the signed-in member's comment and posts the
 * server's answer as CommentResultEvent. A comment taken clears the box; a blank one is not taken.
 */
public class CommentInputPresenter {

    public static class CommentResultEvent {
        public final Responses.Result result;

        public CommentResultEvent(Responses.Result result) {
            this.result = result;
        }
    }

    private final EditText input;
    private final int articleId;

    public CommentInputPresenter(EditText input, int articleId) {
        this.input = input;
        this.articleId = articleId;
    }

    public void send() {
        // The text is read when send() is called. On success the whole box is cleared, including
        // anything typed while the request was waiting.
        CafeApi.postComment(articleId, input.getText().toString(), result -> {
            if (result.success) {
                input.setText("");
            }
            // A failed request runs none of this: CafeApi reports it to the SDK listener, and no
            // CommentResultEvent is posted.
            EventBusHolder.post(new CommentResultEvent(result));
        });
    }
}
