/*
 * Checks the patch server for the app's build and patch versions. It works out how much of the
 * patch is already on disk and drives a background downloader service that fetches the rest. Every
 * piece of state is a static field, so `checkVersion` must succeed before `startDownload`,
 * `resumeDownload` or `stopDownload`, because those read `_patchInfo`, `_version` and `_patch` as
 * it leaves them. Service callbacks come back through `_downloadHandler`. Completion is finished
 * in `DownloadCompleteTask`, which moves the new files into place. Each start, failure, cancel and
 * success is sent to the server by `report`, using baselines saved in the "nxpub" preferences by
 * `storeDownloadingInfo`.
 */
package com.callalin.pub.bar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NXPatcher의 효율적인 통합을 위해 아래와 같이 권고 사항을 소개합니다.<br/>
 * - 가능하면 앱이 실행될 때 {@link #checkVersion}을 호출하여야 합니다.
 * - 다운로드 초기화 과정 문제 시 {@link #stopDownload}를 호출한 후 다운로드를 초기화가 필요합니다.
 * - 모든 패치 정보를 초기화하려면 {@link #removeAllPatch}를 확인하시기 바랍니다.
 */
@Keep
public class NXPatcher {
    /**
     * Result strings passed as the first argument of report; only NXPatchResultSucceed changes how
     * report computes its counts, forcing the downloaded figures to equal the totals.
     */
    private static final String NXPatchResultCanceled = "canceled";
    private static final String NXPatchResultFailed = "failed";
    private static final String NXPatchResultStart = "start";
    private static final String NXPatchResultSucceed = "succeed";
    /**
     * Filled by the network overload of checkVersion on a successful response and read by the
     * group overload, the PatchInformation constructor and StartDownloadTask; removeAllPatch sets
     * it back to null.
     */
    private static VersionInfo _version = null;         //  app and patch information
    private static Config _config = null;               //  sdk config in client.
    /**
     * Set from _version by either checkVersion overload, or reloaded from storage by
     * DownloadCompleteTask when it is null at completion time.
     */
    private static Patch _patch = null;                 //  currently using patch information (latest or current downloading information)
    /**
     * The status object last handed to a check-version handler; startDownload and
     * storeDownloadingInfo dereference it, and onProgress writes live counts into it.
     */
    private static PatchInformation _patchInfo = null;  //  currently patch status
    private static String DEFAULT_GROUP_NAME = "default";
    /**
     * Weak reference to the activity that registered _downloadResultHandler; every callback clears
     * both fields once the activity has been collected, so a handler is never called after its
     * activity is gone.
     */
    private static WeakReference<Activity> _downloadContextRef = null;
    private static IDownloadResultHandler _downloadResultHandler = null;
    /**
     * Group whose download is prepared or running; PatchInformation compares against it to tell
     * Downloading from UpdateNeeded, and storeDownloadingInfo saves it under "downloading_group".
     */
    private static String _downloadingGroupName = null;
    /**
     * Set to true once StartDownloadTask has launched the service and reset to false by every
     * fresh analysis in checkVersion; AnalyzeTask re-analyzes local files only while it is true.
     */
    private static boolean _oldAnalyzing = false;
    /**
     * Foreground/background transitions recorded by onAppStateChanged and attached to the next
     * report; startDownload resets it to null so each run reports only its own transitions.
     */
    private static JSONArray _appStates = null;
    /**
     * Latest cumulative byte and file counts from the service; report subtracts the stored
     * baselines from them to get what this run added.
     */
    private static long _downloadedSize = 0;
    private static int _downloadedCount = 0;
    /**
     * Application context kept weakly for report and the async tasks; each entry point refreshes
     * it before starting work.
     */
    private static WeakReference<Context> _contextRef = null;
    private static ServiceConnection _downloaderConnection = null;
    /**
     * Binder of the downloader service, set in onServiceConnected and cleared on disconnect or
     * completion; StopDownloadTask uses it when present.
     */
    private static NXPatcherDownloader.DownloaderBinder _binder = null;
    /**
     * Single callback instance given to the service binder in onServiceConnected, so every bind
     * routes the service's events through these methods.
     */
    private static NXPatcherDownloader.DownloadCallback _downloadHandler =
            new NXPatcherDownloader.DownloadCallback() {
                @Override
                public void onDownloadComplete() {
                    // Completion work is handed to DownloadCompleteTask so the file moves and the
                    // success report run in the background, with handler notification following in
                    // its onPostExecute.
                    new DownloadCompleteTask().execute();
                }

                @Override
                public void onProgress(long downloadedSize, int downloadedCount) {
                    // Mirrors progress into the shared _patchInfo so a later checkVersion that
                    // finds a download in progress can hand out current counts.
                    _patchInfo.setDownloadedByte(downloadedSize);
                    _patchInfo.setDownloadedFileCount(downloadedCount);
                    _downloadedCount = downloadedCount;
                    _downloadedSize = downloadedSize;

                    // Drops the handler when the registering activity is gone; the same guard
                    // precedes every handler call in this callback and in DownloadCompleteTask.
                    if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                        _downloadContextRef = null;
                        _downloadResultHandler = null;
                    }

                    if (_downloadResultHandler != null)
                        _downloadResultHandler.onProgress(_patchInfo);
                }

                @Override
                public void onError(Error error, List<DownloadFile> files) {

                    if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                        _downloadContextRef = null;
                        _downloadResultHandler = null;
                    }

                    // The failed files are wrapped in FilesInfo, which counts them and sums their
                    // sizes; the list must be non-null for that.
                    if (_downloadResultHandler != null)
                        _downloadResultHandler.onError(error, new FilesInfo(files));

                    // The failure report uses the last progress counts, so its downloaded figures
                    // cover only what arrived before the error.
                    report(NXPatchResultFailed, error);
                }

                @Override
                public void onAppStateChanged(boolean isBackground) {
                    if (_appStates == null) {
                        _appStates = new JSONArray();
                    }
                    JSONObject stateJson = new JSONObject();
                    try {
                        // The object is appended before its fields are filled; the array holds the
                        // same reference, so the fields set next still appear in it.
                        _appStates.put(stateJson);
                        // "b" marks a move to background and "f" a return to foreground, each
                        // stamped with the wall-clock time in milliseconds.
                        stateJson.put("app_state", isBackground ? "b" : "f");
                        stateJson.put("timestamp", System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStop() {
                    if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                        _downloadContextRef = null;
                        _downloadResultHandler = null;
                    }

                    if (_downloadResultHandler != null)
                        _downloadResultHandler.onStop();

                    // A user or system stop is reported as canceled, with no error attached.
                    report(NXPatchResultCanceled, null);
                }
            };

    /**
     * 클라이언트에서 최신 패치 버전 정보를 확인하는 API입니다. 업데이트 시에는 새 버전에 대한 다운로드를 진행해야 합니다.
     *
     * @param context 호출 중인 컨텍스트 (in Main ui thread)
     * @param handler 콜백할 핸들러
     */
    public static void checkVersion(final Context context, final ICheckVersionResultHandler handler) {
        // Without a handler nothing happens at all, not even the network request.
        if (handler == null) {
            return;
        }

        // getConfig creates a default Config when none is set, so _config is non-null on the lines
        // after this check.
        if (getConfig().isDebugMode()) {
            final Context applicationContext = context.getApplicationContext();
            // Falls back to the default app id from SdkUtils when the config carries none.
            final String appIdText = _config.getAppId() == null ? SdkUtils.getDefaultAppId(applicationContext) : _config.getAppId();
            final int buildNumber = SdkUtils.getBuildVersion(applicationContext);
            final String buildVersion = SdkUtils.getVersionName(applicationContext);
            final String sdkVersion = SdkUtils.getSdkVersion();

            // The debug toast is shown only when the caller passed an Activity, posted through
            // runOnUiThread; other contexts get no toast.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,
                                "NXPatcher Debug Mode" +
                                        String.format("\nSDK Version v.%s\nAppID %s\nBuildNumber %d\nBuildVersion %s",
                                                sdkVersion, appIdText, buildNumber, buildVersion), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }

        // POSTs an empty version-check body; everything after this statement in the method runs
        // later in the listener when the response arrives.
        PatchRequest<PatchResponse, PatchRequest.RequestBody> requester = new PatchRequest<>(ServiceType.PATCH, ApiAction.VERSION_CHECK, NetworkClient.HttpMethod.POST, new PatchRequest.RequestBody(), new NetworkClient.ResponseListener<PatchResponse>() {
            @Override
            public void onResponse(final PatchResponse response) {
                final Context applicationContext = context.getApplicationContext();
                _contextRef = new WeakReference<>(applicationContext);

                // A server error is mapped through Error.build, where a positive HTTP status
                // chooses the code, and is returned without touching any static state.
                if (response.getError() != null) {
                    Error error = Error.build(applicationContext, response.getStatus(), response.getError());
                    handler.onError(error);
                } else {
                    _version = new VersionInfo(applicationContext, response);

                    // A new PatchInformation starts with zero totals, so the previous totals are
                    // captured here for the Downloading case, which does not re-analyze. For
                    // example, 1000 bytes and 40 files carry over unchanged.
                    long totalByte = 0;
                    int totalFileCount = 0;
                    if (_patchInfo != null) {
                        totalByte = _patchInfo.getTotalByte();
                        totalFileCount = _patchInfo.getTotalFileCount();
                    }
                    final long prevSize = totalByte;
                    final int prevCount = totalFileCount;
                    final PatchInformation information = new PatchInformation(applicationContext, _version, DEFAULT_GROUP_NAME);

                    // With auto-move enabled and a required build update, the store page is opened
                    // and the status is returned without looking at the patch files.
                    if (getConfig().getAutoMoveToMarket() && information.getBuildStatus() == Status.Build.UpdateNeeded) {
                        SdkUtils.openMarket(applicationContext);
                        _patchInfo = information;

                        handler.onResult(_patchInfo);
                    } else if (information.getPatchStatus() == Status.Patch.Downloading) {
                        information.setTotalFileCount(prevCount);
                        information.setTotalByte(prevSize);
                        _patchInfo = information;

                        handler.onResult(_patchInfo);
                    } else {
                        // A null patch means the response carried no patch for this build,
                        // reported as CodeUnregisteredVersion.
                        _patch = _version.getPatch();

                        if (_patch != null) {

                            // While the downloader service is running, any new analysis is refused
                            // with CodeDownloaderBusy and the previous _patch is already replaced
                            // but _patchInfo is not.
                            if (NXPatcherDownloader.isRunning()) {
                                Error error = new Error(Error.CodeDownloaderBusy, Error.MessageDownloaderBusy);
                                handler.onError(error);
                            } else {
                                // Fetches the patch file list asynchronously; the analysis and
                                // status decisions happen in onComplete once it arrives.
                                _patch.downloadPatchData(applicationContext, new PatchData.ErrorListener() {
                                    @Override
                                    public void onComplete(Error error) {
                                        if (error != null) {
                                            handler.onError(error);
                                        } else {
                                            // Only a positive result from analyze copies the
                                            // already-present size and count into the status;
                                            // otherwise both stay zero.
                                            if (_patch.analyze(applicationContext, DEFAULT_GROUP_NAME) > 0) {
                                                information.setDownloadedByte(_patch.getDownloadedSize());
                                                information.setDownloadedFileCount(_patch.getDownloadedFileCount());
                                            }

                                            information.setTotalByte(_patch.getTotalSize());
                                            information.setTotalFileCount(_patch.getTotalCount());
                                            _oldAnalyzing = false;

                                            // Nothing left to fetch, for example 500 total and 500
                                            // downloaded bytes, so the patch version is recorded,
                                            // temp files are promoted and the status becomes
                                            // Latest. Any remainder instead records the group so
                                            // startDownload can pick it up.
                                            if ((_patch.getTotalSize() - _patch.getDownloadedSize()) == 0) {
                                                SdkUtils.setPatchVersion(context, _patch.getPatchVersion(), DEFAULT_GROUP_NAME);
                                                PatchStorage.promoteTempToResource(context);
                                                information.setPatchStatus(Status.Patch.Latest);
                                            } else {
                                                PatchStorage.saveDownloadingGroup(context, DEFAULT_GROUP_NAME);
                                                _downloadingGroupName = DEFAULT_GROUP_NAME;
                                            }

                                            _patchInfo = information;
                                            handler.onResult(_patchInfo);
                                        }
                                    }
                                });
                            }
                        } else {
                            Error error = new Error(Error.CodeUnregisteredVersion, Error.MessageUnregisterdVersion);
                            handler.onError(error);
                        }
                    }
                }
            }
        });

        // The request is sent with the application context, so the callback does not hold the
        // caller's activity.
        requester.send(context.getApplicationContext());
    }

    /**
     * 클라이언트에서 최신 패치 버전 정보를 그룹 단위로 확인하는 API입니다. 업데이트 시에는 새 버전에 대한 다운로드를 진행해야 합니다.
     *
     * @param context 호출 중인 컨텍스트 (in Main ui thread)
     * @param handler 콜백할 핸들러
     * @param groupName 다운로드받을 그룹의 이름 (console에 등록된 그룹명)
     */
    public static void checkVersion(final Context context, String groupName, final ICheckVersionResultHandler handler) {
        // Makes no network call and reads _version directly, so the network overload must have
        // succeeded earlier in the process.
        if (handler == null) {
            return;
        }

        final Context applicationContext = context.getApplicationContext();
        _contextRef = new WeakReference<>(applicationContext);

        long totalByte = 0;
        int totalFileCount = 0;
        if (_patchInfo != null) {
            totalByte = _patchInfo.getTotalByte();
            totalFileCount = _patchInfo.getTotalFileCount();
        }
        final long prevSize = totalByte;
        final int prevCount = totalFileCount;
        final PatchInformation information = new PatchInformation(applicationContext, _version, groupName);

        // Unlike the network overload, both Downloading and Latest return at once without
        // replacing _patch or re-analyzing.
        if (information.getPatchStatus() == Status.Patch.Downloading) {
            information.setTotalFileCount(prevCount);
            information.setTotalByte(prevSize);
            _patchInfo = information;

            handler.onResult(_patchInfo);
        } else if (information.getPatchStatus() == Status.Patch.Latest) {
            _patchInfo = information;

            handler.onResult(_patchInfo);
        } else {
            //  not latest version
            _patch = _version.getPatch();

            if (_patch != null) {

                if (NXPatcherDownloader.isRunning()) {
                    Error error = new Error(Error.CodeDownloaderBusy, Error.MessageDownloaderBusy);
                    handler.onError(error);
                } else {
                    // The group must appear in the patch data; an unknown name yields
                    // CodeWrongGroupName and no status change.
                    if (!_patch.hasGroup(groupName)) {
                        Error error = new Error(Error.CodeWrongGroupName, Error.MessageWrongGroupName);
                        handler.onError(error);
                    } else {
                        // Runs analyze synchronously on the calling thread; the rest mirrors the
                        // network overload, but keyed on the given group instead of the default
                        // one.
                        if (_patch.analyze(applicationContext, groupName) > 0) {
                            information.setDownloadedByte(_patch.getDownloadedSize());
                            information.setDownloadedFileCount(_patch.getDownloadedFileCount());
                        }

                        information.setTotalByte(_patch.getTotalSize());
                        information.setTotalFileCount(_patch.getTotalCount());
                        _oldAnalyzing = false;

                        if ((_patch.getTotalSize() - _patch.getDownloadedSize()) == 0) {
                            SdkUtils.setPatchVersion(context, _patch.getPatchVersion(), groupName);
                            PatchStorage.promoteTempToResource(context);
                            information.setPatchStatus(Status.Patch.Latest);
                        } else {
                            PatchStorage.saveDownloadingGroup(context, groupName);
                            _downloadingGroupName = groupName;
                        }

                        _patchInfo = information;
                        handler.onResult(_patchInfo);
                    }
                }

            } else {
                Error error = new Error(Error.CodeUnregisteredVersion, Error.MessageUnregisterdVersion);
                handler.onError(error);
            }
        }
    }

    /**
     * 클라이언트 설정 클래스를 반환합니다.
     *
     * @see #setConfig
     */
    public static Config getConfig() {
        // Lazily creates a default Config; after setConfig(null) the next call creates a fresh
        // default.
        if (_config == null) {
            _config = new Config();
        }
        return _config;
    }

    /**
     * One ServiceConnection is created and reused for every bind and for the unbind in
     * DownloadCompleteTask, which needs the same object that was bound.
     */
    private static ServiceConnection getDownloaderConnection() {
        if (_downloaderConnection == null) {
            _downloaderConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // Casts the service's binder and attaches _downloadHandler, so progress,
                    // error, stop and completion events reach this class from then on.
                    _binder = (NXPatcherDownloader.DownloaderBinder) iBinder;
                    _binder.setHandler(_downloadHandler);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    NXDebugLog.log("Downloader is unbound");

                    // With the binder gone, StopDownloadTask falls back to binding again with a
                    // stop intent.
                    _binder = null;
                }
            };
        }
        return _downloaderConnection;
    }

    /**
     * 패치된 리소스 중 전달된 파일명을 가지는 리소스의 파일시스템 경로 값을 반환합니다.
     *
     * @param context      호출 중인 컨텍스트
     * @param resourceName 얻고자 하는 파일이름
     * @return 리소스의 파일시스템 경로. {@link #startDownload}를 통해 패치를 완료한 후 변경될 수 있습니다.
     */
    public static String getFilePath(Context context, String resourceName) {
        return PatchStorage.findResourcePath(context, resourceName);
    }

    /**
     * SDK 버전을 반환합니다.
     *
     * @return SDK 버전
     */
    public static String getSdkVersion() {
        return SdkUtils.getSdkVersion();
    }

    /**
     * 이 함수를 수동 호출하여 플레이스토어 페이지를 열 수 있습니다.
     *
     * @param context 열려는 컨텍스트
     * @return 함수 실행 성공 여부
     */
    public static boolean moveToMarket(Context context) {
        return SdkUtils.openMarket(context.getApplicationContext());
    }

    /**
     * 내려받은 모든 패치 데이터를 제거합니다. 패치 제거 후 다시 이용하려면 {@link #checkVersion} 이후 패치를 다시 다운로드해야 합니다.
     *
     * @param context 호출 중인 컨텍스트
     */
    public static void removeAllPatch(Context context) {
        // In-memory state is cleared first, then the temp, cache and resource directories;
        // checkVersion must run again before startDownload, which reads _patchInfo.
        _patch = null;
        _version = null;
        _patchInfo = null;
        PatchStorage.clearTempDir(context.getApplicationContext());
        PatchStorage.clearPatchCache(context.getApplicationContext());
        PatchStorage.clearResourceDir(context.getApplicationContext());
    }

    /**
     * Sends one report per call and is skipped silently when no live context is held.
     */
    private static void report(String result, Error error) {
        if (_contextRef == null || _contextRef.get() == null)
            return;

        PatchRequest.ReportData report = new PatchRequest.ReportData(result, error);
        SharedPreferences prefs = SdkUtils.getPreferences(_contextRef.get(), "nxpub");
        report.prevPatchVersion = prefs.getInt("prev_patch_version", 0);

        // Only a positive saved start time is copied, so the -1 default leaves the field unset.
        long startTime = prefs.getLong("start_time", -1);
        if (startTime > 0)
            report.startTime = startTime;

        long prevSize = prefs.getLong("prev_downloaded_size", 0);
        // Totals are reported relative to the baseline saved at start. For example, total_size
        // 1000, prev_downloaded_size 300 and _downloadedSize 700 give totalSize 700 and
        // downloadedSize 400. Non-positive results leave the report fields unset.
        long totalSize = prefs.getLong("total_size", 0) - prevSize;
        long curSize = _downloadedSize - prevSize;
        if (totalSize > 0)
            report.totalSize = totalSize;
        if (curSize > 0)
            report.downloadedSize = curSize;

        int prevCount = prefs.getInt("prev_downloaded_count", 0);
        int totalCount = prefs.getInt("total_count", 0) - prevCount;
        int curCount = _downloadedCount - prevCount;
        if (totalCount > 0)
            report.totalCount = totalCount;
        if (curCount > 0)
            report.downloadedCount = curCount;

        // On success the downloaded figures are forced to the totals, so the example above reports
        // 700 of 700 whatever the last progress value was.
        if (result.equals(NXPatchResultSucceed)) {
            report.downloadedCount = totalCount;
            report.downloadedSize = totalSize;
        }

        if (_appStates != null)
            report.appStates = _appStates;

        if (_patch != null && _patch.getPatchFileBaseUrl() != null)
            report.patchFileBaseUrl = _patch.getPatchFileBaseUrl();

        // The group recorded by storeDownloadingInfo for this attempt; a missing key yields the
        // empty string.
        String currentDownloadingGroupName = prefs.getString("downloading_group", "");
        if (currentDownloadingGroupName != null)
            report.downloadingGroup = currentDownloadingGroupName;
        // The listener is null, so the server's answer to the report is not read.
        PatchRequest<PatchResponse, PatchRequest.ReportData> request = new PatchRequest<>(ServiceType.PATCH, ApiAction.REPORT, NetworkClient.HttpMethod.POST, report, null);
        request.send(_contextRef.get());
    }

    /**
     * 중단된 다운로드를 재개 합니다.
     *
     * @param context 호출 중인 컨텍스트
     * @param handler 콜백할 핸들러
     */
    public static void resumeDownload(Context context, IDownloadResultHandler handler) {
        // Refreshes the context and handler, restores the group saved at start, then AnalyzeTask
        // refreshes the downloaded counts in the background before calling startDownload on the UI
        // thread.
        _contextRef = new WeakReference<>(context.getApplicationContext());
        setDownloadHandler(context, handler);
        _downloadingGroupName = PatchStorage.getDownloadingGroup(context);

        new AnalyzeTask().execute();
    }

    /**
     * 클라이언트 설정을 변경합니다. 마켓 자동 이동 기능, 최대 동시 다운로드 개수, 기본 파일 저장 경로 등을 설정할 수 있습니다.
     *
     * @param config 변경할 설정 클래스
     * @see #getConfig
     */
    public static void setConfig(Config config) {
        // Replaces the whole config; the next getConfig returns this instance.
        NXPatcher._config = config;
    }

    /**
     * {@link #startDownload}를 호출한 후에 콜백받을 핸들러를 동적으로 지정하기 위한 함수이며, 한 액티비티에서 호출되어야 합니다.
     *
     * @param context 호출 중인 컨텍스트
     * @param handler 콜백할 핸들러
     */
    public static void setDownloadHandler(Context context, IDownloadResultHandler handler) {
        // Only an Activity with a non-null handler registers; any other call leaves the previous
        // registration in place.
        if (context != null && handler != null && context instanceof Activity) {
            _downloadContextRef = new WeakReference<>((Activity) context);
            _downloadResultHandler = handler;
        }
    }

    /**
     * 패치 데이터 다운로드를 시작합니다.
     *
     * @param context 호출 중인 컨텍스트
     * @param handler 콜백할 핸들러
     */
    public static void startDownload(Context context, IDownloadResultHandler handler) {
        // The baselines are stored before any check, so even a failure report below uses this
        // attempt's start time, totals and group. _patchInfo must already be set by checkVersion.
        storeDownloadingInfo(context);
        _appStates = null;

        // Already latest: reported as failed and the handler gets the error with a null FilesInfo.
        if (_patchInfo.getPatchStatus() == Status.Patch.Latest) {
            Error error = Error.build(context, Error.CodeAlreadyLatest, Error.MessageAlreadyLatest);
            report(NXPatchResultFailed, error);
            handler.onError(error, null);
        } else if (PatchStorage.getUsableSpace(context) < (_patchInfo.getTotalByte() - _patchInfo.getDownloadedByte())) {
            Error error = Error.build(context, Error.CodeNotEnoughSpace, Error.MessageNotEnoughSpace);
            report(NXPatchResultFailed, error);
            handler.onError(error, null);
        } else if (NXPatcherDownloader.isRunning()) {
            setDownloadHandler(context, handler);
        } else {
            _contextRef = new WeakReference<>(context.getApplicationContext());
            setDownloadHandler(context, handler);
            // The start is reported before the configuration is saved, so a later storage failure
            // follows a start report.
            report(NXPatchResultStart, null);

            // StartDownloadTask saves the download configuration in the background, then starts
            // and binds the service on the UI thread.
            new StartDownloadTask().execute();
        }
    }

    /**
     * 진행중인 다운로드를 멈춥니다.
     *
     * @param context 호출 중인 컨텍스트
     * @param handler 콜백할 핸들러
     */
    public static void stopDownload(Context context, @Nullable IDownloadResultHandler handler) {
        // Clearing the group first means a following checkVersion cannot classify any group as
        // Downloading; the handler receives onStop once the service reports back.
        _contextRef = new WeakReference<>(context.getApplicationContext());
        setDownloadHandler(context, handler);
        _downloadingGroupName = null;
        new StopDownloadTask().execute();
    }

    private static void storeDownloadingInfo(Context context) {
        // Writes the baselines that report later subtracts: start time, total size and count, what
        // was already downloaded, and the patch version previously installed for the group.
        SharedPreferences prefs = SdkUtils.getPreferences(context, "nxpub");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("start_time", System.currentTimeMillis());
        editor.putLong("total_size", _patchInfo.getTotalByte());
        editor.putInt("total_count", _patchInfo.getTotalFileCount());
        editor.putLong("prev_downloaded_size", _patchInfo.getDownloadedByte());
        editor.putInt("prev_downloaded_count", _patchInfo.getDownloadedFileCount());
        editor.putInt("prev_patch_version", SdkUtils.getPatchVersion(context, _downloadingGroupName));
        editor.putString("downloading_group", _downloadingGroupName);
        // apply writes asynchronously; the in-memory preferences already hold the values for
        // report calls made right after.
        editor.apply();
    }

    @Keep
    static class Patch extends PatchData {
        Patch(Context context, JSONObject rootJson) {
            super(context, rootJson);
        }

        @Override
        Map<String, DownloadFile> getDownloadTargetFiles() {
            return super.getDownloadTargetFiles();
        }

        @Override
        Map<String, Map<String, DownloadFile>> getFiles() {
            return super.getFiles();
        }
    }

    static class DownloadFile extends ResourceEntry {
        DownloadFile(Context context, String pathPrefix, JSONObject json) {
            super(context, pathPrefix, json);
        }
    }

    private static class VersionInfo extends VersionBase {
        VersionInfo(Context context, PatchResponse response) {
            super(context, response);
        }
    }

    /**
     * NXPatcher에서 발생하는 Error 클래스입니다.
     */
    @Keep
    public static class Error {
        /**
         * Public error codes handed to handlers; codes in the 800xx range come from this class,
         * while server codes can pass through unchanged via build.
         */
        public static final int CodeTimeout = 80001;
        public static final int CodeNoConnection = 80002;
        public static final int CodeAuthFail = 80003;
        public static final String MessageTimeout = "Timeout";
        public static final String MessageNoConnection = "Connection Error";

        public static final int CodeWrongFormat = 80101;
        public static final int CodeServiceDenied = 80102;
        public static final int CodeNotEnoughSpace = 80103;
        public static final int CodeUnsupportedMarket = 80104;
        public static final int CodeUnregisteredVersion = 80105;
        public static final int CodeAlreadyLatest = 80106;
        public static final int CodeCanNotAccessStorage = 80107;
        public static final int CodeDownloadsFail = 80108;
        public static final int CodeDownloaderBusy = 80109;
        public static final int CodeWrongGroupName = 80110;
        public static final int CodeWrongConfigSetting = 80111;
        public static final String MessageNotEnoughSpace = "Not enough free space";
        public static final String MessageCanNotAccessStorage = "Can't access storage";
        public static final String MessageUnregisterdVersion = "Unregisterd Version";
        public static final String MessageWrongConfigSetting = "There is not enough Config Setting for Using NXPatcher.";
        public static final String MessageWrongGroupName = "Using Group Name that is not set in console.";
        public static final String MessageDownloaderBusy = "Downloader is currently in use.";
        public static final String MessageAlreadyLatest = "Already updated the latest version";
        public static final int CodeETC = 80099;
        /**
         * Stays 0 when a server status is not among those handled in the constructor below.
         */
        private int _code = 0;
        private String _msg;

        private Error(int code, String message) {
            _code = code;
            _msg = message;
        }

        private Error(Context context, int status, PatchResponse.ErrorInfo errorInfo) {
            // Message combines the server's error code and text as "code:message"; 401 maps to
            // CodeAuthFail, 400 is refined by error400, 403 maps to CodeServiceDenied, and any
            // other status keeps code 0.
            _msg = errorInfo.getCode() + ":" + errorInfo.getMessage();

            switch (status) {
                case 401:
                    _code = CodeAuthFail;
                    break;
                case 400:
                    _code = error400(context, errorInfo.getCode());
                    break;
                case 403:
                    _code = CodeServiceDenied;
                    break;
                default:
                    break;
            }
        }

        /**
         * Returns null for a null ErrorInfo; a non-positive status keeps the server's own code and
         * message instead of mapping them.
         */
        static Error build(Context context, int status, PatchResponse.ErrorInfo errorInfo) {
            if (errorInfo == null)
                return null;

            if (status > 0) {
                return new Error(context, status, errorInfo);
            } else {
                return new Error(errorInfo.getCode(), errorInfo.getMessage());
            }
        }

        /**
         * Returns null for a null or empty message, otherwise uses status directly as the code,
         * which is why callers pass constants such as CodeNotEnoughSpace here.
         */
        static Error build(Context context, int status, String msg) {
            if (msg == null || msg.length() <= 0)
                return null;

            return new Error(status, msg);
        }

        /**
         * Maps a 400 response's server code: the four format codes give CodeWrongFormat, 90103
         * gives CodeUnsupportedMarket, 90104 gives CodeUnregisteredVersion, and any other code
         * gives CodeETC.
         */
        private int error400(Context context, int code) {
            switch (code) {
                case 90001:
                case 90002:
                case 90101:
                case 90102:
                    return CodeWrongFormat;
                case 90103:
                    return CodeUnsupportedMarket;
                case 90104:
                    return CodeUnregisteredVersion;
            }

            return CodeETC;
        }

        static Error wrongFormat(String msg) {
            return new Error(CodeWrongFormat, msg);
        }

        public int getCode() {
            return _code;
        }

        public String getMessage() {
            return _msg;
        }

        /**
         * A JSONException is printed and the partly filled object is still returned.
         */
        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("code", getCode());
                json.put("message", getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public String toString() {
            return "Error : " + _msg + " (" + _code + ")";
        }
    }

    /**
     * 사용자의 빌드 및 패치 상태 정보 클래스
     */
    @Keep
    public static class PatchInformation {
        private Status.Build _buildStatus;
        private Status.Patch _patchStatus;
        private long _downloadedByte;
        private int _downloadedFileCount;
        private long _totalByte;
        private int _totalFileCount;

        private PatchInformation() {
        }

        /**
         * The build check first compares the response's app version with the installed build; only
         * when the app version is newer does it compare the latest build, read from the static
         * _version, which every shown caller passes as version. For example, installed 10, app 12,
         * latest 10 gives Latest, while latest 12 gives UpdateNeeded.
         */
        PatchInformation(Context context, VersionInfo version, String groupName) {

            //  Build Version check
            int curBuildVersion = SdkUtils.getBuildVersion(context);
            if (version.getAppVersion() <= curBuildVersion) {
                _buildStatus = Status.Build.Latest;
            } else {
                int latestBuildVersion = NXPatcher._version.getLatestBuildVersion();
                if (latestBuildVersion <= curBuildVersion) {
                    _buildStatus = Status.Build.Latest;
                } else {
                    _buildStatus = Status.Build.UpdateNeeded;
                }
            }

            //  Patch Version check
            if (version.getPatch() == null || (version.getPatch().getPatchVersion() == SdkUtils.getPatchVersion(context, groupName))) {
                _patchStatus = Status.Patch.Latest;
            } else {
                // A positive downloading version means a download was recorded. A running service
                // and a matching group give Downloading, a running service with another group
                // gives UpdateNeeded, and a stopped service with the same version gives Paused.
                // Every other case gives UpdateNeeded.
                int downloadingVersion = SdkUtils.getDownloadingPatchVersion(context, groupName);

                if (downloadingVersion > 0) {

                    if (NXPatcherDownloader.isRunning()) {
                        if (_downloadingGroupName != null && groupName.equals(_downloadingGroupName)) {
                            _patchStatus = Status.Patch.Downloading;
                        } else {
                            _patchStatus = Status.Patch.UpdateNeeded;
                        }
                    } else {
                        if (version.getPatch() != null && downloadingVersion == version.getPatch().getPatchVersion()) {
                            _patchStatus = Status.Patch.Paused;
                        } else {
                            _patchStatus = Status.Patch.UpdateNeeded;
                        }
                    }

                } else {
                    _patchStatus = Status.Patch.UpdateNeeded;
                }
            }
        }

        /**
         * 빌드 정보를 반환합니다.
         */
        public Status.Build getBuildStatus() {
            return _buildStatus;
        }

        /**
         * 현재 다운로드 된 용량을 byte 단위로 반환합니다.
         */
        public long getDownloadedByte() {
            return _downloadedByte;
        }

        /**
         * 현재 다운로드된 리소스 갯수를 반환합니다.
         */
        public int getDownloadedFileCount() {
            return _downloadedFileCount;
        }

        /**
         * 패치 정보를 반환합니다.
         *
         * @see Status.Patch
         */
        public Status.Patch getPatchStatus() {
            return _patchStatus;
        }

        /**
         * 전체 다운로드 대상 용량을 반환합니다.
         */
        public long getTotalByte() {
            return _totalByte;
        }

        /**
         * 전체 다운로드 대상 파일 개수를 반환합니다.
         */
        public int getTotalFileCount() {
            return _totalFileCount;
        }

        void setDownloadedByte(long byteCount) {
            this._downloadedByte = byteCount;
        }

        void setDownloadedFileCount(int fileCount) {
            this._downloadedFileCount = fileCount;
        }

        void setPatchStatus(Status.Patch patchStatus) {
            this._patchStatus = patchStatus;
        }

        void setTotalByte(long totalByte) {
            this._totalByte = totalByte;
        }

        void setTotalFileCount(int totalFileCount) {
            this._totalFileCount = totalFileCount;
        }

        @Override
        public String toString() {
            // Shows remaining bytes first. For example, 1000 total with 300 downloaded prints
            // "700/1000" followed by the downloaded and total file counts.
            return (_totalByte - _downloadedByte) + "/" + _totalByte + "(" + _downloadedFileCount + "/" + _totalFileCount + ")" + "\nBuild : " + _buildStatus + "\nPatch : " + _patchStatus;
        }
    }

    /**
     * 다운로드 받을 파일들에 대한 요약 정보입니다.
     */
    @Keep
    public static class FilesInfo {
        private List<DownloadFile> _files;
        private int _count;
        private long _size;

        /**
         * Count and total size are computed once here; the list is kept by reference and must not
         * be null.
         */
        FilesInfo(List<DownloadFile> files) {
            _files = files;

            this._count = _files.size();

            for (DownloadFile file : _files) {
                _size += file.getResourceSize();
            }
        }

        /**
         * 다운로드 받을 파일들의 총 개수를 반환합니다.
         */
        public int getCount() {
            return _count;
        }

        /**
         * 다운로드 받을 파일들의 총 용량을 byte 단위로 반환합니다.
         */
        public long getSize() {
            return _size;
        }
    }

    /**
     * 다운로드 진행, 완료, 에러, 중지에 대한 콜백 받을 결과 핸들러입니다.
     */
    @Keep
    public interface IDownloadResultHandler {
        /**
         * 다운로드 정보 업데이트 이벤트입니다.
         * @see NXPatcher#startDownload
         * @param patchInformation 현재 다운로드의 진행 정보
         */
        void onProgress(PatchInformation patchInformation);

        /**
         * 다운로드 완료 시 발생하는 이벤트입니다.
         *
         * @param changedFilesDict 변경된 리소스 정보
         */
        void onComplete(Map<String, String> changedFilesDict);

        /**
         * 다운로드 시 에러 발생 시 발생하는 이벤트입니다.
         */
        void onError(Error error, FilesInfo filesInfo);

        /**
         * 다운로드 작업을 강제로 멈출시 발생하는 이벤트입니다.
         */
        void onStop();
    }

    /**
     * 버전 체크 후 콜백받을 결과 핸들러입니다.
     */
    @Keep
    public interface ICheckVersionResultHandler {
        /**
         * 버전 체크 시 에러가 발생할 때 호출되는 핸들러
         *
         * @param error 에러 객체
         */
        void onError(Error error);

        /**
         * 버전 체크 결과가 성공적일 때 호출되는 핸들러
         *
         * @see PatchInformation
         * @param information 현재 어플리케이션과 패치 데이터의 상태
         */
        void onResult(PatchInformation information);
    }

    /**
     * 빌드, 패치 상태 클래스입니다.
     */
    @Keep
    public static class Status {
        /**
         * 빌드 상태를 나타냅니다. 빌드 상태가 다를 시 플레이스토어로 이동하여 업데이트해야 합니다.
         */
        @Keep
        public enum Build {
            Error(-1),      //  에러 발생
            Latest(0),      //  최신 빌드 버전
            UpdateNeeded(1),    //  필수 업데이트 필요
            UpdateAvailable(2); //  선택 업데이트 가능

            private final int code;

            Build(int code) {
                this.code = code;
            }

            public int getCode() {
                return this.code;
            }
        }

        /**
         * 패치 상태를 나타냅니다.
         */
        @Keep
        public enum Patch {
            Error(-1),      //  에러 발생
            Latest(0),      //  최신 패치 상태
            UpdateNeeded(1),    //  업데이트 필요
            Downloading(2),     //  업데이트 진행 중
            Paused(3);          //  업데이트 일시 정지

            private final int code;

            Patch(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }
    }

    @Keep
    public static class ResourceConfig {
        /**
         * TextureFormat 설정에 사용됩니다.
         *
         * @see Config#setTextureFormat
         */
        @Keep
        public enum TextureFormat {
            /**
             * Each constant carries the string that Config.setTextureFormat stores and toJson
             * sends as config_texture_format.
             */
            ETC("etc"),
            ETC1("etc1"),
            ETC1A("etc1-alpha"),
            PVRTC("pvrtc"),
            ATC("atc"),
            ASTC("astc"),
            ETC2("etc2"),
            DXT("dxt");

            private final String format;

            TextureFormat(String format) {
                this.format = format;
            }

            public String getValue() {
                return format;
            }
        }
    }

    /**
     * NXPatcher의 설정 클래스입니다.
     */
    @Keep
    public static class Config {
        private boolean autoMoveToMarket = false;       //  true -> 버전 확인 후 저장소 자동 이동 여부
        private String appId = null;                    //  변경된 appId를 등록할 수 있음
        /**
         * Concurrency limit sent to the downloader as max_download through toJson; 20 unless
         * changed.
         */
        private int conDownload = 20;           //  최대 병렬 다운로드 개수 지정 가능
        private boolean allowCellular = true;
        private String downloadCompletedMessage = null; //타이틀바에 등록할 다운로드 완료시 메시지
        private String downloadProgressMessage = null;  //타이틀바에 등록할 다운로드 진행시 메시지
        private File fileRoot = null;
        private boolean debugMode = false;
        private String language = null;
        private String textureFormat = null;
        private int qualityLevel = 0;
        private String streamingAssetsPath = null;

        /**
         * Chooses Korean default messages when the device language is "ko" and English otherwise;
         * the progress message keeps the {p} placeholder for the download percentage.
         */
        private Config() {
            if ("ko".equals(Locale.getDefault().getLanguage())) {
                if (this.getDownloadCompletedMessage() == null)
                    this.setDownloadCompletedMessage("다운로드가 완료되었습니다.");
                if (this.getDownloadProgressMessage() == null)
                    this.setDownloadProgressMessage("다운로드가 {p} 완료되었습니다.");
            } else {
                if (this.getDownloadCompletedMessage() == null)
                    this.setDownloadCompletedMessage("Download is complete.");
                if (this.getDownloadProgressMessage() == null)
                    this.setDownloadProgressMessage("{p} Download in progress");
            }
        }

        /**
         * Config를 생성하는 팩토리 메서드
         *
         * @param fileRoot File객체
         * @return Config instance
         */
        public static Config make(File fileRoot) {
            // Each factory starts from the private constructor, so locale-based messages are
            // already set before the given fields are applied.
            Config ret = new Config();
            ret.setFileRoot(fileRoot);
            return ret;
        }

        /**
         * Config를 생성하는 팩토리 메서드
         *
         * @param autoMoveToMarket AutoMoveToMarket Config 적용 boolean
         * @param fileRoot         File객체
         * @param appId            변경된 appId를 등록할 수 있음
         * @return Config instance
         */
        public static Config make(File fileRoot, boolean autoMoveToMarket, String appId) {
            Config ret = new Config();
            ret.autoMoveToMarket = autoMoveToMarket;
            ret.setFileRoot(fileRoot);
            ret.setAppId(appId);
            return ret;
        }

        /**
         * Config를 생성하는 팩토리 메서드
         *
         * @param appId 변경된 appId를 등록할 수 있음
         * @return Config instance
         */
        public static Config make(String appId) {
            Config ret = new Config();
            ret.setAppId(appId);
            return ret;
        }

        /**
         * Config를 생성하는 팩토리 메서드
         *
         * @param autoMoveToMarket AutoMoveToMarket Config 적용 boolean
         * @return Config instance
         */
        public static Config make(boolean autoMoveToMarket) {
            Config ret = new Config();
            ret.autoMoveToMarket = autoMoveToMarket;
            return ret;
        }

        /**
         * 모바일 데이터가 연결되어 있더라도 다운로드할 것인지 설정하는 값을 반환합니다.
         *
         * @return true일 경우 모바일 데이터가 연결된 경우에도 다운로드 가능
         */
        public boolean getAllowCellular() {
            return allowCellular;
        }

        /**
         * 패치에 사용될 고유 id 값을 반환합니다.
         */
        public String getAppId() {
            return appId;
        }

        /**
         * NXPatcher 실행 시 이미 빌드 최신 버전이 아니라면 자동으로 마켓 페이지로 이동할 것인지 설정하는 값을 반환합니다.
         */
        public boolean getAutoMoveToMarket() {
            return autoMoveToMarket;
        }

        /**
         * NXPatcher가 최대로 동시에 얻을 파일 개수를 반환합니다.
         */
        public int getConcurrentNumber() {
            return conDownload;
        }

        /**
         * 다운로드 완료 시 띄워주는 메시지를 반환합니다.
         */
        public String getDownloadCompletedMessage() {
            return downloadCompletedMessage;
        }

        /**
         * 다운로드 과정중 띄워주는 메시지를 반환합니다.
         */
        public String getDownloadProgressMessage() {
            return downloadProgressMessage;
        }

        /**
         * 패치 파일이 저장될 기본 디렉토리를 반환 합니다.
         */
        public File getFileRoot() {
            return fileRoot;
        }

        public String getLanguage() {
            return language;
        }

        public int getQualityLevel() {
            return qualityLevel;
        }

        public String getStreamingAssetsPath() {
            return streamingAssetsPath;
        }

        public String getTextureFormat() {
            return textureFormat;
        }

        public boolean isDebugMode() {
            return debugMode;
        }

        /**
         * 모바일 데이터가 연결되어 있더라도 다운로드할 것인지 설정합니다.
         *
         * @param allowCellular modile network도 사용할 것인지 설정 (false - 안함 / ture - 사용함)
         */
        public void setAllowCellular(boolean allowCellular) {
            this.allowCellular = allowCellular;
        }

        /**
         * 패치에 사용될 고유 id 값을 변경합니다.
         */
        public void setAppId(String appId) {
            this.appId = appId;
        }

        /**
         * NXPatcher 실행 시 이미 빌드 최신 버전이 아니라면 자동으로 마켓 페이지로 이동할 것인지 설정합니다.
         */
        public void setAutoMoveToMarket(boolean autoMoveToMarket) {
            this.autoMoveToMarket = autoMoveToMarket;
        }

        /**
         * NXPatcher가 최대로 동시에 얻을 파일 개수를 설정합니다. (기본 : 20개)
         */
        public void setConcurrentNumber(int downloadCount) {
            this.conDownload = downloadCount;
        }

        /**
         * DebugMode 설정 함수
         * 디버그 모드가 설정되면 버전 체크 과정에서 Toast 메시지가 표출됩니다.
         */
        public void setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
        }

        /**
         * 다운로드 완료시 메시지 설정함수
         */
        public void setDownloadCompletedMessage(String message) {
            this.downloadCompletedMessage = message;
        }

        /**
         * 다운로드 진행중 메시지 설정함수
         * {p} 입력시 진행율로 변환
         */
        public void setDownloadProgressMessage(String message) {
            this.downloadProgressMessage = message;
        }

        /**
         * 패치 파일이 저장될 기본 디렉토리를 설정합니다.
         */
        public void setFileRoot(File path) {
            this.fileRoot = path;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setQualityLevel(int qualityLevel) {
            this.qualityLevel = qualityLevel;
        }

        public void setStreamingAssetsPath(String streamingAssetsPath) {
            this.streamingAssetsPath = streamingAssetsPath;
        }

        public void setTextureFormat(ResourceConfig.TextureFormat textureFormat) {
            // Stores the enum's string value, so both overloads leave the same kind of value in
            // textureFormat.
            this.textureFormat = textureFormat.getValue();
        }

        public void setTextureFormat(String textureFormat) {
            this.textureFormat = textureFormat;
        }

        /**
         * max_download, auto_market and allow_cell are always written; the other keys appear only
         * when set, and a quality level of 0 is left out. debugMode and streamingAssetsPath are
         * not included.
         */
        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("max_download", conDownload);
                json.put("auto_market", autoMoveToMarket);

                if (fileRoot != null) {

                    String path = fileRoot.getAbsolutePath();

                    json.put("file_root", path);
                }

                if (appId != null) {
                    json.put("app_id", appId);
                }

                if (downloadCompletedMessage != null) {
                    json.put("msg_complete", downloadCompletedMessage);
                }

                if (downloadProgressMessage != null) {
                    json.put("msg_progress", downloadProgressMessage);
                }

                json.put("allow_cell", allowCellular);

                if (language != null)
                    json.put("config_language", language);

                if (textureFormat != null)
                    json.put("config_texture_format", textureFormat);

                if (qualityLevel != 0)
                    json.put("config_quality_level", qualityLevel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    private static class DownloadCompleteTask extends AsyncTask<Void, Void, Map<String, String>> {
        /**
         * In the background: clears the saved download list, records hashes for the finished
         * group's files, deletes resources no group lists, moves the patch data, promotes temp
         * files, and reports success. It returns local path to absolute resource path for each
         * file of the group, or null without a context.
         */
        protected Map<String, String> collectDownloadedFiles(Void... params) {
            Map<String, String> changedFiles = null;
            if (_contextRef == null || _contextRef.get() == null) {
                return null;
            }

            Context applicationContext = _contextRef.get();
            String groupName = _downloadingGroupName;

            PatchStorage.clearDownloadFilesInfo(applicationContext);

            if (_patch == null) {
                // Without an in-memory patch, the patch data saved by StartDownloadTask is loaded
                // from storage.
                _patch = (Patch) PatchStorage.getPatchData(applicationContext, true);
            }

            Map<String, Map<String, DownloadFile>> filesInfo = _patch.getFiles();
            Set<String> groupNames = filesInfo.keySet();

            NXDebugLog.log(String.format("Download Complete , Downloaded Group is %s", groupName));

            // Looks up the group saved at download start; the map must contain it for the size
            // calls below.
            Map<String, DownloadFile> downloadedFiles = filesInfo.get(groupName);
            Map<String, String> gameDirFiles = new HashMap<>(downloadedFiles.size());
            changedFiles = new HashMap<>(downloadedFiles.size());

            for (String localPath : downloadedFiles.keySet()) {

                DownloadFile file = downloadedFiles.get(localPath);

                gameDirFiles.put(localPath, file.getResourceHash());
                // The value is the absolute path where the resource lives, which is what handlers
                // receive in onComplete.
                changedFiles.put(localPath, PatchStorage.getResourceFile(applicationContext, localPath).getAbsolutePath());

                // Deletion of each downloaded entry happens before promoteTempToResource runs
                // further down, so the promoted files take the places freed here.
                PatchStorage.deleteResource(applicationContext, file);
            }

            PatchStorage.saveFileHashes(applicationContext, gameDirFiles);

            //  collect the file names of every group in the patch data
            Set<String> fileNameSet = new HashSet<>();

            for (String group : groupNames) {
                fileNameSet.addAll(filesInfo.get(group).keySet());
            }
            PatchStorage.deleteUnlistedResources(applicationContext, fileNameSet);

            PatchStorage.movePatchDataToPatchDir(applicationContext);

            PatchStorage.promoteTempToResource(applicationContext);

            // The success report runs on this background thread using the baselines stored at
            // start.
            report(NXPatchResultSucceed, null);
            return changedFiles;
        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {
            return collectDownloadedFiles(params);
        }

        /**
         * Runs on the UI thread after the background work: clears the group, notifies the handler,
         * then releases the binder and unbinds the shared connection.
         */
        protected void onDownloadComplete(Map<String, String> changedFiles) {
            super.onPostExecute(changedFiles);
            _downloadingGroupName = null;

            if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                _downloadContextRef = null;
                _downloadResultHandler = null;
            }

            if (_downloadResultHandler != null)
                _downloadResultHandler.onComplete(changedFiles);

            if (_binder != null)
                _binder.release();
            // Cleared unconditionally so StopDownloadTask will bind again rather than use a
            // finished service's binder.
            _binder = null;

            if (_contextRef != null && _contextRef.get() != null)
                (_contextRef.get()).unbindService(NXPatcher.getDownloaderConnection());
        }

        @Override
        protected void onPostExecute(Map<String, String> changedFiles) {
            onDownloadComplete(changedFiles);
        }
    }

    private static class AnalyzeTask extends AsyncTask<Void, Void, Void> {
        protected Void analyzeOldPatch(Void... params) {
            // Re-analysis happens only after a download was started in this process and a group is
            // known; it refreshes _patchInfo's downloaded counts before startDownload repeats its
            // checks.
            if (NXPatcher._oldAnalyzing && !_downloadingGroupName.isEmpty()) {
                NXPatcher._patch.analyze(_contextRef.get().getApplicationContext(), _downloadingGroupName);
                NXPatcher._patchInfo.setDownloadedByte(_patch.getDownloadedSize());
                NXPatcher._patchInfo.setDownloadedFileCount(_patch.getDownloadedFileCount());
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return analyzeOldPatch(params);
        }

        protected void startDownloadAfterAnalyze(Void aVoid) {
            super.onPostExecute(aVoid);

            // Calls startDownload with the stored context and handler, so resuming goes through
            // the same latest, space and busy checks as a first start.
            startDownload(_contextRef.get(), _downloadResultHandler);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            startDownloadAfterAnalyze(aVoid);
        }
    }

    private static class StopDownloadTask extends AsyncTask<Void, Void, Void> {

        protected Void stopDownloaderService(Void... params) {
            // With a connected binder the service is stopped directly. Otherwise a bind is made
            // with flags 0, which does not create the service, using an intent carrying the stop
            // action; onServiceConnected then attaches the handler.
            if (_binder != null) {
                _binder.stopDownload();
            } else {
                Intent intent = new Intent(_contextRef.get(), NXPatcherDownloader.class);
                intent.setAction("com.callalin.pub.bar.action.DOWNLOAD_STOP");
                _contextRef.get()
                        .getApplicationContext()
                        .bindService(intent, NXPatcher.getDownloaderConnection(), 0);
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return stopDownloaderService(params);
        }
    }

    private static class StartDownloadTask extends AsyncTask<Void, Void, Error> {
        /**
         * Saves the group's patch version, the patch data and the list of target files, in that
         * order. The && stops at the first failed save, and any failure becomes
         * CodeCanNotAccessStorage.
         */
        protected Error saveDownloadConfig(Void... params) {
            Error ret = null;

            if (_contextRef == null || _contextRef.get() == null) {
                ret = Error.wrongFormat("Invalid Context");
            } else {
                Context applicationContext = _contextRef.get();
                // Targets come from _version's patch, the same object that checkVersion stores in
                // _patch.
                List<DownloadFile> downloadTargets = new ArrayList<>(_version.getPatch().getDownloadTargetFiles().values());

                if (SdkUtils.setPatchVersion(applicationContext, _patch.getPatchVersion(), _downloadingGroupName)
                        && PatchStorage.savePatchData(applicationContext.getApplicationContext(), _version.getPatch(), true)
                        && PatchStorage.saveDownloadFilesInfo(applicationContext, downloadTargets)) {
                    NXDebugLog.log("Download Files Saved (" + downloadTargets.size() + ")");
                } else {
                    NXDebugLog.error("Can't save download config file");
                    ret = Error.build(applicationContext, Error.CodeCanNotAccessStorage, Error.MessageCanNotAccessStorage);
                }
            }
            return ret;
        }

        @Override
        protected Error doInBackground(Void... params) {
            return saveDownloadConfig(params);
        }

        protected void startDownloaderService(Error error) {
            super.onPostExecute(error);

            // Any failure goes to the registered handler with a null FilesInfo; the service is not
            // started.
            if (_contextRef == null || _contextRef.get() == null || error != null) {
                if (error != null) {
                    _downloadResultHandler.onError(error, null);
                } else {
                    _downloadResultHandler.onError(Error.wrongFormat("Invalid Context"), null);
                }
            } else {
                Context context = _contextRef.get();
                Intent intent = new Intent(context, NXPatcherDownloader.class);
                intent.setAction("com.callalin.pub.bar.action.DOWNLOAD_START");
                // Extras pass the total size and the already-downloaded size and count, so the
                // service can continue from the baseline found by analysis.
                intent.putExtra("com.callalin.pub.bar.patch.size_total", _patchInfo.getTotalByte());
                intent.putExtra("com.callalin.pub.bar.patch.size.prev", _patchInfo.getDownloadedByte());
                intent.putExtra("com.callalin.pub.bar.patch.count.prev", _patch.getDownloadedFileCount());
                intent.putExtra("com.callalin.pub.bar.patch.handler.class.name", _downloadResultHandler.getClass().getName());
                // startService keeps the service running on its own, and bindService with flags 0
                // attaches the shared connection so progress reaches _downloadHandler.
                context.startService(intent);
                context.bindService(intent, NXPatcher.getDownloaderConnection(), 0);

                // Marks that a download was launched, which lets a later resumeDownload re-analyze
                // the local files before restarting.
                _oldAnalyzing = true;
            }


        }

        @Override
        protected void onPostExecute(Error error) {
            startDownloaderService(error);
        }
    }
}
