/*
 * Shows that DetuAsyncHttpClient, with no active network, returns null from post, sends nothing,
 * and reports failure code -100 to the handler after 500 ms of main-looper time. The feedback
 * count held by the server before and after the call shows that no request arrived.
 */
package com.lanlevan.main.application.network.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lanlevan.main.application.network.RequestUrl;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.ReplacementServer;
import server.RunningServer;

@RunWith(RobolectricTestRunner.class)
public class DetuAsyncHttpClientTest {

    @Test
    public void offlinePostSendsNothingAndFailsWithMinus100() throws Exception {
        ReplacementServer server = RunningServer.get();
        // The feedback count before the call; the posted content would add one entry if it reached
        // the server.
        int stored = server.state().feedback().size();
        final int[] failure = {0};
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                failure[0] = statusCode;
            }
        };
        RequestParams params = new RequestParams();
        params.put("content", "离线时的反馈");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device appear offline to the client.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertNull(new DetuAsyncHttpClient().post(RequestUrl.FEEDBACK, params, handler));
        // At 499 ms of looper time the failure has not fired, and at 500 ms it has, pinning the
        // delay to exactly 500 ms on the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, failure[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(-100, failure[0]);
        // The sleep gives a stray request time to arrive; an unchanged count shows none was sent.
        Thread.sleep(200);
        assertEquals(stored, server.state().feedback().size());
    }
}
