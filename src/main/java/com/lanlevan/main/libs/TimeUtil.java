/*
 * Formats times and filters out repeated clicks; both isFastClick overloads and FastClear share
 * one static last-click timestamp, so a click counted by one overload affects the other.
 */
package com.lanlevan.main.libs;

import android.annotation.SuppressLint;

import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	private static long lastClickTime;

	public static String transferLongToDate(String dateFormat, Long millSec) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = new Date(millSec);
		return sdf.format(date);
	}

	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		// A rejected click does not move the timestamp: clicks at 1000, 1300 and 1550 ms return
		// false, true, false.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static synchronized boolean isFastClick(long spaceTime) {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < spaceTime) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static void FastClear() {
		lastClickTime = 0;
	}

	public static String getSystemTime() {
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateformat1.format(new Date(System.currentTimeMillis()));
	}
}
