/*
 * Feeds a single spherical panorama into the inherited effect from one of three inputs: downloaded
 * images, captured bitmaps or GestureEvent data. Each input is wrapped in its own task type and
 * queued. The loaded flag, reset by setConfig, lets the first captured frame or event do the full
 * setup while later ones only replace the content.
 */
package com.player.engine.panorama;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.callback.GestureEvent;
import com.player.data.model.PanoData;
import com.player.panorama.PanoPlayer;
import com.player.panorama.PanoRenderer;
import com.player.panorama.ViewMode;
import com.player.util.ImageLoadCallback;
import com.player.util.ImageLoaderHelper;

/**
 * Shows a single panorama from a loaded image, from captured frames, or from GestureEvent data.
 * All effect changes are queued on player.pendingTasks.
 */
public class SinglePanoPlugin extends PanoRenderer implements ImageLoadCallback {
    /**
     * Shared with PanoBitmapTask and RenderDataTask, which set it after the first full setup.
     */
    boolean loaded = false;
    private String getTag() {
        // Uses the runtime class, so a subclass logs under its own name.
        return SinglePanoPlugin.this.getClass().getSimpleName();
    }
    public SinglePanoPlugin(PanoPlayer player) {
        super(player);
    }
    @Override
    public void setConfig(PanoData item) {
        super.setConfig(item);
        loaded = false;
        ImageLoaderHelper loader = new ImageLoaderHelper(this);
        // Both the preview and the main image are requested, but onLoaded queues only the main
        // image, so the preview result is not applied.
        String originalUri = item.preview.previewUrl;
        if (originalUri != null && !TextUtils.isEmpty(originalUri))
            loader.add(item.preview.previewUrl);
        String template = item.image.url;
        if (template != null && !TextUtils.isEmpty(template))
            loader.add(item.image.url);
        loader.start();
    }
    public void onSizeChanged(int mode, int w, int h) {
        if (effect != null) {
            // setMode below dereferences textureUploader; when it is still null, loadBitmap(null)
            // is called first.
            if (effect.textureUploader == null) {
                effect.loadBitmap((Bitmap)null);
            }
            // The mode takes effect at once on the caller's thread, while the new size waits in
            // the task queue.
            effect.textureUploader.setMode(mode);
        }
        SizeChangeTask task = new SizeChangeTask(this, w, h);
        player.pendingTasks.add(task);
    }
    public ViewMode getDisplay() {
        // Requires effect to be set.
        return effect.viewMode;
    }
    @Override
    public void onFrameCaptured(Bitmap bitmap) {
        Log.d(getTag(), "setShowImage()");
        if (bitmap != null && effect != null) {
            PanoBitmapTask task = new PanoBitmapTask(this, bitmap);
            player.pendingTasks.add(task);
        }
    }
    @Override
    public void onEvent(GestureEvent data) {
        Log.d(getTag(), "setShowImage()");
        if (data != null && effect != null) {
            RenderDataTask task = new RenderDataTask(this, data);
            player.pendingTasks.add(task);
        }
    }
    @Override
    public void onLoaded(String imageUri, View view, Bitmap loadedImage) {
        Log.d(getTag(), "imageUri loaded" + imageUri);
        if (!TextUtils.isEmpty(imageUri) && imageUri.equals(config.image.url)) {
            ImageLoadTask task = new ImageLoadTask(this, loadedImage, imageUri);
            player.pendingTasks.add(task);
        }
    }
    @Override
    public void onFailed(String failedUri, View failedView, FailReason reason) {
        // Only a failure of the main image is reported; a failed preview is ignored.
        if (!failedUri.isEmpty() && failedUri.equals(config.image.url)) {
            player.notifyError(PanoPlayer.PlayError.PANO_IMAGE_LOAD_ERROR);
        }
    }

}
