/*
 * Robolectric tests of the older Mine screens against the server from ScreenTests.server.
 * storedPanorama writes an 800x400 JPEG under photo/ and builds its not-yet-uploaded row. The
 * tests insert that row through DetuDBManager after StoredPictures.clear and act as the user
 * stored in SharepreferenceUtil. Uploads are found in the server state by their owner, and the
 * online list, the ShowNativePhotoActivity viewer and the Theta list are reached from the same
 * fragment. The nested Gallery provider answers media queries with one JPEG so that the gallery
 * import can run.
 */
package com.lanlevan.main.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevan.camera.FileUtil;
import com.lanlevan.main.R;
import com.lanlevan.main.db.StoredPictures;
import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.db.DetuDBManager;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.ShareActivity;
import com.lanlevan.main.ui.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.ReplacementServer;
import server.ServerState;

/**
 * The old Mine page: a stored panorama is uploaded from the local list and then listed by
 * the server list; its viewer opens from the local list; the Theta camera's list reports no device.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /** A local 2:1 panorama as the capture stores it: its file under photo/ and its row, not yet uploaded. */
    private static TablePicEntity storedPanorama(long createTime, String name) {
        // createTime also names the file, so calls with distinct times write distinct JPEGs; the
        // pic path and the small pic path both point at it.
        FileUtil.saveFile(ScreenTests.jpeg(800, 400), "photo/", createTime + ".jpg");
        TablePicEntity stored = new TablePicEntity();
        stored.setCreateTime(createTime);
        stored.setPicpath(FileUtil.getAbsPath("photo/", createTime + ".jpg"));
        stored.setSmallPicPath(FileUtil.getAbsPath("photo/", createTime + ".jpg"));
        // The rect spans the full 800x400 image.
        stored.setThumbnailRect("0,0,800,400");
        stored.setPicName(name);
        stored.setTags("");
        stored.setStatus(TablePicEntity.STATUS_LOCAL);
        return stored;
    }

    @Test
    public void aLocalPanoramaIsUploadedAndThenListedOnTheServer() throws Exception {
        ReplacementServer server = ScreenTests.server();
        // The suffix 40 keeps this account's mobile apart from the 41 used by the viewer test on
        // the same server object.
        ServerState.User me = server.state().addUser(server.hashCode() + "40", "secret1", "收藏家");
        TablePicEntity stored = storedPanorama(40L, "湖面");
        ActivityMain main = ScreenTests.startMain();
        // Clearing after startMain and before the insert leaves exactly the one stored panorama in
        // the database.
        StoredPictures.clear(main);
        DetuDBManager.getInstance(main).insertPicInfo(stored);
        SharepreferenceUtil.setUserCode(main, me.usercode);
        SharepreferenceUtil.setDomainname(main, me.domainname);
        // Raises the static flag for the local list to reload; the gallery import below raises the
        // same flag after saving.
        DeTuApplication.nativeListUpdate = true;

        MineFragment mine = new MineFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mine).commitNow();
        ScreenTests.idle(100);
        // Child fragment 0 is the local list; child fragment 1, read later, is the online list.
        Fragment local = mine.getChildFragmentManager().getFragments().get(0);
        ListView localList = local.getView().findViewById(R.id.mine_list);
        assertEquals(1, localList.getAdapter().getCount());

        // Tapping the row opens the viewer keyed by the row's createTime, 40.
        localList.getAdapter().getView(0, null, localList).performClick();
        Intent viewer = ScreenTests.started(main);
        assertEquals(ShowNativePhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(40L, viewer.getLongExtra("createTime", -1));
        // The viewer must find that row and stay open.
        assertFalse(Robolectric.buildActivity(ShowNativePhotoActivity.class, viewer).setup().get().isFinishing());

        // The row's share button uploads the local panorama. The await polls the server until this
        // user owns exactly one work, which must carry the stored name.
        localList.getAdapter().getView(0, null, localList).findViewById(R.id.show_share).performClick();
        ScreenTests.await(() -> server.state().worksWhere(w -> w.owner == me).size() == 1);
        assertEquals("湖面", server.state().worksWhere(w -> w.owner == me).get(0).name);

        // The last child of main_fragment is cast to BaseViewPagerView and switched to page 1,
        // which brings up the online list.
        android.view.ViewGroup pages = mine.getView().findViewById(R.id.main_fragment);
        ((BaseViewPagerView) pages.getChildAt(pages.getChildCount() - 1)).setCurrentItem(1);
        ScreenTests.idle(100);
        Fragment online = mine.getChildFragmentManager().getFragments().get(1);
        ListView onlineList = ((PullToRefreshListView) online.getView().findViewById(R.id.refresh_listView)).getRefreshableView();
        // The adapter also counts header and footer views, so one served work means a count of 1
        // plus both.
        ScreenTests.await(() -> onlineList.getAdapter() != null && onlineList.getAdapter().getCount() == 1 + onlineList.getHeaderViewsCount() + onlineList.getFooterViewsCount());

        // No camera directory property is set in this test, so the Theta list reports no device
        // connected and finishes.
        mine.getView().findViewById(R.id.read_from_cameraTv).performClick();
        Intent theta = ScreenTests.started(main);
        LiGuangObjectListActivity camera = Robolectric.buildActivity(LiGuangObjectListActivity.class, theta).setup().get();
        ScreenTests.await(camera::isFinishing);
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theViewerUploadsALocalPanoramaOnceAndThenSharesItsLink() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ServerState.User me = server.state().addUser(server.hashCode() + "41", "secret1", "旅人");
        Context app = RuntimeEnvironment.getApplication();
        TablePicEntity stored = storedPanorama(41L, "山谷");
        StoredPictures.clear(app);
        DetuDBManager.getInstance(app).insertPicInfo(stored);
        SharepreferenceUtil.setUserCode(app, me.usercode);
        // Opens the viewer directly on createTime 41, the stored row's key.
        Intent open = new Intent(app, ShowNativePhotoActivity.class).putExtra("createTime", 41L);
        ShowNativePhotoActivity viewer = Robolectric.buildActivity(ShowNativePhotoActivity.class, open).setup().get();

        viewer.findViewById(R.id.show_share).performClick(); // the upload icon
        // Success is signalled by the upload toast.
        ScreenTests.await(() -> "文件上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The upload created exactly one work for this user.
        assertEquals(1, server.state().worksWhere(w -> w.owner == me).size());

        viewer.findViewById(R.id.show_share).performClick(); // now the share icon
        Intent share = ScreenTests.started(viewer);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        int id = server.state().worksWhere(w -> w.owner == me).get(0).id;
        // The share link is the server's base URL plus /pano/show/ and the uploaded work's id.
        assertEquals(server.getBaseUrl() + "/pano/show/" + id, share.getStringExtra("wap_path"));
    }

    /** The gallery: one JPEG the test made, as MediaStore lists it. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set the file before Robolectric creates the provider; query reads
         * it on every call.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the projection, one row is returned in a fixed order: id 1, the display
            // name, the file path and its size. It only lines up if the caller's projection lists
            // those columns in that order.
            MatrixCursor images = new MatrixCursor(projection);
            images.addRow(new Object[]{1, "gallery.jpg", path, new File(path).length()});
            return images;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: insert returns null, and delete and update report zero rows.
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

    @Test
    public void aPanoramaOfTheGalleryIsImportedAsALocalPicture() throws Exception {
        ScreenTests.server();
        StoredPictures.clear(RuntimeEnvironment.getApplication());
        FileUtil.saveFile(ScreenTests.jpeg(800, 400), "photo/", "gallery.jpg");
        Gallery.path = FileUtil.getAbsPath("photo/", "gallery.jpg");
        // Registers Gallery under the media authority so that media queries reach it.
        Robolectric.setupContentProvider(Gallery.class, "media");

        SerchNativePhotoActivity gallery = Robolectric.buildActivity(SerchNativePhotoActivity.class).setup().get();
        ListView pictures = gallery.findViewById(R.id.showNativePiclv);
        assertEquals(1, pictures.getAdapter().getCount());
        // Picking the single listed image and tapping save in the title bar imports it.
        pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
        gallery.findViewById(R.id.serNativePicTitleBar).findViewById(R.id.tv_save).performClick();

        assertTrue(gallery.isFinishing());
        assertTrue(DeTuApplication.nativeListUpdate);
        Cursor rows = DetuDBManager.getInstance(gallery).selectPic();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // The row keeps the gallery file's own path and the full 800x400 rect.
        assertEquals(new File(Gallery.path).getAbsolutePath(), rows.getString(rows.getColumnIndex("picpath")));
        assertEquals("0,0,800,400", rows.getString(rows.getColumnIndex("thumbnailRect")));
        rows.close();
    }
}
