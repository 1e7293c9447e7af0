/*
 * Exercises UploadDao's upload rows: insert, mark finished, find the first finished row and
 * remove, with a listener counting completions. The first test opens a new UploadDao on the same
 * helper for each step, while the second reuses one DAO for successive calls, so both ways of use
 * must work.
 */
package com.lanlevan.main.application.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanlevan.main.application.database.DetuDatabaseHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UploadDaoTest {

    @Test
    public void uploadRowIsStoredFinishedAndRemoved() {
        DetuDatabaseHelper helper = new DetuDatabaseHelper(RuntimeEnvironment.getApplication());
        final AtomicInteger calls = new AtomicInteger();
        UploadDao.UploadListener listener = new UploadDao.UploadListener() {
            @Override
            public void onComplete() {
                calls.incrementAndGet();
            }
        };
        UploadDao.UploadItem item = new UploadDao.UploadItem("pano.jpg", "2048", UploadDao.STATE_UPLOADING, "mac-1");
        // The share media is stored with the row and comes back as the same enum value from
        // getFirstFinished.
        item.setShareMedia(SHARE_MEDIA.WEIXIN);
        // each step takes a new DAO on the same helper
        long id = new UploadDao(helper).insert(item, listener);
        assertTrue(id > 0);
        // While the row is still uploading no finished row exists, so the result is null.
        assertNull(new UploadDao(helper).getFirstFinished());

        new UploadDao(helper).updateState(id, UploadDao.STATE_FINISHED, listener);
        // Updates an id that has no row; the listener count at the end records whether such a call
        // completes.
        new UploadDao(helper).updateState(id + 100, UploadDao.STATE_FINISHED, listener);
        UploadDao.UploadItem finished = new UploadDao(helper).getFirstFinished();
        assertEquals(id, finished.getId());
        assertEquals("pano.jpg", finished.getName());
        assertEquals(SHARE_MEDIA.WEIXIN, finished.getShareMedia());
        assertTrue(new UploadDao(helper).isFinished(id));

        new UploadDao(helper).remove(id, listener);
        new UploadDao(helper).remove(id, listener);
        // Five calls receive the listener but only three complete it, so the total pins which
        // calls report completion without the test naming them.
        assertEquals(3, calls.get());
    }

    @Test
    public void oneDaoServesOneCallAfterAnother() {
        UploadDao dao = new UploadDao(new DetuDatabaseHelper(RuntimeEnvironment.getApplication()));
        long id = dao.insert(new UploadDao.UploadItem("one.jpg", "10", UploadDao.STATE_PENDING, "mac-2"), null);
        dao.updateState(id, UploadDao.STATE_FINISHED, null);
        assertTrue(dao.isFinished(id));
        // Once this row is finished, getPending returns an empty list.
        assertEquals(0, dao.getPending().size());
    }
}
