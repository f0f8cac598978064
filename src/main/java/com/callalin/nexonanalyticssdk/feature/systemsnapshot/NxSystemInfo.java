/*
 * Reports device, OS and app version values for the analytics logs through one shared instance.
 * The device and OS strings come straight from android.os.Build. The version code and name both
 * look up this app's PackageInfo through the context held by NxContextManager, so they depend on
 * that context having been set, and they fall back to 0 and null when the lookup fails.
 */
package com.callalin.nexonanalyticssdk.feature.systemsnapshot;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

/**
 * Device and app version values for the logs.
 */
public class NxSystemInfo
{
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final NxSystemInfo instance = new NxSystemInfo();

    public static NxSystemInfo getInstance()
    {
        return instance;
    }

    public String getDeviceName()
    {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getOsName()
    {
        return "Android " + Build.VERSION.RELEASE;
    }

    public long getVersionCode()
    {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    public String getVersionName()
    {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo == null ? null : packageInfo.versionName;
    }

    /**
     * Flags 0 asks for the basic package fields only. A NameNotFoundException is logged and turned
     * into null, which each version getter maps to its fallback.
     */
    private PackageInfo getPackageInfo()
    {
        Context context = NxContextManager.getInstance().getContext();
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            NxLogcat.e("NxSystemInfo, " + e.toString());
            return null;
        }
    }
}
