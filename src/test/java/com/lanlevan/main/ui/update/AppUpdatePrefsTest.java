/*
 * Robolectric tests of AppUpdatePrefs.shouldCheckUpdate. With nothing stored, the first call
 * answers true and records the check, so an immediate second call answers false. A last-check time
 * stored 25 hours back, in the app's hour-precision "yyyyMMddHH" format in the
 * SpCameraAppUpdateInfo preferences, is still inside the three-day wait, so no check is due.
 */
package com.lanlevan.main.ui.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class AppUpdatePrefsTest {

    @Test
    public void firstStartChecksForAnUpdateThenWaits() {
        assertTrue(AppUpdatePrefs.shouldCheckUpdate());
        // The first call stored the time of the check, so the same hour gives false.
        assertFalse(AppUpdatePrefs.shouldCheckUpdate());
    }

    @Test
    public void aCheckFromTheDayBeforeWaitsForTheThreeDays() {
        // the last check, stored as the app stores it, 25 hours ago
        long dayAgo = System.currentTimeMillis() - 25 * 60 * 60 * 1000L;
        // Written with commit() so the value is stored before shouldCheckUpdate reads it; 25 hours
        // is past one day but short of three.
        RuntimeEnvironment.getApplication().getSharedPreferences("SpCameraAppUpdateInfo", Context.MODE_PRIVATE).edit()
                .putString("appCheckUpDateTime", new SimpleDateFormat("yyyyMMddHH").format(dayAgo)).commit();
        assertFalse(AppUpdatePrefs.shouldCheckUpdate());
    }
}
