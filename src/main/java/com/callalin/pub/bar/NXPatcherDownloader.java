/*
 * Runs a patch download session as a started, sticky foreground service. Every piece of work is
 * posted to one HandlerThread: start, stop, the forwarded DownloadManager broadcasts and binder
 * stop calls. So the session in info is touched only on that thread, in arrival order.
 * startDownload builds a DownloadingInfo and feeds files through enqueueNext. Each
 * onFileDownloaded frees a slot, enqueues more files and calls checkFinished, which either saves
 * the session or ends it. The static running flag lets isRunning answer without an instance. A
 * bound client sets the callback through DownloaderBinder.
 */
package com.callalin.pub.bar;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;

import java.io.File;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 패치 다운로드 백그라운드 서비스.
 * Android's DownloadManager moves the bytes: the service enqueues the files NXPatcher saved with
 * PatchStorage.saveDownloadFilesInfo into their Temp paths, follows each one to its
 * DOWNLOAD_COMPLETE broadcast (forwarded by PatcherDownloadReceiver), and counts a file only once
 * its hash checks. DownloadingInfo, kept in the Temp dir, lets a restarted service carry on.
 */
public class NXPatcherDownloader extends Service {
    private static final String ACTION_START = "com.callalin.pub.bar.action.DOWNLOAD_START";
    private static final String ACTION_STOP = "com.callalin.pub.bar.action.DOWNLOAD_STOP";
    /**
     * Channel id for every notification here. onCreate creates the channel once on Android O and
     * later, and it is passed to each Notification.Builder there.
     */
    private String channelId = "patch_notification_channel";

    /**
     * Static so isRunning answers without a service instance. It is written only on the download
     * thread, in startDownload, loadInfo and endSession.
     */
    private static boolean running;

    private final DownloaderBinder binder = new DownloaderBinder();
    /**
     * Volatile because the binder sets and clears it from the caller's thread while the download
     * thread reads it. Every use is null-checked, so a session carries on with no listener.
     */
    private volatile DownloadCallback callback = null;
    /**
     * The current session, or null when none is held. checkFinished writes the same object to
     * PatchStorage so that a restart can reload it.
     */
    private DownloadingInfo info = null;
    private Handler downloadHandler = null;
    private NotificationManager notificationManager;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Starts true, so the first pause is reported as going to the background. The lifecycle
     * callbacks flip it only on real changes.
     */
    private boolean activityVisible = true;
    /**
     * Time of the last progress notification. It starts at 0, so the first update always goes out.
     */
    private long lastNotifyTime;

