// Stand-in for the old Umeng social SDK's SocializeConfig: the single sign-on handlers added to the SDK.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {
    private static final SocializeConfig config = new SocializeConfig();
    private final List<UMSsoHandler> handlers = new ArrayList<UMSsoHandler>();

    public static SocializeConfig getSocializeConfig() {
        return config;
    }

    /** Replaces the handler of the same platform, if one was added before. */
    public synchronized void setSsoHandler(UMSsoHandler handler) {
        for (int i = handlers.size() - 1; i >= 0; i--) {
            if (handlers.get(i).getClass() == handler.getClass()) {
                handlers.remove(i);
            }
        }
        handlers.add(handler);
    }

    /** The handler whose sign-on activity answers with this request code; null for any other. */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : handlers) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }
}
