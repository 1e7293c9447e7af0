/*
 * Tests the Mine tab's draft box and the gallery import screen against the app's photo DAO. Drafts
 * are inserted straight into the DAO, pointing at JPEG files written to disk, and the main screen
 * is opened while logged out. The list shows an import header at position 0 and then the drafts,
 * newest first. Clicking a row opens ActivityPanoPlayer, mine_share opens ActivityPhotoEdit, and a
 * confirmed long press removes a row from both the DAO and the list. The second test registers a
 * content provider under the media store authority and checks that only the two-to-one image is
 * listed and then imported as a draft.
 */
package com.lanlevan.main.ui.NewMine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.libs.FileUtil;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;
import com.lanlevan.main.ui.takephoto.ActivityPhotoEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The draft box (open, edit, delete, import button) and importing panoramas from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMineDraftboxTest {

    /** The gallery: the images of the device's media store. */
    public static class Gallery extends ContentProvider {
        /**
         * Each query returns these rows in the order _ID, DATA, DISPLAY_NAME. The list is static
         * so the test can fill it before Robolectric creates the provider.
         */
        static final List<Object[]> images = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME});
            for (Object[] image : images) {
                cursor.addRow(image);
            }
            // The cursor is built for every call, but only URIs under the external images content
            // URI receive it; any other URI gets null.
            return uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()) ? cursor : null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes ScreenTests.jpeg bytes of the given size into FileUtil.getSmallPhoto(), so that
     * drafts and gallery rows point at files that exist.
     */
    private static File picture(String name, int width, int height) throws Exception {
        File file = new File(FileUtil.getSmallPhoto(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(ScreenTests.jpeg(width, height));
        out.close();
        return file;
    }

    /**
     * Each draft gets its own 400x200 file and uses the same path for both the picture and the
     * small picture. createTime fixes the list order checked below.
     */
    private static TablePicEntity draft(String name, long createTime) throws Exception {
        TablePicEntity entity = new TablePicEntity();
        entity.setCreateTime(createTime);
        entity.setPicName(name);
        entity.setPicpath(picture(name + ".jpg", 400, 200).getPath());
        entity.setSmallPicPath(entity.getPicpath());
        entity.setAddress("harbour");
        entity.setTags("");
        AppController.getInstance().getPhotoDao().insert(entity);
        return entity;
    }

    @Test
    public void draftsOpenInThePlayerAndEditorAndALongPressDeletesOne() throws Exception {
        ScreenTests.server();
        UserSession.clearUser();
        // Counts are compared with this starting size rather than with absolute numbers, because
        // the DAO may already hold rows.
        int before = AppController.getInstance().getPhotoDao().queryAll().size();
        draft("oldest", 500L);
        draft("older", 1000L);
        draft("newer", 2000L);
        ActivityMain main = ScreenTests.startMain();
        main.findViewById(R.id.main_mine).performClick(); // logged out: the Drafts tab
        final RecyclerView list = FragmentMineDraftbox.instance.getView().findViewById(R.id.mLoadMoreRecyclerView);
        // Waits for at least four items, the import header plus the three drafts, rather than
        // exactly four.
        ScreenTests.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4);

        // Newest first by createTime gives 2000, 1000, 500, so position 1 is "newer".
        ScreenTests.clickItem(list, 1); // newest first, under the import header
        Intent open = ScreenTests.started(main);
        assertEquals(ActivityPanoPlayer.class.getName(), open.getComponent().getClassName());
        assertEquals(ActivityPanoPlayer.SOURCE_LOCAL_PIC, open.getIntExtra("source", -1));
        assertEquals("newer", ((TablePicEntity) open.getSerializableExtra("data")).getPicName());

        // The button sits in the same row as the one just opened, so the editor receives the
        // "newer" draft.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mine_share).performClick();
        Intent edit = ScreenTests.started(main);
        assertEquals(ActivityPhotoEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(ActivityPhotoEdit.SOURCE_DRAFT, edit.getIntExtra("source", -1));

        // Deleting the middle row checks that the row after it moves up, rather than the last row
        // simply being dropped.
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick(); // "older", between the others
        ScreenTests.idle(10);
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choise_left); // the action
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        List<TablePicEntity> left = AppController.getInstance().getPhotoDao().queryAll();
        // Three drafts were inserted and one deleted, so the count is before + 2.
        assertEquals(before + 2, left.size());
        for (TablePicEntity entity : left) {
            assertFalse("older".equals(entity.getPicName()));
        }
        // Clicking position 2 again makes the list lay out. "oldest" must now sit where "older"
        // was, both as the shown title and as the draft sent to the player.
        ScreenTests.clickItem(list, 2); // laid out again: the row after the deleted one shows, the deleted one is gone
        assertEquals("oldest", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.mine_title)).getText().toString());
        assertEquals("oldest", ((TablePicEntity) ScreenTests.started(main).getSerializableExtra("data")).getPicName());

        // The header row opens the import screen rather than a draft.
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // the import header
        assertEquals(ActivityLocal.class.getName(), ScreenTests.started(main).getComponent().getClassName());
    }

    @Test
    public void onlyPanoramasOfTheGalleryAreListedAndTheChosenOneIsImported() throws Exception {
        ScreenTests.server();
        ScreenTests.startMain();
        int before = AppController.getInstance().getPhotoDao().queryAll().size();
        // 800x400 is two to one and 800x600 is not, so only the first should be listed.
        File pano = picture("gallery_pano.jpg", 800, 400);
        File photo = picture("gallery_photo.jpg", 800, 600);
        Gallery.images.add(new Object[]{7, pano.getPath(), pano.getName()});
        Gallery.images.add(new Object[]{8, photo.getPath(), photo.getName()});
        // Registered under MediaStore.AUTHORITY before ActivityLocal is built, so the screen's
        // media store queries reach the rows above.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);

        final ActivityLocal local = Robolectric.buildActivity(ActivityLocal.class).setup().get();
        final RecyclerView list = local.findViewById(R.id.mLoadMoreRecyclerView);
        ScreenTests.await(() -> list.getAdapter().getItemCount() > 0); // loaded off the main thread
        // The extra 100 ms gives a second row time to appear, so the exact count of 1 proves that
        // the photo was left out.
        ScreenTests.idle(100);
        assertEquals(1, list.getAdapter().getItemCount()); // the panorama only
        ScreenTests.clickItem(list, 0);
        local.findViewById(R.id.import_bt).performClick();
        assertTrue(local.isFinishing());
        List<TablePicEntity> imported = AppController.getInstance().getPhotoDao().queryAll();
        assertEquals(before + 1, imported.size());
        // The import is expected as the last row. Its name drops the .jpg extension, its picture
        // path is the file itself, and its small picture path is the media content URI built from
        // the gallery _ID 7.
        TablePicEntity draft = imported.get(imported.size() - 1);
        assertEquals("gallery_pano", draft.getPicName());
        assertEquals(pano.getPath(), draft.getPicpath());
        assertEquals("content://media/external/images/media/7", draft.getSmallPicPath());
    }
}
