/*
 * Checks the analytics lifecycle callback end to end. With state 1, starting the activity does not
 * count as entering the game screen. After state 2, the following lifecycle calls record the
 * uptime and send one stage-5 log with sequence number 1 to a log server inside the test. The
 * singletons' fields are reset first so the values checked can only come from this run.
 */
package com.callalin.nexonanalyticssdk.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.SystemClock;

import com.callalin.bnb2.R;
import com.callalin.bnb2.ToyMainActivity;
import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.logserver.NxLogServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NxActivitylifecycleCallbackTest {

    @Test
    public void firstGameScreenEntryAtLevelTwoLogsStageFiveOnceToTheLogServer() throws Exception {
        NxLogServer server = new NxLogServer(0);
        try {
            // The game's analytics initialization: context, log info, log server setting, level,
            // and the callback registered with the Application.
            Application app = RuntimeEnvironment.getApplication();
            NxLogInfo logInfo = NxLogInfo.getInstance();
            NxContextManager.getInstance().setContext(app);
            logInfo.initialize(app, new HashMap<>());
            Uri setting = Uri.parse(app.getString(R.string.nx_log_server));
            // Keeps the configured log server's scheme and path but points its host and port at
            // the local server, so logs stay in the test.
            logInfo.setLogServer(setting.buildUpon().encodedAuthority("127.0.0.1:" + server.getPort()).toString());
            logInfo.setEnterGameScreen(false);
            // -1 and null clear any entry time and sequence number, so those checked below come
            // only from this run.
            logInfo.setInitUpTime(-1);
            logInfo.setSequenceNo(null);
            NxStateManager.getInstance().setCurrentState(1);
            app.registerActivityLifecycleCallbacks(new NxActivitylifecycleCallback());

            ActivityController<ToyMainActivity> controller = Robolectric.buildActivity(ToyMainActivity.class).setup();
            assertFalse(logInfo.isEnterGameScreen());

            NxStateManager.getInstance().setCurrentState(2);
            // The device has been up a while when the game screen is entered.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            long before = System.currentTimeMillis();
            // Several pauses and resumes, so a callback that logged on each one would produce more
            // than one log.
            controller.pause().resume().pause().stop().start().resume();
            long entered = System.currentTimeMillis();
            // The stored uptime is compared with elapsedRealtime now, which nothing advances after
            // the 5-second step.
            assertEquals(SystemClock.elapsedRealtime(), logInfo.getInitUpTime());
            // Times keep to the wall clock, at the entry and after it.
            assertTrue(Math.abs(logInfo.getCurrentTime() - System.currentTimeMillis()) < 1000);

            List<String> logs = server.getLogs();
            // Polls every 50 ms for up to 10 s (10_000_000_000 ns), since the log may reach the
            // server after the lifecycle calls return.
            for (long end = System.nanoTime() + 10_000_000_000L; logs.isEmpty() && System.nanoTime() < end; logs = server.getLogs()) {
                Thread.sleep(50);
            }
            assertEquals(1, logs.size());
            JSONObject log = new JSONObject(logs.get(0));
            assertEquals(5, log.getInt(NxLogInfo.KEY_STAGE_CODE));
            assertEquals(logInfo.getMid(), log.getString(NxLogInfo.KEY_MID));
            // createDate is UTC with milliseconds and a literal Z; parsing it with the same
            // pattern gives epoch millis to compare.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long created = format.parse(log.getString(NxLogInfo.KEY_CREATE_DATE)).getTime();
            // The log time must lie between the wall-clock times taken just before and just after
            // the lifecycle calls.
            assertTrue(created >= before && created <= entered);
            // The stage log took sequence number 1, and no other log was made.
            assertEquals(1, log.getLong(NxLogInfo.KEY_SEQUENCE_NO));
            assertEquals(2, logInfo.getSequenceNo());
        } finally {
            server.stop();
        }
    }
}
