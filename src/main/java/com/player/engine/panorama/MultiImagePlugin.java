/*
 * Shows a panorama assembled from several images named in one '|'-separated URL. setConfig splits
 * the URL into urls and starts loading each piece. Each finished load is queued as a SegmentTask,
 * which places the bitmap at its index in renderer and reports loading complete when urls[4]
 * arrives.
 */
package com.player.engine.panorama;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.Arrays;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.data.model.PanoData;
import com.player.panorama.PanoPlayer;
import com.player.panorama.PanoRenderer;
import com.player.render.PanoramaRenderer;
import com.player.util.ImageLoadCallback;
import com.player.util.ImageLoaderHelper;

/**
 * Loads up to five image segments listed in image.url and separated by "|". SegmentTask
 * maps each one to a fixed index.
 */
public class MultiImagePlugin extends PanoRenderer implements ImageLoadCallback {
    PanoramaRenderer renderer;
    String[] urls;
    /**
     * Starts at 5 but is overwritten by the split length, so it also sets the first array size on
     * the next setConfig.
     */
    private int urlCount = 5;

    public MultiImagePlugin(PanoPlayer player) {
        super(player);
    }

    @Override
    public void setConfig(PanoData item) {
        super.setConfig(item);
        renderer = effect;

        ImageLoaderHelper loader = new ImageLoaderHelper(this);

        String template = config.image.url;
        urls = new String[urlCount];

        // A URL without '|' loads nothing and leaves urls as five nulls.
        if (!TextUtils.isEmpty(template) && template.contains("|")) {
            String[] array = template.split("\\|");
            // Example: a|b|c gives urlCount 3 and a five-slot urls with the last two null, so
            // SegmentTask never matches urls[4]; with six pieces, all six load but the sixth
            // matches no index.
            this.urlCount = array.length;
            // At least five entries, because SegmentTask reads urls[0] to urls[4].
            urls = new String[Math.max(urlCount, 5)];
            for (int i = 0; i < urlCount; i++) {
                urls[i] = array[i];
                loader.add(urls[i]);
            }
            loader.start();
        }
    }

    @Override
    public void onLoaded(String imageUri, View view, Bitmap loadedImage) {
        Log.e("spheref4", "imageUri loaded" + imageUri);
        // Applied later from player.pendingTasks rather than inside the loader callback.
        SegmentTask task = new SegmentTask(this, imageUri, loadedImage);
        player.pendingTasks.add(task);
    }

    @Override
    public void onFailed(String failedUri, View failedView, FailReason reason) {
        if (!failedUri.isEmpty() && urls != null && Arrays.asList(urls).contains(failedUri)) {
            player.notifyError(PanoPlayer.PlayError.PANO_IMAGE_LOAD_ERROR);
        }
    }

}
