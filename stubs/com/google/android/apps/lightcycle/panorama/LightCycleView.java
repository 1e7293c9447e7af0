// Stand-in for the LightCycle capture library's LightCycleView: the capture view, beneath the app's own views. It shows the camera's frame and the overlay; a tap off the overlay's buttons takes it as the next photo of the session, and the overlay's done and undo end the capture or drop the last photo.
package com.google.android.apps.lightcycle.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.lightcycle.camera.TextureCameraPreview;
import com.google.android.apps.lightcycle.sensor.SensorReader;
import com.google.android.apps.lightcycle.storage.LocalSessionStorage;
import com.google.android.apps.lightcycle.util.Callback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class LightCycleView extends View {
    /** Messages of the overlay: done and undo. */
    private static final int MESSAGE_DONE = 1;
    private static final int MESSAGE_UNDO = 2;

    private final TextureCameraPreview preview;
    private final LocalSessionStorage sessionStorage;
    private final IncrementalAligner aligner;
    private final LightCycleRenderer renderer;
    private final MessageSender messageSinks = new MessageSender();
    private final List<File> photos = new ArrayList<File>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap liveImage;
    private Bitmap lastPhoto;
    private boolean liveImageDisplay;
    private Callback<Void> onPhotoTaken;

    public LightCycleView(Context context, TextureCameraPreview preview, SensorReader sensorReader,
                          LocalSessionStorage sessionStorage, IncrementalAligner aligner, LightCycleRenderer renderer) {
        super(context);
        this.preview = preview;
        this.sessionStorage = sessionStorage;
        this.aligner = aligner;
        this.renderer = renderer;
        setBackgroundColor(Color.BLACK);
        // the library's GL surface lies beneath the window's views: the app's overlays (the first
        // capture's guide) show over it and take the touches first
        setTranslationZ(-1);
        if (renderer != null) {
            renderer.getGui().subscribe(new MessageSender.MessageSubscriber() {
                @Override
                public void message(int what, float value, String text) {
                    if (what == MESSAGE_DONE) {
                        messageSinks.notifyAll(MESSAGE_DONE, 0, "");
                    } else if (what == MESSAGE_UNDO) {
                        undoPhoto();
                    }
                }
            });
        }
    }

    public TextureCameraPreview getCameraPreview() {
        return preview;
    }

    /** Shows the camera's live frame when on, else the last photo taken. */
    public void setLiveImageDisplay(boolean display) {
        liveImageDisplay = display;
        invalidate();
    }

    /** The stand-in records no location with the photos. */
    public void setLocationProviderEnabled(boolean enabled) {
    }

    public void startCamera() {
        preview.startPreview();
    }

    public void stopCamera() {
        preview.stopPreview();
    }

    public int getTotalPhotos() {
        return photos.size();
    }

    public void clearRendering() {
        liveImage = null;
        lastPhoto = null;
        invalidate();
    }

    /** The subscriber gets MESSAGE_DONE when the capture is to end. */
    public void registerMessageSink(MessageSender.MessageSubscriber subscriber) {
        messageSinks.subscribe(subscriber);
    }

    public Callback<Bitmap> getPreviewCallback() {
        return new Callback<Bitmap>() {
            @Override
            public void onCallback(Bitmap frame) {
                liveImage = frame;
                invalidate();
            }
        };
    }

    /** The preview frames' size; the view scales each frame to fit, so it needs no more. */
    public void setFrameDimensions(int width, int height) {
    }

    public void setOnPhotoTakenCallback(Callback<Void> callback) {
        onPhotoTaken = callback;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (renderer != null) {
            renderer.onSurfaceChanged(width, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (renderer != null && renderer.handleEvent(event)) {
            invalidate();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            takePhoto();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap shown = liveImageDisplay ? liveImage : lastPhoto;
        if (shown != null && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min((float) getWidth() / shown.getWidth(), (float) getHeight() / shown.getHeight());
            int width = Math.round(shown.getWidth() * scale);
            int height = Math.round(shown.getHeight() * scale);
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            canvas.drawBitmap(shown, null, new Rect(left, top, left + width, top + height), paint);
        }
        if (renderer != null) {
            renderer.draw(canvas);
        }
    }

    private void takePhoto() {
        final Bitmap shown = liveImage;
        preview.takePhoto(new Callback<File>() {
            @Override
            public void onCallback(File frame) {
                String name = frame.getName();
                File photo = sessionStorage.getFrameFile(photos.size(), name.substring(name.lastIndexOf('.') + 1));
                try {
                    copy(frame, photo);
                } catch (IOException e) {
                    Log.e("LightCycleView", "cannot keep the photo " + frame, e);
                    return;
                }
                photos.add(photo);
                lastPhoto = shown;
                aligner.addPhoto(photo);
                invalidate();
                if (onPhotoTaken != null) {
                    onPhotoTaken.onCallback(null);
                }
            }
        });
    }

    private void undoPhoto() {
        if (photos.isEmpty()) {
            return;
        }
        File photo = photos.remove(photos.size() - 1);
        photo.delete();
        aligner.removePhoto(photo);
        lastPhoto = null;
        preview.undoPhoto();
        invalidate();
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        }
    }
}
