// Stand-in for the old Umeng social SDK's Yixin handler; Yixin answers through its own entry activity.
package com.umeng.socialize.yixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMYXHandler extends UMSsoHandler {
    public final String appId;

    public UMYXHandler(Context context, String appId) {
        this.appId = appId;
    }

    @Override
    public int getRequestCode() {
        return -1;
    }
}
