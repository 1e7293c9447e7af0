/*
 * Robolectric test of PhotoEditActivity, which takes its picture from static fields. Those fields
 * are reset, then a stored 1024 by 512 panorama is created and set as entity before the activity
 * is built. The test moves the colour seek bars, checks that the preview turned warmer, saves with
 * a title that holds a tag and keeps no original, then checks that the single row and its file
 * hold the adjusted picture.
 */
package com.lanlevan.main.ui.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.SeekBar;

import com.lanlevan.camera.FileUtil;
import com.lanlevan.main.R;
import com.lanlevan.main.db.StoredPictures;
import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.db.DetuDBManager;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.ui.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Edit: PhotoEditActivity on a stored panorama adjusts its colours on the native stand-in
 * (adjustPhoto), saves the title as tags and name, and replaces the original by the adjusted copy.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditActivityTest {

    private static TablePicEntity storedPanorama(long createTime) {
        // OpenCV stores colours in BGR order: blue 140, green 120, red 100.
        Mat pano = new Mat(512, 1024, CvType.CV_8UC3, new Scalar(140, 120, 100));
        // The same picture serves as both the full photo and the thumbnail; the row points at both
        // and is stored as local.
        Imgcodecs.imwrite(FileUtil.getAbsPath("photo/", createTime + ".jpg"), pano);
        Imgcodecs.imwrite(FileUtil.getAbsPath("smallPhoto/", createTime + ".jpg"), pano);
        TablePicEntity entity = new TablePicEntity();
        entity.setCreateTime(createTime);
        entity.setPicpath(FileUtil.getAbsPath("photo/", createTime + ".jpg"));
        entity.setSmallPicPath(FileUtil.getAbsPath("smallPhoto/", createTime + ".jpg"));
        entity.setPicName("old");
        entity.setTags("");
        entity.setStatus(TablePicEntity.STATUS_LOCAL);
        DetuDBManager.getInstance(RuntimeEnvironment.getApplication()).insertPicInfo(entity);
        return entity;
    }

    @Test
    public void aWarmerCopyWithTheTitleReplacesTheOriginal() throws Exception {
        ScreenTests.server();
        StoredPictures.clear(RuntimeEnvironment.getApplication());
        // These static fields carry over from one test to the next in the same JVM, so they are
        // cleared before the activity reads them.
        PhotoEditActivity.stitcher = null;
        PhotoEditActivity.localStorage = null;
        // An empty probe is saved in each directory so that both are in place before OpenCV writes
        // into them.
        FileUtil.saveFile(new byte[0], "photo/", "probe");
        FileUtil.saveFile(new byte[0], "smallPhoto/", "probe");
        DetuDBManager db = DetuDBManager.getInstance(RuntimeEnvironment.getApplication());
        PhotoEditActivity.entity = storedPanorama(1000L);
        PhotoEditActivity edit = Robolectric.buildActivity(PhotoEditActivity.class).setup().get();

        SeekBar contrast = edit.findViewById(R.id.contrastSeekBar);
        SeekBar saturation = edit.findViewById(R.id.satSeekBar);
        SeekBar temperature = edit.findViewById(R.id.tempSeekBar);
        contrast.setProgress(50);
        saturation.setProgress(50);
        temperature.setProgress(100);
        // Only the release of the temperature bar is signalled; the adjustment is applied to
        // showPhoto at that point.
        edit.onStopTrackingTouch(temperature);
        // Pixel at row 10, column 10, in BGR order: red must rise above 140 from 100, and blue
        // must fall below 120 from 140.
        double[] shown = edit.showPhoto.get(10, 10);
        assertTrue("warmer preview", shown[2] > 140 && shown[0] < 120);

        ((EditText) edit.findViewById(R.id.et_title)).setText("#sea#Sunset");
        edit.findViewById(R.id.tv_save).performClick();
        AlertDialog keepOriginal = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button declines to keep the original, so the adjusted copy replaces it.
        keepOriginal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ScreenTests.await(() -> edit.isFinishing());

        assertTrue(DeTuApplication.nativeListUpdate);
        Cursor rows = db.selectPic();
        // Still one row: the original was replaced, not joined by a second picture.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("Sunset", rows.getString(rows.getColumnIndex("picName")));
        assertEquals("sea", rows.getString(rows.getColumnIndex("tags")));
        // The replacement gets a createTime other than the original's 1000.
        assertFalse(1000L == rows.getLong(rows.getColumnIndex("createTime")));
        double[] saved = Imgcodecs.imread(rows.getString(rows.getColumnIndex("picpath"))).get(10, 10);
        rows.close();
        assertTrue("warmer photo", saved[2] > 140 && saved[0] < 120);
    }
}
