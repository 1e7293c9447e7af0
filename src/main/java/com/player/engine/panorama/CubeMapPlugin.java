/*
 * Shows a cube-map panorama built from a preview image and six face images whose URLs come from
 * one template. setConfig derives the URLs, resets the load counter and starts loading all seven
 * images. Each finished load becomes a FaceLoadTask, which writes the bitmap into cubeTexture and
 * calls notifyLoaded when the counter reaches seven. onStart must have run before those tasks
 * execute, because it creates cubeTexture and hands it to the player.
 */
package com.player.engine.panorama;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.data.model.PanoData;
import com.player.panorama.PanoPlayer;
import com.player.panorama.PanoRenderer;
import com.player.render.CubeTexture;
import com.player.util.AppLog;
import com.player.util.ImageLoadCallback;
import com.player.util.ImageLoaderHelper;

import java.util.Arrays;

/**
 * Loads one preview image plus six cube faces. The loader callbacks only queue FaceLoadTask on
 * player.pendingTasks, and cubeTexture is updated when those tasks run.
 */
public class CubeMapPlugin extends PanoRenderer implements ImageLoadCallback {
    private static final String TAG = CubeMapPlugin.class.getSimpleName();

    CubeTexture cubeTexture;

    public CubeMapPlugin(PanoPlayer player) {
        super(player);
    }

    @Override
    public void onStart() {
        super.onStart();
        cubeTexture = new CubeTexture();
        player.setRenderer(cubeTexture);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setConfig(PanoData item) {
        super.setConfig(item);
        // Reset for each configuration because FaceLoadTask compares the count against exactly 7.
        loadedCount = 0;
        String template = config.image.url;


        originalUri = config.preview.previewUrl;

        // Each %s in the template becomes a face letter; for example pano_%s.jpg gives pano_f.jpg
        // for frontUri and pano_d.jpg for downUri.
        frontUri = template.replaceAll("%s", "f");
        backUri = template.replaceAll("%s", "b");
        leftUri = template.replaceAll("%s", "l");
        rightUri = template.replaceAll("%s", "r");
        upUri = template.replaceAll("%s", "u");
        downUri = template.replaceAll("%s", "d");

        ImageLoaderHelper loader = new ImageLoaderHelper(this);

        loader.add(originalUri);
        loader.add(frontUri);
        loader.add(backUri);
        loader.add(leftUri);
        loader.add(rightUri);
        loader.add(upUri);
        loader.add(downUri);

        loader.start();
    }

    /**
     * Read by FaceLoadTask to decide which face a finished URL belongs to.
     */
    String originalUri;
    String frontUri;
    String backUri;
    String leftUri;
    String rightUri;
    String upUri;
    String downUri;

    int loadedCount;

    @Override
    public void onLoaded(String imageUri, View view, Bitmap loadedImage) {
        // loadedCount logged here is the count before this image's task has run, since the task
        // increments it later.
        AppLog.debug(TAG, "imageUri loaded" + imageUri + "\n loaded index:" + (loadedCount));
        FaceLoadTask task = new FaceLoadTask(this, imageUri, loadedImage);
        player.pendingTasks.add(task);
    }

    /**
     * No count is added for a failed image, so notifyLoaded never runs for this configuration. A
     * failed cube face is reported as an image load error instead.
     */
    @Override
    public void onFailed(String failedUri, View failedView, FailReason reason) {
        if (Arrays.asList(frontUri, backUri, leftUri, rightUri, upUri, downUri).contains(failedUri)) {
            player.notifyError(PanoPlayer.PlayError.PANO_IMAGE_LOAD_ERROR);
        }
    }
}
