/*
 * Plain holder of one achievement's id, name, type and state, plus current and total steps for
 * incremental ones.
 */
package kr.co.callalin.android.sns.google;

/**
 * One achievement as NPGoogleGame hands it on in KEY_ACH_LIST; the steps are set only for
 * incremental achievements.
 */
public class NPGoogleGameAchievement {
    public String achievementID;
    public String name;
    public int type;
    public int state;
    public int currentSteps;
    public int totalSteps;
}
