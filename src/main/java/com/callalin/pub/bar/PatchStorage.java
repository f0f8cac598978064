/*
 * Keeps the patcher's on-disk state in a "PUB" folder with three subdirectories: Temp for
 * downloads and staged metadata, Resource for promoted files, and Patch for the accepted manifest.
 * Metadata such as version maps, file hashes, download progress and the downloading group is
 * stored with Java serialization. Most writers stage into Temp while readers of the live state
 * read Resource, so changes take effect when promoteTempToResource moves Temp into Resource.
 * Lookups try Resource and Temp before bundled app assets, and caller-supplied paths are confined
 * to their base directory by canonical-path checks.
 */
package com.callalin.pub.bar;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PatchStorage
{
    /**
     * Set on the first getRootDir call and reused from then on, so a later change to the
     * configured root has no effect.
     */
    private static File rootDir = null;

    /**
     * Returns null when no manifest was saved in that directory or it cannot be deserialized.
     */
    static PatchData getPatchData(Context context, boolean isTempPath)
    {
        File patchFile = null;
        File patchDir = null;

        if (isTempPath)
            patchDir = getTempDir(context);
        else
            patchDir = getPatchDir(context);

        patchFile = new File(patchDir, "patchData");

        return readObject(patchFile);
    }

    /**
     * A leading "/" is dropped, so "/img/a.png" and "img/a.png" resolve alike. A promoted file in
     * Resource wins. Otherwise, if the app's assets contain the path, the configured
     * streaming-assets path joined with it is returned. Empty input or no match gives null.
     */
    static String findResourcePath(Context context, String resourcePath)
    {
        if (resourcePath.isEmpty())
            return null;

        String path = resourcePath;
        if (resourcePath.indexOf("/") == 0)
            path = resourcePath.substring(1);

        File file = resolveInside(getResourceDir(context), path);
        if (file != null && file.exists())
            return file.getPath();

        return getStreamingAssetPath(context, path);
    }

    /**
     * Returns null when the file cannot be opened or read; callers compare with equalsIgnoreCase,
     * which treats null as a mismatch.
     */
    private static String computeFileMd5(File file)
    {
        String ret = null;

        try
        {
            FileInputStream inputStream = new FileInputStream(file);
            ret = computeStreamMd5(inputStream, file.getPath());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Drains the stream through a DigestInputStream in 16 KB reads and returns the lowercase hex
     * digest, 32 characters for MD5. The given stream is closed in the finally block even when
     * reading fails, and any failure returns null.
     */
    private static String computeStreamMd5(InputStream inputStream, String path)
    {
        String ret = null;

        try
        {
            InputStream onPatchInputStream = inputStream;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024 * 16];
            try
            {
                onPatchInputStream = new DigestInputStream(inputStream, digest);
                while (onPatchInputStream.read(buffer) > -1)
                    ;
            }
            finally
            {
                inputStream.close();
            }

            onPatchInputStream.close();

            byte[] hashValue = digest.digest();
            ret = toHex(hashValue);
            NXDebugLog.debug(path + " Hash : " + ret);
        }
        catch (NoSuchAlgorithmException | IOException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns the file only when its canonical path equals the base or lies under it. The
     * separator is appended before the prefix test, so a sibling such as "Resource2" is not
     * accepted for the base "Resource". A path like "../x" that resolves outside is logged and
     * gives null, as does an I/O error while canonicalizing.
     */
    private static File resolveInside(File baseDir, String path)
    {
        File file = new File(baseDir, path);
        try
        {
            String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (filePath.equals(basePath) || filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator))
                return file;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        NXDebugLog.error("Path outside of directory : " + path);
        return null;
    }

    /**
     * Joins with exactly one "/", so "base/" and "/a/b" give "base/a/b"; either part empty returns
     * null.
     */
    private static String joinPath(String baseUrl, String suffix) {
        if (baseUrl.isEmpty() || suffix.isEmpty())
            return null;

        String path = baseUrl;
        if (baseUrl.lastIndexOf("/") == baseUrl.length() -1)
            path = path.substring(0, baseUrl.length() -1);
        path += "/";

        if (suffix.indexOf("/") == 0)
            path += suffix.substring(1);
        else
            path += suffix;

        return path;
    }


    /**
     * %02x on a byte prints its unsigned value as two digits, so the byte -1 becomes "ff".
     */
    private static String toHex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
        {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Tests for the asset by opening and closing it, and any exception, including a missing asset,
     * gives null. The returned path comes from the config's streaming-assets root, not from the
     * asset manager.
     */
    private static String getStreamingAssetPath(Context context, String path)
    {
        if (!path.isEmpty())
        {
            try
            {
                context.getAssets().open(path).close();

                return joinPath(NXPatcher.getConfig().getStreamingAssetsPath(), path);
            }
            catch (Exception e)
            {}
        }

        return null;
    }

    /**
     * Returns paths relative to the starting directory with "/" separators, such as "img/a.png",
     * so they compare directly with resource paths. A missing path or one that is not a directory
     * gives null.
     */
    private static List<String> listFilesRecursive(File path, String parentPath)
    {
        if (path == null || !path.exists() || !path.isDirectory())
            return null;

        List<String> list = new ArrayList<String>();
        String currentPath;
        for (File file : path.listFiles())
        {
            if (parentPath != null && parentPath.length() > 0)
                currentPath = parentPath + "/" + file.getName();
            else
                currentPath = file.getName();

            if (file.isDirectory())
                list.addAll(listFilesRecursive(file, currentPath));
            else
                list.add(currentPath);
        }

        return list;
    }

    static void clearPatchCache(Context context)
    {
        if (context != null)
            clearDirectory(getPatchDir(context));
    }

    /**
     * Removes the downloaded copies from Temp and Resource only when the bundled asset exists and
     * matches the entry's MD5, after which findResourcePath falls back to that asset.
     */
    static void deleteResource(Context context, ResourceEntry resourceEntry)
    {
        if (resourceEntry != null)
        {
            if (isResourceValid(context, resourceEntry, true))
            {
                deleteRecursively(resolveInside(getTempDir(context), resourceEntry.getResourcePath()));
                deleteRecursively(resolveInside(getResourceDir(context), resourceEntry.getResourcePath()));
            }
        }
    }

    /**
     * Deletes each file under Resource whose relative path, as listed by listFilesRecursive, is
     * not in the given set.
     */
    static void deleteUnlistedResources(Context context, Set<String> filePathList)
    {
        List<String> fileNameList = PatchStorage.listResourceFiles(context);
        for (String fileName : fileNameList)
        {
            if (!filePathList.contains(fileName))
            {
                NXDebugLog.debug("Delete " + fileName + " in resource directory");
                deleteRecursively(new File(getResourceDir(context), fileName));
            }
        }
    }

    /**
     * Merges a tree into the destination, creating directories as needed, and each file replaces
     * its target by delete-then-rename. Source directories stay in place, and a file whose target
     * delete or rename fails stays in the source; promoteTempToResource clears Temp afterwards for
     * this reason.
     */
    private static void moveRecursively(File srcFile, File dstFile)
    {
        if (srcFile == null || dstFile == null || !srcFile.exists())
            return;

        if (srcFile.isDirectory())
        {
            if (!dstFile.exists() && !dstFile.mkdirs())
                return;

            for (File srcChildFile : srcFile.listFiles())
                moveRecursively(srcChildFile, new File(dstFile, srcChildFile.getName()));
        }
        else
        {
            if (!dstFile.exists() || dstFile.delete())
                srcFile.renameTo(dstFile);
        }
    }

    /**
     * Reads the live map from Resource, records the version for patchName and writes the result
     * into Temp. getTempPatchVersion sees the new version at once, but getResourcePatchVersion
     * sees it only after promotion.
     */
    static boolean savePatchVersion(Context context, int version, String patchName)
    {
        File resourceDir = getResourceDir(context);
        File file = new File(resourceDir, "patch.version.map");

        Map<String, Integer> map = readObject(file);

        if (map == null)
            map = new HashMap<>();
        map.put(patchName, version);

        file = new File(getTempDir(context), "patch.version.map");

        return PatchStorage.writeObject(map, file);
    }

    static boolean saveDownloadingInfo(Context context, NXPatcherDownloader.DownloadingInfo info)
    {
        return writeObject(info, getDownloadingInfoFile(context));
    }

    /**
     * True when a copy exists in Resource, in Temp or among the bundled assets, with MD5 verified
     * only when md5Check is set; a null entry is never available.
     */
    static boolean isResourceAvailable(Context context, ResourceEntry entry, boolean md5Check)
    {
        if (entry != null)
        {
            if (isResourceCached(context, entry, md5Check) || isResourceValid(context, entry, md5Check))
            {
                return true;
            }
        }

        return false;
    }

    static boolean savePatchData(Context context, PatchData patchData, boolean isTempPath)
    {
        File patchFile = null;
        File patchDir = null;

        if (isTempPath)
            patchDir = getTempDir(context);
        else
            patchDir = getPatchDir(context);

        patchFile = new File(patchDir, "patchData");

        return writeObject(patchData, patchFile);
    }

    static boolean saveDownloadFilesInfo(Context context, List<NXPatcher.DownloadFile> downloadFileList)
    {
        return writeObject(downloadFileList, getDownloadFilesInfoFile(context));
    }

    /**
     * Staged the same way as savePatchVersion: the new hashes are merged into the map from
     * Resource, and the merged map is written to Temp.
     */
    static boolean saveFileHashes(Context context, Map<String, String> hashes)
    {
        Map<String, String> map = getFileHashes(context);
        map.putAll(hashes);

        return writeObject(map, new File(getTempDir(context), "patch.file.hash"));
    }

    /**
     * Overwrites the file with one serialized object and returns true only when writing and
     * flushing succeed; a null argument or an I/O error gives false.
     */
    private static <T> boolean writeObject(T object, File file)
    {
        if (object != null && file != null)
        {
            try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                 ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream))
            {
                objectOutputStream.writeObject(object);
                objectOutputStream.flush();

                return true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Confines the path to Temp and creates its parent directories so the file can be opened for
     * writing straight away. Returns null when the path is null or leads outside Temp.
     */
    static File getTempFile(Context context, String path)
    {
        if (path == null)
            return null;

        File file = resolveInside(getTempDir(context), path);
        if (file == null)
            return null;
        ensureParentDir(file);

        return file;
    }

    /**
     * Returns null for a missing file or a failed read. Because of the unchecked cast, a stored
     * object of another type fails only where the caller uses it as T.
     */
    @SuppressWarnings("unchecked")
    private static <T> T readObject(File file)
    {
        T object = null;

        if (file != null && file.exists())
        {
            try (FileInputStream fileInputStream = new FileInputStream(file);
                 ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream))
            {
                object = (T) objectInputStream.readObject();
            }
            catch (IOException | ClassNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        return object;
    }

    static void clearTempDir(Context context)
    {
        if (context != null)
            clearDirectory(getTempDir(context));
    }

    /**
     * Checks bundled assets only. Without md5Check the asset's existence is enough; with it, the
     * asset is hashed and compared case-insensitively, and any read error gives false.
     */
    static boolean isResourceValid(Context context, ResourceEntry entry, boolean md5Check)
    {
        if (entry != null)
        {
            String streamingAssetPath = getStreamingAssetPath(context, entry.getResourcePath());
            if (streamingAssetPath != null)
            {
                if (md5Check)
                {
                    InputStream inputStream = null;
                    try
                    {
                        inputStream = context.getAssets().open(entry.getResourcePath());

                        String hashString = computeStreamMd5(inputStream, entry.getResourcePath());
                        return entry.getResourceHash().equalsIgnoreCase(hashString);
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    return true;
                }
            }
        }
        return false;
    }

    static void clearResourceDir(Context context)
    {
        if (context != null)
            clearDirectory(getResourceDir(context));
    }

    static File getResourceFile(Context context, String subPath)
    {
        if (subPath == null)
            return null;

        return resolveInside(getResourceDir(context), subPath);
    }

    /**
     * Checks Resource first and then Temp, so a matching file in either place counts; with
     * md5Check each existing candidate is hashed in full.
     */
    static boolean isResourceCached(Context context, ResourceEntry entry, boolean md5Check)
    {
        if (entry != null)
        {
            File file = resolveInside(getResourceDir(context), entry.getResourcePath());
            if (file != null && file.exists() && (!md5Check || entry.getResourceHash().equalsIgnoreCase(computeFileMd5(file))))
                return true;

            file = resolveInside(getTempDir(context), entry.getResourcePath());
            if (file != null && file.exists() && (!md5Check || entry.getResourceHash().equalsIgnoreCase(computeFileMd5(file))))
                return true;
        }
        return false;
    }

    /**
     * Children are deleted before their directory because File.delete cannot remove a non-empty
     * directory; a failure is logged and the rest carries on.
     */
    private static void deleteRecursively(File file)
    {
        if (file != null && file.exists())
        {
            if (file.isDirectory())
            {
                for (File childFile : file.listFiles())
                    deleteRecursively(childFile);
            }

            if (!file.delete())
                NXDebugLog.error("Can't delete " + file.getPath());
        }
    }

    static void movePatchDataToPatchDir(Context context)
    {
        File tempPatchDataFile = new File(getTempDir(context), "patchData");
        if (tempPatchDataFile.exists())
            moveRecursively(tempPatchDataFile, new File(getPatchDir(context), "patchData"));
    }

    static void deleteInvalidFile(Context context, String path)
    {
        if (path != null)
        {
            File invalidFile = resolveInside(getTempDir(context), path);
            if (invalidFile != null && invalidFile.exists())
            {
                NXDebugLog.warn(invalidFile.getName() + " was deleted because it was invalid.");
                deleteRecursively(invalidFile);
            }
        }
    }

    private static void clearDirectory(File dir)
    {
        if (dir == null || !dir.exists() || !dir.isDirectory() || dir.listFiles() == null)
            return;

        for (File file : dir.listFiles())
            deleteRecursively(file);

    }

    private static List<String> listFiles(File path)
    {
        return listFilesRecursive(path, null);
    }

    /**
     * Moves the staged tree, including staged metadata files, into Resource, then empties Temp so
     * nothing left behind by failed moves remains.
     */
    static void promoteTempToResource(Context context)
    {
        moveRecursively(getTempDir(context), getResourceDir(context));
        clearTempDir(context);
    }

    static boolean saveDownloadingGroup(Context context, String groupName)
    {
        return writeObject(groupName, new File(getTempDir(context), "patch.downloading.groupname"));
    }

    static List<NXPatcher.DownloadFile> getDownloadFiles(Context context)
    {
        return readObject(getDownloadFilesInfoFile(context));
    }

    /**
     * Returns 0 when no version map was staged or the name is absent; getResourcePatchVersion does
     * the same for the promoted map.
     */
    static int getTempPatchVersion(Context context, String patchName)
    {
        File file = new File(getTempDir(context), "patch.version.map");
        Map<String, Integer> map = readObject(file);

        if (map != null && map.containsKey(patchName))
            return map.get(patchName);

        return 0;
    }

    private static boolean ensureParentDir(File file)
    {
        File parentDir = file.getParentFile();
        if (!parentDir.exists() && !parentDir.mkdirs())
            return false;

        return true;
    }

    static int getResourcePatchVersion(Context context, String path)
    {
        File file = new File(getResourceDir(context), "patch.version.map");
        Map<String, Integer> map = readObject(file);

        if (map != null && map.containsKey(path))
            return map.get(path);

        return 0;
    }

    /**
     * A missing or unreadable record reads as the empty string, not null.
     */
    static String getDownloadingGroup(Context context)
    {
        String groupName = readObject(new File(getTempDir(context), "patch.downloading.groupname"));
        return groupName == null ? "" : groupName;
    }

    static void clearDownloadingGroup(Context context)
    {
        deleteRecursively(new File(getTempDir(context), "patch.downloading.groupname"));
    }

    static void clearDownloadFilesInfo(Context context)
    {
        deleteRecursively(getDownloadFilesInfoFile(context));
    }

    static NXPatcherDownloader.DownloadingInfo getDownloadingInfo(Context context)
    {
        return readObject(getDownloadingInfoFile(context));
    }

    static void clearDownloadingInfo(Context context)
    {
        deleteRecursively(getDownloadingInfoFile(context));
    }

    //Map<ResourcePath, Hash>
    static Map<String, String> getFileHashes(Context context)
    {
        // A missing or unreadable file yields a new empty map, so callers can add to the result
        // without a null check.
        Map<String, String> resultMap = null;

        File hashMapFile = new File(getResourceDir(context), "patch.file.hash");
        Map<String, String> map = readObject(hashMapFile);

        if (map == null)
            resultMap = new HashMap<>();
        else
            resultMap = map;

        return resultMap;
    }

    static List<String> listResourceFiles(Context context)
    {
        return listFiles(getResourceDir(context));
    }

    static long getUsableSpace(Context context)
    {
        return getRootDir(context).getUsableSpace();
    }

    /**
     * Each of these directory getters creates its directory on demand and returns null when it
     * neither exists nor can be created.
     */
    private static File getTempDir(Context context)
    {
        File result = new File(getRootDir(context), "Temp");
        return (result.exists() || result.mkdirs()) ? result : null;
    }

    private static File getResourceDir(Context context)
    {
        File result = new File(getRootDir(context), "Resource");
        return (result.exists() || result.mkdirs()) ? result : null;
    }

    private static File getPatchDir(Context context)
    {
        File result = new File(getRootDir(context), "Patch");
        return (result.exists() || result.mkdirs()) ? result : null;
    }

    /**
     * Uses the configured file root when one is set, otherwise the app's external files directory,
     * and appends "PUB" in both cases.
     */
    private static File getRootDir(Context context)
    {
        if (rootDir == null)
        {
            File root = NXPatcher.getConfig().getFileRoot();
            if (root == null)
                rootDir = context.getExternalFilesDir(null);
            else
                rootDir = root;

            rootDir = new File(rootDir, "PUB");

            NXDebugLog.info("Default Directory : " + rootDir);
        }

        return rootDir;
    }

    /**
     * This file and downloading_info live in Temp, so clearing Temp or promoting it removes them
     * too.
     */
    private static File getDownloadFilesInfoFile(Context context)
    {
        return new File(getTempDir(context), "download_files_info");
    }

    private static File getDownloadingInfoFile(Context context)
    {
        return new File(getTempDir(context), "downloading_info");
    }
}
