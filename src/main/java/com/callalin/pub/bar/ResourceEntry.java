/*
 * Describes one downloadable resource from a patch manifest: its relative path, expected size and
 * MD5 hash, the full download URL built from the manifest's base URL, and mutable progress fields.
 * Entries are Serializable so they persist with the PatchData that holds them.
 */
package com.callalin.pub.bar;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ResourceEntry implements Serializable
{
    private String resource;
    private String fullPath;
    private long resourceSize;
    private String resourceHash;
    private long downloadedSize;
    private boolean completed;

    private ResourceEntry()
    {
    }

    /**
     * A missing key is logged and leaves the remaining fields unset. The URL is built only when
     * both the path and the base URL are non-empty, so base "a/b" with "img/c.png" gives
     * "a/b/img/c.png"; otherwise getFullPath returns null.
     */
    ResourceEntry(Context context, String patchFileBaseUrl, JSONObject json)
    {
        if (json != null)
        {
            try
            {
                resource = json.getString("resource_path");
                resourceSize = json.getLong("resource_size");
                resourceHash = json.getString("resource_hash");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            if (resource != null && patchFileBaseUrl != null
                    && resource.length() > 0 && patchFileBaseUrl.length() > 0)
                fullPath = patchFileBaseUrl + "/" + resource;

            completed = false;
            downloadedSize = 0;
        }
    }

    String getResourcePath()
    {
        return resource;
    }

    void setDownloadedSize(long downloadedSize)
    {
        this.downloadedSize = downloadedSize;
    }

    /**
     * Also sets the downloaded size to the full resource size, so progress totals count the entry
     * as whole.
     */
    void setCompleted(boolean isCompleted)
    {
        this.completed = isCompleted;
        this.downloadedSize = this.resourceSize;
    }

    String getFullPath()
    {
        return fullPath;
    }

    long getResourceSize()
    {
        return resourceSize;
    }

    long getDownloadedSize()
    {
        return downloadedSize;
    }

    String getResourceHash()
    {
        return resourceHash;
    }

    boolean isCompleted()
    {
        return completed;
    }
}
