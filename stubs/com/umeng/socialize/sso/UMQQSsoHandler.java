// Stand-in for the old Umeng social SDK's QQ single sign-on handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    /** The request code of QQ's sign-in activity (the Tencent SDK's REQUEST_LOGIN). */
    private static final int REQUEST_LOGIN = 11101;
    public final String appId;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        this.appId = appId;
    }

    @Override
    public int getRequestCode() {
        return REQUEST_LOGIN;
    }
}
