package com.lanlevan.main.ui.lottery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lanlevan.main.R;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.application.network.RequestUrl;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.takephoto.ActivityPano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lottery page in the main screen: its web page, the page's calls into the app. */
@RunWith(RobolectricTestRunner.class)
public class LotteryFragmentTest {

    @Test
    public void loadsTheLotteryPageOrAPendingTargetAndAnswersThePage() throws Exception {
        ScreenTests.server();
        ActivityMain main = ScreenTests.startMain();
        SharepreferenceUtil.setUserCode(main, "code-7");
        LotteryFragment.targetUrl = "http://127.0.0.1:1/prize.html";
        LotteryFragment lottery = new LotteryFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, lottery).commitNow();
        WebView web = lottery.getView().findViewById(R.id.show_lotteryWeb);
        assertEquals("http://127.0.0.1:1/prize.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(null, LotteryFragment.targetUrl);

        LotteryFragment second = new LotteryFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, second).commitNow();
        WebView page = second.getView().findViewById(R.id.show_lotteryWeb);
        assertEquals(RequestUrl.DEFUT_LOTTERY, shadowOf(page).getLastLoadedUrl());

        Object bridge = shadowOf(page).getJavascriptInterface("lotteryCallback");
        assertEquals("code-7", bridge.getClass().getMethod("sendUserCode").invoke(bridge));
        bridge.getClass().getMethod("openCamera").invoke(bridge);
        assertEquals(ActivityPano.class.getName(), ScreenTests.started(main).getComponent().getClassName());
    }
}
