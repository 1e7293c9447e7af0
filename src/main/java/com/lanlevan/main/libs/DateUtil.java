package com.lanlevan.main.libs;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time texts of both app versions.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Today as "yyyy-MM-dd", the key of the once-a-day checks.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String getDateToString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    public static String getDateToStringYMDHM(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * A play time in milliseconds as "mm:ss": 65000 gives "01:05". Minutes go past 59 for long
     * videos ("75:00").
     */
    public static String formatDuring(int millis) {
        int totalSeconds = millis / 1000;
        return String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * How long ago the time was: "刚刚" under a minute, then minutes, hours, days ("3分钟前",
     * "2小时前", "5天前"), and the date from 30 days on.
     */
    public static String FromNowString(long time, Context context) {
        long span = System.currentTimeMillis() - time;
        if (span < MINUTE) {
            return "刚刚";
        } else if (span < HOUR) {
            return span / MINUTE + "分钟前";
        } else if (span < DAY) {
            return span / HOUR + "小时前";
        } else if (span < 30 * DAY) {
            return span / DAY + "天前";
        }
        return getDateToString(time);
    }
}
