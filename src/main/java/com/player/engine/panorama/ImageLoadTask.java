/*
 * Applies the main panorama image of a SinglePanoPlugin to its effect and then reports the result
 * for that image. It sends notifyLoaded when the URL matches config.image.url, and also
 * notifyError if loadBitmap returned false.
 */
package com.player.engine.panorama;

import android.graphics.Bitmap;

import com.player.callback.ReadyListener;
import com.player.panorama.PanoPlayer;

class ImageLoadTask implements ReadyListener {
    final SinglePanoPlugin owner;
    final Bitmap bitmap;
    final String url;
    ImageLoadTask(SinglePanoPlugin owner, Bitmap bitmap, String url) {
        this.owner = owner;
        this.bitmap = bitmap;
        this.url = url;
    }
    /**
     * Size and bitmap are set on the image before setSphereConfig and prepare, which read them.
     */
    @Override
    public void onReady() {
        owner.config.image.width = bitmap.getWidth();
        owner.config.image.height = bitmap.getHeight();
        owner.config.image.setBitmap(bitmap);
        owner.effect.setMirror(owner.enabled);
        boolean result = owner.effect.loadBitmap(bitmap);
        owner.effect.setSphereConfig(owner.config.image);
        owner.effect.prepare(owner.context);
        // Loaded is reported before the error check, so a failed loadBitmap produces both
        // notifications, loaded first.
        if (!url.isEmpty() && url.equals(owner.config.image.url)) {
            owner.player.notifyLoaded();
        }
        if (!result && url.equals(owner.config.image.url)) {
            owner.player.notifyError(PanoPlayer.PlayError.PANO_IMAGE_LOAD_ERROR);
        }
    }
}
