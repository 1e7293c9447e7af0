package com.lanlevan.main.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app's folders can live.
 */
public class SDCardUtil {

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean checkHaveSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's internal files folder, used when there is no external storage.
     */
    public static File getSysRootDir(Context context) {
        return context.getFilesDir();
    }
}
