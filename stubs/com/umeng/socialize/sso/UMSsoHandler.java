// Stand-in for the old Umeng social SDK's UMSsoHandler: a platform's single sign-on, finished by the activity result of its request code.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    /** The request code of the platform's sign-on activity; -1 when the platform answers through its own entry activity. */
    public abstract int getRequestCode();

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /**
     * No platform client can be started for a sign-on here, so no sign-on waits for this result.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
