/*
 * Applies a captured frame to the owning ImagePlugin's texture when the queued task's onReady
 * runs. The first run after a new config also sets the sphere config and prepares the texture;
 * later runs only swap the bitmap.
 */
package com.player.engine.panorama;

import android.graphics.Bitmap;

import com.player.callback.ReadyListener;

class BitmapApplyTask implements ReadyListener {
    final ImagePlugin owner;
    final Bitmap bitmap;
    BitmapApplyTask(ImagePlugin plugin, Bitmap bitmap){
        this.owner = plugin;
        this.bitmap = bitmap;
    }
    @Override
    public void onReady() {
        if (!owner.imageLoaded) {
            owner.imageLoaded = true;
            owner.glTexture.setBitmap(bitmap);
            owner.glTexture.setSphereConfig(owner.config.image);
            owner.glTexture.prepare(owner.context);
        } else {
            owner.glTexture.setBitmap(bitmap);
        }
        // The bitmap is recycled once the texture has it, so it cannot be drawn from again after
        // onReady.
        bitmap.recycle();
    }
}
