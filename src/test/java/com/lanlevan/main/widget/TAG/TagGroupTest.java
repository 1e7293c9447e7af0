/*
 * Drives two kinds of TagGroup and reads tags back in display order with getTags. One is built
 * with the tgAppendMode attribute set to true: tags are typed into an input view and removed by
 * tap or by the delete key. The other is built without that attribute, and there a tap only goes
 * to the click listener.
 */
package com.lanlevan.main.widget.TAG;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.lanlevan.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagGroupTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private TagGroup appendModeGroup() {
        return new TagGroup(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.tgAppendMode, "true").build());
    }

    @Test
    public void submittedTagsAreAddedOnceAndBlankOnesNot() {
        TagGroup group = appendModeGroup();
        // The repeated "sea" is dropped, so the group starts with two tags.
        group.setTags("sea", "sky", "sea");
        EditText input = group.getInputTagView();
        // Surrounding spaces are trimmed, so "city" is added; the later "sky" is a duplicate and
        // the blank text adds nothing.
        input.setText(" city ");
        group.submitTag();
        input.setText("sky");
        group.submitTag();
        input.setText("   ");
        group.submitTag();
        // Enter in the input submits too.
        input.setText("night");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        assertArrayEquals(new String[]{"sea", "sky", "city", "night"}, group.getTags());
        // The input is left empty after the last submit.
        assertEquals("", group.getInputTagText());
    }

    @Test
    public void aTagIsRemovedOnTheSecondTapOrTheSecondDelete() {
        TagGroup group = appendModeGroup();
        group.setTags(Arrays.asList("sea", "sky", "city"));

        // Child 0 is the "sea" tag; the first tap leaves it in place and only the second removes
        // it.
        group.getChildAt(0).performClick();
        assertArrayEquals(new String[]{"sea", "sky", "city"}, group.getTags());
        group.getChildAt(0).performClick();
        assertArrayEquals(new String[]{"sky", "city"}, group.getTags());

        EditText input = group.getInputTagView();
        // The input is empty, so the delete key acts on the last tag, "city": the first press
        // keeps it and the second removes it.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertArrayEquals(new String[]{"sky", "city"}, group.getTags());
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertArrayEquals(new String[]{"sky"}, group.getTags());
    }

    @Test
    public void outOfAppendModeATapReportsTheTag() {
        // Without the attribute the group has no input view, and taps remove no tag.
        TagGroup group = new TagGroup(activity);
        final List<String> clicked = new ArrayList<String>();
        group.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                clicked.add(tag);
            }
        });
        group.setTags("sea", "sky");
        group.getChildAt(1).performClick();
        group.getChildAt(1).performClick();

        assertEquals(Arrays.asList("sky", "sky"), clicked);
        assertArrayEquals(new String[]{"sea", "sky"}, group.getTags());
        assertNull(group.getInputTagView());
    }
}
