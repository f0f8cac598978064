/*
 * Builds the URL of a service request from the server address in the app's manifest meta-data and
 * the service's own path segment. PATCH is the only service. When the address is absent or the
 * package lookup fails, getUrl logs the problem and returns null instead of throwing.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Server a request goes to. The server's address is the manifest meta-data
 * {@value #SERVER_URL_KEY}.
 */
enum ServiceType
{
    PATCH("patch");

    static final String SERVER_URL_KEY = "com.callalin.pub.bar.server_url";

    private final String path;

    ServiceType(String path)
    {
        this.path = path;
    }

    /**
     * The service's base URL, or null when the address setting is missing.
     */
    String getUrl(Context context)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A manifest with no meta-data at all leaves metaData null, which counts as a missing
            // address.
            String server = metaData == null ? null : metaData.getString(SERVER_URL_KEY);
            if (server == null)
            {
                NXDebugLog.error("No " + SERVER_URL_KEY + " meta-data");
                return null;
            }
            // Exactly one slash joins address and path: a server of "srv" or "srv/" gives
            // "srv/patch".
            return (server.endsWith("/") ? server : server + "/") + path;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
