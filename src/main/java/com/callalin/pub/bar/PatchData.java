/*
 * Holds one patch manifest: the version and URL it was created with, plus the resource entries
 * parsed from the downloaded manifest, grouped by group name. downloadPatchData fetches the
 * manifest through NetworkClient, and setPatchData filters its entries against the patcher config.
 * analyze then compares one group with local storage to find what still has to be downloaded and
 * how much is already present. The object is Serializable so PatchStorage can save and restore it,
 * so its fields must stay serializable. The counters are plain fields shared by these steps, and
 * the totals set by setPatchData are replaced when analyze runs.
 */
package com.callalin.pub.bar;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class PatchData implements Serializable
{
    private static final String NXPatchPatchKeyResources = "resources";
    private static final String NXPatchPatchKeyPatchVersion = "patch_version";
    private static final String NXPatchPatchKeyPatchDataUrl = "resource_path";
    private static final String NXPatchPatchKeyCount = "count";
    private static final String NXPatchPatchKeySize = "size";
    private static final String CATEGORY_LANG = "lang";
    private static final String CATEGORY_ENCODING_TYPE = "texture_encode_type";
    private static final String CATEGORY_QUALITY_LEVEL = "texture_quality_level";
    private static final String CATEGORY_GROUP = "group";
    private static final String DEFAULT_GROUP_NAME = "default";
    /**
     * Maps group name to (resource path to entry); a later entry with the same path in the same
     * group replaces the earlier one.
     */
    private Map<String, Map<String, ResourceEntry>> _files = new HashMap<>();
    /**
     * Filled by analyze with the entries of the analyzed group that were found neither cached nor
     * bundled.
     */
    private Map<String, ResourceEntry> _downloadTargetFiles = new HashMap<>();
    /**
     * Gets "default" on the first setPatchData, followed by the manifest's category group names.
     */
    private List<String> _groupList = new ArrayList<>();
    private int _patchVersion;
    private String _patchDataUrl;
    private String _patchFileBaseUrl;
    private long _totalSize = 0;
    private int _fileCount = 0;
    private int _downloadedFileCount = 0;
    private long _downloadedSize = 0;


    /**
     * Reads the patch version and the manifest URL. The file base URL is that URL up to its last
     * "/", so "a/b/patch" gives "a/b", and every entry's full path is built on it. A missing key
     * is logged and leaves the later fields at their defaults.
     */
    PatchData(Context context, JSONObject json)
    {
        try
        {
            _patchVersion = json.getInt(NXPatchPatchKeyPatchVersion);
            _patchDataUrl = json.getString(NXPatchPatchKeyPatchDataUrl);
            if (_patchDataUrl != null && _patchDataUrl.length() > 0)
                _patchFileBaseUrl = _patchDataUrl.substring(0, _patchDataUrl.lastIndexOf("/"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private List<String> fromJsonArrayToStringArray(JSONArray jsonArray)
    {
        if (jsonArray == null)
            return null;

        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
            list.add(jsonArray.optString(i));

        return list;
    }

    /**
     * Creates the group's map on first use; putting it back every time gives the same write path
     * for new and existing maps.
     */
    private void putFileIntoGroup(ResourceEntry entry, String groupName)
    {
        Map<String, ResourceEntry> fileList = _files.get(groupName);
        if (fileList == null)
            fileList = new HashMap<>();

        fileList.put(entry.getResourcePath(), entry);

        _files.put(groupName, fileList);
    }

    /**
     * Group names come only from the manifest's category.group array; a missing or empty array
     * adds nothing beyond "default".
     */
    private void setGroupCategoryList(JSONObject json)
    {
        if (_groupList.isEmpty())
            _groupList.add(DEFAULT_GROUP_NAME);

        JSONObject groupCategoryJsonObj = json.optJSONObject("category");
        if (groupCategoryJsonObj != null)
        {
            Iterator<String> iterator = groupCategoryJsonObj.keys();

            while(iterator.hasNext())
            {
                String key = iterator.next();
                if (key.equals(CATEGORY_GROUP))
                {
                    JSONArray jsonArray = groupCategoryJsonObj.optJSONArray(key);
                    if (jsonArray != null && jsonArray.length() > 0)
                    {
                        List<String> groupCategoryList = fromJsonArrayToStringArray(jsonArray);
                        _groupList.addAll(groupCategoryList);
                    }
                }
            }
        }
    }

    /**
     * A manifest whose patch_version differs from this object's version clears the stored patch
     * cache and returns false. Otherwise _files is rebuilt from scratch. False is returned only
     * for a version mismatch or a JSON error.
     */
    private boolean setPatchData(Context context, JSONObject json)
    {
        try
        {
            if (Integer.parseInt(json.getString(NXPatchPatchKeyPatchVersion)) != _patchVersion)
            {
                PatchStorage.clearPatchCache(context);
                return false;
            }

            _totalSize = 0;
            _fileCount = 0;

            JSONArray files = json.getJSONArray(NXPatchPatchKeyResources);
            setGroupCategoryList(json);
            _files.clear();

            NXPatcher.Config config = NXPatcher.getConfig();
            String language = config.getLanguage();
            String textureEncodingType = config.getTextureFormat();
            int qualityLevel = config.getQualityLevel();

            // Each filter lets an entry through when its attribute is absent (quality 0 counts as
            // absent) or equals the config value. With language "en", an entry tagged "fr" is
            // skipped and an untagged one is kept.
            for (int i = 0; i < files.length(); i++)
            {
                JSONObject dataJson = files.getJSONObject(i);
                String categoryLang = dataJson.optString(CATEGORY_LANG, null);
                if (categoryLang != null && !categoryLang.equals(language))
                    continue;

                String categoryTextureEncodingType = dataJson.optString(CATEGORY_ENCODING_TYPE, null);
                if (categoryTextureEncodingType != null && !categoryTextureEncodingType.equals(textureEncodingType))
                    continue;

                int categoryQualityLevel = dataJson.optInt(CATEGORY_QUALITY_LEVEL, 0);
                if (categoryQualityLevel != 0 && categoryQualityLevel != qualityLevel)
                    continue;

                ResourceEntry entry = new NXPatcher.DownloadFile(context, _patchFileBaseUrl, dataJson);
                String groupName = dataJson.optString(CATEGORY_GROUP, DEFAULT_GROUP_NAME);

                // Only default-group entries count toward the totals here; the totals for other
                // groups are computed when analyze runs for them.
                if (groupName.equals(DEFAULT_GROUP_NAME))
                {
                    _fileCount += 1;
                    _totalSize += entry.getResourceSize();
                }

                putFileIntoGroup(entry, groupName);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A null group name means the default group, and an unknown name leaves files null, so every
     * counter stays at zero and 0 is returned. Each entry adds to the totals. It counts as
     * downloaded when its saved hash matches and a copy exists without hashing, or else when a
     * cached or bundled copy passes an MD5 check. Otherwise it is queued and any partial Temp copy
     * is removed. Example: sizes 100, 200 and 300 with the first two present return 300, with a
     * total of 600 and one download target.
     */
    long analyze(Context context, String groupName)
    {
        Map<String, ResourceEntry> files = _files.get(groupName);
        if (groupName == null)
            files = _files.get(DEFAULT_GROUP_NAME);

        _downloadTargetFiles.clear();
        _downloadedFileCount = 0;
        _downloadedSize = 0;

        // The hashes come from the map saved in the Resource directory; a path with no saved hash
        // falls through to the MD5 check.
        Map<String, String> fileHashes = PatchStorage.getFileHashes(context);

        _fileCount = 0;
        _totalSize = 0;

        if (files != null && !files.isEmpty())
        {
            Iterator<String> keyList = files.keySet().iterator();

            while (keyList.hasNext())
            {
                String resourceFilePath = keyList.next();
                ResourceEntry entry = files.get(resourceFilePath);
                String fileHash = fileHashes.get(resourceFilePath);
                if (entry != null)
                {
                    _fileCount += 1;
                    _totalSize += entry.getResourceSize();

                    if (entry.getResourceHash().equals(fileHash) && PatchStorage.isResourceAvailable(context, entry, false))
                    {
                        _downloadedSize += entry.getResourceSize();
                        _downloadedFileCount += 1;
                        entry.setCompleted(true);
                    }
                    else if(PatchStorage.isResourceAvailable(context, entry, true))
                    {
                        _downloadedSize += entry.getResourceSize();
                        _downloadedFileCount += 1;
                        entry.setCompleted(true);
                    }
                    else
                    {
                        _downloadTargetFiles.put(resourceFilePath, entry);
                        PatchStorage.deleteInvalidFile(context, entry.getResourcePath());
                    }
                }
            }
        }

        return _downloadedSize;
    }

    /**
     * Both success and failure end in errorListener.onComplete, called on the network thread. A
     * null error means the manifest was accepted and _files is ready for analyze.
     */
    void downloadPatchData(final Context context, final ErrorListener errorListener)
    {
        NetworkClient.ResponseListener<PatchResponse> listener = new NetworkClient.ResponseListener<PatchResponse>()
        {
            @Override
            public void onResponse(PatchResponse response)
            {
                NXPatcher.Error error = NXPatcher.Error.build(context, response.getStatus(), response.getError());
                if (error == null)
                {
                    JSONObject patchJson = response.getJson();
                    if (!setPatchData(context, patchJson))
                        error = NXPatcher.Error.wrongFormat("Invalid patch data");
                }
                errorListener.onComplete(error);
            }
        };

        NetworkClient.sendRequest(context, NetworkClient.HttpMethod.GET, _patchDataUrl, null, listener);
    }

    /**
     * Returns the internal map itself, so callers see what analyze produced until the next analyze
     * clears it.
     */
    Map getDownloadTargetFiles()
    {
        return _downloadTargetFiles;
    }

    int getDownloadedFileCount()
    {
        return _downloadedFileCount;
    }

    long getDownloadedSize()
    {
        return _downloadedSize;
    }

    Map getFiles()
    {
        return _files;
    }

    String getPatchFileBaseUrl()
    {
        return _patchFileBaseUrl;
    }

    int getPatchVersion()
    {
        return _patchVersion;
    }

    int getTotalCount()
    {
        return _fileCount;
    }

    long getTotalSize()
    {
        return _totalSize;
    }

    /**
     * Uses an exact, case-sensitive match; before setPatchData has run the list is empty and every
     * name is rejected.
     */
    boolean hasGroup(String groupName)
    {
        if (!_groupList.isEmpty())
        {
            Iterator<String> iterator = _groupList.iterator();
            while (iterator.hasNext())
            {
                if (groupName.equals(iterator.next()))
                    return true;
            }
        }
        return false;
    }

    @Override
    public String toString()
    {
        return _patchVersion + " : " + _patchDataUrl;
    }

    interface ErrorListener
    {
        public void onComplete(NXPatcher.Error error);
    }
}
