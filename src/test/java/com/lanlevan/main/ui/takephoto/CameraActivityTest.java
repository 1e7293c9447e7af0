/*
 * Robolectric test of CameraActivity capture through PanoRenderer. Reflection puts a SensorReader
 * with a fixed orientation into SensorHelper's static field and sets view angles on the camera
 * held by CameraHelper's static instance. A GL10 proxy lets the renderer's surface and draw
 * callbacks run, and uniform grey preview frames go straight into onPreviewFrame. The test then
 * reads the renderer's private PhotoStitcher to wait for the photo, presses OK and checks the
 * stored row and file.
 */
package com.lanlevan.main.ui.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.hardware.Camera;
import android.opengl.Matrix;

import com.google.android.apps.lightcycle.sensor.SensorReader;
import com.lanlevan.camera.CameraHelper;
import com.lanlevan.camera.PanoRenderer;
import com.lanlevan.camera.PhotoStitcher;
import com.lanlevan.camera.sensor.SensorHelper;
import com.lanlevan.main.R;
import com.lanlevan.main.db.StoredPictures;
import com.lanlevan.main.db.DetuDBManager;
import com.lanlevan.main.ui.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * Capture: with the phone held level on the first guide point, a steady preview takes a
 * photo after the 2 s delay, and OK stitches it and stores the panorama as a local picture.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void aSteadyPreviewOnTheGuideIsCapturedAndOkStoresThePanorama() throws Exception {
        ScreenTests.server();
        // Starts from an empty picture store, so the test expects exactly one row at the end.
        StoredPictures.clear(RuntimeEnvironment.getApplication());
        Field reader = SensorHelper.class.getDeclaredField("reader");
        reader.setAccessible(true);
        // Set before the activity is built, so every orientation read from then on gets this
        // matrix.
        reader.set(null, new SensorReader() {
            @Override
            public float[] getFilterOutput() {
                // level and facing the first guide point (SensorHelper turns this by 90 degrees)
                float[] output = new float[16];
                // In column-major order this sets column 0 to (0,1,0) and column 1 to (-1,0,0): a
                // 90-degree turn about z, so the x axis (1,0,0) maps to (0,1,0).
                Matrix.setIdentityM(output, 0);
                output[0] = 0;
                output[1] = 1;
                output[4] = -1;
                output[5] = 0;
                return output;
            }
        });
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // the device's lens: 55 by 42 degrees
        Field helper = CameraHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        Field device = CameraHelper.class.getDeclaredField("camera");
        device.setAccessible(true);
        // The static helper field holds the CameraHelper instance, and its private camera field
        // holds the device camera.
        Camera lens = (Camera) device.get(helper.get(null));
        Camera.Parameters parameters = lens.getParameters();
        // The view angles are set as parameter strings in degrees, and setParameters applies them
        // to the camera.
        parameters.set("horizontal-view-angle", "55");
        parameters.set("vertical-view-angle", "42");
        lens.setParameters(parameters);
        // Every GL10 call is answered with null and draws nothing, so the renderer's callbacks run
        // without a GL context.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> null);
        // A 480 by 640 surface: the portrait orientation.
        camera.renderer.onSurfaceChanged(gl, 480, 640);
        camera.renderer.onDrawFrame(gl);

        // A 640 by 480 frame in YUV 4:2:0 layout takes 460800 bytes: 307200 luma bytes at 180,
        // followed by 153600 chroma bytes at 128, the neutral value, which together give a flat
        // grey picture.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, 0, 640 * 480, (byte) 180);
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        camera.renderer.onPreviewFrame(frame, null);
        // The first frame, then a wait of 2.1 s so that the 2 s delay has passed before the next
        // frames arrive.
        Thread.sleep(2100);
        for (int steady = 0; steady < 3; steady++) {
            camera.renderer.onPreviewFrame(frame, null);
        }
        Field stitcherField = PanoRenderer.class.getDeclaredField("stitcher");
        stitcherField.setAccessible(true);
        // The private stitcher is read by reflection to see how many photos it holds.
        PhotoStitcher stitcher = (PhotoStitcher) stitcherField.get(camera.renderer);
        ScreenTests.await(() -> stitcher.photoList.size() == 1);
        // the screen going off and on again recreates the surface: the photo is kept
        camera.renderer.onSurfaceChanged(gl, 480, 640);
        // The field is read again after the surface change, so a replaced stitcher would be caught
        // as well.
        assertEquals(1, ((PhotoStitcher) stitcherField.get(camera.renderer)).photoList.size());
        camera.findViewById(R.id.bt_ok).performClick();
        ScreenTests.await(camera::isFinishing);

        // One stored row; the third thumbnailRect value is the full panorama width, 5120, and
        // OpenCV can read the file as an image.
        Cursor rows = DetuDBManager.getInstance(camera).selectPic();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        String path = rows.getString(rows.getColumnIndex("picpath"));
        String[] rect = rows.getString(rows.getColumnIndex("thumbnailRect")).split(",");
        rows.close();
        assertTrue(new File(path).isFile());
        assertEquals("5120", rect[2]);
        assertTrue(Imgcodecs.imread(path).cols() > 0);
    }
}
