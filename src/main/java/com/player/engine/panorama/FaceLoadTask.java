/*
 * Matches a finished URL to the preview or a face of CubeMapPlugin and hands the bitmap to
 * cubeTexture. Only the preview and front images trigger a texture prepare; the other faces are
 * just stored.
 */
package com.player.engine.panorama;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.player.callback.ReadyListener;

/**
 * Runs from player.pendingTasks. It places one loaded image into the cube texture and counts toward the
 * seven loads of CubeMapPlugin.
 */
class FaceLoadTask implements ReadyListener {
    final CubeMapPlugin owner;
    final String url;
    final Bitmap bitmap;
    FaceLoadTask(CubeMapPlugin owner, String url, Bitmap bitmap) {
        this.owner = owner;
        this.url = url;
        this.bitmap = bitmap;
    }

    @Override
    public void onReady() {
        // An empty URL is neither applied nor counted.
        if (!TextUtils.isEmpty(url)) {
            if (url.equals(owner.originalUri)) {
                owner.cubeTexture.setPreview(bitmap);
                owner.cubeTexture.prepare(owner.context);
            } else if (url.equals(owner.frontUri)) {
                owner.cubeTexture.setFront(bitmap);
                owner.cubeTexture.prepare(owner.context);
            } else if (url.equals(owner.backUri)) {
                owner.cubeTexture.setBack(bitmap);
            } else if (url.equals(owner.leftUri)) {
                owner.cubeTexture.setLeft(bitmap);
            } else if (url.equals(owner.rightUri)) {
                owner.cubeTexture.setRight(bitmap);
            } else if (url.equals(owner.upUri)) {
                owner.cubeTexture.setUp(bitmap);
            } else if (url.equals(owner.downUri)) {
                owner.cubeTexture.setDown(bitmap);
            }

            // Any non-empty URL counts, even one matching no face; with a preview plus six faces,
            // the seventh run triggers notifyLoaded once per configuration.
            owner.loadedCount++;
            if (owner.loadedCount == 7) {//全部加载完成，加载完成通知
                owner.player.notifyLoaded();
            }
        }
    }
}
