// Stand-in for the JPush client: keeps the alias, tags and stopped state in its own preferences; no push server is reached.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "JPushInterface";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_STOPPED = "stopped";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            // Only logs, and only in debug mode; unlike the real JPush init, it registers and
            // starts no push service.
            Log.d(TAG, "init, push " + (prefs(context).getBoolean(KEY_STOPPED, false) ? "stopped" : "running"));
        }
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        setAliasAndTags(context, alias, tags, null);
    }

    /**
     * A null alias or null tags leave the stored value as it is; an empty alias or an empty set
     * clears it.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (alias != null) {
            if (alias.isEmpty()) {
                editor.remove(KEY_ALIAS);
            } else {
                editor.putString(KEY_ALIAS, alias);
            }
        }
        if (tags != null) {
            if (tags.isEmpty()) {
                editor.remove(KEY_TAGS);
            } else {
                editor.putStringSet(KEY_TAGS, new HashSet<String>(tags));
            }
        }
        editor.apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Always reports code 0 on the main looper, whereas real JPush reports the
                    // push server's result, which is nonzero on failure.
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
