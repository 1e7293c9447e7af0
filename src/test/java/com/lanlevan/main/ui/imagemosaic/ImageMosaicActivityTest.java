/*
 * Covers the collage flow and the screens around it, using real OpenCV images written to files.
 * The main test feeds ImageMosaicActivity picker results one at a time and checks that saving
 * refuses fewer than three photos. It then runs PhotoEditActivity and reads the stored panorama
 * back from the database to check that each colour lands in its slot. Other tests drive
 * SelectPhotoActivity against a fake media provider, check PictureCutActivity's crop ratio, and
 * check PicEditerActivity's save after a turn made in PictureRotateActivity. Results pass between
 * screens through direct onActivityResult calls.
 */
package com.lanlevan.main.ui.imagemosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.lanlevan.camera.FileUtil;
import com.lanlevan.main.R;
import com.lanlevan.main.db.StoredPictures;
import com.lanlevan.main.db.DetuDBManager;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.imagemosaic.localphoto.SelectPhotoActivity;
import com.lanlevan.main.ui.mine.MineFragmentTest;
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

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The collage takes at least three picked photos, and PhotoEditActivity composes them into
 * the background through PuzzleStitcher (native stand-in puzzleDrawTo) and stores the result; the
 * screens it opens pick photos (SelectPhotoActivity), cut them (PictureCutActivity) and edit them
 * (PicEditerActivity, turning them through PictureRotateActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageMosaicActivityTest {

    /**
     * Writes a 400-row by 300-column, three-channel image filled with one colour under the photo
     * folder and returns its path. Scalar values are in OpenCV's BGR order, so (0, 0, 255) is red.
     * The folders are created first because imwrite only writes into an existing folder.
     */
    private static String photo(String name, Scalar colour) {
        String path = FileUtil.getAbsPath("photo/", name);
        new java.io.File(path).getParentFile().mkdirs();
        Imgcodecs.imwrite(path, new Mat(400, 300, CvType.CV_8UC3, colour));
        return path;
    }

    /** The picker's answer with one photo; the collage has the given number of photos once it is read. */
    private static void pick(ImageMosaicActivity mosaic, String path, int photos) throws Exception {
        // The picker answers with a list of paths under pathList; each call passes one path, as if
        // photos were picked one at a time.
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(path);
        mosaic.onActivityResult(ImageMosaicActivity.RES_LOCAL, Activity.RESULT_OK, new Intent().putExtra("pathList", picked));
        // Photos are read in later, so the helper waits until the renderer holds the expected
        // count. Passing the running total, 1, 2 then 3, checks that each pick adds exactly one
        // photo.
        ScreenTests.await(() -> mosaic.renderer.photos.size() == photos);
    }

    @Test
    public void threePickedPhotosAreComposedIntoTheStoredPanorama() throws Exception {
        ScreenTests.server();
        // Clearing the stored pictures first means the later count of exactly one row refers to
        // this test's panorama.
        StoredPictures.clear(RuntimeEnvironment.getApplication());
        ImageMosaicActivity mosaic = Robolectric.buildActivity(ImageMosaicActivity.class).setup().get();
        pick(mosaic, photo("red.jpg", new Scalar(0, 0, 255)), 1);
        pick(mosaic, photo("green.jpg", new Scalar(0, 255, 0)), 2);
        View done = mosaic.findViewById(R.id.iamgeMosaic_title).findViewById(R.id.tv_save);
        done.performClick();
        // With only two photos, save shows the minimum-count toast and starts nothing.
        assertEquals("所选照片不得少于三张", ShadowToast.getTextOfLatestToast());
        pick(mosaic, photo("blue.jpg", new Scalar(255, 0, 0)), 3);
        done.performClick();
        Intent edit = shadowOf(mosaic).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        // With three photos, save opens PhotoEditActivity and closes the collage.
        assertTrue(mosaic.isFinishing());

        Robolectric.buildActivity(PhotoEditActivity.class, edit).setup();
        DetuDBManager db = DetuDBManager.getInstance(RuntimeEnvironment.getApplication());
        // Composing finishes later, so the test polls until exactly one picture row exists,
        // closing each cursor it opens.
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
        // Row 1024 and column 2048 are used as the sample line and the middle of the 4096-wide
        // panorama.
        assertEquals(4096, pano.cols());
        // photo n lies in the middle of slot n, turned by n * 36 degrees from the middle of the sphere
        double[] first = pano.get(1024, 2048);
        // A slot is a tenth of the width. 4096 / 10 is 409 in integer division, so the second
        // photo is sampled at column 2457. 2 * 4096 / 10 evaluates left to right as 8192 / 10 =
        // 819, so the third is sampled at 2867.
        double[] second = pano.get(1024, 2048 + 4096 / 10);
        double[] third = pano.get(1024, 2048 + 2 * 4096 / 10);
        // Pixels come back in BGR order: index 2 is red, 1 is green and 0 is blue. Each check
        // wants its own channel above 200 and one other channel below 60.
        assertTrue("red", first[2] > 200 && first[1] < 60);
        assertTrue("green", second[1] > 200 && second[2] < 60);
        assertTrue("blue", third[0] > 200 && third[1] < 60);
    }

    /** The gallery: the photos of one folder, as MediaStore lists them (id, path). */
    public static class Folder extends MineFragmentTest.Gallery {
        /**
         * Static, so the test can set the rows before Robolectric creates the provider instance.
         */
        static String[] paths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores uri, selection, args and order and returns the same rows for every query.
            // Each row holds a 1-based id and a path in projection order, so the projection is
            // expected to name exactly those two columns.
            MatrixCursor images = new MatrixCursor(projection);
            for (int i = 0; i < paths.length; i++) {
                images.addRow(new Object[]{i + 1, paths[i]});
            }
            return images;
        }
    }

    @Test
    public void selectPhotoActivityAnswersThePhotoPickedInAGalleryFolder() throws Exception {
        ScreenTests.server();
        Folder.paths = new String[]{photo("one.jpg", new Scalar(0, 0, 255)), photo("two.jpg", new Scalar(0, 255, 0))};
        // Registers Folder under the media authority, so MediaStore queries reach it.
        Robolectric.setupContentProvider(Folder.class, "media");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class);
        SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
        View done = select.findViewById(R.id.selectpic_title).findViewById(R.id.tv_save);
        done.performClick();
        // Saving with nothing picked only toasts and leaves no result.
        assertEquals("至少选择一张图片", ShadowToast.getTextOfLatestToast());
        // The folder list, the body's first child, is clicked at position 0. After a short idle
        // the photo grid, the second child, is clicked at position 1, which picks the second path.
        ViewGroup body = select.findViewById(R.id.body);
        ((ListView) body.getChildAt(0)).performItemClick(null, 0, 0);
        ScreenTests.idle(100);
        ((GridView) body.getChildAt(1)).performItemClick(null, 1, 1);
        done.performClick();
        // The result must carry only the picked photo's path.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(Collections.singletonList(Folder.paths[1]),
                shadowOf(select).getResultIntent().getStringArrayListExtra("pathList"));
    }

    @Test
    public void pictureCutActivityWritesTheCropInThreeByFour() throws Exception {
        ScreenTests.server();
        String path = photo("wide.jpg", new Scalar(0, 0, 255));
        // The file is replaced with the bytes of ScreenTests.jpeg(800, 300). The crop's height is
        // then expected between 201 and 300 rows.
        Files.write(Paths.get(path), ScreenTests.jpeg(800, 300));
        PictureCutActivity cut = Robolectric.buildActivity(PictureCutActivity.class,
                new Intent().putExtra("tempFilePath", path)).setup().get();
        ScreenTests.idle(100);
        cut.findViewById(R.id.view_pic_cutTitle).findViewById(R.id.tv_save).performClick();
        // The cut screen answers with result code 2 and puts the cropped file's path under
        // tempFilePath.
        assertEquals(2, shadowOf(cut).getResultCode());
        Mat cropped = Imgcodecs.imread(shadowOf(cut).getResultIntent().getStringExtra("tempFilePath"));
        assertTrue(cropped.rows() > 200 && cropped.rows() <= 300);
        // The width must be three quarters of the height, within 2 pixels; for 300 rows that is
        // 225 columns.
        assertEquals(cropped.rows() * 3 / 4.0, cropped.cols(), 2);
    }

    @Test
    public void picEditerActivitySavesThePictureThatPictureRotateActivityTurned() throws Exception {
        ScreenTests.server();
        String path = photo("tall.jpg", new Scalar(0, 0, 255));
        // The photo starts at 400 rows by 300 columns.
        PicEditerActivity editor = Robolectric.buildActivity(PicEditerActivity.class,
                new Intent().putExtra("tempFilePath", path)).setup().get();
        editor.findViewById(R.id.iv_roll).performClick();
        Intent roll = ScreenTests.started(editor);
        assertEquals(PictureRotateActivity.class.getName(), roll.getComponent().getClassName());
        PictureRotateActivity rotate = Robolectric.buildActivity(PictureRotateActivity.class, roll).setup().get();
        ((SeekBar) rotate.findViewById(R.id.seekbar2)).setProgress(90);
        // After the seek bar is set to 90, saving the rotate screen returns the turned picture.
        // That result is handed to the editor by hand under TOPIC_ROTATE.
        rotate.findViewById(R.id.title_view).findViewById(R.id.tv_save).performClick();
        editor.onActivityResult(PicEditerActivity.TOPIC_ROTATE, shadowOf(rotate).getResultCode(), shadowOf(rotate).getResultIntent());
        editor.findViewById(R.id.view_picediterTitle).findViewById(R.id.tv_save).performClick();
        Mat saved = Imgcodecs.imread(shadowOf(editor).getResultIntent().getStringExtra("tempFilePath"));
        // 400 columns by 300 rows is the original with its sides swapped, which shows the turn
        // reached the saved file.
        assertEquals(400, saved.cols());
        assertEquals(300, saved.rows());
    }
}
