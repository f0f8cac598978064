/*
 * Runs patch downloads as a foreground service. A start intent makes the service load the patch
 * info and file list on a dedicated downloader thread, then feed files into a task queue up to the
 * configured concurrency. Downloader receives the queue's byte, completion, pause and error
 * callbacks. Verification and binary patch application run on a second diff thread, whose results
 * are posted back to the downloader thread to count, start more files or retry. Network changes, a
 * one-minute reconnection wait and activity visibility decide which notification is shown and
 * whether downloads resume or fail. When the completed count reaches the file count, pending
 * patches are decoded, the listener gets the result, and the service tears down its threads and
 * receiver and stops itself.
 */
package com.callalin.pub.bar;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.callalin.pub.bar.NXPatcher.PatchFile;
import com.callalin.pub.bar.NXPatcherFile.FileState;
import com.callalin.pub.bar.tracking.Tracker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 패치 다운로드 백그라운드 서비스.
 */
public class NXPatcherDownloadService extends Service {
  /**
   * Notification channel id, created in onCreate on API 26 and above if it does not exist yet.
   */
  private String channelId = "patch_notification_channel";

  /**
   * Created in onCreate and handed to the TaskQueue as its callback, so every queue event lands in
   * the inner Downloader.
   */
  private Downloader downloader;
  /**
   * Forwards connectivity broadcasts from the NetworkReceiver to onNetworkRestored.
   */
  private ConnectivityListener connectivityListener = null;

  /**
   * Last progress dispatch time, throttles updates to one per 100 ms.
   */
  private static long lastProgressTime;
  /**
   * Static and unregistered by whichever teardown path runs first; each path nulls it so a later
   * path does not unregister it twice.
   */
  private static NetworkReceiver networkReceiver;

  /**
   * Self-rescheduling report runnable that fires every five minutes on the download thread; set to
   * null once reporting is finalized so later paths skip removing it.
   */
  private Runnable reportTask = null;

  /**
   * Also given to the Downloader as its handler, so queue callbacks, restarts and counters are
   * serialized on this one thread.
   */
  private Handler downloadHandler = null;      //Background thread to download every resource files
  private Runnable networkWaitTask = null;     //Network Reconnection Waiting Task

  /**
   * Verification and patch application run here so they do not block the thread that starts
   * downloads and reports progress.
   */
  private Handler diffHandler = null;        //Background Thread to apply patch(xd3) files into Downloaded Files.

  /**
   * Static, so isRunning can be queried without a service instance; set in startDownload and
   * cleared on completion, network timeout or destroy.
   */
  private static boolean running;
  private DownloadListener listener = null;

  /**
   * Download file list
   */
  private List<PatchFile> files = null;
  /**
   * Keyed by the absolute path of each file's download target, as built in startDownload; findFile
   * looks files up by this key.
   */
  private Map<String, PatchFile> fileMap = null;
  private long totalSize;             //total size of current patch update required.
  /**
   * Bytes already on disk from earlier runs. Progress reports are shifted by it, and it is lowered
   * when a partial file is deleted for retry.
   */
  private long downloadedSize;        //real downloaded size of previously.
  /**
   * For example, 40 files from an earlier run plus 10 in this run's list gives fileCount 50.
   */
  private int previousCount;          //real downloaded file count of previously.
  /**
   * Counts files that reached Completed, DownloadFail or NeedDecodingPatch; when it equals
   * files.size() the run finishes.
   */
  private int completedCount;         //real downloaded file count of currently.
  private int fileCount;              //total file count including previously downloaded ones.

  private String handlerClassName = null; //Handler class name passed via start intent.
  private boolean activityVisible = true; //Process visible state for notification to user.
  NotificationManager notificationManager;
  ConnectivityManager connectivityManager;
  /**
   * Index of the next file in files to hand to the queue; only moves forward, so each listed file
   * is started at most once by startPendingDownloads.
   */
  private int nextFileIndex;
  private TaskQueue queue;
  /**
   * Only touched inside runnables posted to the download handler, so additions and the
   * enqueue-and-clear steps do not interleave.
   */
  private List<PatchFile> pendingFiles;//files paused by network issue, resumed on reconnection.

  private final IBinder binder = new ServiceBinder();
  private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

  /**
   * Lazily caches the system notification manager so the Downloader and channel setup share one
   * instance.
   */
  private NotificationManager getNotificationManager(Context context) {
    if (notificationManager == null) {
      notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
    }
    return notificationManager;
  }

