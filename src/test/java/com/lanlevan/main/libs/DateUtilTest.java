/*
 * Checks DateUtil's fixed date formats, its minutes-and-seconds duration text, and the relative
 * "from now" text at each step.
 */
package com.lanlevan.main.libs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void datesAndPlayTimesAreFormatted() {
        // GregorianCalendar months are zero-based, so 2 is March and prints as 03.
        long time = new GregorianCalendar(2016, 2, 5, 9, 7).getTimeInMillis();
        assertEquals("2016-03-05 09:07", DateUtil.getDateToStringYMDHM(time));
        assertEquals("2016-03-05", DateUtil.getDateToString(time));
        // 65000 ms is 1 minute 5 seconds, giving "01:05"; minutes never roll into hours, so 75
        // minutes gives "75:00".
        assertEquals("01:05", DateUtil.formatDuring(65000));
        assertEquals("75:00", DateUtil.formatDuring(75 * 60 * 1000));
    }

    @Test
    public void fromNowStepsThroughMinutesHoursDaysThenTheDate() {
        // Each case below subtracts an extra second beyond the whole unit, so it lands just past
        // the step boundary.
        long now = System.currentTimeMillis();
        long minute = 60 * 1000L;
        assertEquals("刚刚", DateUtil.FromNowString(now - 20 * 1000L, RuntimeEnvironment.getApplication()));
        assertEquals("5分钟前", DateUtil.FromNowString(now - 5 * minute - 1000, RuntimeEnvironment.getApplication()));
        assertEquals("3小时前", DateUtil.FromNowString(now - 3 * 60 * minute - 1000, RuntimeEnvironment.getApplication()));
        assertEquals("2天前", DateUtil.FromNowString(now - 2 * 24 * 60 * minute - 1000, RuntimeEnvironment.getApplication()));
        long longAgo = now - 40 * 24 * 60 * minute;
        // Forty days back falls past the day step, and the text equals getDateToString for the
        // same time.
        assertEquals(DateUtil.getDateToString(longAgo), DateUtil.FromNowString(longAgo, RuntimeEnvironment.getApplication()));
    }
}
