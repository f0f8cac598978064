/*
 * Drives the patcher end to end against a local PatchServer that serves the files written into a
 * temporary folder: version and group checks, downloading, stop and resume, hash failures, a
 * service restart, file lookup, market redirects, error mapping and storage rules. setUp writes
 * the patch tree, starts the server, points the app's metadata at it, installs a ko/ETC2/quality 2
 * config and clears earlier patches. PatcherHost stands in for the download service and
 * DownloadManager, and every wait goes through host.await so the main looper and queued transfers
 * keep running. The server keeps each report the patcher posts, and tests read them back in order.
 */
package com.callalin.pub.bar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.bnb2.ToyMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import patchserver.PatchServer;

@RunWith(RobolectricTestRunner.class)
public class NXPatcherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<ToyMainActivity> controller;
    private ToyMainActivity activity;
    private Application app;
    private File folder;
    private PatchServer server;
    private PatcherHost host;
    /**
     * Sum of the on-disk byte lengths of the five default-group files; the Korean text counts in
     * UTF-8 bytes, not characters.
     */
    private long defaultSize;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(ToyMainActivity.class).setup();
        activity = controller.get();
        app = activity.getApplication();
        folder = tmp.newFolder("patch");
        // The default group under config ko / etc2 / quality 2: five files.
        defaultSize = put("base.txt", "patched base\n") + put("data/a.bin", "a".repeat(300))
                + put("@lang=ko/text.txt", "안녕") + put("@texture_encode_type=etc2/tex.pkm", "e".repeat(40))
                + put("@texture_quality_level=2/hq.bin", "q".repeat(20));
        // These four match another language, texture format, quality level or the hd group, so the
        // default group for this config leaves them out.
        put("@lang=en/text.txt", "hello");
        put("@texture_encode_type=astc/tex.astc", "s".repeat(50));
        put("@texture_quality_level=3/uq.bin", "u".repeat(30));
        put("@group=hd/maps/m.bin", "m".repeat(100));
        // App version 1 with latest build 1 makes the build status Latest; the server's patch
        // version 2 is the version later recorded after downloads.
        server = startServer(app.getPackageName(), 1, 1);

        NXPatcher.Config config = NXPatcher.Config.make(false);
        config.setLanguage("ko");
        config.setTextureFormat(NXPatcher.ResourceConfig.TextureFormat.ETC2);
        config.setQualityLevel(2);
        // getFilePath prefixes this path for files served from the shipped assets.
        config.setStreamingAssetsPath("jar:file:///base.apk!/assets");
        NXPatcher.setConfig(config);
        // Clears patch files and versions left on disk by an earlier test, so each test starts
        // from no patch.
        NXPatcher.removeAllPatch(activity);
        host = new PatcherHost(app);
    }

    @After
    public void tearDown() {
        // Volley answers on the main looper, which runs only while a test idles it. The network
        // thread sends one request at a time, so once a last one is answered, all earlier ones are.
        boolean[] answered = {false};
        NetworkClient.sendRequest(app, NetworkClient.HttpMethod.GET, "http://localhost:" + server.getPort(), null,
                response -> answered[0] = true);
        host.await(() -> answered[0]);
        server.stop();
    }

    /**
     * Returns the byte length on disk, so callers can sum sizes as the patcher counts them.
     */
    private long put(String path, String content) throws Exception {
        File file = new File(folder, path);
        // Creates nested folders, including the ones named by the @key=value prefixes.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.length();
    }

    private PatchServer startServer(String appId, int appVersion, int latestBuild) throws Exception {
        if (server != null)
            server.stop();
        // Port 0 takes a free port, so every restart gets a new address and the metadata below
        // must be rewritten.
        server = new PatchServer(folder, appId, 2, appVersion, latestBuild).start(0);
        // The address setting the patcher reads, pointed at this test's port.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString(ServiceType.SERVER_URL_KEY, "http://localhost:" + server.getPort());
        return server;
    }

    private CheckResult check(String group) {
        CheckResult result = new CheckResult();
        if (group == null)
            NXPatcher.checkVersion(activity, result);
        else
            NXPatcher.checkVersion(activity, group, result);
        // Callbacks arrive asynchronously; waiting for either field covers both outcomes, and
        // await fails after its deadline if neither comes.
        host.await(() -> result.info != null || result.error != null);
        return result;
    }

    private List<String> reportResults() throws Exception {
        List<String> results = new ArrayList<>();
        for (String report : server.getReports())
            results.add(new JSONObject(report).getString("result"));
        return results;
    }

    private JSONObject lastReport() throws Exception {
        List<String> reports = server.getReports();
        // Throws if the server has received no report yet, so callers wait for the expected count
        // first.
        return new JSONObject(reports.get(reports.size() - 1));
    }

    @Test
    public void checkVersionGivesStatusTotalsAndWhatIsOnDisk() throws Exception {
        // A Resource copy whose hash is recorded counts as downloaded.
        PatchStorage.getResourceFile(app, "data/a.bin").getParentFile().mkdirs();
        Files.write(PatchStorage.getResourceFile(app, "data/a.bin").toPath(), "a".repeat(300).getBytes(StandardCharsets.UTF_8));
        PatchStorage.saveFileHashes(app, Collections.singletonMap("data/a.bin", "4e5475d125a33c6190718e75adc1b704"));
        // One of the five files is already downloaded (1 file, 300 bytes); local patch version 0
        // below server version 2 gives UpdateNeeded.
        CheckResult result = check(null);
        assertNull(result.error);
        assertEquals(NXPatcher.Status.Build.Latest, result.info.getBuildStatus());
        assertEquals(NXPatcher.Status.Patch.UpdateNeeded, result.info.getPatchStatus());
        assertEquals(5, result.info.getTotalFileCount());
        assertEquals(defaultSize, result.info.getTotalByte());
        assertEquals(1, result.info.getDownloadedFileCount());
        assertEquals(300, result.info.getDownloadedByte());
    }

    @Test
    public void checkVersionErrors() throws Exception {
        // Latest build 0 leaves the app's version 1 unregistered.
        startServer(app.getPackageName(), 1, 0);
        assertEquals(NXPatcher.Error.CodeUnregisteredVersion, check(null).error.getCode());

        // The server knows only "other.app", so this app is denied; the message is the server
        // code, a colon and its text.
        startServer("other.app", 1, 1);
        NXPatcher.Error error = check(null).error;
        assertEquals(NXPatcher.Error.CodeServiceDenied, error.getCode());
        assertEquals("90201:Unknown app com.callalin.bnb2", error.getMessage());

        // With the server stopped, the check cannot connect at all.
        server.stop();
        assertEquals(NXPatcher.Error.CodeNoConnection, check(null).error.getCode());
    }

    @Test
    public void checkVersionWithNoConfigAndPatchDataItCannotUse() throws Exception {
        // As at the app's start, before any setConfig: the defaults hold.
        NXPatcher.setConfig(null);
        assertNull(check(null).error);

        // Patch data of another patch version, or without its resources, is an error.
        put("bare.json", "{\"patch_version\":2}");
        String files = "http://localhost:" + server.getPort() + "/patch/files/2/";
        assertEquals(NXPatcher.Error.CodeWrongFormat, patchDataError(3, files + "patchdata.json").getCode());
        assertEquals(NXPatcher.Error.CodeWrongFormat, patchDataError(2, files + "bare.json").getCode());
    }

    private NXPatcher.Error patchDataError(int version, String url) throws Exception {
        // Synchronized because the error callback runs off the test thread while await polls the
        // list.
        List<NXPatcher.Error> errors = Collections.synchronizedList(new ArrayList<NXPatcher.Error>());
        // Builds a Patch directly from JSON, bypassing checkVersion, so patch_version and
        // resource_path can be mismatched on purpose.
        new NXPatcher.Patch(app, new JSONObject().put("patch_version", version).put("resource_path", url))
                .downloadPatchData(app, errors::add);
        host.await(() -> !errors.isEmpty());
        assertNotNull(errors.get(0));
        return errors.get(0);
    }

    @Test
    public void checkVersionForAGroup() {
        check(null);
        // The hd group holds only maps/m.bin: one file, 100 bytes.
        CheckResult hd = check("hd");
        assertEquals(NXPatcher.Status.Patch.UpdateNeeded, hd.info.getPatchStatus());
        assertEquals(1, hd.info.getTotalFileCount());
        assertEquals(100, hd.info.getTotalByte());
        // No file in the tree carries a group named sd.
        assertEquals(NXPatcher.Error.CodeWrongGroupName, check("sd").error.getCode());
    }

    @Test
    public void startDownloadFetchesPatchesAndRecordsThem() throws Exception {
        check(null);
        DownloadResult result = new DownloadResult();
        NXPatcher.startDownload(activity, result);
        // A non-null changed map marks completion; by then progress has reached all five files.
        host.await(() -> result.changed != null);

        assertEquals(5, (int) result.counts.get(result.counts.size() - 1));
        assertEquals(5, result.changed.size());
        File a = new File(result.changed.get("data/a.bin"));
        // Changed files map each relative path to its file in the Resource store, with the
        // server's bytes.
        assertEquals(PatchStorage.getResourceFile(app, "data/a.bin"), a);
        assertArrayEquals(Files.readAllBytes(new File(folder, "data/a.bin").toPath()), Files.readAllBytes(a.toPath()));
        assertEquals(2, SdkUtils.getPatchVersion(app, "default"));
        assertEquals(5, PatchStorage.getFileHashes(app).size());
        assertFalse(NXPatcherDownloader.isRunning());
        // Reports post asynchronously, so the test waits for start and succeed before reading
        // them.
        host.await(() -> server.getReports().size() == 2);
        JSONObject succeed = lastReport();
        assertEquals("succeed", succeed.getString("result"));
        assertEquals(defaultSize, succeed.getLong("total_size"));
        assertEquals(5, succeed.getInt("total_count"));

        assertEquals(NXPatcher.Status.Patch.Latest, check(null).info.getPatchStatus());
        DownloadResult again = new DownloadResult();
        // With every file in place, startDownload refuses at once, which is why the error is read
        // without waiting.
        NXPatcher.startDownload(activity, again);
        assertEquals(NXPatcher.Error.CodeAlreadyLatest, again.error.getCode());
        host.await(() -> server.getReports().size() == 3);
        assertEquals(List.of("start", "succeed", "failed"), reportResults());
        // The failed report carries the refusal's error code.
        assertEquals(80106, lastReport().getJSONObject("error").getInt("code"));
    }

    @Test
    public void stopThenResumeCarriesOn() throws Exception {
        // One transfer at a time, so exactly one request is queued when the download starts.
        NXPatcher.getConfig().setConcurrentNumber(1);
        check(null);
        // Queued transfers now wait until the test releases them with transfer(id).
        host.transfers = false;
        DownloadResult result = new DownloadResult();
        NXPatcher.startDownload(activity, result);
        host.await(() -> host.waiting().size() == 1);
        host.transfer(host.waiting().get(0));
        // One progress callback means the released file was counted.
        host.await(() -> result.counts.size() == 1);

        assertEquals(NXPatcher.Status.Patch.Downloading, check(null).info.getPatchStatus());
        // While the downloader runs, a check for another group is refused.
        assertEquals(NXPatcher.Error.CodeDownloaderBusy, check("hd").error.getCode());
        // The pause and resume appear as the first two app_state entries of the cancel report.
        controller.pause().resume();

        // Stopping reaches the handler given to startDownload, which is why result.stopped turns
        // true.
        NXPatcher.stopDownload(activity, null);
        host.await(() -> result.stopped);
        assertFalse(NXPatcherDownloader.isRunning());
        host.await(() -> server.getReports().size() == 2);
        assertEquals(List.of("start", "canceled"), reportResults());
        JSONArray states = lastReport().getJSONArray("app_states");
        assertEquals("b", states.getJSONObject(0).getString("app_state"));
        assertEquals("f", states.getJSONObject(1).getString("app_state"));
        assertEquals(1, lastReport().getInt("downloaded_count"));

        // As at the next start of the game: the check finds the download paused with one file in.
        CheckResult paused = check(null);
        assertEquals(NXPatcher.Status.Patch.Paused, paused.info.getPatchStatus());
        assertEquals(1, paused.info.getDownloadedFileCount());
        host.transfers = true;
        // Resuming reuses the same handler, so its counts go on from the 1 of the first session to
        // 5.
        NXPatcher.resumeDownload(activity, result);
        host.await(() -> result.changed != null);
        assertEquals(List.of(1, 2, 3, 4, 5), result.counts);
        // The session report counts only what this session fetched.
        host.await(() -> server.getReports().size() == 4);
        JSONObject succeed = lastReport();
        assertEquals("succeed", succeed.getString("result"));
        // This session fetched 5 − 1 = 4 files, and the report counts only those.
        assertEquals(4, succeed.getInt("total_count"));
        assertEquals(4, succeed.getInt("downloaded_count"));
        assertEquals(2, SdkUtils.getPatchVersion(app, "default"));
    }

    @Test
    public void aFileFailingItsHashIsRetriedThenReportedFailed() throws Exception {
        check(null);
        // The server's bytes change after the check, so the downloaded file no longer matches the
        // hash from patch data.
        put("data/a.bin", "changed");
        DownloadResult result = new DownloadResult();
        NXPatcher.startDownload(activity, result);
        host.await(() -> result.error != null);
        assertEquals(NXPatcher.Error.CodeDownloadsFail, result.error.getCode());
        assertEquals(1, result.failed.getCount());
        // The failed size is the 300 bytes recorded in patch data, not the 7 bytes actually
        // served.
        assertEquals(300, result.failed.getSize());
        // The other four files completed, so progress stopped at 4.
        assertEquals(4, (int) result.counts.get(result.counts.size() - 1));
        // The file that failed its hash is not left in Temp.
        assertFalse(PatchStorage.getTempFile(app, "data/a.bin").exists());
        assertFalse(NXPatcherDownloader.isRunning());
        host.await(() -> server.getReports().size() == 2);
        assertEquals(80108, lastReport().getJSONObject("error").getInt("code"));
    }

    @Test
    public void downloadCarriesOnAfterTheServiceRestarts() {
        // Two transfers at a time, so two requests are queued before one is released.
        NXPatcher.getConfig().setConcurrentNumber(2);
        check(null);
        host.transfers = false;
        DownloadResult result = new DownloadResult();
        NXPatcher.startDownload(activity, result);
        host.await(() -> host.waiting().size() == 2);
        host.transfer(host.waiting().get(0));
        host.await(() -> result.counts.size() == 1);

        // A fresh service instance takes over with one file done and one transfer still queued;
        // releasing transfers lets it finish all five.
        host.restartService();
        host.transfers = true;
        host.await(() -> result.changed != null);
        assertEquals(5, result.changed.size());
        assertEquals(2, SdkUtils.getPatchVersion(app, "default"));
    }

    @Test
    public void filePathMarketAndDebugToast() throws Exception {
        // base.txt ships as an asset and has no patch, so its path is under the streaming assets
        // path.
        assertEquals("jar:file:///base.apk!/assets/base.txt", NXPatcher.getFilePath(activity, "base.txt"));
        // Neither an asset nor patched, so there is no path.
        assertNull(NXPatcher.getFilePath(activity, "data/a.bin"));
        SdkUtils.setPatchVersion(app, 2, "default");
        Files.write(PatchStorage.getTempFile(app, "base.txt").toPath(), "patched base\n".getBytes(StandardCharsets.UTF_8));
        // Moves the Temp copy into the Resource store; with patch version 2 set, lookups then use
        // it.
        PatchStorage.promoteTempToResource(app);
        // A leading slash is accepted and resolves to the same relative file.
        assertEquals(PatchStorage.getResourceFile(app, "base.txt").getPath(), NXPatcher.getFilePath(activity, "/base.txt"));

        NXPatcher.removeAllPatch(activity);
        assertEquals("jar:file:///base.apk!/assets/base.txt", NXPatcher.getFilePath(activity, "base.txt"));
        // removeAllPatch also resets the default group's version to 0.
        assertEquals(0, SdkUtils.getPatchVersion(app, "default"));

        assertTrue(NXPatcher.moveToMarket(activity));
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.callalin.bnb2", market.getDataString());

        NXPatcher.Config config = NXPatcher.Config.make(true);
        config.setDebugMode(true);
        NXPatcher.setConfig(config);
        // App version and latest build 3 are above the app's own build 1, so an update is needed.
        startServer(app.getPackageName(), 3, 3);
        CheckResult update = check(null);
        assertEquals(NXPatcher.Status.Build.UpdateNeeded, update.info.getBuildStatus());
        // In this config the check itself opens the market page, and debug mode shows a toast with
        // the app id and build number.
        assertEquals("market://details?id=com.callalin.bnb2", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("AppID com.callalin.bnb2\nBuildNumber 1"));
    }

    @Test
    public void errorBuildMapsStatusAndServerCodes() {
        // Status 401 and 403 map by status alone; 400 maps by the server code, with unknown codes
        // giving CodeETC.
        assertEquals(NXPatcher.Error.CodeAuthFail, build(401, 1).getCode());
        assertEquals(NXPatcher.Error.CodeServiceDenied, build(403, 1).getCode());
        for (int code : new int[]{90001, 90002, 90101, 90102})
            assertEquals(NXPatcher.Error.CodeWrongFormat, build(400, code).getCode());
        assertEquals(NXPatcher.Error.CodeUnsupportedMarket, build(400, 90103).getCode());
        assertEquals(NXPatcher.Error.CodeUnregisteredVersion, build(400, 90104).getCode());
        assertEquals(NXPatcher.Error.CodeETC, build(400, 90999).getCode());
        // Another HTTP status yields code 0, while status 0 passes the server code through
        // unchanged.
        assertEquals(0, build(500, 90001).getCode());
        assertEquals(80001, build(0, 80001).getCode());
        assertEquals("90104:m", build(400, 90104).getMessage());
        // Without error info no Error is built.
        assertNull(NXPatcher.Error.build(app, 400, (PatchResponse.ErrorInfo) null));
    }

    private NXPatcher.Error build(int status, int code) {
        return NXPatcher.Error.build(app, status, new PatchResponse.ErrorInfo(code, "m"));
    }

    @Test
    public void analyzeCountsOnlyFilesWhoseHashChecks() throws Exception {
        // Right content in Temp counts; a corrupt Temp file is deleted; the asset matches no hash.
        Files.write(PatchStorage.getTempFile(app, "data/a.bin").toPath(), "a".repeat(300).getBytes(StandardCharsets.UTF_8));
        File corrupt = PatchStorage.getTempFile(app, "@texture_quality_level=2/hq.bin");
        Files.write(corrupt.toPath(), "bad".getBytes(StandardCharsets.UTF_8));
        // A recorded hash without the file on disk counts for nothing.
        PatchStorage.saveFileHashes(app, Collections.singletonMap("@lang=ko/text.txt", "x"));
        CheckResult result = check(null);
        // Only the Temp copy of data/a.bin counts: 1 file, 300 bytes.
        assertEquals(1, result.info.getDownloadedFileCount());
        assertEquals(300, result.info.getDownloadedByte());
        assertFalse(corrupt.exists());

        // A patch whose hash equals the shipped asset's counts as present.
        put("base.txt", "base\n");
        // Now base.txt matches too, giving 2.
        assertEquals(2, check(null).info.getDownloadedFileCount());
    }

    @Test
    public void storageRefusesPathsOutsideItsDirs() {
        // Paths that climb out of the Temp or Resource folder resolve to null instead of a file.
        assertNull(PatchStorage.getTempFile(app, "../Resource/x"));
        assertNull(PatchStorage.getResourceFile(app, "../../../x"));
        assertNull(NXPatcher.getFilePath(activity, "../Temp/patch.version.map"));
    }

    @Test
    public void storageReadsAndAssetLookupsLeaveNothingOpen() throws Exception {
        PatchStorage.saveDownloadingGroup(app, "hd");
        assertEquals("hd", PatchStorage.getDownloadingGroup(app));
        // The canonical path is compared with the link targets under /proc/self/fd, which exist
        // only on Linux hosts.
        String stored = PatchStorage.getTempFile(app, "patch.downloading.groupname").getCanonicalPath();
        // No descriptor of this process stays open on the file read.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertFalse(stored.equals(Files.readSymbolicLink(fd.toPath()).toString()));
            } catch (IOException gone) {
                // the listing's own descriptor, closed by now
            }
        }

        // The asset manager counts its open streams.
        int refs = ReflectionHelpers.getField(app.getAssets(), "mNumRefs");
        NXPatcher.getFilePath(activity, "base.txt");
        assertEquals(refs, (int) ReflectionHelpers.getField(app.getAssets(), "mNumRefs"));
    }

    /**
     * await polls these fields from the test thread; volatile makes writes from callback threads
     * visible to that poll.
     */
    static class CheckResult implements NXPatcher.ICheckVersionResultHandler {
        volatile NXPatcher.PatchInformation info;
        volatile NXPatcher.Error error;

        @Override
        public void onError(NXPatcher.Error error) {
            this.error = error;
        }

        @Override
        public void onResult(NXPatcher.PatchInformation information) {
            info = information;
        }
    }

    /**
     * counts keeps every progress value in order, so its last element is the latest count; changed
     * becomes non-null only on completion.
     */
    static class DownloadResult implements NXPatcher.IDownloadResultHandler {
        final List<Integer> counts = Collections.synchronizedList(new ArrayList<Integer>());
        volatile Map<String, String> changed;
        volatile NXPatcher.Error error;
        volatile NXPatcher.FilesInfo failed;
        volatile boolean stopped;

        @Override
        public void onProgress(NXPatcher.PatchInformation patchInformation) {
            counts.add(patchInformation.getDownloadedFileCount());
        }

        @Override
        public void onComplete(Map<String, String> changedFilesDict) {
            changed = changedFilesDict;
        }

        @Override
        public void onError(NXPatcher.Error error, NXPatcher.FilesInfo filesInfo) {
            failed = filesInfo;
            this.error = error;
        }

        @Override
        public void onStop() {
            stopped = true;
        }
    }
}
