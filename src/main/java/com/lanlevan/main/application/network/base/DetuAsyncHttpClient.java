package com.lanlevan.main.application.network.base;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.lanlevan.main.application.DeviceCheck;

import org.json.JSONObject;

/**
 * Describe 无网络时不发送请求，延迟回调失败（状态码-100）
 */

public class DetuAsyncHttpClient extends AsyncHttpClient {


    /**
     * Only post is overridden, so other request methods are sent without the network check.
     */
    @Override
    public RequestHandle post(final String url, final RequestParams params,
                                         final ResponseHandlerInterface responseHandler) {
        if (!DeviceCheck.isNetworkAvailable()) {
            if (responseHandler != null) {
                // new Handler() binds to the calling thread's Looper, so post needs a Looper
                // thread. The handler must be a JsonHttpResponseHandler, or the delayed cast throws.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((JsonHttpResponseHandler) responseHandler)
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
