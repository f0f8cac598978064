/*
 * Static helpers for the patcher: app id, build and version values for request bodies, the SDK
 * version string, opening the store page, and patch versions per group. The patch version calls
 * hand off to PatchStorage, which keeps a Temp map written during a download and a Resource map
 * for what is installed. Package lookups that fail give 0 or null instead of throwing.
 */
package com.callalin.pub.bar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * App, build and patch version values the patcher reads and records.
 */
class SdkUtils
{
    /**
     * Sent as sdk_version in every request body.
     */
    private static final String SDK_VERSION = "1.0.0";

    static String getDefaultAppId(Context context)
    {
        // The package name serves as the app id when the config gives none.
        return context.getPackageName();
    }

    /**
     * The app's version code, 0 when the package can't be read.
     */
    static int getBuildVersion(Context context)
    {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    static String getVersionName(Context context)
    {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    static String getSdkVersion()
    {
        return SDK_VERSION;
    }

    /**
     * Opens the store page of this package.
     */
    static boolean openMarket(Context context)
    {
        // The market scheme is handled by an installed store app; with none, the start fails and
        // false is returned.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Needed because the context may not be an activity, and starting an activity from another
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            NXDebugLog.error("Can't open market : " + e.getMessage());
            return false;
        }
    }

    /**
     * Records the group's version in the Temp map; it takes effect once Temp is promoted to
     * Resource.
     */
    static boolean setPatchVersion(Context context, int version, String group)
    {
        return PatchStorage.savePatchVersion(context, version, group);
    }

    /**
     * The group's installed patch version (Resource map), 0 when none.
     */
    static int getPatchVersion(Context context, String group)
    {
        return PatchStorage.getResourcePatchVersion(context, group);
    }

    /**
     * The group's version being downloaded (Temp map), 0 when none.
     */
    static int getDownloadingPatchVersion(Context context, String group)
    {
        return PatchStorage.getTempPatchVersion(context, group);
    }

    static SharedPreferences getPreferences(Context context, String name)
    {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static PackageInfo getPackageInfo(Context context)
    {
        try
        {
            // Flags 0 asks only for the basic package fields, which include versionCode and
            // versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
