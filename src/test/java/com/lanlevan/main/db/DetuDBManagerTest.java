/*
 * Exercises the older DetuDBManager singleton on table_pic: insert a picture, write back the
 * server's id, status and share page, turn it local again by server id, and delete the row
 * together with its files. The PicDao query runs first so the manager's calls work on the file as
 * the current helper leaves it.
 */
package com.lanlevan.main.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.lanlevan.main.application.database.DetuDatabaseHelper;
import com.lanlevan.main.application.database.PicDao;
import com.lanlevan.main.entity.picinfo.TablePicEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DetuDBManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void oldLocalListStoresUpdatesAndDeletesPicturesWithTheirFiles() throws Exception {
        File pic = folder.newFile("pic.jpg");
        File small = folder.newFile("small.jpg");
        // nanoTime as createTime gives a key unlikely to clash with rows left by other tests,
        // since the database outlives a test.
        long createTime = System.nanoTime();
        TablePicEntity entity = new TablePicEntity();
        entity.setCreateTime(createTime);
        entity.setpId(0);
        entity.setStatus(TablePicEntity.STATUS_LOCAL);
        entity.setPicName("PANO_1");
        entity.setPicpath(pic.getPath());
        entity.setSmallPicPath(small.getPath());
        entity.setCameraMode(2);
        DetuDBManager manager = DetuDBManager.getInstance(RuntimeEnvironment.getApplication());
        // the drafts of the running version open the same DetuDB.db
        new PicDao(new DetuDatabaseHelper(RuntimeEnvironment.getApplication())).queryAll();
        manager.insertPicInfo(entity);

        // after an upload: the server id, share page and status are written back
        entity.setpId(88);
        entity.setStatus(1);
        entity.setWapPath("http://127.0.0.1/p/88");
        // The update is read back by the same createTime; cameraMode and picpath must stay as
        // inserted.
        manager.setPicInfo(entity);
        Cursor cursor = manager.getPic(createTime);
        assertTrue(cursor.moveToFirst());
        TablePicEntity read = TablePicEntity.cursor2Entity(cursor);
        cursor.close();
        assertEquals(88, read.getpId());
        assertEquals(1, read.getStatus());
        assertEquals("http://127.0.0.1/p/88", read.getWapPath());
        assertEquals(2, read.getCameraMode());
        assertEquals(pic.getPath(), read.getPicpath());

        // the server copy deleted: the picture is local again
        manager.setPhotoToLocal("88");
        cursor = manager.getPic(createTime);
        cursor.moveToFirst();
        assertEquals(TablePicEntity.STATUS_LOCAL, TablePicEntity.cursor2Entity(cursor).getStatus());
        cursor.close();

        // deletePic removes the picpath and smallPicPath files as well as the row, as the last two
        // assertions check.
        manager.deletePic(createTime);
        cursor = manager.getPic(createTime);
        assertFalse(cursor.moveToFirst());
        cursor.close();
        assertFalse(pic.exists());
        assertFalse(small.exists());
    }
}
