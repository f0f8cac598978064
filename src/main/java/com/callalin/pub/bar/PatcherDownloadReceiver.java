/*
 * Relays download-manager broadcasts to the NXPatcherDownloader service in this package. Only
 * download-complete and notification-clicked actions pass, and the same intent is retargeted so
 * its extras reach the service.
 */
package com.callalin.pub.bar;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PatcherDownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		
		NXDebugLog.debug("NXBroadcastReceiver onReceive("+action+")");
		
		if("android.intent.action.DOWNLOAD_COMPLETE".equals(action) ||
		   "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED".equals(action)) {

			ComponentName comp = new ComponentName(context.getPackageName(), NXPatcherDownloader.class.getName());

			try {
				// On Android 8 and later, starting a service while the app is in the background
				// throws IllegalStateException; it is caught here and that broadcast is dropped.
				context.startService(intent.setComponent(comp));
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
}
