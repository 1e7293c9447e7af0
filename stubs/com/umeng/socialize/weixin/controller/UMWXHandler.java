// Stand-in for the old Umeng social SDK's WeChat handler; WeChat answers through its own entry activity.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public final String appId;

    public UMWXHandler(Context context, String appId, String appSecret) {
        this.appId = appId;
    }

    @Override
    public int getRequestCode() {
        return -1;
    }
}
