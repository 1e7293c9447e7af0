/*
 * One Robolectric test feeds the Theta camera list a temporary directory of two JPEGs through the
 * system property named by PtpipInitiator.OBJECTS_PROPERTY. It opens one picture in the photo
 * viewer, deletes it there, hands the viewer's result back to the list by hand and imports the
 * remaining picture. The import is checked as the single row in DetuDBManager, which
 * StoredPictures.clear emptied at the start. The property is cleared in finally so later tests do
 * not see the temporary camera.
 */
package com.lanlevan.main.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;

import com.lanlevan.main.R;
import com.lanlevan.main.db.DetuDBManager;
import com.lanlevan.main.db.StoredPictures;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.ui.ScreenTests;
import com.theta360.lib.PtpipInitiator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The Theta camera import: the camera's pictures are listed, one opens at 2:1 and is deleted
 * from its viewer, and the picked one is saved as a local picture.
 */
@RunWith(RobolectricTestRunner.class)
public class LiGuangObjectListActivityTest {

    @Test
    public void theCameraPicturesAreListedViewedDeletedAndImported() throws Exception {
        ScreenTests.server();
        StoredPictures.clear(RuntimeEnvironment.getApplication());
        File camera = Files.createTempDirectory("theta").toFile();
        // Two pictures, 800x400 and 300x200, so the grid holds two items and the survivor can be
        // told apart.
        Files.write(new File(camera, "R0010001.JPG").toPath(), ScreenTests.jpeg(800, 400));
        Files.write(new File(camera, "R0010002.JPG").toPath(), ScreenTests.jpeg(300, 200));
        System.setProperty(PtpipInitiator.OBJECTS_PROPERTY, camera.getPath());
        try {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), LiGuangObjectListActivity.class);
            LiGuangObjectListActivity list = Robolectric.buildActivity(LiGuangObjectListActivity.class, start).setup().get();
            GridView grid = list.findViewById(R.id.object_list_gridview);
            // Listing runs in the background; the progress bar turning GONE marks it done.
            ScreenTests.await(() -> list.findViewById(R.id.loading_object_list_progress_bar).getVisibility() == View.GONE);
            assertFalse(list.isFinishing());
            assertEquals(2, grid.getAdapter().getCount());
            // a shot the camera refuses gives the buttons back
            list.findViewById(R.id.image_liguang_takephoto).performClick();
            ScreenTests.await(() -> list.findViewById(R.id.Tv_liguang_choice).isEnabled()
                    && list.findViewById(R.id.Tv_liguang_cancel).isEnabled());

            // Item 0 is R0010001.JPG, the 800x400 picture, as the later check that this very file
            // is deleted shows.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            ScreenTests.await(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
            Intent viewer = shadowOf(list).getNextStartedActivityForResult().intent;
            assertEquals(LiGuangPhotoActivity.class.getName(), viewer.getComponent().getClassName());
            BitmapFactory.Options shown = new BitmapFactory.Options();
            shown.inJustDecodeBounds = true;
            // The viewer's bytes arrive in the static LiGuangPhotoActivity.data rather than in the
            // intent. Decoding only the bounds shows the 800x400 picture was scaled to 2048x1024,
            // a 2:1 panorama.
            BitmapFactory.decodeByteArray(LiGuangPhotoActivity.data, 0, LiGuangPhotoActivity.data.length, shown);
            assertEquals(2048, shown.outWidth);
            assertEquals(1024, shown.outHeight);
            LiGuangPhotoActivity photo = Robolectric.buildActivity(LiGuangPhotoActivity.class, viewer).setup().get();
            photo.findViewById(R.id.show_more).performClick();
            photo.findViewById(R.id.show_pop_del).performClick();
            assertTrue(photo.isFinishing());
            // Robolectric does not deliver the result on its own, so the viewer's result code and
            // intent are passed to the list here. That result is what makes the list delete the
            // file on the camera.
            shadowOf(list).receiveResult(viewer, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
            ScreenTests.await(() -> !new File(camera, "R0010001.JPG").exists());
            assertEquals(1, grid.getAdapter().getCount());

            // The first choice tap enters pick mode, the item tap picks the one remaining picture,
            // and the second choice tap imports it, after which the list finishes.
            list.findViewById(R.id.Tv_liguang_choice).performClick();
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            list.findViewById(R.id.Tv_liguang_choice).performClick();
            ScreenTests.await(list::isFinishing);
            Cursor rows = DetuDBManager.getInstance(list).selectPic();
            assertTrue(rows.moveToFirst());
            TablePicEntity saved = TablePicEntity.cursor2Entity(rows);
            assertFalse(rows.moveToNext());
            rows.close();
            // The saved row's thumbnail rect covers the full 2048x1024 import.
            assertEquals("0,0,2048,1024", saved.getThumbnailRect());
            assertTrue(new File(saved.getPicpath()).isFile());
            // The import copies from the camera, so the source file is still there.
            assertTrue(new File(camera, "R0010002.JPG").exists());
        } finally {
            // Cleared even when an assertion fails, so other tests do not read the temporary
            // camera directory.
            System.clearProperty(PtpipInitiator.OBJECTS_PROPERTY);
        }
    }
}
