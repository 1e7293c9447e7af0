/*
 * Supplies the app ID that the inherited Yixin SDK broadcast receiver asks for through getAppId.
 */
package com.lanlevan.main.ui.share.yxapi;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;

public class YXAPPRegister extends YXAPIBaseBroadcastReceiver {
    /***
     * 在此替换您的APPID
     */
    @Override
    protected String getAppId() {
        return "YOUR_YIXIN_APP_ID";
    }
}
