package com.player.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a batch of image urls with the Universal Image Loader at full size and reports each one to
 * the callback, on the main thread.
 */
public class ImageLoaderHelper {
    private final ImageLoadCallback callback;
    private final List<String> urls = new ArrayList<>();

    /**
     * Sets the loader up unless the application already did.
     */
    public static void init(Application application) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(application));
        }
    }

    public ImageLoaderHelper(ImageLoadCallback callback) {
        this.callback = callback;
    }

    public void add(String url) {
        urls.add(url);
    }

    /**
     * Starts every queued url. Panorama images are decoded without downscaling and are not kept in
     * the memory cache.
     */
    public void start() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        for (String url : urls) {
            ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    callback.onLoaded(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    callback.onFailed(imageUri, view, failReason);
                }
            });
        }
        urls.clear();
    }
}
