// Stand-in for the Tencent (QQ) SDK's Tencent: no QQ account can be signed in to here, so a login ends in onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    private static final Map<String, Tencent> instances = new HashMap<String, Tencent>();
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = instances.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            instances.put(appId, tencent);
        }
        return tencent;
    }

    /** The signed-in user's open id; null while no one is signed in. */
    public String getOpenId() {
        return token.getOpenId();
    }

    public void loginWithOEM(Activity activity, String scope, final IUiListener listener,
                             String registerChannel, String installChannel, String businessId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "no QQ account can be signed in to on this device", null));
            }
        });
    }
}
