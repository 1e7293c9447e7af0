/*
 * Robolectric test that starts at the app settings and follows the about row to the About screen,
 * checking the version text there. From About it opens the terms screen and checks the URL its web
 * view loads on the replacement server. It also fetches that page directly and checks its content.
 * Last, it drives the web view client through an error and a retry to check when the web view is
 * hidden and shown again.
 */
package com.lanlevan.main.ui.mine.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.mine.appsetting.ActivityAppSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import server.ReplacementServer;

/** Settings -> about shows the version -> the terms page from the server, with its retry. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {

    @Test
    public void aboutShowsTheVersionAndOpensTheServicePageWhichRetriesAfterAnError() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ActivityAppSetting settings = Robolectric.buildActivity(ActivityAppSetting.class).setup().get();
        settings.findViewById(R.id.mine_setting_about).performClick();
        // Each screen is built by hand from the intent the previous one started, since Robolectric
        // does not launch started activities itself.
        Intent about = ScreenTests.started(settings);
        assertEquals(ActivityAbout.class.getName(), about.getComponent().getClassName());
        ActivityAbout screen = Robolectric.buildActivity(ActivityAbout.class, about).setup().get();
        // The version text is the prefix string followed by the version, here 2.0.
        assertEquals(screen.getString(R.string.about_text0) + "2.0", ((TextView) screen.findViewById(R.id.about_version)).getText().toString());

        screen.findViewById(R.id.about_2).performClick();
        Intent terms = ScreenTests.started(screen);
        ActivityTerm term = Robolectric.buildActivity(ActivityTerm.class, terms).setup().get();
        WebView web = term.findViewById(R.id.mWebView);
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "/application/views/help/service.html", url);
        // The URL is also fetched over the network to prove the server really serves the page, not
        // only that the path is right.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new Scanner(page, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("服务条款"));
        }

        // An error reported before the page finishes leaves the web view hidden, with the retry
        // control shown instead.
        shadow.getWebViewClient().onReceivedError(web, -2, "offline", url);
        shadow.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, web.getVisibility());
        // A retry hides the retry control and reloads exactly once; only a finish with no error in
        // between shows the web view again.
        term.findViewById(R.id.refush).performClick();
        assertEquals(View.GONE, term.findViewById(R.id.refush).getVisibility());
        assertEquals(1, shadow.getReloadInvocations());
        shadow.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
