// Stand-in for the WeChat SDK's IWXAPI.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    /** Registers the app id with WeChat; false when WeChat is not installed. */
    boolean registerApp(String appId);
}
