/*
 * Exercises PicDao's insert, update, query and delete on table_pic drafts, all keyed by
 * createTime. The draft factory derives every path from the createTime, so each value read back
 * can be matched to its insert; for example 1000 gives /sdcard/smallPhoto/1000.jpg.
 */
package com.lanlevan.main.application.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanlevan.main.entity.picinfo.TablePicEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PicDaoTest {

    /**
     * Builds an unsaved entity; marks, address and uploadid are left unset, so their read-back
     * shows what the DAO stores for absent values.
     */
    private static TablePicEntity draft(long createTime, String name) {
        TablePicEntity entity = new TablePicEntity();
        entity.setCreateTime(createTime);
        entity.setPicName(name);
        entity.setPicpath("/sdcard/photo/" + createTime + ".jpg");
        entity.setSmallPicPath("/sdcard/smallPhoto/" + createTime + ".jpg");
        entity.setThumbnailRect("0,0,4000,2000");
        entity.setTags("lake,hill");
        return entity;
    }

    @Test
    public void draftIsSavedUpdatedListedAndDeletedByCreateTime() {
        PicDao dao = new PicDao(new DetuDatabaseHelper(RuntimeEnvironment.getApplication()));
        // insert returns a positive row id on success.
        assertTrue(dao.insert(draft(1000L, "PANO_1")) > 0);
        assertTrue(dao.insert(draft(2000L, "PANO_2")) > 0);
        // createTime is the key: the same draft saved twice is refused
        assertEquals(-1, dao.insert(draft(1000L, "again")));

        // Same createTime 1000 with a new name, so updateById overwrites the first draft and
        // reports one affected row.
        TablePicEntity edited = draft(1000L, "West Lake");
        edited.setAddress("杭州市");
        edited.setUploadid("77");
        assertEquals(1, dao.updateById(edited.getCreateTime(), edited));

        List<TablePicEntity> all = dao.queryAll();
        assertEquals(2, all.size());
        TablePicEntity read = dao.queryById(1000L).get(0);
        assertEquals("West Lake", read.getPicName());
        assertEquals("杭州市", read.getAddress());
        assertEquals("77", read.getUploadid());
        assertEquals("0,0,4000,2000", read.getThumbnailRect());
        assertEquals("/sdcard/smallPhoto/1000.jpg", read.getSmallPicPath());
        // marks was never set, so it reads back as null rather than an empty string.
        assertNull(read.getMarks());

        assertEquals(1, dao.deleteById(1000L));
        // A second delete of the same key affects zero rows instead of throwing.
        assertEquals(0, dao.deleteById(1000L));
        all = dao.queryAll();
        assertEquals(1, all.size());
        assertEquals(2000L, all.get(0).getCreateTime());
    }
}
