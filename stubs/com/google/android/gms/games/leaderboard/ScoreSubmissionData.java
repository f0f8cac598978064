package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play Games' ScoreSubmissionData: a submitted score and whether it is the
 * player's new best.
 */
public class ScoreSubmissionData {
    private final String leaderboardId;
    private final long rawScore;
    private final boolean newBest;

    public ScoreSubmissionData(String leaderboardId, long rawScore, boolean newBest) {
        this.leaderboardId = leaderboardId;
        this.rawScore = rawScore;
        this.newBest = newBest;
    }

    @Override
    public String toString() {
        // Here this is the only way to read the data, while Play Games' class has getters and a
        // result per time span.
        return "ScoreSubmissionData{" + leaderboardId + ", " + rawScore + (newBest ? ", new best" : "") + "}";
    }
}
