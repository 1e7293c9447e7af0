package com.lanlevan.main.libs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.google.gson.Gson;

import java.text.DecimalFormat;

/**
 * String helpers of both app versions: empty check, clipboard copy, file-size text, version
 * comparison and JSON to entity.
 */
public class StringUtil {

    /**
     * True for null, "" and text of blanks only.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Puts the text on the system clipboard as plain text.
     */
    public static void toCopy(Context context, String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", content));
    }

    /**
     * Bytes as text with two decimals in the largest fitting unit: 1536 gives "1.50KB",
     * 3145728 gives "3.00MB".
     */
    public static String formetFileSize(long fileSize) {
        DecimalFormat df = new DecimalFormat("#0.00");
        if (fileSize < 1024) {
            return df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            return df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            return df.format((double) fileSize / 1048576) + "MB";
        } else {
            return df.format((double) fileSize / 1073741824) + "GB";
        }
    }

    /**
     * True when serverVersion is newer than localVersion, compared number by number ("1.10" is
     * newer than "1.9", "2.0" equals "2.0.0"). An empty server version is never newer.
     */
    public static boolean compareVersion(String localVersion, String serverVersion) {
        if (isEmpty(serverVersion)) {
            return false;
        }
        String[] local = isEmpty(localVersion) ? new String[0] : localVersion.trim().split("\\.");
        String[] server = serverVersion.trim().split("\\.");
        int length = Math.max(local.length, server.length);
        for (int i = 0; i < length; i++) {
            int localPart = i < local.length ? parseVersionPart(local[i]) : 0;
            int serverPart = i < server.length ? parseVersionPart(server[i]) : 0;
            if (serverPart != localPart) {
                return serverPart > localPart;
            }
        }
        return false;
    }

    /**
     * The leading digits of one version part: "3" gives 3, "2beta" gives 2, "" gives 0.
     */
    private static int parseVersionPart(String part) {
        int value = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }

    /**
     * Parses a server JSON answer into the given entity class.
     */
    public static <T> T Resolve(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
