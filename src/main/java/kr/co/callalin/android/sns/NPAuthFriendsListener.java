/*
 * Callback that a plugin's getFriends answers with one page of friends, each a Bundle, and whether
 * another page follows.
 */
package kr.co.callalin.android.sns;

import android.os.Bundle;

import java.util.List;

/**
 * Result of a plugin's friend list call: the result code, its message, whether more friends follow
 * and the friends (null when there is no list).
 */
public interface NPAuthFriendsListener {
    void onResult(int result, String message, boolean hasNext, List<Bundle> friends);
}
