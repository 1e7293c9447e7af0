/*
 * Tests ShareInputActivity sharing an edited title to WeChat. The static activity and mController
 * fields are set before launch, and the intent extras carry the picture id, type, title,
 * description, target URL and thumbnail. Tapping send finishes the screen and starts an intent
 * wrapping the share, and the share is also reported to the server as an event.
 */
package com.lanlevan.main.ui.share.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.test.ActivityTest;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import server.ReplacementServer;

/** Sharing with an edited text to WeChat, and the share reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class ShareInputActivityTest {

    @Test
    public void theEditedTitleIsSharedToWeChatAndTheShareIsReported() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ActivityTest host = Robolectric.buildActivity(ActivityTest.class).setup().get();
        File thumb = new File(host.getCacheDir(), "thumb.jpg");
        Files.write(thumb.toPath(), ScreenTests.jpeg(200, 100));
        // Static fields are read by the activity, so they are set before it is built.
        ShareInputActivity.activity = host;
        ShareInputActivity.mController = UMServiceFactory.getUMSocialService("com.lanlevan.main");
        // thumburl is a file URI for the 200 by 100 JPEG written to the cache above.
        Intent intent = new Intent(host, ShareInputActivity.class).putExtra("picId", "4646")
                .putExtra("type", ShareInputActivity.WEIXIN).putExtra("title", "海边").putExtra("content", "来自转转鸟")
                .putExtra("targetUrl", server.getBaseUrl() + "/pano/show/4646").putExtra("thumburl", thumb.toURI().toString());

        ShareInputActivity share = Robolectric.buildActivity(ShareInputActivity.class, intent).setup().get();
        EditText input = share.findViewById(R.id.inputEt);
        assertEquals("海边", input.getText().toString());
        assertEquals("来自转转鸟", ((TextView) share.findViewById(R.id.picDesc)).getText().toString());
        input.setText("海边日出");
        View bar = share.findViewById(R.id.share_titleView);
        View send = bar.findViewById(R.id.tv_save);
        assertTrue(send.getLeft() >= bar.findViewById(R.id.iv_menu_left).getRight()); // clear of the back control
        ScreenTests.tapOnScreen(send);
        assertTrue(share.isFinishing());

        // The started intent carries the real share intent under EXTRA_INTENT; its subject is the
        // edited title and its text holds the target URL.
        Intent sent = ScreenTests.started(share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("海边日出", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/pano/show/4646"));
        // The share report reaches the server asynchronously; the wait ends once an event contains
        // the picture id "4646".
        ScreenTests.await(() -> {
            for (Map<String, String> event : server.state().events()) {
                if (event.containsValue("4646")) {
                    return true;
                }
            }
            return false;
        });
    }
}
