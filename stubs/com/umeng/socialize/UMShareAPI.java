// Stand-in for the Umeng share SDK's UMShareAPI: the platform account signed in to on this device is the setting
// umeng.account ("id:name"); without it, sign-ins end in onError.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final String ACCOUNT_PROPERTY = "umeng.account";
    private static UMShareAPI instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        report(platform, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        report(platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    /**
     * Shares are reported when they are handed to the system, and no sign-in activity is ever
     * started, so no result is waited for here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void report(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final String account = System.getProperty(ACCOUNT_PROPERTY);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (account == null || !account.contains(":")) {
                    listener.onError(platform, action,
                            new IllegalStateException("no " + platform + " account can be signed in to on this device"));
                    return;
                }
                listener.onComplete(platform, action, profile(account));
            }
        });
    }

    /** The account's id and name under the keys the platforms report them with. */
    private static Map<String, String> profile(String account) {
        String id = account.substring(0, account.indexOf(':'));
        String name = account.substring(account.indexOf(':') + 1);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", id);
        map.put("openid", id);
        map.put("unionid", id);
        map.put("screen_name", name);
        map.put("name", name);
        return map;
    }
}
