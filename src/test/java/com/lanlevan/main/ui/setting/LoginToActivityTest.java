/*
 * Tests the login paths: the account login through a chooser and DeTuLoginActivity, the QQ and
 * Weibo web pages whose script bridge delivers the login answer, and the request LoginManager
 * sends. listenForRefresh records each "toRefresh" broadcast in refreshes, and each successful
 * login is expected to send exactly one. Login answers arrive asynchronously, so the tests wait on
 * toasts, finishing or server events before asserting. After a login the stored user code,
 * nickname and domain name are read back from SharepreferenceUtil.
 */
package com.lanlevan.main.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanlevan.main.R;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.manager.LoginManager;
import com.lanlevan.main.net.ServerSetting;
import com.lanlevan.main.ui.ScreenTests;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/** The old login: the account login against the old API, and the QQ and Weibo pages' answers. */
@RunWith(RobolectricTestRunner.class)
public class LoginToActivityTest {

    /**
     * Actions of the received "toRefresh" broadcasts; JUnit makes a new test instance for each
     * test, so each one starts with an empty list.
     */
    private final List<String> refreshes = new ArrayList<String>();

    private void listenForRefresh() {
        // The receiver is registered on the application context, so it hears broadcasts from any
        // of the login screens.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent.getAction());
            }
        }, new IntentFilter("toRefresh"));
    }

    @Test
    public void theAccountLoginStoresTheUserOrShowsTheServersRefusal() throws Exception {
        ReplacementServer server = ScreenTests.server();
        String mobile = RunningServer.newMobile();
        ServerState.User user = server.state().addUser(mobile, "secret1", "老朋友");
        listenForRefresh();
        // Turns on the background data setting of the shadowed ConnectivityManager before any
        // login request is made.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setBackgroundDataSetting(true);

        LoginToActivity choice = Robolectric.buildActivity(LoginToActivity.class).setup().get();
        // bt_detu picks the account login: the chooser finishes after starting the next screen for
        // a result, and that Intent is replayed to build DeTuLoginActivity.
        choice.findViewById(R.id.bt_detu).performClick();
        assertTrue(choice.isFinishing());
        Intent next = shadowOf(choice).getNextStartedActivityForResult().intent;
        DeTuLoginActivity login = Robolectric.buildActivity(DeTuLoginActivity.class, next).setup().get();

        login.findViewById(R.id.login_submit).performClick();
        // With the account field empty, submitting only toasts login_name_null.
        assertEquals(login.getString(R.string.login_name_null), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_account)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password)).setText("secret2");
        // The wrong password "secret2" is refused by the server, and its message "密码错误" is toasted
        // once the reply arrives.
        login.findViewById(R.id.login_submit).performClick();
        ScreenTests.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_submit).performClick();
        // With the right password the login screen finishes with RESULT_OK and has stored the user
        // code, nickname and domain name.
        ScreenTests.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(user.usercode, SharepreferenceUtil.getUserCode(login));
        assertEquals("老朋友", SharepreferenceUtil.getNickname(login));
        assertEquals(user.domainname, SharepreferenceUtil.getDomainname(login));
        ScreenTests.idle(10);
        // After idling, exactly one refresh broadcast has been received.
        assertEquals(1, refreshes.size());
    }

    @Test
    public void theQqPageIsServedByTheSettingAndItsAnswerLogsIn() throws Exception {
        ScreenTests.server();
        listenForRefresh();
        QQLoginActivity qq = Robolectric.buildActivity(QQLoginActivity.class).setup().get();
        WebView page = qq.findViewById(R.id.qq_webview);
        // The page URL is built from ServerSetting.getServer(), so the page follows whichever
        // server is configured.
        assertEquals(ServerSetting.getServer() + "/login/mobile_qq_login/android", shadowOf(page).getLastLoadedUrl());

        // The page registers its bridge as "loginCallback"; calling clickOnAndroid by reflection
        // does what the page's script would, handing over code 1 with a user code and profile.
        Object bridge = shadowOf(page).getJavascriptInterface("loginCallback");
        bridge.getClass().getMethod("clickOnAndroid", String.class).invoke(bridge,
                "{\"code\":1,\"usercode\":\"qq-1\",\"user\":{\"nickname\":\"企鹅\",\"headphoto\":\"\",\"domainname\":\"penguin\"}}");
        // That answer alone completes the login: the activity finishes and the preferences hold
        // the user code and domain name from the JSON.
        assertTrue(qq.isFinishing());
        assertEquals("qq-1", SharepreferenceUtil.getUserCode(qq));
        assertEquals("penguin", SharepreferenceUtil.getDomainname(qq));
        ScreenTests.idle(10);
        assertEquals(1, refreshes.size());
    }

    @Test
    public void theWeiboPageIsServedByTheSettingAndItsAnswerLogsInAndIsReported() throws Exception {
        ReplacementServer server = ScreenTests.server();
        listenForRefresh();
        WeiBoctivity weibo = Robolectric.buildActivity(WeiBoctivity.class).setup().get();
        WebView page = weibo.findViewById(R.id.weibo_webview);
        assertEquals(ServerSetting.getServer() + "/login/mobile_weibo_login/android", shadowOf(page).getLastLoadedUrl());

        Object bridge = shadowOf(page).getJavascriptInterface("loginCallback");
        bridge.getClass().getMethod("clickOnAndroid", String.class).invoke(bridge,
                "{\"code\":1,\"usercode\":\"wb-1\",\"user\":{\"nickname\":\"微博客\",\"headphoto\":\"\",\"domainname\":\"weiboer\"}}");
        assertTrue(weibo.isFinishing());
        assertEquals("wb-1", SharepreferenceUtil.getUserCode(weibo));
        assertEquals("weiboer", SharepreferenceUtil.getDomainname(weibo));
        ScreenTests.idle(10);
        assertEquals(1, refreshes.size());
        // A Weibo login is also reported to the server, and the wait ends once an event carrying
        // usercode "wb-1" appears.
        ScreenTests.await(() -> {
            for (Map<String, String> event : server.state().events()) {
                if ("wb-1".equals(event.get("usercode"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void theLoginManagerSendsThePasswordInTheBodyAndNotInTheAddress() throws Exception {
        ReplacementServer server = ScreenTests.server();
        String mobile = RunningServer.newMobile();
        ServerState.User user = server.state().addUser(mobile, "secret1", "老朋友");
        final List<Object> answer = new ArrayList<Object>();
        // RequestLogin answers through the handler; onSuccess records the request URI and then the
        // returned user code, in that order.
        new LoginManager(false, RuntimeEnvironment.getApplication()).RequestLogin(mobile, "secret1", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                answer.add(getRequestURI());
                answer.add(response.optString("usercode"));
            }
        });
        // Two entries mean onSuccess has run.
        ScreenTests.await(() -> answer.size() == 2);
        // The request URI does not contain the password, so it was sent in the request body.
        assertFalse(answer.get(0).toString().contains("secret1"));
        assertEquals(user.usercode, answer.get(1));
    }
}
