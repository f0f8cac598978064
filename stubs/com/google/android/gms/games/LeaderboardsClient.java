package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.text.NumberFormat;
import java.util.Calendar;

/**
 * Stand-in for Google Play Games' LeaderboardsClient. Every submitted score is kept with its time,
 * per player and leaderboard; the current player's score for a time span is the best one submitted
 * in that span (today, this week, all time). The device knows only its own player, whatever the
 * collection, so that player ranks first.
 */
public class LeaderboardsClient extends Games.Client {
    public static final int TIME_SPAN_DAILY = 0;
    public static final int TIME_SPAN_WEEKLY = 1;
    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    private static final String PREFIX = "leaderboard:";

    LeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        super(activity, account);
    }

    public void submitScore(String leaderboardId, long score) {
        submitScoreImmediate(leaderboardId, score);
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        Exception e = signInRequired();
        if (e != null) {
            return Tasks.forException(e);
        }
        // Larger scores always count as better here, while a Play Games leaderboard may be set so
        // that smaller scores rank first.
        long[] best = best(leaderboardId, 0);
        String scores = store().getString(PREFIX + leaderboardId, "");
        store().edit().putString(PREFIX + leaderboardId, scores + score + "@" + System.currentTimeMillis() + ";").apply();
        return Tasks.forResult(new ScoreSubmissionData(leaderboardId, score, best == null || score > best[0]));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Exception e = signInRequired();
        return e != null ? Tasks.<Intent>forException(e)
                : Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        Exception e = signInRequired();
        return e != null ? Tasks.<Intent>forException(e) : Tasks.forResult(new Intent(ACTION_SHOW_ALL_LEADERBOARDS));
    }

    /** The player's best score in the time span, or null data when none was submitted in it. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int collection) {
        Exception e = signInRequired();
        if (e != null) {
            return Tasks.forException(e);
        }
        // Spans here begin at local midnight and at the locale's first day of the week, not at
        // Play Games' own reset times.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (span == TIME_SPAN_WEEKLY) {
            start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        }
        long[] best = best(leaderboardId, span == TIME_SPAN_ALL_TIME ? 0 : start.getTimeInMillis());
        if (best == null) {
            return Tasks.forResult(new AnnotatedData<LeaderboardScore>(null));
        }
        NumberFormat format = NumberFormat.getIntegerInstance();
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScore(1, format.format(1), best[0], format.format(best[0]), best[1], player())));
    }

    /** {score, time} of the best score submitted since the given time, or null. */
    private long[] best(String leaderboardId, long since) {
        long[] best = null;
        for (String entry : store().getString(PREFIX + leaderboardId, "").split(";")) {
            if (entry.isEmpty()) {
                continue;
            }
            String[] f = entry.split("@");
            long score = Long.parseLong(f[0]);
            long time = Long.parseLong(f[1]);
            if (time >= since && (best == null || score > best[0])) {
                best = new long[]{score, time};
            }
        }
        return best;
    }
}
