package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Play Games' VideosClient: screen capture, supported from Android 5.0 on as on
 * a device. The capture overlay is the device's screen, which this process never shows, so the
 * capture state is never "overlay visible".
 */
public class VideosClient extends Games.Client {
    public static final String ACTION_SHOW_CAPTURE_OVERLAY = "com.google.android.gms.games.SHOW_CAPTURE_OVERLAY";

    VideosClient(Activity activity, GoogleSignInAccount account) {
        super(activity, account);
    }

    public Task<Boolean> isCaptureSupported() {
        Exception e = signInRequired();
        return e != null ? Tasks.<Boolean>forException(e) : Tasks.forResult(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    public Task<CaptureState> getCaptureState() {
        Exception e = signInRequired();
        return e != null ? Tasks.<CaptureState>forException(e) : Tasks.forResult(new CaptureState(false));
    }

    public Task<Intent> getCaptureOverlayIntent() {
        Exception e = signInRequired();
        return e != null ? Tasks.<Intent>forException(e) : Tasks.forResult(new Intent(ACTION_SHOW_CAPTURE_OVERLAY));
    }
}
