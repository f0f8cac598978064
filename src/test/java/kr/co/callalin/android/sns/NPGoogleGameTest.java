/*
 * Drives NPGoogleGame under Robolectric against a ToyMainActivity and checks that every call
 * answers through the shared Result listener with the expected code and bundle. Each asynchronous
 * call goes through run, which drains the main looper so the listener has fired before the
 * asserts. Any screen the game launches for a result is answered by answerScreen, which must come
 * after the call that launched it. The one game instance keeps its sign-in state for the whole
 * test, so later calls depend on the order of earlier ones, sign-out included.
 */
package kr.co.callalin.android.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.callalin.bnb2.ToyMainActivity;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.NXPAmazonTest.Result;
import kr.co.callalin.android.sns.google.NPGoogleGame;

@RunWith(RobolectricTestRunner.class)
public class NPGoogleGameTest {

    /**
     * Both are rebuilt in setUp for every test, so no sign-in carries over between tests.
     */
    private ToyMainActivity activity;
    private NPGoogleGame game;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ToyMainActivity.class).setup().get();
        game = new NPGoogleGame(activity);
    }

    /**
     * Hands a new Result to the call, then idles the main looper so callbacks posted by the game
     * reach it. A call that only finishes once its screen is answered still shows code -1 here
     * until answerScreen runs.
     */
    private Result run(java.util.function.Consumer<Result> call) {
        Result result = new Result();
        call.accept(result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** Plays the screen the game started for the request code: it returns resultCode and data. */
    private Intent answerScreen(int requestCode, int resultCode, Intent data) {
        // Consumes the oldest pending launch, so screens must be answered in the order they were
        // opened. The request code check catches a screen opened by a different call.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Delivers the answer to the activity's result callback, then idles the looper so the
        // game's listener runs before the caller asserts.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        // Returned so a caller can inspect the extras the game put on the launch intent, as the
        // leaderboard check does.
        return started.intent;
    }

    /**
     * Logs in and answers the sign-in screen with an account holding id g-1001, an email and the
     * display name Player One. The Result it returns has already been answered.
     */
    private Result signIn() {
        Result login = run(r -> game.login(activity, r));
        answerScreen(NPGoogleGame.RC_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, new GoogleSignInAccount("g-1001", "one@example.com", "Player One")));
        return login;
    }

    @Test
    public void signedInPlayerUsesTheGameServicesAndSignsOut() throws Exception {
        Result login = signIn();
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.code);
        assertEquals("g-1001", login.data.getString("KEY_ID"));
        assertEquals("Player One", login.data.getString("KEY_PERSON_NAME"));
        assertTrue(game.isConnected());

        Result user = run(r -> game.getUserInfo(activity, r));
        assertEquals("g-1001", user.data.getString("KEY_ID"));
        // The account was built without a picture, so the field comes back as an empty string
        // rather than missing.
        assertEquals("", user.data.getString("KEY_PICTURE_URL"));

        Result shown = run(r -> game.showAchievement(activity, r));
        // A cancelled achievements screen still reports 0; only the sign-in screen turns a cancel
        // into an error code, as the last test shows.
        answerScreen(NPGoogleGame.REQUEST_ACHIEVEMENTS, Activity.RESULT_CANCELED, null);
        assertEquals(0, shown.code);

        // The queued submit of 500 and the immediate submit of 300 both go to lb_stage. The loaded
        // entry shows 500 at rank 1, so the higher score is the one kept, not the later one.
        game.submitScore(activity, "lb_stage", 500);
        assertEquals(0, run(r -> game.submitScoreImmediate(activity, "lb_stage", 300, r)).code);
        Result score = run(r -> game.loadCurrentPlayerLeaderboardScore(activity, "lb_stage", 2, 0, r));
        // The score arrives as a JSON string under KEY_PLAYER_SCORE, with the entry nested under
        // score.
        JSONObject best = new JSONObject(score.data.getString("KEY_PLAYER_SCORE")).getJSONObject("score");
        assertEquals(500, best.getLong("rawScore"));
        assertEquals(1, best.getLong("rank"));
        assertEquals("Player One", best.getString("scoreHolderDisplayName"));

        Result board = run(r -> game.showLeaderBoard(activity, "lb_stage", r));
        // The single-board screen carries the board id in the LEADERBOARD_ID extra. The all-boards
        // screen below uses the same request code.
        assertEquals("lb_stage", answerScreen(NPGoogleGame.REQUEST_LEADERBOARD, Activity.RESULT_OK, null)
                .getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        assertEquals(0, board.code);
        Result boards = run(r -> game.showAllLeaderBoard(activity, r));
        answerScreen(NPGoogleGame.REQUEST_LEADERBOARD, Activity.RESULT_OK, null);
        assertEquals(0, boards.code);

        Result capture = run(r -> game.screenCapture(activity, r));
        answerScreen(NPGoogleGame.REQUEST_SCREEN_CAPTURE, Activity.RESULT_OK, null);
        assertEquals(0, capture.code);

        Result stats = run(r -> game.getPlayerStats(true, r));
        // The stats arrive as a JSON string under KEY_PLAYER_STATS; no purchases were made, so the
        // count is 0.
        assertEquals(0, new JSONObject(stats.data.getString("KEY_PLAYER_STATS")).getInt("numberOfPurchases"));

        assertEquals(0, run(r -> game.logout(activity, r)).code);
        // After logout the connection check answers GOOGLE_NOT_CONNECTED through the listener.
        assertFalse(game.isConnected());
        assertEquals(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), run(r -> game.isConnect(activity, r)).code);
    }

    @Test
    public void achievementsLoadAsJsonWithStepsOnlyWhereIncremental() throws Exception {
        signIn();
        assertEquals(0, run(r -> game.unlockAchievementImmediate(activity, "ach_first_win", r)).code);
        game.incrementAchievement(activity, "ach_ten_wins", 3);
        assertEquals(0, run(r -> game.incrementAchievementImmediate(activity, "ach_ten_wins", 4, r)).code);
        // Steps never go down.
        assertEquals(0, run(r -> game.setStepsAchievementImmediate(activity, "ach_ten_wins", 2, r)).code);
        // A standard achievement has no steps to add.
        assertEquals(NXToyErrorCode.GOOGLE_GAME_INCREMENT_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(),
                run(r -> game.incrementAchievementImmediate(activity, "ach_first_win", 1, r)).code);

        Result load = run(r -> game.loadAchievementData(activity, true, r));
        // The achievement list arrives as a JSON string under KEY_ACH_LIST, with the entries in an
        // achievements array.
        JSONArray list = new JSONObject(load.data.getString("KEY_ACH_LIST")).getJSONArray("achievements");
        assertEquals(2, list.length());
        JSONObject unlocked = list.getJSONObject(0);
        assertEquals("ach_first_win", unlocked.getString("achievementID"));
        // A standard achievement reports type 0 and totalSteps 0. Its state is 0 once it is
        // unlocked.
        assertEquals(0, unlocked.getInt("type"));
        assertEquals(0, unlocked.getInt("state"));
        assertEquals(0, unlocked.getInt("totalSteps"));
        JSONObject steps = list.getJSONObject(1);
        assertEquals("ach_ten_wins", steps.getString("achievementID"));
        assertEquals(1, steps.getInt("type"));
        assertEquals(1, steps.getInt("state"));
        // 3 from incrementAchievement plus 4 from the immediate call gives 7. The later request to
        // set the steps to 2 left the count at 7.
        assertEquals(7, steps.getInt("currentSteps"));
        assertEquals(100, steps.getInt("totalSteps"));
    }

    @Test
    public void callsWhileNotSignedInAreRefused() {
        int notConnected = NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode();
        List<Result> results = new ArrayList<>();
        results.add(run(r -> game.getUserInfo(activity, r)));
        results.add(run(r -> game.logout(activity, r)));
        results.add(run(r -> game.unlockAchievementImmediate(activity, "a", r)));
        results.add(run(r -> game.loadAchievementData(activity, false, r)));
        results.add(run(r -> game.showAchievement(activity, r)));
        results.add(run(r -> game.submitScoreImmediate(activity, "lb", 1, r)));
        results.add(run(r -> game.showAllLeaderBoard(activity, r)));
        results.add(run(r -> game.loadCurrentPlayerLeaderboardScore(activity, "lb", 2, 0, r)));
        results.add(run(r -> game.screenCapture(activity, r)));
        results.add(run(r -> game.getPlayerStats(false, r)));
        for (Result result : results) {
            assertEquals(notConnected, result.code);
        }
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void signInScreenAnswersMapToTheirCodes() {
        Result cancelled = run(r -> game.login(activity, r));
        answerScreen(NPGoogleGame.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals(90201, cancelled.code);

        Result misconfigured = run(r -> game.login(activity, r));
        answerScreen(NPGoogleGame.RC_SIGN_IN, NPGoogleGame.CODE_GOOGLEGAME_APP_MISCONFIGURED, null);
        assertEquals(NXToyErrorCode.GOOGLE_GAME_APP_MISCONFIGURED.getCode(), misconfigured.code);

        Result unknown = run(r -> game.login(activity, r));
        answerScreen(NPGoogleGame.RC_SIGN_IN, 10005, null);
        assertEquals(90202, unknown.code);

        Result noData = run(r -> game.login(activity, r));
        // RESULT_OK alone is not enough: without the account extra the login fails and the game
        // stays disconnected.
        answerScreen(NPGoogleGame.RC_SIGN_IN, Activity.RESULT_OK, null);
        assertEquals(NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode(), noData.code);
        assertFalse(game.isConnected());

        // Reconnect required on a games screen signs the player out.
        signIn();
        // The reconnect code only matters while signed in, which is why signIn runs just before
        // this leaderboard call.
        Result board = run(r -> game.showLeaderBoard(activity, "lb", r));
        answerScreen(NPGoogleGame.REQUEST_LEADERBOARD, NPGoogleGame.CODE_GOOGLEGAME_RECONNECT_REQUIRED, null);
        assertEquals(NXToyErrorCode.GOOGLE_GAME_RECONNECT_REQUIRED.getCode(), board.code);
        assertFalse(game.isConnected());
    }
}
