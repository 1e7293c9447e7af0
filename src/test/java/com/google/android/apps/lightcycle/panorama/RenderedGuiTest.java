/*
 * Runs the capture screen by touch alone. Three blank 40x20 JPEG frames go into a temporary folder
 * named by a system property, and a preview, overlay, aligner and renderer are wired into one view
 * laid out at phone size. Taps on two spots near the top corners are then checked against the
 * photo count and the end-of-capture messages after each. The order matters: each tap's effect
 * rests on whether done is shown, which the earlier taps decide.
 */
package com.google.android.apps.lightcycle.panorama;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.apps.lightcycle.LightCycleApp;
import com.google.android.apps.lightcycle.camera.CameraApiProxy;
import com.google.android.apps.lightcycle.camera.CameraApiProxyAndroidImpl;
import com.google.android.apps.lightcycle.camera.TextureCameraPreview;
import com.google.android.apps.lightcycle.sensor.SensorReader;
import com.google.android.apps.lightcycle.storage.StorageManager;
import com.google.android.apps.lightcycle.storage.StorageManagerFactory;
import com.google.android.apps.lightcycle.util.Size;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;

/**
 * The capture overlay on the capture library's stand-in, whose camera is a folder of frames and
 * whose view takes a photo on a tap that no visible button gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RenderedGuiTest {
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearFrames() {
        // Without this, later tests in the same JVM would still read the frames folder.
        System.clearProperty(CameraApiProxyAndroidImpl.FRAMES_PROPERTY);
    }

    @Test
    public void doneShowsWithTheFirstPhotoHidesWhenItIsUndoneAndEndsTheCapture() throws Exception {
        File frames = folder.newFolder("frames");
        for (int i = 0; i < 3; i++) {
            try (OutputStream out = new FileOutputStream(new File(frames, "f" + i + ".jpg"))) {
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        System.setProperty(CameraApiProxyAndroidImpl.FRAMES_PROPERTY, frames.getPath());
        // The camera reads the folder named by the property set just above, so the property must
        // be set first.
        CameraApiProxy.setActiveProxy(new CameraApiProxyAndroidImpl());
        Context context = RuntimeEnvironment.getApplication();
        StorageManager storage = StorageManagerFactory.getStorageManager();
        storage.init(context);
        storage.setPanoramaDestination(folder.newFolder("photo").getPath());

        TextureCameraPreview preview = new TextureCameraPreview(LightCycleApp.getCameraUtility());
        RenderedGui gui = new RenderedGui();
        IncrementalAligner aligner = new IncrementalAligner(false);
        LightCycleView view = new LightCycleView(context, preview, new SensorReader(),
                storage.getLocalSessionStorage(), aligner, new LightCycleRenderer(context, gui, false));
        // An array, so the anonymous subscriber can increment it; it counts messages with what
        // equal to 1, which the assertions treat as the end of the capture.
        final int[] ends = {0};
        view.registerMessageSink(new MessageSender.MessageSubscriber() {
            @Override
            public void message(int what, float value, String text) {
                if (what == 1) {
                    ends[0]++;
                }
            }
        });
        preview.initCamera(view.getPreviewCallback(), 320, 240, true);
        gui.setTextureCameraPreview(preview);
        gui.setLightCycleView(view);
        view.startCamera();
        // The aligner gets the 40x20 size of the frames written above.
        aligner.start(new Size(40, 20));
        // Laying out at 1080x1920 fixes the pixel positions that tap() computes from fractions.
        view.layout(0, 0, WIDTH, HEIGHT);

        // The done button is hidden before any photo, so a tap on its place takes one.
        tap(view, 0.875f, 0.05f);
        assertEquals(1, view.getTotalPhotos());
        // Undoing the only photo drops it and hides done again.
        tap(view, 0.125f, 0.05f);
        assertEquals(0, view.getTotalPhotos());
        tap(view, 0.875f, 0.05f);
        assertEquals(1, view.getTotalPhotos());
        assertEquals(0, ends[0]);
        // Now done is shown: the tap ends the capture and takes no photo.
        tap(view, 0.875f, 0.05f);
        assertEquals(1, ends[0]);
        assertEquals(1, view.getTotalPhotos());
    }

    /**
     * Sends a press and a release at the same point and time; fractions scale by the layout size,
     * so (0.875, 0.05) lands at (945, 96) and (0.125, 0.05) at (135, 96).
     */
    private static void tap(LightCycleView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x * WIDTH, y * HEIGHT, 0);
            view.dispatchTouchEvent(event);
            // Recycling returns the event to the pool once the view has handled it.
            event.recycle();
        }
    }
}
