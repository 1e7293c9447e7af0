/*
 * A Robolectric test of the draft box. The draft helper writes a 400x200 JPEG into the small-photo
 * folder and inserts its TablePicEntity through the app's photo DAO, and the test compares the
 * screen's list with that DAO. Row views come from the list after a forced measure and layout,
 * because a list view only has child rows once it is laid out.
 */
package com.lanlevan.main.ui.mine.draftbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.libs.FileUtil;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import com.lanlevan.main.ui.takephoto.ActivityPano;
import com.lanlevan.main.ui.takephoto.ActivityPhotoEdit;
import com.lanlevan.main.widget.swipe.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The draft box lists the DAO's drafts, opens them, deletes by the swipe menu, and offers a shot when empty. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDraftboxTest {

    /**
     * The same file serves as both pic path and small pic path; createTime decides the order,
     * newest first.
     */
    private static void draft(String name, long createTime) throws Exception {
        File file = new File(FileUtil.getSmallPhoto(), name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(ScreenTests.jpeg(400, 200));
        out.close();
        TablePicEntity entity = new TablePicEntity();
        entity.setCreateTime(createTime);
        entity.setPicName(name);
        entity.setPicpath(file.getPath());
        entity.setSmallPicPath(file.getPath());
        entity.setAddress("harbour");
        entity.setTags("");
        AppController.getInstance().getPhotoDao().insert(entity);
    }

    /**
     * Measures and lays out the list at 1080x1920 so it creates its row views. The position is
     * then a child index, which holds only while every row fits on screen.
     */
    private static ViewGroup row(SwipeMenuListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return (ViewGroup) list.getChildAt(position);
    }

    @Test
    public void draftsOpenInThePlayerAndEditorTheSwipeMenuDeletesThemAndTheEmptyBoxOffersAShot() throws Exception {
        ScreenTests.server();
        UserSession.clearUser();
        AppController.getInstance().getPhotoDao().deleteAll(); // the database outlives a test
        draft("older", 1000L);
        // The later createTime, 2000, puts "newer" at position 0.
        draft("newer", 2000L);
        ActivityDraftbox box = Robolectric.buildActivity(ActivityDraftbox.class).setup().get();
        SwipeMenuListView list = box.findViewById(R.id.draftbox_listView);
        assertEquals(2, list.getAdapter().getCount());
        // The empty-box shot button stays hidden while drafts exist.
        assertEquals(View.GONE, box.findViewById(R.id.nothing_pano_btn).getVisibility());

        View newest = row(list, 0);
        // Tapping a row opens the player on a local picture, with the entity itself as the
        // serializable data extra.
        list.performItemClick(newest, 0, 0);
        Intent open = ScreenTests.started(box);
        assertEquals(ActivityPanoPlayer.class.getName(), open.getComponent().getClassName());
        assertEquals(ActivityPanoPlayer.SOURCE_LOCAL_PIC, open.getIntExtra("source", -1));
        assertEquals("newer", ((TablePicEntity) open.getSerializableExtra("data")).getPicName());
        // The row's share button opens the editor on the same draft instead.
        newest.findViewById(R.id.draftbox_share).performClick();
        Intent edit = ScreenTests.started(box);
        assertEquals(ActivityPhotoEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(ActivityPhotoEdit.SOURCE_DRAFT, edit.getIntExtra("source", -1));
        assertEquals("newer", ((TablePicEntity) edit.getSerializableExtra("data")).getPicName());

        ((ViewGroup) row(list, 1).getChildAt(1)).getChildAt(0).performClick(); // "older"'s delete item
        // A swipe-menu delete removes the draft from the list, the DAO and the disk.
        assertEquals(1, list.getAdapter().getCount());
        for (TablePicEntity entity : AppController.getInstance().getPhotoDao().queryAll()) {
            assertFalse("older".equals(entity.getPicName()));
        }
        assertFalse(new File(FileUtil.getSmallPhoto(), "older.jpg").exists());

        ((ViewGroup) row(list, 0).getChildAt(1)).getChildAt(0).performClick(); // "newer"'s
        assertTrue(AppController.getInstance().getPhotoDao().queryAll().isEmpty());
        // With the last draft gone the shot button appears, and it opens capture in mode 0.
        assertEquals(View.VISIBLE, box.findViewById(R.id.nothing_pano_btn).getVisibility());
        box.findViewById(R.id.nothing_pano_btn).performClick();
        Intent shoot = ScreenTests.started(box);
        assertEquals(ActivityPano.class.getName(), shoot.getComponent().getClassName());
        assertEquals(0, shoot.getIntExtra("takephotomodel", -1));
    }
}
