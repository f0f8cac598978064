/*
 * Batches JSON log records from any thread and posts them over HTTP on its own background thread.
 * addLog only enqueues. startScheduler starts the thread and posts a task that sends and then
 * reschedules itself, so sends never overlap and all removals happen on this one thread. A batch
 * leaves the queue only when the server answers 200.
 */
package com.callalin.nexonanalyticssdk.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Sends the queued logs to the log server (NxLogInfo.getLogServer()). Once startScheduler is
 * called, every period all queued logs go in one POST, one JSON object a line; logs that could
 * not be sent stay queued for the next period.
 */
public class NxMsgHandlerThread extends HandlerThread
{
    private static final long SEND_PERIOD_MS = 10 * 1000;
    private static final int TIMEOUT_MS = 10 * 1000;

    private static final NxMsgHandlerThread instance = new NxMsgHandlerThread();

    /**
     * Lock-free and unbounded, so addLog never blocks its caller.
     */
    private final ConcurrentLinkedQueue<JSONObject> logQueue = new ConcurrentLinkedQueue<>();
    /**
     * Null until startScheduler runs; that null check keeps the thread from being started twice.
     */
    private Handler handler;

    private final Runnable sendTask = new Runnable()
    {
        @Override
        public void run()
        {
            sendQueuedLogs();
            // The next round is timed from the end of this one, so a slow send stretches the gap
            // beyond the period.
            handler.postDelayed(this, SEND_PERIOD_MS);
        }
    };

    private NxMsgHandlerThread()
    {
        super("NxMsgHandlerThread");
    }

    public static NxMsgHandlerThread getInstance()
    {
        return instance;
    }

    public void addLog(JSONObject log)
    {
        logQueue.add(log);
    }

    /**
     * Starts the periodic sending: the first round runs at once. Later calls change nothing.
     */
    public synchronized void startScheduler()
    {
        if (handler != null)
        {
            return;
        }
        // getLooper then waits until the new thread's looper exists, so the Handler is bound to
        // this thread.
        start();
        handler = new Handler(getLooper());
        handler.post(sendTask);
        NxLogcat.i("Scheduler started, period " + SEND_PERIOD_MS + " ms");
    }

    private void sendQueuedLogs()
    {
        String logServer = NxLogInfo.getInstance().getLogServer();
        // The size is read once so the batch and the later removals agree. Logs added after this
        // point may be in the array but are left for the next round: with 3 queued, 3 are sent and
        // 3 polled, even if a fourth arrives meanwhile.
        int count = logQueue.size();
        // With no log server set, nothing is sent and the queue keeps growing until one is set.
        if (count == 0 || logServer == null)
        {
            return;
        }

        StringBuilder body = new StringBuilder();
        JSONObject[] batch = logQueue.toArray(new JSONObject[0]);
        for (int i = 0; i < count; i++)
        {
            body.append(batch[i].toString()).append('\n');
        }

        HttpURLConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        try
        {
            connection = (HttpURLConnection) new URL(logServer).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-ndjson; charset=utf-8");
            out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            // Closing the stream ends the body before the response code is requested.
            out.close();

            int responseCode = connection.getResponseCode();
            // Any other status, even another 2xx, keeps the whole batch for a resend next round.
            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                NxLogcat.w("Log server answered " + responseCode + ", " + count + " logs kept");
                return;
            }
            in = connection.getInputStream();
            while (in.read() != -1)
            {
                // Drain the answer so the connection can be reused.
            }
            // Only this thread removes; the sent logs are the oldest ones in the queue.
            for (int i = 0; i < count; i++)
            {
                logQueue.poll();
            }
            NxLogcat.i("Sent " + count + " logs to " + logServer);
        }
        catch (IOException e)
        {
            NxLogcat.e("sendQueuedLogs, " + e.toString() + ", " + count + " logs kept");
        }
        finally
        {
            NxUtils.close(out);
            NxUtils.close(in);
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
}
