/*
 * Callback through which NPAuthPlugin's sign-in, sign-out, user info, token and connection calls
 * report back.
 */
package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * Receives the result of a sign-in step: errorCode 0 is success; the bundle carries the step's data.
 */
public interface NPAuthListener {
    void onResult(int errorCode, String errorText, Bundle bundle);
}
