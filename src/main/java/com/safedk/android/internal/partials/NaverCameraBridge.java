/*
 * Handles camera-related platform calls made by the "com.naver" package and logs each one.
 * Activity launches go through unless the intent is a camera action while camera use is disabled
 * for the package.
 */
package com.safedk.android.internal.partials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;

import com.safedk.android.utils.Logger;

/**
 * SafeDK Camera partial for: com.naver
 *
 */
public class NaverCameraBridge {

    public static void activityStartActivity(Context targetInstance, Intent intent){
        Logger.d("NaverCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/NaverCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
        // A camera intent with camera disabled is dropped silently. Any other intent always
        // starts, whatever the camera setting.
        if (CameraBridge.isCameraEnabled("com.naver") || !CameraBridge.isIntentCameraAction(intent)){
            targetInstance.startActivity(intent);
        }
    }

    public static void activityStartActivityForResult(Activity targetInstance, Intent intent,int requestCode){
        Logger.d("NaverCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/NaverCameraBridge;->activityStartActivityForResult(Landroid/app/Activity;Landroid/content/Intent;I)V");
        if (CameraBridge.isCameraEnabled("com.naver") || !CameraBridge.isIntentCameraAction(intent)){
            // When this is skipped, no activity starts, so no result will ever arrive for
            // requestCode.
            targetInstance.startActivityForResult(intent, requestCode);
        }
    }

    public static void mediaRecorderSetVideoSource(MediaRecorder targetInstance, int videoSource){
        Logger.d("NaverCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/NaverCameraBridge;->mediaRecorderSetVideoSource(Landroid/media/MediaRecorder;I)V");
        // No camera check applies here; after logging, the video source is always set.
        targetInstance.setVideoSource(videoSource);
    }

}
