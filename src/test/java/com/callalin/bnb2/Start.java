/*
 * Launches the app's launcher activity under Robolectric and reports what happened. The package
 * manager finds the activity for a MAIN/LAUNCHER intent limited to this package, and the intent is
 * made explicit for it. The controller's setup() then runs it through create, start and resume.
 * Output is printed, not asserted, including every log line tagged NPAccount.
 */
package com.callalin.bnb2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start: Robolectric plays Android's host, resolves the manifest's launcher activity
 * and starts it the way Android does, then prints what happened.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws IndexOutOfBoundsException when the manifest has
        // no launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launcher).setup();
        System.out.println("Started " + info.activityInfo.name + ", resumed: " + controller.get().isResumed());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NPAccount")) {
            System.out.println("NPAccount: " + item.msg);
        }
    }
}