    static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only on Android O and later; low importance keeps progress updates quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, getAppName(), NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * A bind with the stop action (NXPatcher's fallback when it holds no binder) stops the
     * download.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            getDownloadHandler().post(new Runnable() {
                @Override
                public void run() {
                    stopDownloads();
                }
            });
        }
        // The binder is returned for every intent, stop or not, so the caller can still set or
        // release its callback.
        return binder;
    }

    /**
     * Start, stop and the forwarded DownloadManager broadcasts run on the download thread, in
     * order. A null intent comes from a sticky restart and carries on from DownloadingInfo.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        getDownloadHandler().post(new Runnable() {
            @Override
            public void run() {
                String action = intent == null ? null : intent.getAction();
                if (intent == null) {
                    loadInfo();
                } else if (ACTION_START.equals(action)) {
                    startDownload(intent);
                } else if (ACTION_STOP.equals(action)) {
                    stopDownloads();
                } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // A missing download id becomes -1, which matches no pending entry, so
                    // onFileDownloaded returns without changing anything.
                    onFileDownloaded(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
                } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                    openApp();
                }

                // The service stops itself after any action that leaves no session: a stop, a
                // failed start, a finished session, or a restart with nothing saved. While a
                // session runs it stays alive for the next broadcast.
                if (!running)
                    stopSelf();
            }
        });
        // START_STICKY makes the system restart a killed service with a null intent, which the
        // branch above turns into loadInfo.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterLifecycleCallbacks();
        // quitSafely lets messages already due run before the thread ends. The handler is cleared
        // so that a later getDownloadHandler would start a fresh thread.
        if (downloadHandler != null) {
            downloadHandler.getLooper().quitSafely();
            downloadHandler = null;
        }
        callback = null;
        super.onDestroy();
    }

    /**
     * Creates the download thread on first use; all later posts reuse it until onDestroy quits its
     * looper.
     */
    private Handler getDownloadHandler() {
        if (downloadHandler == null) {
            HandlerThread thread = new HandlerThread("com.callalin.pub.bar.downloader");
            thread.start();
            downloadHandler = new Handler(thread.getLooper());
        }
        return downloadHandler;
    }

    private DownloadManager getDownloadManager() {
        return (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    }

    private void startDownload(Intent intent) {
        // One session at a time.
        if (running)
            return;

        Context context = getApplicationContext();
        // Requests left by an earlier session are dropped before the new list starts.
        DownloadingInfo previous = info != null ? info : PatchStorage.getDownloadingInfo(context);
        if (previous != null)
            removeRequests(previous);

        List<NXPatcher.DownloadFile> files = PatchStorage.getDownloadFiles(context);
        // A null list means the saved file list couldn't be read. The session stays off, and the
        // callback, if any, gets the storage error with an empty file list.
        if (files == null) {
            NXDebugLog.error("Can't start download, Download files can't load");
            info = null;
            running = false;
            if (callback != null)
                callback.onError(NXPatcher.Error.build(context, NXPatcher.Error.CodeCanNotAccessStorage, NXPatcher.Error.MessageCanNotAccessStorage), new ArrayList<NXPatcher.DownloadFile>());
            return;
        }

        // The totals come from the start intent and default to 0. prevSize and prevCount carry
        // what earlier sessions already downloaded, so progress reported to the callback starts
        // from them.
        info = new DownloadingInfo(files,
                intent.getLongExtra("com.callalin.pub.bar.patch.size_total", 0),
                intent.getLongExtra("com.callalin.pub.bar.patch.size.prev", 0),
                intent.getIntExtra("com.callalin.pub.bar.patch.count.prev", 0));
        running = true;
        NXDebugLog.info("Download Files Loaded (" + files.size() + ")");
        showForegroundNotification();
        registerLifecycleCallbacks();
        // checkFinished runs right after the first enqueue. With an empty list nothing is pending
        // and nextIndex equals 0, so the session ends at once with onDownloadComplete. Otherwise
        // the new session is saved.
        enqueueNext();
        checkFinished();
    }

    /**
     * After a restart, picks up the saved session; false when there is none.
     */
    private boolean loadInfo() {
        // An in-memory session is kept as it is, and the saved copy is read only when none is
        // held. A copy found this way brings back the foreground notification and lifecycle
        // tracking that the restart lost.
        if (info == null) {
            info = PatchStorage.getDownloadingInfo(getApplicationContext());
            if (info != null) {
                running = true;
                showForegroundNotification();
                registerLifecycleCallbacks();
            }
        }
        return info != null;
    }

    /**
     * Keeps up to the configured number of files with the DownloadManager.
     */
    private void enqueueNext() {
        // The configured limit is raised to at least 1, so a setting of 0 or below still makes
        // progress. Example: limit 3, ten files, none pending: files 0 to 2 are enqueued and
        // nextIndex becomes 3. A file that fails inside enqueue takes no slot, so the loop moves
        // on to the next file.
        int maxConcurrentDownload = Math.max(1, NXPatcher.getConfig().getConcurrentNumber());
        while (info.pending.size() < maxConcurrentDownload && info.nextIndex < info.files.size()) {
            enqueue(info.files.get(info.nextIndex++));
        }
    }

    private void enqueue(NXPatcher.DownloadFile file) {
        // The target sits in the Temp directory under the file's resource path. A missing target
        // or URL puts the file straight on the failed list without making a request.
        File target = PatchStorage.getTempFile(getApplicationContext(), file.getResourcePath());
        if (target == null || file.getFullPath() == null) {
            info.failed.add(file);
            return;
        }
        // An old file at the target is removed so the new download doesn't meet an existing file
        // at its destination. A failed delete is only logged, and the request still goes out.
        if (target.exists() && !target.delete())
            NXDebugLog.warn("Can't delete " + target.getPath());

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file.getFullPath()));
        request.setDestinationUri(Uri.fromFile(target));
        request.setTitle(getAppName());
        request.setDescription(file.getResourcePath());
        // Without cellular permission in the config, the request is limited to Wi-Fi and waits
        // while only mobile data is available.
        if (!NXPatcher.getConfig().getAllowCellular())
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

        // The id DownloadManager returns keys the pending map, and the DOWNLOAD_COMPLETE broadcast
        // carries the same id back to onFileDownloaded. The downloaded size is reset for the new
        // attempt.
        long id = getDownloadManager().enqueue(request);
        file.setDownloadedSize(0);
        info.pending.put(id, file);
        NXDebugLog.debug("Enqueued " + file.getFullPath() + " (" + id + ")");
    }

    /**
     * A finished transfer counts once its file's hash checks. A failed or corrupt file is fetched
     * again, up to three times, then listed as failed.
     */
    private void onFileDownloaded(long id) {
        // A broadcast after a restart reloads the saved session first; with no session at all, the
        // broadcast is ignored.
        if (!loadInfo())
            return;

        // Removing by id both finds the file and frees its slot. An id not in pending, such as one
        // already handled or removed by a stop, is ignored.
        NXPatcher.DownloadFile file = info.pending.remove(id);
        if (file == null)
            return;

        Context context = getApplicationContext();
        // Success needs both the DownloadManager status and PatchStorage.isResourceCached. If
        // either fails, the file takes the retry path, even when the transfer itself reported
        // success.
        if (queryStatus(id) == DownloadManager.STATUS_SUCCESSFUL && PatchStorage.isResourceCached(context, file, true)) {
            file.setCompleted(true);
            info.completedCount++;
            info.completedSize += file.getResourceSize();

            if (callback != null)
                callback.onProgress(info.prevSize + info.completedSize, info.prevCount + info.completedCount);
            updateProgressNotification();
        } else {
            // The failed request and its partial file are removed before a retry, so the new
            // request starts on an empty target.
            getDownloadManager().remove(id);
            PatchStorage.deleteInvalidFile(context, file.getResourcePath());

            // Retries are counted per resource path and kept in the saved session, so they survive
            // a restart. A file fails only after its first try plus three retries.
            Integer retries = info.retries.get(file.getResourcePath());
            int retryCount = retries == null ? 0 : retries;
            if (retryCount < 3) {
                info.retries.put(file.getResourcePath(), retryCount + 1);
                NXDebugLog.debug("retryDownload : " + file.getResourcePath());
                // The retry is enqueued directly and takes the slot just freed, ahead of files not
                // yet started.
                enqueue(file);
            } else {
                NXDebugLog.error("Can't download file : " + file.getResourcePath());
                info.failed.add(file);
            }
        }

        enqueueNext();
        checkFinished();
    }

    /**
     * Returns the status column for the id. A null cursor or a missing row, for example a request
     * already removed, counts as STATUS_FAILED, which sends the file to the retry path.
     */
    private int queryStatus(long id) {
        Cursor cursor = getDownloadManager().query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null)
            return DownloadManager.STATUS_FAILED;
        try {
            if (cursor.moveToFirst())
                return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            return DownloadManager.STATUS_FAILED;
        } finally {
            cursor.close();
        }
    }

    /**
     * Saves the session while files are outstanding; once all are in, ends it with
     * onDownloadComplete, or with onError and the failed files.
     */
    private void checkFinished() {
        Context context = getApplicationContext();
        // Work remains while requests are pending or files still wait to be enqueued. The session
        // is then saved after each step, so a restart resumes from the latest state.
        if (!info.pending.isEmpty() || info.nextIndex < info.files.size()) {
            PatchStorage.saveDownloadingInfo(context, info);
            return;
        }

        // The failed list is taken before endSession clears info, so it can still be handed to
        // onError.
        List<NXPatcher.DownloadFile> failed = info.failed;
        endSession();
        if (failed.isEmpty()) {
            notifyFinished(getConfigMessage(NXPatcher.getConfig().getDownloadCompletedMessage()), android.R.drawable.stat_sys_download_done);
            if (callback != null)
                callback.onDownloadComplete();
        } else {
            NXDebugLog.error(failed.size() + " files failed");
            if (callback != null)
                callback.onError(NXPatcher.Error.build(context, NXPatcher.Error.CodeDownloadsFail, "Download failed"), failed);
        }
    }

    private void stopDownloads() {
        // A stop can arrive before this instance has loaded any session, for example right after a
        // restart, so the saved copy is read. If there is none, nothing is removed and onStop is
        // not called.
        if (info == null)
            info = PatchStorage.getDownloadingInfo(getApplicationContext());
        if (info == null)
            return;

        removeRequests(info);
        endSession();
        NXDebugLog.info("Download stopped");
        if (callback != null)
            callback.onStop();
    }

    /**
     * Cancels every request still pending in the given session with a single DownloadManager call,
     * which also deletes their files.
     */
    private void removeRequests(DownloadingInfo session) {
        if (session.pending.isEmpty())
            return;
        long[] ids = new long[session.pending.size()];
        int i = 0;
        for (Long id : session.pending.keySet())
            ids[i++] = id;
        getDownloadManager().remove(ids);
    }

    /**
     * Clears both the saved and the in-memory session, drops the foreground state and its
     * notification, and stops lifecycle tracking. running is false afterwards, so the caller's
     * runnable then stops the service.
     */
    private void endSession() {
        PatchStorage.clearDownloadingInfo(getApplicationContext());
        info = null;
        running = false;
        unregisterLifecycleCallbacks();
        stopForeground(true);
        notificationManager.cancel(18322);
    }

    private void openApp() {
        // The launcher intent is started in a new task because a service has no activity to start
        // from. An app without a launcher entry gets nothing.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launch);
        }
    }

    private String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    private static String getConfigMessage(String message) {
        return message == null ? "" : message;
    }

    private Notification.Builder newNotification() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, channelId) : new Notification.Builder(this);
        return builder.setContentTitle(getAppName());
    }

    private Notification buildProgress() {
        String message = getConfigMessage(NXPatcher.getConfig().getDownloadProgressMessage());
        long progress = info.completedSize;
        // The bar covers only this session's share, so its maximum is totalSize minus what earlier
        // sessions downloaded.
        long maxProgress = info.totalSize - info.prevSize;
        String text = message;
        if (message.contains("{p}")) {
            // The percentage is capped at 100 and formatted for the current locale with at most
            // two decimals.
            double percent = maxProgress > 0 ? Math.min((double) progress / maxProgress * 100, 100.0) : 100.0;
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setMaximumFractionDigits(2);
            // With 37 of 120 bytes done, the text reads 30.83% in an English locale. Every
            // occurrence of the placeholder is replaced.
            text = message.replace("{p}", format.format(percent) + "%");
        }
        // Sizes above Integer.MAX_VALUE are divided by 10000 to fit an int.
        boolean scaled = maxProgress > Integer.MAX_VALUE;
        // For example, a 5,000,000,000-byte total gives a bar maximum of 500,000, and progress is
        // scaled the same way.
        return newNotification()
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentText(text)
                .setOngoing(true)
                .setProgress((int) (scaled ? maxProgress / 10000 : maxProgress), (int) (scaled ? progress / 10000 : progress), false)
                .build();
    }

    /**
     * Progress and foreground notifications share id 18322; completion uses 18321.
     */
    private void showForegroundNotification() {
        // Any earlier completion notification is cleared so that it isn't shown next to the new
        // session's progress.
        notificationManager.cancel(18321);
        startForeground(18322, buildProgress());
    }

    private void updateProgressNotification() {
        long currentTime = System.currentTimeMillis();
        // Notification updates are limited to one per 1200 ms.
        if (currentTime - lastNotifyTime > 1200) {
            notificationManager.notify(18322, buildProgress());
            lastNotifyTime = currentTime;
        }
    }

    /**
     * Completion has its own id, so it stays after endSession cancels the progress notification,
     * and auto-cancel removes it when tapped.
     */
    private void notifyFinished(String text, int icon) {
        notificationManager.notify(18321, newNotification().setSmallIcon(icon).setContentText(text).setAutoCancel(true).build());
    }

    /**
     * Tells the callback when the app goes to the background (true) or comes back (false); only
     * real changes are reported.
     */
    private void registerLifecycleCallbacks() {
        // Registered at most once per session; endSession unregisters it, so the next session
        // registers again.
        if (lifecycleCallbacks != null)
            return;
        lifecycleCallbacks = new NXPActivityLifecycleCallbackAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activityVisible)
                    return;
                activityVisible = true;
                if (callback != null)
                    callback.onAppStateChanged(false);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (!activityVisible)
                    return;
                activityVisible = false;
                if (callback != null)
                    callback.onAppStateChanged(true);
            }
        };
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void unregisterLifecycleCallbacks() {
        if (lifecycleCallbacks != null) {
            getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }

    /**
     * The bound side of the service: NXPatcher sets its callback here.
     */
    public class DownloaderBinder extends Binder {
        /**
         * Sets the listener from the binding side; it takes effect for the next event handled on
         * the download thread.
         */
        void setHandler(DownloadCallback handler) {
            callback = handler;
        }

        void release() {
            callback = null;
        }

        /**
         * The stop runs on the download thread after any queued work, and the service stops itself
         * once no session is left.
         */
        void stopDownload() {
            getDownloadHandler().post(new Runnable() {
                @Override
                public void run() {
                    stopDownloads();
                    if (!running)
                        stopSelf();
                }
            });
        }
    }

    interface DownloadCallback {
        void onDownloadComplete();

        /**
         * Sizes and counts include the earlier sessions' prevSize and prevCount.
         */
        void onProgress(long downloadedSize, int downloadedCount);

        /**
         * files lists the failed files, or is empty when the saved file list could not be loaded.
         */
        void onError(NXPatcher.Error error, List<NXPatcher.DownloadFile> files);

        /**
         * True when the app went to the background, false when it came back.
         */
        void onAppStateChanged(boolean isBackground);

        /**
         * Called only when there was a session to stop.
         */
        void onStop();
    }

    /**
     * One download session: the files, the totals NXPatcher passed, the requests with the
     * DownloadManager, and what is done, retried or failed.
     */
    static class DownloadingInfo implements Serializable {
        /**
         * Kept in the order NXPatcher saved them; nextIndex points at the first file not yet
         * enqueued.
         */
        final List<NXPatcher.DownloadFile> files;
        final long totalSize;
        final long prevSize;
        final int prevCount;
        /**
         * Maps each DownloadManager request id to its file; the map's size is the number of slots
         * in use.
         */
        final Map<Long, NXPatcher.DownloadFile> pending = new HashMap<>();
        final Map<String, Integer> retries = new HashMap<>();
        final List<NXPatcher.DownloadFile> failed = new ArrayList<>();
        int nextIndex = 0;
        long completedSize = 0;
        int completedCount = 0;

        /**
         * Counters start at 0 and the maps start empty, so a new session enqueues from the first
         * file. A saved session keeps all of this through its Serializable form, so any field
         * added here needs a serializable type.
         */
        DownloadingInfo(List<NXPatcher.DownloadFile> files, long totalSize, long prevSize, int prevCount) {
            this.files = files;
            this.totalSize = totalSize;
            this.prevSize = prevSize;
            this.prevCount = prevCount;
        }
    }
}
