package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * Stand-in for Google Play Games' LeaderboardScore: a player's best score on a leaderboard.
 */
public class LeaderboardScore {
    private final long rank;
    private final String displayRank;
    private final long rawScore;
    private final String displayScore;
    private final long timestampMillis;
    private final Player scoreHolder;

    public LeaderboardScore(long rank, String displayRank, long rawScore, String displayScore, long timestampMillis, Player scoreHolder) {
        this.rank = rank;
        this.displayRank = displayRank;
        this.rawScore = rawScore;
        this.displayScore = displayScore;
        this.timestampMillis = timestampMillis;
        this.scoreHolder = scoreHolder;
    }

    public long getRank() {
        return rank;
    }

    public String getDisplayRank() {
        return displayRank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getDisplayScore() {
        return displayScore;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    public Player getScoreHolder() {
        return scoreHolder;
    }

    public String getScoreHolderDisplayName() {
        return scoreHolder.getDisplayName();
    }

    /** The stand-in keeps no score tags. */
    public String getScoreTag() {
        // This stub always returns null, while Play Games returns the tag submitted with the score
        // and null only when none was given.
        return null;
    }

    @Override
    public String toString() {
        return "LeaderboardScore{rank=" + displayRank + ", score=" + displayScore + ", holder=" + getScoreHolderDisplayName() + "}";
    }
}
