/*
 * Queued by ImagePlugin.onLoaded. When the task runs, it applies the loaded bitmap to the owner's
 * texture, sets the sphere config and prepares it, but only when the uri is non-empty and still
 * equals the current config's image url, so loads from an older config are skipped.
 */
package com.player.engine.panorama;

import android.graphics.Bitmap;

import com.player.callback.ReadyListener;

class UriImageApplyTask implements ReadyListener {
    final ImagePlugin owner;
    final String uri;
    final Bitmap bitmap;
    UriImageApplyTask(ImagePlugin plugin, String uri, Bitmap bitmap){
        this.owner = plugin;
        this.uri = uri;
        this.bitmap = bitmap;
    }

    @Override
    public void onReady() {
        if (uri != null && !uri.isEmpty()) {
            if (uri.equals(owner.config.image.url)) {
                owner.glTexture.setBitmap(bitmap);
                owner.glTexture.setSphereConfig(owner.config.image);
                owner.glTexture.prepare(owner.context);
            }
        }
    }
}
