/*
 * Plain holder of one leaderboard entry: rank and score both as display text and as raw numbers,
 * the holder's name and images, the score tag and its time in milliseconds.
 */
package kr.co.callalin.android.sns.google;

/**
 * The current player's leaderboard score as NPGoogleGame hands it on in KEY_PLAYER_SCORE.
 */
public class NPGoogleGameLeaderboardScore {
    public String displayRank;
    public String displayScore;
    public long rank;
    public long rawScore;
    public String scoreHolderDisplayName;
    public String scoreTag;
    public long timestampMillis;
    public String scoreHolderHiResImageUrl;
    public String scoreHolderIconImageUrl;
}
