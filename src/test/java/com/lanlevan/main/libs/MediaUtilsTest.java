/*
 * Checks that MediaUtils.isPanoPic accepts a blank 400x200 JPEG and refuses a 300x200 JPEG, a
 * 300x150 JPEG and a 400x200 PNG. The 300x150 image is exactly two to one and is still refused, so
 * size counts as well as ratio. The PNG case shows that the format counts too.
 */
package com.lanlevan.main.libs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void onlyTwoToOneJpegsArePanoramas() throws Exception {
        assertTrue(MediaUtils.isPanoPic(writeImage("pano.jpg", 400, 200, Bitmap.CompressFormat.JPEG)));
        assertFalse(MediaUtils.isPanoPic(writeImage("photo.jpg", 300, 200, Bitmap.CompressFormat.JPEG)));
        assertFalse(MediaUtils.isPanoPic(writeImage("small.jpg", 300, 150, Bitmap.CompressFormat.JPEG)));
        assertFalse(MediaUtils.isPanoPic(writeImage("pano.png", 400, 200, Bitmap.CompressFormat.PNG)));
    }

    /**
     * Compresses a blank ARGB_8888 bitmap at quality 90 into the named file under the rule's
     * folder. JUnit deletes that folder after each test, so the names can repeat across tests.
     */
    private File writeImage(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        out.close();
        return file;
    }
}
