package com.lanlevan.main.widget.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An image that can load its bitmap again on demand, and names the local file that backs it.
 */
public interface SmartImage {

    /**
     * Loads the bitmap, or returns null when it can't be had.
     */
    Bitmap getBitmap(Context context);

    /**
     * The local file that holds the image, or null when there is none yet.
     */
    String getPath();
}
