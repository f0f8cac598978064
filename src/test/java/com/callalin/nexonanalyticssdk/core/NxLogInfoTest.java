/*
 * Exercises the shared log-state singleton under Robolectric: a stored mid that outlives later
 * initializations, user-info comparison, once-only tags, sequence counters, a clock built from a
 * base time plus uptime, and an identifier read through a file that another file names. Every test
 * works on the one instance from getInstance, so values set by one test stay visible to the next
 * unless the test sets them again.
 */
package com.callalin.nexonanalyticssdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class NxLogInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NxLogInfo logInfo = NxLogInfo.getInstance();

    @Before
    public void setUp() {
        // The context manager is pointed at this test's application before each test, so calls
        // that need a context see the current sandbox app.
        NxContextManager.getInstance().setContext(app);
    }

    /**
     * Takes alternating keys and values; an odd-length argument list throws
     * ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void storedMidIsKeptAndTheGamesMidIsUsedOnlyTheFirstTime() {
        logInfo.initialize(app, map("mid", "game-mid-1"));
        assertEquals("game-mid-1", logInfo.getMid());
        Map<String, Object> nextRun = map("mid", "game-mid-2");
        // The second initialize finds a mid already stored and keeps it over the game's new one.
        logInfo.initialize(app, nextRun);
        assertEquals("game-mid-1", logInfo.getMid());
        // initialize also writes the kept mid back into the caller's map, replacing game-mid-2.
        assertEquals("game-mid-1", nextRun.get("mid"));
    }

    @Test
    public void withoutAGameMidOneGeneratedMidIsKept() {
        // With no game mid a mid is generated; the later call passing "game-mid" still returns
        // that generated value.
        String mid = logInfo.midForDevice(app, null);
        assertNotNull(mid);
        assertEquals(mid, logInfo.midForDevice(app, "game-mid"));
    }

    @Test
    public void userInfoComparesNullsSizesAndValues() {
        logInfo.setUserInfo(map("a", 1));
        // After initialize with an empty map, user info compares equal to null, so initialize
        // clears what setUserInfo stored.
        logInfo.initialize(app, map());
        assertTrue(logInfo.equalsUserInfo(null));
        assertFalse(logInfo.equalsUserInfo(map("a", 1)));
        // Extra info is refused while there is no user info.
        assertFalse(logInfo.addUserExtraInfo("k", "v"));

        logInfo.setUserInfo(map("a", 1));
        assertFalse(logInfo.equalsUserInfo(null));
        // Each miss below is a different case: an extra key, a different key, then the same key
        // with a different value.
        assertFalse(logInfo.equalsUserInfo(map("a", 1, "b", 2)));
        assertFalse(logInfo.equalsUserInfo(map("b", 1)));
        assertFalse(logInfo.equalsUserInfo(map("a", 2)));
        assertTrue(logInfo.equalsUserInfo(map("a", 1)));
        assertTrue(logInfo.isEqualUserInfo("a", 1));
        assertFalse(logInfo.isEqualUserInfo("b", 1));
        // With user info set, extra info is accepted; after that, a map whose value is null no
        // longer matches.
        assertTrue(logInfo.addUserExtraInfo("k", "v"));
        assertFalse(logInfo.equalsUserInfo(map("a", null)));

        logInfo.setUserInfo(map("a", null));
        // A stored null value never equals a non-null one.
        assertFalse(logInfo.isEqualUserInfo("a", 1));
    }

    @Test
    public void onceTypesPassOnlyOnce() {
        // The first call records the tag and passes; the second finds it recorded and fails. The
        // tag stays recorded for the rest of the process.
        assertTrue(NxLogInfo.checkAndSetOnlyOnceType(NxLogInfo.ONLYONCE_PRE_TAG + "test"));
        assertFalse(NxLogInfo.checkAndSetOnlyOnceType(NxLogInfo.ONLYONCE_PRE_TAG + "test"));
    }

    @Test
    public void sequenceNumbersStartAtOneAndFollowANewCounter() {
        // A null counter restarts the sequence, and getSequenceNo increments before returning, so
        // the first value is 1.
        logInfo.setSequenceNo(null);
        assertEquals(1, logInfo.getSequenceNo());
        assertEquals(2, logInfo.getSequenceNo());
        // A counter at 41 yields 42, confirming increment-then-return.
        logInfo.setSequenceNo(new AtomicLong(41));
        assertEquals(42, logInfo.getSequenceNo());
    }

    @Test
    public void currentTimeIsBaseTimePlusUptimeSinceTheOrigin() {
        logInfo.setBaseTime(1_000_000);
        // Origin is 3,000 ms before now, so 1,000,000 + 3,000 = 1,003,000; exact because
        // elapsedRealtime does not advance between the two reads under Robolectric.
        logInfo.setInitUpTime(SystemClock.elapsedRealtime() - 3_000);
        assertEquals(1_003_000, logInfo.getCurrentTime());
    }

    @Test
    public void resourceIdentifierIsReadFromTheFileTheResourcesFileNames() throws Exception {
        File dir = app.getExternalFilesDir(null);
        File identifierFile = new File(dir, "identifier");
        logInfo.setResourceUserIdentifier("before");
        // No "resources" file yet, so loading fails and the old identifier stays.
        assertFalse(logInfo.loadResourceUserIdentifier());

        Files.writeString(new File(dir, "resources").toPath(), "");
        // An empty resources file loads successfully but names no identifier file, so "before" is
        // kept.
        assertTrue(logInfo.loadResourceUserIdentifier());
        assertEquals("before", logInfo.getResourceUserIdentifier());

        Files.writeString(new File(dir, "resources").toPath(), identifierFile.getAbsolutePath() + "\n");
        // The named identifier file does not exist yet, which still counts as success without
        // changing the identifier.
        assertTrue(logInfo.loadResourceUserIdentifier());
        assertEquals("before", logInfo.getResourceUserIdentifier());

        Files.writeString(identifierFile.toPath(), "user-42\n");
        // Once the named file exists, its line is taken without the trailing newline.
        assertTrue(logInfo.loadResourceUserIdentifier());
        assertEquals("user-42", logInfo.getResourceUserIdentifier());
    }
}
