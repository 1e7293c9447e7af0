/*
 * Robolectric tests of ActivityPhotoEdit, both on a fresh stitch and on a reopened draft.
 * captured() repeats ActivityPanoTest's capture (two frames, gyroscope, two taps, finishCapture)
 * and builds the editor from the Intent that the capture started. drafts() and gallery() give the
 * counts that are compared before and after each step. The first test saves a draft and checks its
 * database row, EXIF and XMP; it then gives the file a GPS position, reopens the draft so its
 * address is geocoded, and uploads it to the ReplacementServer. The second test discards a fresh
 * stitch and checks that its files are deleted.
 */
package com.lanlevan.main.ui.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.xmp.impl.DetuMetadataUtils;
import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.libs.FileUtil;
import com.lanlevan.main.libs.LocationUtil;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.widget.TAG.TagGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/** Stitching in the editor, discarding or saving a draft, its address from its EXIF GPS, uploading it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPhotoEditTest {

    /** The editor on a fresh capture of the stand-in camera's frames. */
    private static ActivityPhotoEdit captured() throws Exception {
        ActivityPanoTest.camera();
        // With the guide shown, it would take the first tap and one photo would be lost.
        AppPrefs.setFirstTakePano(false); // no guide (ActivityPanoTest has it)
        // Auto-save on: the first test relies on it to see the stitch copied into the gallery.
        AppPrefs.setOnCheckedAutoSave(true);
        ActivityPano pano = Robolectric.buildActivity(ActivityPano.class).setup().get();
        android.view.View capture = ActivityPanoTest.captureView(pano);
        capture.layout(0, 0, 640, 480);
        ScreenTests.tap(capture);
        ScreenTests.tap(capture);
        ScreenTests.idle(500);
        pano.finishCapture(null);
        ScreenTests.await(() -> pano.isFinishing());
        Intent edit = ScreenTests.started(pano);
        // The Intent the capture started carries SOURCE_STITCH and the preview file, so the editor
        // starts exactly as it would after a real capture.
        return Robolectric.buildActivity(ActivityPhotoEdit.class, edit).setup().get();
    }

    private static List<TablePicEntity> drafts() {
        // Every row from the photo DAO, so the tests can compare counts before and after saving or
        // uploading.
        return AppController.getInstance().getPhotoDao().queryAll();
    }

    /** Pictures offered to the gallery so far. */
    private static int gallery(Activity screen) {
        int pictures = 0;
        // The shadow resolver records each insert; only those whose URI equals the external images
        // URI are counted, and any other insert is ignored.
        for (ShadowContentResolver.InsertStatement insert
                : shadowOf(screen.getContentResolver()).getInsertStatements()) {
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())) {
                pictures++;
            }
        }
        return pictures;
    }

    @Test
    public void theStitchIsAnnotatedAndSavedAsADraftThenUploaded() throws Exception {
        ReplacementServer server = ScreenTests.server();
        // Logs in as "uploader" and looks up that account's server-side user by its usercode, so
        // the uploaded work can later be matched to its owner.
        final ServerState.User user = server.state().userByCode(RunningServer.logIn("uploader").getUsercode());
        // ActivityMain is started first so that, after the draft is saved, its pager can be
        // checked for the switch to Drafts.
        ActivityMain main = ScreenTests.startMain();
        final int before = drafts().size();

        final File small = FileUtil.getSmallPhoto();
        // Baseline number of files in the small-photo directory; the stitch adds one thumbnail to
        // it.
        final int thumbnails = small.list().length;
        final int gallery = gallery(main);
        final ActivityPhotoEdit edit = captured();
        ScreenTests.await(() -> small.list().length > thumbnails); // written when the stitch is done
        assertEquals(gallery + 1, gallery(edit)); // auto-save copied the stitch into the gallery
        ((EditText) edit.findViewById(R.id.photoedit_phototitle)).setText("bay");
        ((TagGroup) edit.findViewById(R.id.photoedit_taggroup)).setTags("sea", "sky");
        // The right menu item saves the draft and finishes the editor, which is why the draft
        // count rises by exactly one.
        edit.getRightMenuItem().performClick(); // save as draft
        assertTrue(edit.isFinishing());
        assertEquals(before + 1, drafts().size());
        TablePicEntity draft = null;
        // The last row named "bay" wins if there are several.
        for (TablePicEntity d : drafts()) {
            if ("bay".equals(d.getPicName())) draft = d;
        }
        // The tags set on the TagGroup are stored joined by commas, in the order they were given.
        assertEquals("sea,sky", draft.getTags());
        assertTrue(new File(draft.getSmallPicPath()).isFile());
        ExifInterface exif = new ExifInterface(draft.getPicpath());
        assertEquals("Panoshow", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(Build.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
        Map<String, String> xmp = DetuMetadataUtils.loadMetadataFromFile(draft.getPicpath());
        // thumbnailRect must be "left,top,fullWidth,fullHeight" taken from the GPano XMP; for
        // example, XMP values 0, 40, 5120 and 2560 would give "0,40,5120,2560".
        assertEquals(xmp.get("GPano:CroppedAreaLeftPixels") + "," + xmp.get("GPano:CroppedAreaTopPixels") + ","
                + xmp.get("GPano:FullPanoWidthPixels") + "," + xmp.get("GPano:FullPanoHeightPixels"), draft.getThumbnailRect());
        // A missing XMP key would concatenate as "null" on both sides and still match, so this
        // guards against that case.
        assertFalse(draft.getThumbnailRect().contains("null"));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.mine_viewpager)).getCurrentItem()); // Drafts

        // the draft reopened with no stored address: geocoded from its EXIF GPS (city = province: once),
        // then uploaded: a work on the server, the draft gone
        draft.setAddress("");
        server.state().addPlace("布宜诺斯艾利斯", "布宜诺斯艾利斯", "巴勒莫", -34.58, -58.42);
        // The position is written into the draft's own file: the latitude and longitude in
        // degrees, minutes and seconds, with S and W as the hemisphere references. saveAttributes
        // stores them so the reopened editor reads them back.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, LocationUtil.decimalToDMS(-34.58)); // as the editor writes a fix
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, LocationUtil.decimalToDMS(-58.42));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
        exif.saveAttributes();
        Intent reopen = new Intent().putExtra(ActivityPhotoEdit.EXTRA_SOURCE, ActivityPhotoEdit.SOURCE_DRAFT)
                .putExtra(ActivityPhotoEdit.EXTRA_DATA, draft);
        final ActivityPhotoEdit upload = Robolectric.buildActivity(ActivityPhotoEdit.class, reopen).setup().get();
        final TextView address = upload.findViewById(R.id.photoedit_photoaddress);
        // Polled, because the address arrives from the geocoding request some time after setup.
        ScreenTests.await(() -> "布宜诺斯艾利斯巴勒莫".equals(address.getText().toString()));
        upload.findViewById(R.id.photoedit_share_weixin).performClick(); // shared once uploaded
        upload.findViewById(R.id.upload).performClick();
        // The editor finishes once the upload is done.
        ScreenTests.await(() -> upload.isFinishing());
        ServerState.Work work = null;
        // The work is matched by user identity and name, so works from other tests or users are
        // skipped.
        for (ServerState.Work w : server.state().works()) {
            if (w.owner == user && "bay".equals(w.name)) work = w;
        }
        assertTrue(work.tags.contains("sea") && work.tags.contains("sky"));
        // The upload removes the draft, so the count is back to its value before the save.
        assertEquals(before, drafts().size());
        // The started activity is a chooser whose EXTRA_INTENT is the share; its text must link to
        // the new work's id.
        Intent shared = ScreenTests.started(upload).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("/pano/show/" + work.id));
    }

    @Test
    public void discardingAFreshStitchDeletesItsFiles() throws Exception {
        ScreenTests.server();
        final File small = FileUtil.getSmallPhoto();
        // Thumbnail names before the capture; the one name missing from this list is the new
        // stitch's thumbnail.
        final List<String> before = Arrays.asList(small.list());
        final ActivityPhotoEdit edit = captured();
        ScreenTests.await(() -> small.list().length > before.size()); // the stitch is done
        File thumbnail = null;
        for (String name : small.list()) {
            if (!before.contains(name)) thumbnail = new File(small, name);
        }
        // The preview stitch file that the capture passed to the editor.
        File preview = new File(edit.getIntent().getStringExtra(ActivityPhotoEdit.EXTRA_PICTURE_FILE));
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ScreenTests.idle(10);
        // After back, the left button of the latest dialog confirms the discard.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choise_left).performClick();
        assertTrue(edit.isFinishing());
        assertFalse(thumbnail.exists());
        assertFalse(preview.exists());
    }
}
