/*
 * Checks that the TagsManager instance starts with no tags in a fresh Robolectric application and
 * lists saved tags in the order given. It also checks that updateTags replaces the whole list
 * rather than adding to it, as read through a second getInstance call.
 */
package com.lanlevan.main.widget.TAG.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TagsManagerTest {

    @Test
    public void savedTagsAreListedInOrderAndReplacedOnUpdate() {
        TagsManager manager = TagsManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(manager.getTags().isEmpty());
        manager.updateTags(new String[]{"湖", "山", "城"});
        assertEquals(Arrays.asList("湖", "山", "城"), manager.getTags());
        manager.updateTags(new String[]{"山", "海"});
        assertEquals(Arrays.asList("山", "海"), TagsManager.getInstance(RuntimeEnvironment.getApplication()).getTags());
    }
}
