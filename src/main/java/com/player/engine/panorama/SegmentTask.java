/*
 * Compares a finished image URL with MultiImagePlugin.urls[0] to urls[4] and passes the bitmap to
 * the renderer at the matching index. The first segment also fixes the image size and the
 * field-of-view ratio. The urls[4] segment triggers sphere setup, prepare and notifyLoaded whether
 * or not the other segments have arrived.
 */
package com.player.engine.panorama;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.player.callback.ReadyListener;

/**
 * Runs from player.pendingTasks. It places a segment in the renderer by position in owner.urls and treats
 * arrival of the fifth segment as completion.
 */
class SegmentTask implements ReadyListener {
    final MultiImagePlugin owner;
    final String url;
    final Bitmap bitmap;
    SegmentTask(MultiImagePlugin owner, String url, Bitmap bitmap) {
        this.owner = owner;
        this.url = url;
        this.bitmap = bitmap;
    }
    @Override
    public void onReady() {
        if (!TextUtils.isEmpty(url)) {
                    if (url.equals(owner.urls[0])) {
                        owner.config.image.width = bitmap.getWidth();
                        owner.config.image.height = bitmap.getHeight();
                        // The 1.0f factor forces float division: 1920x1080 gives 1.777..., where
                        // int division would give 1.
                        owner.renderer.onFovChanged(1.0f * owner.config.image.width / owner.config.image.height);
                        owner.renderer.onBitmapLoaded(bitmap, 0);
                    } else if (url.equals(owner.urls[1])) {
                        owner.renderer.onBitmapLoaded(bitmap, 1);
                    } else if (url.equals(owner.urls[2])) {
                        owner.renderer.onBitmapLoaded(bitmap, 2);
                    } else if (url.equals(owner.urls[3])) {
                        owner.renderer.onBitmapLoaded(bitmap, 3);
                    } else if (url.equals(owner.urls[4])) {
                        owner.renderer.onBitmapLoaded(bitmap, 4);
                    }



                    // Sphere setup uses config.image as it stands, so its size is set only if the
                    // urls[0] segment was applied before this one.
                    if (!url.isEmpty() && url.equals(owner.urls[4])) {
                        owner.renderer.setSphereConfig(owner.config.image);
                        owner.renderer.prepare(owner.context);
                    }

                    if (!url.isEmpty() && url.equals(owner.urls[4])) {//加载完成通知
                        owner.player.notifyLoaded();
                    }

                }
    }
}