  /**
   * Runs on the download thread. It reads total size, previous size and previous count from the
   * saved patch info, loads the file list and builds fileMap. It then schedules the five-minute
   * report and fills the queue. A zero total size, or a file list that fails to load, stops here
   * before any file is queued.
   */
  private void startDownload(Context context) {
    Map<String, Object> map = FileUtil.loadPatchInfo(getApplicationContext());
    totalSize = (Long) map.get("com.callalin.pub.bar.patch.size_total");
    if (totalSize == 0) {
      Logger.error("Patch total size can't be 0 !!!");
      return;
    }

    // A result of -1 means no usable network, which includes cellular when the config disallows it
    // (see getNetworkState).
    int state = getNetworkState();
    if (state == -1) {
      if (listener != null) {
        listener.onError(NXPatcher.Error.connectionError());
        return;
      }
    }
    downloadedSize = (Long) map.get("com.callalin.pub.bar.patch.size.prev");
    previousCount = (Integer) map.get("com.callalin.pub.bar.patch.count.prev");

    // Marked running before the file list loads, so isRunning is already true if loading fails
    // below.
    AppUtil.prepare(context);

    running = true;
    files = FileUtil.loadDownloadFiles(context.getApplicationContext());
    if (files == null) {
      Logger.error("Can't start download, Download files can't load");
      return;
    }

    fileCount = files.size() + previousCount;

    fileMap = new HashMap<>();
    for (PatchFile pf : files) {
      // The key joins directory and file name, for example "data" and "a.pak" give "data/a.pak".
      // It is resolved to an absolute download path, which becomes the fileMap key.
      String key = pf.getDirectory() + "/" + pf.getFileName();
      File file = FileUtil.getDownloadFile(context, key);
      fileMap.put(file.getAbsolutePath(), pf);
    }
    // First run of reportTask after five minutes; the task reposts itself with the same delay
    // afterwards.
    getDownloadHandler().postDelayed(reportTask, 5 * 60 * 1000);
    Logger.info("Download Files Loaded (" + files.size() + ")");
    startPendingDownloads(context);
  }

  /**
   * Maps the active network to a code: -1 when nothing is connected or connecting, 1 for Wi-Fi, 0
   * for mobile and 2 for any other connected type.
   */
  private int getNetworkType() {
    boolean isConnected = false;
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
      isConnected = true;
    }

