/*
 * Feeds a captured frame to a SinglePanoPlugin's effect. The first frame after setConfig sizes the
 * image and sets up the effect fully, and later frames only replace the bitmap. The bitmap is
 * recycled afterwards, so the caller of onFrameCaptured must not use it again.
 */
package com.player.engine.panorama;

import android.graphics.Bitmap;

import com.player.callback.ReadyListener;

class PanoBitmapTask implements ReadyListener {
    final SinglePanoPlugin owner;
    final Bitmap bitmap;
    PanoBitmapTask(SinglePanoPlugin owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }
    @Override
    public void onReady() {
        if (!owner.loaded) {
            owner.config.image.width = bitmap.getWidth();
            owner.config.image.height = bitmap.getHeight();
            owner.loaded = true;
            owner.config.image.setBitmap(bitmap);
            owner.effect.setMirror(owner.enabled);
            owner.effect.loadBitmap(bitmap);
            owner.effect.setSphereConfig(owner.config.image);
            owner.effect.prepare(owner.context);
        } else {
            owner.effect.loadBitmap(bitmap);

        }
        bitmap.recycle();
    }
}
