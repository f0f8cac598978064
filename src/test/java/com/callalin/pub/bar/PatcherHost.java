package com.callalin.pub.bar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part around the patcher under Robolectric: runs NXPatcherDownloader for the
 * service intents the app sends and hands its binder to bindService, and does each enqueued
 * DownloadManager transfer (fetches the URI into the destination, marks it done, broadcasts
 * DOWNLOAD_COMPLETE).
 */
final class PatcherHost {
    private final Application app;
    private final Set<Long> transferred = new HashSet<>();
    /**
     * Replaced by restartService; the binder registered for bindService always comes from the
     * current instance.
     */
    private ServiceController<NXPatcherDownloader> service;
    /**
     * False from newService until the first start creates the instance, so create runs once per
     * instance.
     */
    private boolean created;
    private int startId;
    /** While false, enqueued transfers wait. */
    boolean transfers = true;

    PatcherHost(Application app) {
        this.app = app;
        newService();
    }

    private void newService() {
        service = Robolectric.buildService(NXPatcherDownloader.class);
        created = false;
        // bindService on the app returns this instance's binder, re-registered whenever the
        // instance is replaced.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NXPatcherDownloader.class), service.get().onBind(null));
    }

    /** The service's process is killed and the system restarts the sticky service. */
    void restartService() {
        service.destroy();
        newService();
        // The restarted service is created and started with no intent from the app, like a sticky
        // restart.
        service.create().startCommand(0, ++startId);
        created = true;
        // Connections bound to the old instance are handed the new binder, so the downloader's
        // clients keep working.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections())
            connection.onServiceConnected(new ComponentName(app, NXPatcherDownloader.class), service.get().onBind(null));
    }

    void step() {
        Intent intent;
        // Drains every pending start intent; each one gets its own start id.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!created) {
                service.create();
                created = true;
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // With transfers false, queued downloads wait until a test releases them one by one.
        if (transfers)
            transferAll();
        // Idling runs broadcasts, Volley responses and handler callbacks queued on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            step();
            try {
                // The short sleep lets background threads move before the next step.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    List<Long> waiting() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                // Ids already handled are skipped, including failed ones.
                if (!transferred.contains(id))
                    ids.add(id);
            }
        }
        return ids;
    }

    void transferAll() {
        for (long id : waiting())
            transfer(id);
    }

    void transfer(long id) {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        // Marked before fetching, so a failed transfer is not tried again by transferAll.
        transferred.add(id);
        int status = DownloadManager.STATUS_SUCCESSFUL;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
            File target = new File(shadowOf(request).getDestination().getPath());
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                in.transferTo(out);
            }
        } catch (Exception e) {
            // Any error, such as an HTTP error from getInputStream, marks the download failed; the
            // completion broadcast is still sent.
            status = DownloadManager.STATUS_FAILED;
        }
        shadowOf(request).setStatus(status);
        // Scoped to the app's package; receivers run when step next idles the main looper.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }
}
