// Stand-in for the Tencent (QQ) SDK's QQToken: the app id; there is no access token or open id, since no sign-in can be made here.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return null;
    }

    public String getOpenId() {
        return null;
    }
}