    if (!isConnected) return -1;
    boolean isWifiConected = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    boolean isCelluarConnected = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    if (isWifiConected) return 1;
    if (isCelluarConnected) return 0;
    return 2;
  }

  /**
   * Lazily starts a HandlerThread for binary-diff work. Teardown paths quit its looper and null
   * the field, so a later call starts a fresh thread.
   */
  private Handler getDiffHandler() {
    if (diffHandler == null) {
      HandlerThread thread = new HandlerThread("com.callalin.pub.bar.binaryDiff");
      thread.start();
      diffHandler = new Handler(thread.getLooper());
    }
    return diffHandler;
  }

  /**
   * Download Thread with Download Thread handler Queue
   *
   * @return download handler 을 리턴.
   */
  private Handler getDownloadHandler() {
    // Lazily starts the downloader HandlerThread; onCreate calls this first so the Downloader and
    // TaskQueue share the same handler instance.
    if (downloadHandler == null) {
      HandlerThread thread = new HandlerThread("com.callalin.pub.bar.downloader");
      thread.start();
      downloadHandler = new Handler(thread.getLooper());
    }

    return downloadHandler;
  }

  /**
   * Posted to the download thread so it runs in order with queue callbacks. If the network is
   * usable again, it cancels the pending one-minute failure timer. It then re-enqueues files
   * paused by the network, or, when none were paused, tops up the queue with files not yet
   * started.
   */
  private void onNetworkRestored() {
    getDownloadHandler().post(new Runnable() {
      @Override
      public void run() {
        int state = getNetworkState();
        if (state != -1) {
          getDownloadHandler().removeCallbacks(networkWaitTask); //network-wait task removed.
          if (!pendingFiles.isEmpty()) {
            for (PatchFile pf : pendingFiles) {
              queue.enqueue(getApplicationContext(), pf);
            }
            pendingFiles.clear();
          } else {
            startPendingDownloads(getApplicationContext());
          }
        }
      }
    });
  }

  static boolean isRunning() {
    return running;
  }

  /**
   * Registers activity callbacks once per registration cycle; the null check prevents double
   * registration when onStartCommand runs repeatedly.
   */
  private void registerLifecycleCallbacks() {
    if (lifecycleCallbacks == null) {
      lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
          // Early return makes the listener hear only real visibility changes, not every resume of
          // every activity.
          if (activityVisible) {
            return;
          }
          activityVisible = true;
          if (listener != null) {
            listener.onVisibilityChanged(true);
          }
        }

        @Override
        public void onActivityPaused(Activity activity) {
          if (!activityVisible) {
            return;
          }
          activityVisible = false;
          if (listener != null) {
            listener.onVisibilityChanged(false);
          }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
      };
      getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
  }

  /**
   * Stops the queue only if it is not already stopped; a stopped queue also makes queue.isActive()
   * false, which blocks startPendingDownloads and completion handling.
   */
  private void pauseDownloads() {
    if (!queue.isStopped()) {
      queue.stop();
    }
  }

  /**
   * Nulls the callback after unregistering so registerLifecycleCallbacks can register again and
   * repeated teardown calls are harmless.
   */
  private void unregisterLifecycleCallbacks() {
    Application application = getApplication();
    if (lifecycleCallbacks != null) {
      application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
      lifecycleCallbacks = null;
    }
  }

  /**
   * Applies the cellular setting on top of getNetworkType. With cellular disallowed, a mobile
   * connection (0) is reported as -1; Wi-Fi (1) and other types (2) pass through.
   */
  int getNetworkState() {
    if (NXPatcher.getConfig().getAllowCellular()) return getNetworkType();

    if (getNetworkType() == 0)
      return -1;
    else
      return getNetworkType();
  }


  /**
   * Fills free queue slots from files starting at nextFileIndex. For example, with a concurrency
   * of 4 and 1 running it loops for i = 1 to 3 and enqueues up to three files. It stops early at
   * the end of the list or when the queue is no longer active.
   */
  public void startPendingDownloads(Context context) {
    if (context == null || files == null) {
      return;
    }
    int maxConcurrentDownload = NXPatcher.getConfig().getConcurrentNumber();
    int size = files.size();
    int currentRunningCount = queue.getRunningCount();

    for (int i = currentRunningCount; i < maxConcurrentDownload; i++) {
      if (nextFileIndex >= size) break;

      if (queue.isActive()) {
        PatchFile file = files.get(nextFileIndex++);
        queue.enqueue(context, file);
      } else {
        break;
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    // Sets up the receiver, counters, Downloader, TaskQueue, notification channel, connectivity
    // manager and report task. Nothing downloads until onStartCommand posts startDownload.
    super.onCreate();
    connectivityListener = new ConnectivityListener() {
      @Override
      public void onConnectivityChanged() {
        onNetworkRestored();
      }
    };

    networkReceiver = new NetworkReceiver(connectivityListener);
    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    // Network broadcasts drive resumption through connectivityListener; the receiver is
    // unregistered by destroy, completion, network timeout or onDestroy.
    registerReceiver(networkReceiver, intentFilter);

    nextFileIndex = 0;
    completedCount = 0;

    // Initialize list for downloading
    pendingFiles = new ArrayList<>();
    // The Downloader must exist before the queue because the queue reports every transfer event to
    // it.
    downloader = new Downloader(getApplicationContext(), getDownloadHandler(), getNotificationManager(getApplicationContext()));
    queue = new TaskQueue(getApplicationContext(), downloader, NXPatcher.getConfig().getConcurrentNumber());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (getNotificationManager(getApplicationContext()).getNotificationChannel(channelId) == null) {
        CharSequence name = AppUtil.getAppName(getApplicationContext());
        // Low importance keeps the ongoing progress notification silent.
        NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
        channel.enableLights(false);
        getNotificationManager(getApplicationContext()).createNotificationChannel(channel);
      }
    }
    connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);

    reportTask = new Runnable() {
      @Override
      public void run() {
        NXReport.getInstance().report(false);
        // Reposting itself keeps the five-minute interval until some path removes the callback and
        // nulls reportTask.
        getDownloadHandler().postDelayed(this, 5 * 60 * 1000);
      }
    };
  }

  @Override
  public void onDestroy() {
    // Leaves the progress notification alone after a completed run; otherwise it cancels the
    // leftover ongoing notification.
    if (!downloader.finished) {
      downloader.cancelProgressNotification();
    }
    if (networkWaitTask != null) {
      downloadHandler.removeCallbacks(networkWaitTask);
    }
    if (diffHandler != null) {
      diffHandler.getLooper().quitSafely();
      diffHandler = null;
    }
    // quitSafely lets messages already due run before the thread ends; the field is nulled so
    // nothing posts to a dead looper through it.
    if (downloadHandler != null) downloadHandler.getLooper().quitSafely();
    downloadHandler = null;

    if (networkReceiver != null) {
      unregisterReceiver(networkReceiver);
      networkReceiver = null;
    }
    listener = null;
    unregisterLifecycleCallbacks();
    super.onDestroy();
  }

  /**
   * Dispatches the intent on the download thread: the start action or a null intent, as delivered
   * on a sticky restart, begins downloading, and the stop action pauses. An intent with a null
   * action does nothing. The foreground notification and lifecycle callbacks are set up on every
   * call.
   */
  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    getDownloadHandler().post(new Runnable() {
      @Override
      public void run() {
        if (intent != null) {
          String action = intent.getAction();
          if (action == null) {
            return;
          }
          switch (action) {
            case "com.callalin.pub.bar.action.DOWNLOAD_START":
              startDownload(getApplicationContext());
              break;
            case "com.callalin.pub.bar.action.DOWNLOAD_STOP":
              pauseDownloads();
              break;
            default:
              break;
          }
        } else {
          startDownload(getApplicationContext());
        }
      }
    });


    // Stores the handler class name only when the intent carries one, so a later intent without it
    // keeps the earlier value.
    if (intent != null && intent.getStringExtra("com.callalin.pub.bar.patch.handler.class.name") != null) {
      handlerClassName = intent.getStringExtra("com.callalin.pub.bar.patch.handler.class.name");
      Logger.debug("Handler class name setting succeeded. - " + handlerClassName);
    }

    downloader.showForegroundNotification();
    registerLifecycleCallbacks();
    // START_STICKY asks the system to recreate the service after it is killed. The recreated call
    // has a null intent, which the posted runnable treats as a start.
    return START_STICKY;
  }

  /**
   * Pauses the queue when the user removes the app's task; the service itself is not stopped here.
   */
  @Override
  public void onTaskRemoved(Intent rootIntent) {
    pauseDownloads();
  }

  /**
   * Returned from onBind so a bound client can pause the queue and attach or detach the single
   * DownloadListener.
   */
  class ServiceBinder extends Binder {
    void pause() {
      pauseDownloads();
    }

    void setListener(DownloadListener listener) {
      NXPatcherDownloadService.this.listener = listener;
    }

    void clearListener() {
      NXPatcherDownloadService.this.listener = null;
    }
  }


  /**
   * Callback target of the TaskQueue. It turns byte counts into progress events and notifications,
   * verifies and patches finished files on the diff thread, and re-enqueues or fails files. It
   * also handles network pauses and errors, and holds the service's teardown steps.
   */
  public class Downloader implements DownloadCallback {
    private Handler handler;
    private final NotificationManager notificationManager;

    /**
     * Set once the final completion path runs; it stops progress notifications and keeps onDestroy
     * from cancelling the progress notification.
     */
    private boolean finished;
    private boolean paused;
    private long transferredBytes;
    private long lastNotifyTime;
    /**
     * Offset subtracted from reported bytes after a retry deletes a partial file, so overall
     * progress does not count that file's bytes twice.
     */
    private long adjustedBytes;
    private Map<String, Integer> retryCounts = null;
    /**
     * Weak reference to the application context used when building notifications and tracking
     * messages.
     */
    private WeakReference<Context> contextRef;

    Downloader(Context context, Handler handler, NotificationManager notificationManager) {
      Context applicationContext = context.getApplicationContext();
      contextRef = new WeakReference<>(applicationContext);
      this.handler = handler;
      this.notificationManager = notificationManager;
      this.finished = false;
      this.paused = false;
      this.lastNotifyTime = System.currentTimeMillis();
      this.adjustedBytes = 0;
    }

    /**
     * Stores the retry count the next check should see, one more than the count just used.
     */
    private void recordRetry(String fileName, int retries) {
      if (retryCounts == null) {
        retryCounts = new HashMap<>();
      }
      retryCounts.put(fileName, retries + 1);
    }

    /**
     * Deletes the file on disk (the .xd3 patch data for binary-diff files) and re-enqueues it
     * while fewer than three retries are recorded. For example, with 800 bytes on disk and 300
     * recorded as downloaded, adjustedBytes grows by 500 and downloadedSize drops by 300 before
     * the recorded size is reset to 0. The retry count is recorded whether or not the file is
     * re-enqueued.
     */
    private void retryDownload(Context context, String fileName) {
      if (context != null && fileMap != null && findFile(fileName) != null) {
        PatchFile pf = findFile(fileName);
        long size, originSize;
        String dir, name;
        if (pf.getState() == FileState.NeedBDiffDownload) {
          size = FileUtil.getFileLength(context, pf.getDirectory(), pf.getPatchData().getFileName());
          originSize = pf.getPatchData().getDownloadedSize();
          dir = pf.getDirectory();
          name = pf.getPatchData().getFileName();
        } else {
          size = FileUtil.getFileLength(context, pf.getDirectory(), pf.getFileName());
          originSize = pf.getDownloadedSize();
          dir = pf.getDirectory();
          name = pf.getFileName();
        }
        String filePath = FileUtil.joinPath(dir, name);
        FileUtil.deleteFile(context, filePath);
        int retries = getRetryCount(fileName);
        if (retries < 3) {
          adjustedBytes += (size - originSize);
          downloadedSize -= originSize;
          if (pf.getState() == FileState.NeedBDiffDownload) {
            pf.getPatchData().setDownloadedSize(0);
          } else {
            pf.setDownloadedSize(0);
          }
          // Reinserts the entry under the callback's url; fileMap lookups use the same key form.
          fileMap.put(fileName, pf);
          queue.enqueue(getApplicationContext(), pf);
          Logger.debug("retryDownload : " + pf.getFileName());
        } else {
          Logger.error("Can't start download file : " + fileName);
        }
        recordRetry(fileName, retries);
      }
    }

    /**
     * Maps a callback url to its PatchFile; a trailing ".xd3" is cut so that "x/a.pak.xd3"
     * resolves to the entry for "x/a.pak". Unknown keys return null.
     */
    private PatchFile findFile(String fileName) {
      PatchFile pf = null;
      if (fileName.endsWith(".xd3")) {
        int endIndex = fileName.lastIndexOf(".xd3");
        String tmpKey = fileName.substring(0, endIndex);
        pf = fileMap.get(tmpKey);
      } else {
        pf = fileMap.get(fileName);
      }
      return pf;
    }

    /**
     * Id 18322 is shared by the foreground, progress and paused notifications, so this clears
     * whichever of them is showing.
     */
    private void cancelProgressNotification() {
      notificationManager.cancel(18322);
    }

    private int getRetryCount(String fileName) {
      if (retryCounts != null && retryCounts.get(fileName) != null) {
        return retryCounts.get(fileName);
      }
      return 0;

    }

    /**
     * Completed and failed notices both use id 18321, so one replaces the other;
     * showForegroundNotification cancels it when a new run starts.
     */
    private void notifyCompleted() {
      String text = NXPatcher.getConfig().getDownloadCompletedMessage();
      Notification notification = null;
      Tracker.getInstance().track(AppUtil.getAppName(contextRef.get()), text);
      notification = new NotificationBuilder(contextRef.get()).buildCompleted(contextRef.get(), text);
      notificationManager.notify(18321, notification);
    }

    private void notifyFailed() {
      String text = NXPatcher.getConfig().getDownloadFailedMessage();
      Tracker.getInstance().track(AppUtil.getAppName(contextRef.get()), text);
      NotificationBuilder builder = new NotificationBuilder(contextRef.get());
      Notification failedNotification = builder.buildAlert(contextRef.get(), text);

      notificationManager.notify(18321, failedNotification);
    }

    /**
     * Synchronized with the paused flag so the paused notice is posted at most once until
     * setPaused clears the flag, and only while no usable network exists.
     */
    private synchronized void notifyPaused() {
      if (!paused && getNetworkState() == -1) {
        paused = true;

        String text = NXPatcher.getConfig().getDownloadPausedMessage();
        Tracker.getInstance().track(AppUtil.getAppName(contextRef.get()), text);
        NotificationBuilder builder = new NotificationBuilder(contextRef.get());
        Notification notifyText = builder.buildAlert(contextRef.get(), text);
        notificationManager.notify(18322, notifyText);
      }
    }


    /**
     * Builds the progress text and bar, skipping work after completion or when no listener is
     * attached. The notification itself is rate-limited to one update per 1200 ms.
     */
    private void updateProgressNotification() {
      if (finished) return;
      if (listener == null) return;

      // Above Integer.MAX_VALUE bytes, both values are scaled down by 10000 to fit in an int. For
      // example, a total of 3,000,000,000 with nothing downloaded before gives a max of 300000,
      // and 1,500,000,000 transferred gives 150000, which is 50 percent.
      int progress = (totalSize > Integer.MAX_VALUE) ? (int) ((this.transferredBytes - downloadedSize) / 10000.0) : (int) (this.transferredBytes - downloadedSize);
      int maxProgress = (totalSize > Integer.MAX_VALUE) ? (int) ((totalSize - downloadedSize) / 10000.0) : (int) (totalSize - downloadedSize);

      String message = NXPatcher.getConfig().getDownloadProgressMessage();
      String text = message;
      // The "{p}" placeholder becomes a locale-formatted percentage with at most two decimals,
      // capped at 100.
      if (message.contains("{p}")) {
        double bCurrentProgress = Math.min((double) progress / maxProgress * 100, 100.0);
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        String integerStr = format.format(bCurrentProgress);
        text = message.replace("{p}", integerStr + "%");
      }

      long currentTime = System.currentTimeMillis();
      if (currentTime - lastNotifyTime > 1200) {
        Notification progressNotification = new NotificationBuilder(contextRef.get()).buildProgress(contextRef.get(), text, message, progress, maxProgress);
        notificationManager.notify(18322, progressNotification);
        lastNotifyTime = currentTime;
      }
    }


    /**
     * Promotes the service to the foreground under id 18322 and first removes any completed or
     * failed notice left from an earlier run.
     */
    private void showForegroundNotification() {
      //cancel completed notification
      Tracker.getInstance().track(AppUtil.getAppName(contextRef.get()), NXPatcher.getConfig().getDownloadProgressMessage());
      notificationManager.cancel(18321);
      NotificationBuilder builder = new NotificationBuilder(contextRef.get());
      Notification notification = builder.buildForeground(contextRef.get());
      startForeground(18322, notification);
    }

    /**
     * Ends a run without completing it. It sends the final report, stops the report timer and the
     * network wait, and quits the diff thread. It then unregisters the receiver and lifecycle
     * callbacks, tells the listener onStop, and stops the service.
     */
    void destroy() {
      Logger.info("Downloader will destroy.");
      running = false;
      NXReport.getInstance().report(true);
      if (reportTask != null) {
        handler.removeCallbacks(reportTask);
        reportTask = null;
      }
      cancelProgressNotification();
      if (networkWaitTask != null) {
        handler.removeCallbacks(networkWaitTask);
        networkWaitTask = null;
      }
      if (diffHandler != null) diffHandler.getLooper().quitSafely();
      diffHandler = null;
      handler = null;

      if (networkReceiver != null) {
        unregisterReceiver(networkReceiver);
        networkReceiver = null;
      }
      if (listener != null) {
        listener.onStop();
        listener = null;
      }
      unregisterLifecycleCallbacks();
      stopSelf();
    }

    @Override
    public void onBytesProgress(long progress) {
      // Adds this run's progress to bytes from earlier runs and removes retry offsets, clamped at
      // zero. For example, 1000 earlier bytes plus 500 progress minus 200 adjusted gives 1300.
      transferredBytes = (downloadedSize + progress - adjustedBytes) > 0 ? (downloadedSize + progress - adjustedBytes) : 0;

      long now = System.currentTimeMillis();
      NXReport.getInstance().addBytes(progress);
      // Progress is posted to the handler so the listener and notification update on the download
      // thread; the static timestamp skips most calls.
      if (queue.isActive() && (now - lastProgressTime) > 100) {
        lastProgressTime = now;

        handler.post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              listener.onProgress(transferredBytes, previousCount + completedCount);
            }
            updateProgressNotification();
          }
        });
      }
    }

    /**
     * Resolves the file and verifies it on the diff thread. A binary-diff file's patch is applied,
     * and a failed apply is left for a later pass. The outcome is then posted back to the download
     * thread, which either counts the file and continues, or retries it.
     */
    @Override
    public void onFileDownloaded(final String url) {
      final PatchFile patchFile = findFile(url);

      // Once the queue is stopped, finished files are no longer verified or counted.
      if (!queue.isActive()) return;

      getDiffHandler().post(new Runnable() {
        @Override
        public void run() {
          if (patchFile.getState() == FileState.NeedBDiffDownload) {
            if (!FileUtil.verifyPatchDownload(getApplicationContext(), patchFile)) {
              // Under three retries, the state is set back to a download state, which makes the
              // posted step below call retryDownload instead of counting the file.
              if (getRetryCount(url) < 3) {
                patchFile.setState(FileState.NeedBDiffDownload); //retry
              } else {
                String filePath = FileUtil.joinPath(patchFile.getDirectory(), patchFile.getPatchData().getFileName());
                FileUtil.deleteFile(getApplicationContext(), filePath);
                FileUtil.discardFile(getApplicationContext(), patchFile.getFileName());
                patchFile.setState(FileState.DownloadFail); //retry exceed -> download fail case
              }
            } else {
              // On success the patch data is dropped so the file is treated as a plain completed
              // file; on failure decoding is tried again after the last file finishes.
              if (FileUtil.applyPatch(getApplicationContext(), patchFile)) {
                patchFile.setPatchData((PatchData) null);
                patchFile.setState(FileState.Completed);
              } else {
                patchFile.setState(FileState.NeedDecodingPatch); //retry decoding when every patch downloaded.
              }
            }
          } else {
            boolean completed = FileUtil.verifyDownload(getApplicationContext(), patchFile, true);
            if (!completed) {
              if (getRetryCount(url) < 3) {
                patchFile.setState(FileState.NeedResourceDownload);  //retry
              } else {
                String filePath = FileUtil.joinPath(patchFile.getDirectory(), patchFile.getFileName());
                FileUtil.deleteFile(getApplicationContext(), filePath);
                patchFile.setState(FileState.DownloadFail); //retry exceed -> download fail case
              }
            } else {
              patchFile.setState(FileState.Completed);
            }
          }

          // handler is null after a teardown path has run, so a late result is dropped instead of
          // posted.
          if (handler != null) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                // These three states are final for this pass and count toward completion; any
                // other state means the file was set back for a retry.
                if (EnumSet.of(FileState.Completed,
                    FileState.DownloadFail,
                    FileState.NeedDecodingPatch).contains(patchFile.getState())) {
                  completedCount++;

                  if (patchFile.getState() == FileState.Completed) {
                    FileUtil.commitFile(getApplicationContext(), patchFile.getDirectory(), patchFile.getFileName());

                    if (listener != null)
                      listener.onDownloaded(patchFile.getFileName(), FileUtil.getFilePath(getApplicationContext(), patchFile.getFileName()));
                  }

                  // Final step, reached once for the last counted file. It decodes patches left in
                  // NeedDecodingPatch, sends final progress and onComplete, then tears everything
                  // down. The completed notice is shown only if the app is not visible.
                  if (completedCount == files.size()) {
                    //retry decoding of pending bdiff patches
                    for (PatchFile pf : fileMap.values()) {
                      if (pf.getState() == FileState.NeedDecodingPatch) {
                        System.currentTimeMillis();
                        Logger.debug("Retry decoding " + FileUtil.getResourceFile(getApplicationContext(), pf.getFileName()).getAbsolutePath());
                        // The .xd3 patch data is deleted whether decoding succeeds or not; a
                        // failed file is marked DownloadFail and discarded.
                        boolean completed = FileUtil.applyPatch(getApplicationContext(), pf);
                        String filePath = FileUtil.joinPath(pf.getDirectory(), pf.getPatchData().getFileName());
                        FileUtil.deleteFile(getApplicationContext(), filePath);
                        if (!completed) {
                          pf.setState(FileState.DownloadFail);
                          FileUtil.discardFile(getApplicationContext(), pf.getFileName());

                        } else {
                          pf.setPatchData((PatchData) null);
                          pf.setState(FileState.Completed);
                          if (pf.getState() == FileState.Completed) {
                            FileUtil.commitFile(getApplicationContext(), pf.getDirectory(), pf.getFileName());
                            if (listener != null)
                              listener.onDownloaded(pf.getFileName(), FileUtil.getFilePath(getApplicationContext(), pf.getFileName()));
                          }
                        }
                      }
                    }

                    // The last progress event reports the full size and the total file count,
                    // including files from earlier runs.
                    if (listener != null) {
                      listener.onProgress(totalSize, fileCount);
                      NXReport.getInstance().report(true);

                      if (reportTask != null) {
                        handler.removeCallbacks(reportTask);
                        reportTask = null;
                      }
                      listener.onComplete(fileMap);
                    }

                    finished = true;
                    running = false;
                    stopForeground(true);
                    if (!activityVisible) {
                      notifyCompleted();
                    }
                    if (networkWaitTask != null) {
                      handler.removeCallbacks(networkWaitTask);
                      networkWaitTask = null;
                    }
                    if (diffHandler != null) diffHandler.getLooper().quitSafely();
                    diffHandler = null;
                    handler = null;

                    if (networkReceiver != null) {
                      unregisterReceiver(networkReceiver);
                      networkReceiver = null;
                    }
                    listener = null;
                    unregisterLifecycleCallbacks();
                    stopSelf();
                  } else {
                    // Not finished yet: refill free queue slots, and if the network is usable,
                    // re-enqueue files paused by an earlier network loss.
                    if (queue.isActive()) {
                      startPendingDownloads(getApplicationContext());
                    }

                    if (!pendingFiles.isEmpty() && getNetworkState() != -1) {
                      for (PatchFile pf : pendingFiles) {
                        queue.enqueue(getApplicationContext(), pf);
                      }
                      pendingFiles.clear();
                    }
                  }
                } else {
                  retryDownload(getService().getApplicationContext(), url);
                }

              }
            });
          }
        }
      });
    }

    /**
     * Treats any file error as fatal for the run. It finalizes reporting, shows the failed notice
     * and, when a listener is attached, sends the error, detaches the listener and pauses the
     * queue.
     */
    @Override
    public void onFileError(String url, int code, String e) {
      NXReport.getInstance().report(true);

      if (reportTask != null) {
        handler.removeCallbacks(reportTask);
        reportTask = null;
      }

      notifyFailed();

      if (listener != null) {
        NXPatcher.Error error = NXPatcher.Error.build(getApplicationContext(), code, e);
        listener.onError(error);
        listener = null;
        pauseDownloads();
      }
    }

    /**
     * Runs on the download thread. The paused file is queued again at once if the network is
     * usable. Otherwise the paused notice is shown and a one-minute timer is armed; if the network
     * is still unusable when it fires, the run fails and the service stops.
     */
    @Override
    public void onFilePaused(final String url, long offset) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          // The file is held here until a usable network lets it be re-enqueued, either below, in
          // onNetworkRestored or after the next finished file.
          pendingFiles.add(findFile(url));

          int currentNetState = getNetworkState();
          Logger.info("Download Task Paused by network issue. Network State with Config = " + currentNetState);
          if (currentNetState != -1) {
            for (PatchFile pf : pendingFiles) {
              queue.enqueue(getApplicationContext(), pf);
            }
            pendingFiles.clear();
          } else {
            Logger.info("Download Stopped due to network Issue. Plz check network connection.");
            notifyPaused();
            // The wait task is created once and reused; onNetworkRestored removes its pending
            // posts when connectivity returns.
            if (networkWaitTask == null) {
              networkWaitTask = new Runnable() {
                @Override
                public void run() {
                  // Checked again when the timer fires, so a network that came back without a
                  // broadcast still lets downloading continue.
                  int state = getNetworkState();
                  if (state == -1) {
                    stopForeground(true);
                    notifyFailed();

                    if (listener != null) {
                      listener.onError(NXPatcher.Error.connectionError());
                    }

                    running = false;
                    if (networkWaitTask != null) {
                      handler.removeCallbacks(networkWaitTask);
                      networkWaitTask = null;
                    }
                    if (diffHandler != null) diffHandler.getLooper().quitSafely();
                    diffHandler = null;
                    handler = null;
                    if (networkReceiver != null) {
                      unregisterReceiver(networkReceiver);
                      networkReceiver = null;
                    }
                    listener = null;
                    unregisterLifecycleCallbacks();
                    stopSelf();
                  }
                }
              };
            }

            // handler is null after teardown, in which case no timer is armed.
            if (handler != null) {
              handler.postDelayed(networkWaitTask, 60 * 1000); //Wait for 1 min
            }
          }
        }
      });
    }

    /**
     * @return Service 리턴.
     */
    final NXPatcherDownloadService getService() {
      // Gives code that holds only the Downloader access to the enclosing service instance.
      return NXPatcherDownloadService.this;
    }

    /**
     * Clears or sets the flag that notifyPaused checks, so clearing it allows the paused notice to
     * show again after a later network loss.
     */
    public void setPaused(boolean paused) {
      this.paused = paused;
    }
  }

  /**
   * Receives events from the service. Progress and completion come from the download thread.
   * Visibility changes come from activity lifecycle callbacks. The listener is attached through
   * ServiceBinder.
   */
  interface DownloadListener {

    /**
     * The count passed is files finished so far, including files from earlier runs.
     */
    void onProgress(long transferredSize, int totalCount); //current Progressed bytes

    void onDownloaded(String fileName, String filePath);

    void onError(NXPatcher.Error error);

    /**
     * Receives fileMap, keyed by absolute download path, once the final decoding pass is done.
     */
    void onComplete(Map<String, NXPatcher.PatchFile> files);

    void onStop();

    void onVisibilityChanged(boolean visible);
  }

  /**
   * Lets NetworkReceiver report connectivity broadcasts; the service answers each one by trying to
   * resume downloads.
   */
  interface ConnectivityListener {
    void onConnectivityChanged();
  }
}
