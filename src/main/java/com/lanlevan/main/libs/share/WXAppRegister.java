/*
 * Broadcast receiver that, for each broadcast delivered, creates an IWXAPI handle and registers
 * the app identifier with it.
 */
package com.lanlevan.main.libs.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * @description:微信分享注册receiver
 */
public class WXAppRegister extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    IWXAPI api = WXAPIFactory.createWXAPI(context, null);
    // The intent's contents are never read.
    api.registerApp("YOUR_WECHAT_APP_ID");
  }

}
