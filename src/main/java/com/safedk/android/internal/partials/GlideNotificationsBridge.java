/*
 * Forwards notifications posted by the "com.bumptech.glide" package to NotificationManager.notify
 * only when NotificationsBridge reports notifications enabled for that package. Otherwise the call
 * is logged and the notification is dropped without any error.
 */
package com.safedk.android.internal.partials;

import android.app.Notification;
import android.app.NotificationManager;

import com.safedk.android.utils.Logger;

/**
 * SafeDK Notifications partial for: com.bumptech.glide
 *
 */
public class GlideNotificationsBridge {

    public static void notificationManagerNotify(NotificationManager targetInstance, int id, Notification notification) {
        Logger.d("GlideNotifications|SafeDK: Partial-Notifications> Lcom/safedk/android/internal/partials/GlideNotificationsBridge;->notificationManagerNotify(Landroid/app/NotificationManager;ILandroid/app/Notification;)V");
        if (NotificationsBridge.isNotificationsEnabled("com.bumptech.glide")) {
            targetInstance.notify(id, notification);
        }
    }

}
