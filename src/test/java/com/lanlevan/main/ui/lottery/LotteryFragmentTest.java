/*
 * Checks LotteryFragment inside the main screen. It covers which address the WebView loads, the
 * JavaScript interface registered as lotteryCallback, and how the WebViewClient splits links
 * between the page and an outside browser. The static targetUrl is state shared across fragments.
 * So the first test sets it, shows that one fragment uses it up, and shows that the next fragment
 * falls back to the default lottery address.
 */
package com.lanlevan.main.ui.lottery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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
        // The pending target is compared only as text; the shadow WebView records the address
        // without fetching it.
        LotteryFragment.targetUrl = "http://127.0.0.1:1/prize.html";
        LotteryFragment lottery = new LotteryFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, lottery).commitNow();
        WebView web = lottery.getView().findViewById(R.id.show_lotteryWeb);
        assertEquals("http://127.0.0.1:1/prize.html", shadowOf(web).getLastLoadedUrl());
        // Loading the target clears it, so a pending target is used only once.
        assertEquals(null, LotteryFragment.targetUrl);

        LotteryFragment second = new LotteryFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, second).commitNow();
        WebView page = second.getView().findViewById(R.id.show_lotteryWeb);
        // A second fragment with no pending target loads RequestUrl.DEFUT_LOTTERY.
        assertEquals(RequestUrl.DEFUT_LOTTERY, shadowOf(page).getLastLoadedUrl());

        // The bridge's methods are invoked by reflection, as the page's script would call them.
        // sendUserCode must return the stored code, and openCamera must start ActivityPano.
        Object bridge = shadowOf(page).getJavascriptInterface("lotteryCallback");
        assertEquals("code-7", bridge.getClass().getMethod("sendUserCode").invoke(bridge));
        bridge.getClass().getMethod("openCamera").invoke(bridge);
        assertEquals(ActivityPano.class.getName(), ScreenTests.started(main).getComponent().getClassName());
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndNotInThePageWithTheBridge() throws Exception {
        ScreenTests.server();
        ActivityMain main = ScreenTests.startMain();
        LotteryFragment lottery = new LotteryFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, lottery).commitNow();
        WebView page = lottery.getView().findViewById(R.id.show_lotteryWeb);
        // A resolve entry for this exact view intent is registered, so the outside link has a
        // browser to open in.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ads.example/win.html")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "browser.example.Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(browse, browser);

        // A path on the lottery page's own host must load inside the WebView.
        String rules = Uri.parse(RequestUrl.DEFUT_LOTTERY).buildUpon().path("/match/appcj/rules").toString();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, rules);
        assertEquals(rules, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://ads.example/win.html");
        // The outside link leaves the last loaded URL unchanged and instead starts a VIEW intent
        // carrying that address.
        assertEquals(rules, shadowOf(page).getLastLoadedUrl());
        Intent opened = ScreenTests.started(main);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://ads.example/win.html", opened.getDataString());
    }
}
