package com.lanlevan.main.ui.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUpdatePrefsTest {

    @Test
    public void firstStartChecksForAnUpdateThenWaits() {
        assertTrue(AppUpdatePrefs.shouldCheckUpdate());
        assertFalse(AppUpdatePrefs.shouldCheckUpdate());
    }
}
