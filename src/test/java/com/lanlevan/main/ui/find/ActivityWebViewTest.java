/*
 * Drives the banner web screen under Robolectric. Each test builds the activity from a carousel
 * item that carries the page address. It then checks which URL the WebView loaded, how the
 * screen's WebViewClient handles pano links, what the title bar's items do, and how an empty
 * address is handled. Links are fed to shouldOverrideUrlLoading directly, and the intents the
 * screen starts are read back through the ScreenTests helpers instead of a real browser.
 */
package com.lanlevan.main.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.network.NetFind;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.player.ActivityPanoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** The banner's web page, its pano links, share menu and copy link. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWebViewTest {

    /**
     * Wraps the address in a DataFindCarousel under EXTRA_DATA, the only input these tests give
     * the screen. The other constructor values stay fixed. setup runs the activity through create,
     * start and resume before it is returned.
     */
    private static ActivityWebView open(String url) {
        NetFind.DataFindCarousel item = new NetFind.DataFindCarousel("Spring", url, "", "online");
        Intent intent = new Intent().putExtra(ActivityWebView.EXTRA_DATA, item);
        return Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
    }

    @Test
    public void loadsThePageOpensPanoLinksInThePlayerSharesAndCopiesTheLink() throws Exception {
        // The replacement server is started before the screen, so the page address below points at
        // it.
        ReplacementServer server = ScreenTests.server();
        String page = server.getBaseUrl() + "/spring.html";
        ActivityWebView screen = open(page);
        WebView web = screen.findViewById(R.id.mWebView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // Returning true means the client took over the link instead of loading it. The player is
        // then expected with source 4 and with id 42, taken from the link's path.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.lanlevan.com/pano/show/42"));
        Intent player = ScreenTests.started(screen);
        assertEquals(ActivityPanoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(4, player.getIntExtra("source", -1));
        assertEquals(42, player.getIntExtra("id", -1));

        ScreenTests.tapOnScreen(screen.getRightMenuItem()); // the share menu, by touch on the title bar
        View menu = screen.getWindow().getDecorView(); // the share panel is laid over it
        // Copy has to do two things: toast, and put the exact page address in the clipboard as the
        // first clip item.
        menu.findViewById(R.id.iv_copy).performClick();
        assertEquals(screen.getString(R.string.pano_copy), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // This share target starts a chooser, so the real share intent is read from its
        // EXTRA_INTENT, and its text must contain the page address.
        menu.findViewById(R.id.iv_weixin).performClick();
        Intent share = ScreenTests.started(screen).getParcelableExtra(Intent.EXTRA_INTENT); // the share sheet
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(page));
    }

    @Test
    public void aPanoLinkWithAQueryOpensThePlayerForThatPano() throws Exception {
        ActivityWebView screen = open(ScreenTests.server().getBaseUrl() + "/spring.html");
        WebView web = screen.findViewById(R.id.mWebView);
        // a banner link as pages carry it: the pano id, then a query
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.lanlevan.com/pano/show/42?from=banner"));
        // The query after the id must not leak into the id extra: 42?from=banner still gives 42.
        Intent player = ScreenTests.started(screen);
        assertEquals(ActivityPanoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(42, player.getIntExtra("id", -1));
    }

    @Test
    public void theTitleBarsBackClosesThePage() throws Exception {
        ActivityWebView screen = open(ScreenTests.server().getBaseUrl() + "/spring.html");
        ScreenTests.tapOnScreen(screen.getBackMenuItem());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyLinkClosesWithTheParseErrorToast() throws Exception {
        ScreenTests.server();
        // An empty address is expected to make the screen show the parse-error toast and finish
        // during setup.
        ActivityWebView screen = open("");
        assertEquals(screen.getString(R.string.net_error_dataparse), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
