// Stand-in for the LightCycle capture library's TextureCameraPreview: the camera preview, whose frames are the camera folder's images; each photo taken is the next image.
package com.google.android.apps.lightcycle.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaActionSound;

import com.android.camera.CameraManager;
import com.google.android.apps.lightcycle.util.Callback;
import com.google.android.apps.lightcycle.util.Size;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class TextureCameraPreview {
    private final CameraUtility cameraUtility;
    private List<File> frames = Collections.emptyList();
    private int nextFrame;
    private boolean previewing;
    private int previewWidth;
    private int previewHeight;
    private int photoWidth;
    private int photoHeight;
    private Callback<Bitmap> previewCallback;
    private Callback<SurfaceTexture> takePhotoCallback;
    private MediaActionSound shutterSound;

    public TextureCameraPreview(CameraUtility cameraUtility) {
        this.cameraUtility = cameraUtility;
    }

    /**
     * Opens the camera: the preview gets each frame scaled to fit width x height. Returns the
     * preview size, that of the first frame fitted into the asked size.
     */
    public Size initCamera(Callback<Bitmap> previewCallback, int width, int height, boolean useTexture) {
        this.previewCallback = previewCallback;
        frames = cameraUtility.getFrames();
        nextFrame = 0;
        if (!frames.isEmpty()) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(frames.get(0).getPath(), bounds);
            photoWidth = Math.max(bounds.outWidth, 0);
            photoHeight = Math.max(bounds.outHeight, 0);
            float scale = photoWidth > 0 && photoHeight > 0
                    ? Math.min(1f, Math.min((float) width / photoWidth, (float) height / photoHeight)) : 0;
            previewWidth = Math.round(photoWidth * scale);
            previewHeight = Math.round(photoHeight * scale);
        }
        return new Size(previewWidth, previewHeight);
    }

    /** The size of the photos, that of the first frame. */
    public Camera.Size getPhotoSize() {
        // Camera.Size is an inner class of Camera; this camera is a folder of images, so the size
        // is made without a Camera.
        try {
            return Camera.Size.class.getConstructor(Camera.class, int.class, int.class)
                    .newInstance(null, photoWidth, photoHeight);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes photos without waiting for focus; the frames of a folder need no focus, so it changes nothing. */
    public void setFastShutter(boolean fastShutter) {
    }

    /** Called after each photo taken. */
    public void settakePhotoCallbackHandler(Callback<SurfaceTexture> callback) {
        this.takePhotoCallback = callback;
    }

    public void startPreview() {
        previewing = true;
        showFrame();
    }

    public void stopPreview() {
        previewing = false;
    }

    /**
     * Takes the frame the preview shows, hands its file to onTaken and moves the preview to the
     * next frame; false when the preview is stopped or the frames are used up.
     */
    public boolean takePhoto(Callback<File> onTaken) {
        if (!previewing || nextFrame >= frames.size()) {
            return false;
        }
        if (CameraManager.getCameraProxy().isShutterSoundEnabled()) {
            if (shutterSound == null) {
                shutterSound = new MediaActionSound();
            }
            shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        }
        onTaken.onCallback(frames.get(nextFrame++));
        if (takePhotoCallback != null) {
            takePhotoCallback.onCallback(null);
        }
        showFrame();
        return true;
    }

    /** Steps the preview back to the frame of the last photo, after that photo was undone. */
    public void undoPhoto() {
        if (nextFrame > 0) {
            nextFrame--;
            showFrame();
        }
    }

    private void showFrame() {
        if (previewCallback == null || !previewing) {
            return;
        }
        Bitmap frame = null;
        if (nextFrame < frames.size()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (previewWidth > 0 && photoWidth / (options.inSampleSize * 2) >= previewWidth) {
                options.inSampleSize *= 2;
            }
            frame = BitmapFactory.decodeFile(frames.get(nextFrame).getPath(), options);
        }
        previewCallback.onCallback(frame);
    }
}
