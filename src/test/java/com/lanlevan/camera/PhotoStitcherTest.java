package com.lanlevan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.apps.lightcycle.sensor.SensorReader;
import com.lanlevan.camera.config.ConfigManager;
import com.lanlevan.camera.sensor.SensorHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The in-house engine draws the captured frames into one panorama on the
 * native stand-in (drawTo, getMaxRect) and cuts it to the filled rectangle, upright.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoStitcherTest {

    /** The phone held upright, turned by the heading about the vertical axis. */
    private static final class Orientation extends SensorReader {
        volatile float heading;

        @Override
        public float[] getFilterOutput() {
            float[] view = new float[16];
            Matrix.setRotateM(view, 0, heading, 0, 1, 0);
            // SensorHelper turns the filter output by 90 degrees about the screen normal
            float[] output = view.clone();
            for (int column = 0; column < 4; column++) {
                output[column * 4] = -view[column * 4 + 1];
                output[column * 4 + 1] = view[column * 4];
            }
            return output;
        }
    }

    @Test
    public void twoFramesBecomeOneUprightPanoramaCutToTheirRectangle() throws Exception {
        Orientation orientation = new Orientation();
        Field reader = SensorHelper.class.getDeclaredField("reader");
        reader.setAccessible(true);
        reader.set(null, orientation);
        ConfigManager.init(480, 640, new PointF(55, 42));

        // a camera frame (landscape, RGBA) whose upright view is red above and blue below
        Mat frame = new Mat(480, 640, CvType.CV_8UC4, new Scalar(0, 0, 255, 255));
        frame.colRange(0, 320).setTo(new Scalar(255, 0, 0, 255));

        PhotoStitcher stitcher = new PhotoStitcher();
        stitcher.addPhoto(frame);
        while (stitcher.photoList.size() < 1 || !stitcher.isFree) {
            Thread.sleep(10);
        }
        orientation.heading = 30;
        stitcher.addPhoto(frame);
        while (stitcher.photoList.size() < 2 || !stitcher.isFree) {
            Thread.sleep(10);
        }

        final int[] progress = {-1};
        stitcher.finish(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                progress[0] = msg.what;
            }
        });
        for (int wait = 0; progress[0] != 100 && wait < 6000; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(100, progress[0]);

        String[] rect = stitcher.rectData.split(",");
        assertEquals("5120", rect[2]);
        assertEquals("2560", rect[3]);
        Mat pano = stitcher.resPhoto;
        // two frames of 55 degrees, the second turned by 30: wider than one, about as tall
        assertTrue(pano.cols() > pano.rows());
        assertTrue(pano.rows() > 2560 * 40 / 180);
        double[] top = pano.get(pano.rows() / 10, pano.cols() / 2);
        double[] bottom = pano.get(pano.rows() * 9 / 10, pano.cols() / 2);
        assertTrue("red above", top[2] > 200 && top[0] < 60);
        assertTrue("blue below", bottom[0] > 200 && bottom[2] < 60);

        Mat small = Imgcodecs.imdecode(new MatOfByte(stitcher.getSmallImageData()), Imgcodecs.IMREAD_COLOR);
        assertEquals(640, small.cols());
        assertEquals(320, small.rows());
    }
}
