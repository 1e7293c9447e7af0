/*
 * Keeps update-check state in a private SharedPreferences file: the time of the last check, kept
 * to the hour, and the last version XML fetched from the server. shouldCheckUpdate both decides
 * whether 72 hours have passed and, when they have, records the new check time. loadNetInfo parses
 * the cached XML back into a VersionInfo.
 */
package com.lanlevan.main.ui.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanlevan.main.application.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class AppUpdatePrefs {
    private static final String tag = AppUpdatePrefs.class.getSimpleName();

    private static final String prefsName = "SpCameraAppUpdateInfo";

    private static String checkTimeKey = "appCheckUpDateTime";

    private static String netInfoKey = "appNetInfo";

    private static final String dateFormatPattern = "yyyyMMddHH";
    /**
     * Times are stored truncated to the hour. A check at minute 59 is saved as the start of that
     * hour, so the next check falls due up to 59 minutes before a full 72 hours after the real
     * one.
     */
    static SimpleDateFormat hourFormat = new SimpleDateFormat(dateFormatPattern);

    private static SharedPreferences getPrefs() {
        return App.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    private static void saveCheckTime() {
        getEditor().putString(checkTimeKey, hourFormat.format(Calendar.getInstance().getTimeInMillis())).commit();

    }

    /**
     * "0" before the first check, so the first start checks at once.
     */
    private static String getCheckTime() {
        return getPrefs().getString(checkTimeKey, "0");
    }

    public static boolean shouldCheckUpdate() {
        long lastMillis;
        try {
            // Whether the stored "0" parses or throws, lastMillis ends up far before now.
            lastMillis = hourFormat.parse(getCheckTime()).getTime();
        } catch (ParseException e) {
            lastMillis = 0;
        }
        long nowMillis = Calendar.getInstance().getTimeInMillis();
        // 以相隔的小时数判断是否需要检查
        boolean should = nowMillis - lastMillis >= (24 * 3) * 60L * 60L * 1000L;

        if (should) {
            // Because the time is saved here, a true answer is given once; an immediate second
            // call returns false.
            saveCheckTime();
        }

        return should;
    }


    public static void saveNetInfo(String info) {
        getEditor().putString(netInfoKey, info).commit();
    }

    public static VersionInfo loadNetInfo() {
        VersionInfo info = null;
        // Returns null when nothing is cached or parsing fails; a parse error is only printed.
        String loadData = getPrefs().getString(netInfoKey, "");
        if (!TextUtils.isEmpty(loadData)) {
            Serializer serializer = new Persister();
            try {
                info = serializer.read(VersionInfo.class, loadData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return info;
    }
}
