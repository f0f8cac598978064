/*
 * Plain holder of the player's session, purchase and spending figures, with the percentiles and
 * average session length as floats.
 */
package kr.co.callalin.android.sns.google;

/**
 * The player's statistics as NPGoogleGame hands them on in KEY_PLAYER_STATS.
 */
public class NPGooglePlayerStats {
    public float averageSessionLength;
    public int daysSinceLastPlayed;
    public int numberOfPurchases;
    public int numberOfSessions;
    public float sessionPercentile;
    public float spendPercentile;
}
