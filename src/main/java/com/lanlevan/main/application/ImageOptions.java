/*
 * Three Universal Image Loader presets: full-quality cached, lighter cached, and uncached. Each
 * call builds a new options object.
 */
package com.lanlevan.main.application;

import android.graphics.Bitmap;

import com.lanlevan.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ImageOptions {

    /**
     * Caches in memory and on disk and shows one placeholder while loading, for an empty URI and
     * on failure. Images decode without scaling at ARGB_8888, four bytes per pixel, and fade in
     * over 150 ms.
     */
    public static DisplayImageOptions getDefaultOptions(){
       return new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.imageloading)
                .showImageOnLoading(R.drawable.imageloading)
                .showImageOnFail(R.drawable.imageloading)
                .imageScaleType(ImageScaleType.NONE)
                .displayer(new SimpleBitmapDisplayer())
                .displayer(new FadeInBitmapDisplayer(150))
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }
    
    /**
     * Same caching and placeholders, but decodes with power-of-two downsampling in RGB_565, two
     * bytes per pixel with no alpha, which halves memory per pixel.
     */
    public static DisplayImageOptions getRgbOptions(){
        return new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .showImageForEmptyUri(R.drawable.imageloading)
        .showImageOnLoading(R.drawable.imageloading)
        .showImageOnFail(R.drawable.imageloading)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .displayer(new SimpleBitmapDisplayer())
        .displayer(new FadeInBitmapDisplayer(150))
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }
    
    /**
     * Neither caches nor shows placeholders, so each display loads and decodes the source again.
     */
    public static DisplayImageOptions getNoCacheOptions(){
        return new DisplayImageOptions.Builder()
        .cacheInMemory(false)
        .cacheOnDisk(false)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .displayer(new SimpleBitmapDisplayer())
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }
    
}
