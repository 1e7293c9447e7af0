/*
 * Tests that ActivityTagEditor loads the tags saved in TagsManager into its TagGroup and that its
 * confirm item stores the edited list back. "sea" and "sky" are seeded first; the first tag is
 * clicked twice, "city" is typed but not yet committed, and confirm must save ["sky", "city"] and
 * finish the editor.
 */
package com.lanlevan.main.ui.takephoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.widget.TAG.TagGroup;
import com.lanlevan.main.widget.TAG.db.TagsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tag editor shows the saved tags and its confirm item saves the edited ones. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTagEditorTest {

    @Test
    public void confirmSavesTheEditedTagsWithTheOneBeingTyped() throws Exception {
        ScreenTests.server();
        TagsManager tags = TagsManager.getInstance(RuntimeEnvironment.getApplication());
        tags.updateTags(new String[]{"sea", "sky"});

        ActivityTagEditor editor = Robolectric.buildActivity(ActivityTagEditor.class).setup().get();
        TagGroup group = editor.findViewById(R.id.tag_group_editer);
        assertArrayEquals(new String[]{"sea", "sky"}, group.getTags());

        // Two clicks on the first tag, "sea", leave it out of the saved list.
        group.getChildAt(0).performClick();
        group.getChildAt(0).performClick();
        // Text still in the input box is not yet a tag; confirm must add it at the end of the
        // list.
        group.getInputTagView().setText("city");
        editor.getRightMenuItem().performClick();

        assertEquals(java.util.Arrays.asList("sky", "city"), tags.getTags());
        assertTrue(editor.isFinishing());
    }
}
