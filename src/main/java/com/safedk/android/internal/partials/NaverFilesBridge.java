/*
 * Wraps java.io file operations made by the "com.naver" package so that each runs only when
 * FilesBridge reports file access enabled for it, and every method logs its call first. When
 * access is off, methods whose signatures declare an exception throw IOException or
 * FileNotFoundException. The rest return a neutral value: false, an empty string, 0 or an empty
 * array. Output streams opened while access is on are passed to CreativeInfoManager.a with the
 * file's path, and the caller gets whatever that call returns.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SafeDK Files partial for: com.naver
 *
 */
public class NaverFilesBridge {

    public static boolean fileCreateNewFile(File targetInstance) throws IOException {
        Logger.d("NaverFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/NaverFilesBridge;->fileCreateNewFile(Ljava/io/File;)Z");
        if(!FilesBridge.isFilesEnabled("com.naver")) {
            // The exception carries no message, so the caller sees a plain IOException as if
            // creation had failed on disk.
            throw new IOException();
        }
        return targetInstance.createNewFile();
    }

    public static boolean fileDelete(File targetInstance){
        Logger.d("NaverFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/NaverFilesBridge;->fileDelete(Ljava/io/File;)Z");
        if(FilesBridge.isFilesEnabled("com.naver")) {
            return targetInstance.delete();
        }
        // A blocked delete returns false, the same answer File.delete gives when deletion fails.
        return false;
    }

    public static boolean fileExists(File targetInstance){
        Logger.d("NaverFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/NaverFilesBridge;->fileExists(Ljava/io/File;)Z");
        if(FilesBridge.isFilesEnabled("com.naver")) {
            return targetInstance.exists();
        }
        // A blocked lookup reports the file as absent, the same answer as for a file that does not
        // exist.
        return false;
    }

    public static String fileGetName(File targetInstance){
        Logger.d("NaverFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/NaverFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");
        if(FilesBridge.isFilesEnabled("com.naver")) {
            return targetInstance.getName();
        }
        // A blocked call gets a new empty string rather than null.
        return new String();
    }

    public static String fileGetPath(File targetInstance){
        Logger.d("NaverFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/NaverFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
        if(FilesBridge.isFilesEnabled("com.naver")) {
            return targetInstance.getPath();
        }
        return new String();
    }

    public static long fileLength(File targetInstance){
        Logger.d("NaverFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/NaverFilesBridge;->fileLength(Ljava/io/File;)J");
        if(FilesBridge.isFilesEnabled("com.naver")) {
            return targetInstance.length();
        }
        // Returns 0 when blocked, the same value File.length gives for an empty or missing file,
        // so the two cases look alike to the caller.
        return 0;
    }

    public static File[] fileListFiles(File targetInstance){
        Logger.d("NaverFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/NaverFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
        if(FilesBridge.isFilesEnabled("com.naver")) {
            return targetInstance.listFiles();
        }
        // Returns an empty array rather than null, so a loop over the result runs zero times. When
        // access is on, File.listFiles itself can still return null, for example when the path is
        // not a directory.
        return new File[0];
    }

    public static boolean fileMkdir(File targetInstance){
        Logger.d("NaverFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/NaverFilesBridge;->fileMkdir(Ljava/io/File;)Z");
        if(FilesBridge.isFilesEnabled("com.naver")) {
            return targetInstance.mkdir();
        }
        return false;
    }

    public static boolean fileMkdirs(File targetInstance){
        Logger.d("NaverFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/NaverFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        if(FilesBridge.isFilesEnabled("com.naver")) {
            return targetInstance.mkdirs();
        }
        // Returns false when blocked, which File.mkdirs also returns when the directory already
        // exists.
        return false;
    }

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException  {
        Logger.d("NaverFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/NaverFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        if(!FilesBridge.isFilesEnabled("com.naver")) {
            throw new FileNotFoundException();
        }
        FileOutputStream stream = new FileOutputStream(file);
        // The raw stream is opened first, which creates or truncates the file. It is then passed
        // with the path to CreativeInfoManager.a, and the caller receives the stream that call
        // returns.
        return CreativeInfoManager.a("com.naver", file.getPath(), stream);
    }

    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("NaverFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/NaverFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
        if(!FilesBridge.isFilesEnabled("com.naver")) {
            throw new FileNotFoundException();
        }
        // Unlike output streams, input streams are returned as opened, without passing through
        // CreativeInfoManager.
        return new FileInputStream(file);

    }

    public static int fileInputStreamRead(FileInputStream targetInstance, byte buffer[], int byteOffset, int byteCount) throws IOException {
        Logger.d("NaverFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/NaverFilesBridge;->fileInputStreamRead(Ljava/io/FileInputStream;[BII)I");
        if(!FilesBridge.isFilesEnabled("com.naver")) {
            // The check runs on every read, so a stream opened while access was on throws here
            // once access is turned off.
            throw new IOException();
        }
        return targetInstance.read(buffer, byteOffset, byteCount);
    }

}
