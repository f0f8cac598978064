/*
 * Holds the fields of a version-check answer, read once from the response's JSON in the
 * constructor; the getters only return them. A field absent from the JSON reads as 0, and an
 * absent or non-object "patch" field leaves the patch null.
 */
package com.callalin.pub.bar;

import android.content.Context;

import org.json.JSONObject;

/**
 * The version check's answer: the build the server requires, the latest build, and the patch for
 * this build (null when the server has none).
 */
class VersionBase
{
    private final int appVersion;
    private final int latestBuildVersion;
    private final NXPatcher.Patch patch;

    VersionBase(Context context, PatchResponse response)
    {
        JSONObject json = response.getJson();
        appVersion = json.optInt("app_version", 0);
        latestBuildVersion = json.optInt("latest_build_version", 0);
        JSONObject patchJson = json.optJSONObject("patch");
        patch = patchJson == null ? null : new NXPatcher.Patch(context, patchJson);
    }

    int getAppVersion()
    {
        return appVersion;
    }

    int getLatestBuildVersion()
    {
        return latestBuildVersion;
    }

    NXPatcher.Patch getPatch()
    {
        return patch;
    }
}
