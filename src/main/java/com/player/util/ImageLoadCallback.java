package com.player.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Result of one url queued on an ImageLoaderHelper.
 */
public interface ImageLoadCallback {
    void onLoaded(String url, View view, Bitmap bitmap);

    void onFailed(String url, View view, FailReason reason);
}
