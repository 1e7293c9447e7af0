package com.lanlevan.main.libs;

import com.lanlevan.main.application.App;

import java.io.File;

/**
 * Checks on local media files, on the rules of PicUtils.
 */
public class MediaUtils {

    /**
     * The text after the last dot of a file name: "pano.jpg" gives "jpg".
     */
    public static String getExtensionName(String filename) {
        return new PicUtils(App.getAppContext()).getExtensionName(filename);
    }

    /**
     * A panorama is a JPEG at least 200 pixels high and exactly twice as wide as high.
     */
    public static boolean isPanoPic(File file) {
        return new PicUtils(App.getAppContext()).isdetuPic(file);
    }
}
