// Stand-in for the Umeng share SDK's UMShareAPI: no platform account can be signed in to here, so sign-ins end in onError.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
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
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, action,
                        new IllegalStateException("no " + platform + " account can be signed in to on this device"));
            }
        });
    }
}
