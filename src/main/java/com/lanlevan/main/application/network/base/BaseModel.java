/*
 * Builds a new DetuAsyncHttpClient for each call, so posts made with no network fail locally, and
 * applies the app's connect and response timeouts.
 */
package com.lanlevan.main.application.network.base;

import com.loopj.android.http.AsyncHttpClient;
import com.lanlevan.main.application.App;

public abstract class BaseModel {

    /**
     * 创建设置了超时时间的请求客户端
     */
    protected static AsyncHttpClient getClient() {
        AsyncHttpClient client = new DetuAsyncHttpClient();
        client.setConnectTimeout(App.CONNECTION_TIMEOUT);
        client.setResponseTimeout(App.RESPONSE_TIMEOUT);
        return client;
    }
}
