package com.lanlevan.main.libs;

import com.lanlevan.main.application.App;

import java.io.File;

/**
 * The running version's name for com.lanlevan.camera.FileUtil (same folders under the root dir),
 * plus the paths and cache handling of the v2 screens.
 */
public class FileUtil extends com.lanlevan.camera.FileUtil {

    public static final String SCREENSHOTPATH = "screenshot";
    public static final String DOWNLOADPATH = "download";

    /**
     * Deletes one file given by its absolute path; a missing file is left alone.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static boolean isAbsExist(String path) {
        return new File(path).exists();
    }

    public static File getSmallPhoto() {
        return getDir(SMALLPHOTOPATH);
    }

    /**
     * Folder of the player's screenshots.
     */
    public static File getScreenShotFile() {
        return getDir(SCREENSHOTPATH);
    }

    /**
     * Where an update APK named fileName ("app.apk" or "/app.apk") is saved.
     */
    public static String getAppDownLoadSavePath(String fileName) {
        return new File(getDir(DOWNLOADPATH), fileName).getAbsolutePath();
    }

    /**
     * Size of the caches (the cache/ folder under the root dir and the app's own cache dir) as
     * text, e.g. "1.50MB".
     */
    public static String getCacheFileSize() {
        long size = getFileSize(new File(getRootDir(), CACHEPATH)) + getFileSize(App.getAppContext().getCacheDir());
        return StringUtil.formetFileSize(size);
    }

    /**
     * Empties both caches counted by getCacheFileSize.
     */
    public static void removeCache() {
        removeDir(new File(getRootDir(), CACHEPATH));
        removeDir(App.getAppContext().getCacheDir());
    }

    private static long getFileSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    private static File getDir(String dirName) {
        File dir = new File(getRootDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
