package com.lanlevan.main.application.network.base;

import android.os.Handler;

import com.c.a.a.a_2;
import com.c.a.a.aa;
import com.c.a.a.o;
import com.c.a.a.y;
import com.c.a.a.z;
import com.lanlevan.main.application.DeviceCheck;

import org.json.JSONObject;

/**
 * Describe 无网络时不发送请求，延迟回调失败（状态码-100）
 */

public class DetuAsyncHttpClient extends a_2 {


    /**
     * Only post is overridden, so other request methods are sent without the network check.
     */
    @Override
    public y post(final String url, final z params,
                                         final aa responseHandler) {
        if (!DeviceCheck.isNetworkAvailable()) {
            if (responseHandler != null) {
                // new Handler() binds to the calling thread's Looper, so post needs a Looper
                // thread. The handler must be an o, or the delayed cast throws.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((o) responseHandler)
                                .onFailure(-100, null, null, new JSONObject());
                    }
                }, 500L);
            }
            // Offline callers receive null instead of a request handle.
            return null;
        }

        return super.post(url, params, responseHandler);
    }
}
