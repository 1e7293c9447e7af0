/*
 * Pins two StringUtil helpers. compareVersion answers true only when the second version is newer,
 * and formetFileSize prints a size in the largest unit it reaches, with two decimals.
 */
package com.lanlevan.main.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void serverVersionIsNewerOnlyWhenAPartIsGreater() {
        // Parts compare as numbers, so 10 beats 9. An extra trailing part counts only when it is
        // above zero: 2.0.1 is newer than 2.0, but 2.0.0 is not. An empty second version is not
        // newer.
        assertTrue(StringUtil.compareVersion("1.9", "1.10"));
        assertTrue(StringUtil.compareVersion("2.0", "2.0.1"));
        assertFalse(StringUtil.compareVersion("2.1.0", "2.0.9"));
        assertFalse(StringUtil.compareVersion("2.0", "2.0.0"));
        assertFalse(StringUtil.compareVersion("2.0", ""));
    }

    @Test
    public void fileSizeUsesTheLargestFittingUnit() {
        assertEquals("512.00B", StringUtil.formetFileSize(512));
        // 1536 / 1024 = 1.5, printed as 1.50KB with no space before the unit.
        assertEquals("1.50KB", StringUtil.formetFileSize(1536));
        assertEquals("3.00MB", StringUtil.formetFileSize(3L * 1024 * 1024));
        assertEquals("5.00GB", StringUtil.formetFileSize(5L * 1024 * 1024 * 1024));
    }
}
