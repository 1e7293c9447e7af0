// Stand-in for the Tencent (QQ) SDK's QQAuth: the QQ session, never valid here since no sign-in can be made.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
    private final QQToken token;

    private QQAuth(String appId) {
        token = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    public boolean isSessionValid() {
        return token.getAccessToken() != null;
    }

    public QQToken getQQToken() {
        return token;
    }
}
