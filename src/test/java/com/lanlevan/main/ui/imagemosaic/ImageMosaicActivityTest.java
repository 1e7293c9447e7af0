package com.lanlevan.main.ui.imagemosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.lanlevan.camera.FileUtil;
import com.lanlevan.main.R;
import com.lanlevan.main.db.StoredPictures;
import com.lanlevan.main.db.DetuDBManager;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.takephoto.PhotoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Job 42: the collage takes at least three picked photos, and PhotoEditActivity composes them into
 * the background through PuzzleStitcher (native stand-in puzzleDrawTo) and stores the result.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageMosaicActivityTest {

    private static String photo(String name, Scalar colour) {
        String path = FileUtil.getAbsPath("photo/", name);
        new java.io.File(path).getParentFile().mkdirs();
        Imgcodecs.imwrite(path, new Mat(400, 300, CvType.CV_8UC3, colour));
        return path;
    }

    /** The picker's answer with one photo; the collage has the given number of photos once it is read. */
    private static void pick(ImageMosaicActivity mosaic, String path, int photos) throws Exception {
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(path);
        mosaic.onActivityResult(ImageMosaicActivity.RES_LOCAL, Activity.RESULT_OK, new Intent().putExtra("pathList", picked));
        ScreenTests.await(() -> mosaic.renderer.photos.size() == photos);
    }

    @Test
    public void threePickedPhotosAreComposedIntoTheStoredPanorama() throws Exception {
        ScreenTests.server();
        StoredPictures.clear(RuntimeEnvironment.getApplication());
        ImageMosaicActivity mosaic = Robolectric.buildActivity(ImageMosaicActivity.class).setup().get();
        pick(mosaic, photo("red.jpg", new Scalar(0, 0, 255)), 1);
        pick(mosaic, photo("green.jpg", new Scalar(0, 255, 0)), 2);
        View done = mosaic.findViewById(R.id.iamgeMosaic_title).findViewById(R.id.tv_save);
        done.performClick();
        assertEquals("所选照片不得少于三张", ShadowToast.getTextOfLatestToast());
        pick(mosaic, photo("blue.jpg", new Scalar(255, 0, 0)), 3);
        done.performClick();
        Intent edit = shadowOf(mosaic).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(mosaic.isFinishing());

        Robolectric.buildActivity(PhotoEditActivity.class, edit).setup();
        DetuDBManager db = DetuDBManager.getInstance(RuntimeEnvironment.getApplication());
        ScreenTests.await(() -> {
            Cursor rows = db.selectPic();
            boolean stored = rows.getCount() == 1;
            rows.close();
            return stored;
        });
        Cursor rows = db.selectPic();
        rows.moveToFirst();
        Mat pano = Imgcodecs.imread(rows.getString(rows.getColumnIndex("picpath")));
        rows.close();
        assertEquals(4096, pano.cols());
        // photo n lies in the middle of slot n, turned by n * 36 degrees from the middle of the sphere
        double[] first = pano.get(1024, 2048);
        double[] second = pano.get(1024, 2048 + 4096 / 10);
        double[] third = pano.get(1024, 2048 + 2 * 4096 / 10);
        assertTrue("red", first[2] > 200 && first[1] < 60);
        assertTrue("green", second[1] > 200 && second[2] < 60);
        assertTrue("blue", third[0] > 200 && third[1] < 60);
    }
}
