/*
 * Robolectric test of PhotoMarkActivity on a picture given through its static entity field. A mark
 * stored as JSON with text and angles is shown as the last child of R.id.rl_marks. The right title
 * item writes the marks back into the entity, clears the static field and finishes the activity,
 * and the text and both angles must come back unchanged.
 */
package com.lanlevan.main.ui.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevan.camera.FileUtil;
import com.lanlevan.main.R;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.ui.ScreenTests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Marks: the picture's stored text marks are shown and saved back at the same angles. */
@RunWith(RobolectricTestRunner.class)
public class PhotoMarkActivityTest {

    @Test
    public void storedMarksAreShownAndSavedBackUnchanged() throws Exception {
        ScreenTests.server();
        FileUtil.saveFile(ScreenTests.jpeg(800, 400), "photo/", "mark.jpg");
        TablePicEntity entity = new TablePicEntity();
        entity.setPicpath(FileUtil.getAbsPath("photo/", "mark.jpg"));
        // The rect covers the whole 800 by 400 picture.
        entity.setThumbnailRect("0,0,800,400");
        entity.setMarks("[{\"text\":\"大门\",\"angleX\":120,\"angleY\":10}]");
        PhotoMarkActivity.entity = entity;

        PhotoMarkActivity marks = Robolectric.buildActivity(PhotoMarkActivity.class).setup().get();
        ViewGroup layer = marks.findViewById(R.id.rl_marks);
        // The mark's view is the last child added to the marks layer.
        assertEquals("大门", ((TextView) layer.getChildAt(layer.getChildCount() - 1).findViewById(R.id.tv_title)).getText().toString());
        marks.findViewById(R.id.mark_title).findViewById(R.id.iv_menu_right).performClick();

        assertTrue(marks.isFinishing());
        // Saving clears the static field, but the entity object this test holds keeps the written
        // marks.
        assertNull(PhotoMarkActivity.entity);
        JSONObject saved = new JSONArray(entity.getMarks()).getJSONObject(0);
        assertEquals("大门", saved.getString("text"));
        // The angles are read back as doubles and compared within 1e-6.
        assertEquals(120, saved.getDouble("angleX"), 1e-6);
        assertEquals(10, saved.getDouble("angleY"), 1e-6);
    }
}
