/*
 * Lets the "com.naver" package cancel a notification only when NotificationsBridge reports
 * notifications enabled for it. Otherwise the cancel is logged and skipped, and the notification
 * stays shown.
 */
package com.safedk.android.internal.partials;

import android.app.NotificationManager;

import com.safedk.android.utils.Logger;

/**
 * SafeDK Notifications partial for: com.naver
 *
 */
public class NaverNotificationsBridge {

    public static void notificationManagerCancel(NotificationManager targetInstance, int id){
        Logger.d("NaverNotifications|SafeDK: Partial-Notifications> Lcom/safedk/android/internal/partials/NaverNotificationsBridge;->notificationManagerCancel(Landroid/app/NotificationManager;I)V");
        if (NotificationsBridge.isNotificationsEnabled("com.naver")){
            targetInstance.cancel(id);
        }
    }

}
