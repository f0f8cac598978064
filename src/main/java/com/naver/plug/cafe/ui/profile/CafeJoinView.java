/*
 * A Button that, when pressed, hands the join request to LoginHelper.runLoggedIn so it runs for a
 * signed-in member, then reports the outcome on the shared bus.
 */
package com.naver.plug.cafe.ui.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.util.bus.EventBusHolder;

/**
 * The button that makes the member one of the cafe's members, signing in first; the answer is
 * posted as CafeJoinEvent, and a member who joined no longer sees the button.
 */
public class CafeJoinView extends Button {

    public static class CafeJoinEvent {
        public final boolean joined;

        public CafeJoinEvent(boolean joined) {
            this.joined = joined;
        }
    }

    public CafeJoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> LoginHelper.runLoggedIn(getContext(), () -> CafeApi.joinCafe(result -> {
            // The button hides only on success, so a failed join leaves it visible for another
            // try. The event is posted either way and carries the flag.
            if (result.success) {
                setVisibility(GONE);
            }
            EventBusHolder.post(new CafeJoinEvent(result.success));
        })));
    }
}
