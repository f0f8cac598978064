package com.google.android.gms.games.stats;

/**
 * Stand-in for Google Play Games' PlayerStats: the player's play statistics, UNSET_VALUE where
 * nothing is known.
 */
public class PlayerStats {
    public static final float UNSET_VALUE = -1.0f;

    private final float averageSessionLength;
    private final int daysSinceLastPlayed;
    private final int numberOfPurchases;
    private final int numberOfSessions;
    private final float sessionPercentile;
    private final float spendPercentile;

    public PlayerStats(float averageSessionLength, int daysSinceLastPlayed, int numberOfPurchases, int numberOfSessions, float sessionPercentile, float spendPercentile) {
        this.averageSessionLength = averageSessionLength;
        this.daysSinceLastPlayed = daysSinceLastPlayed;
        this.numberOfPurchases = numberOfPurchases;
        this.numberOfSessions = numberOfSessions;
        this.sessionPercentile = sessionPercentile;
        this.spendPercentile = spendPercentile;
    }

    public float getAverageSessionLength() {
        return averageSessionLength;
    }

    public int getDaysSinceLastPlayed() {
        return daysSinceLastPlayed;
    }

    public int getNumberOfPurchases() {
        return numberOfPurchases;
    }

    public int getNumberOfSessions() {
        return numberOfSessions;
    }

    public float getSessionPercentile() {
        return sessionPercentile;
    }

    public float getSpendPercentile() {
        return spendPercentile;
    }
}
