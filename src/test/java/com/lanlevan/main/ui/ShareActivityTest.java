/*
 * Starts the share chooser with a picture's id, name and links, picks its first platform, and
 * follows the resulting intent into ShareInputActivity, whose save button sends the share. The
 * server's event list is then polled until the share is recorded under the picture id. A second
 * test checks that a name holding a dollar sign passes unchanged into the title.
 */
package com.lanlevan.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.share.weixin.ShareInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import server.ReplacementServer;

/** A picture of a person's page shared: the platform chosen, the copy-writing's title, the share sent and reported. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void theChosenPlatformGetsThePictureWithTheCopyWritingAndTheShareIsReported() throws Exception {
        ReplacementServer server = ScreenTests.server();
        // A 200 by 100 JPEG written to the cache serves as the thumbnail and is passed by its file
        // URI.
        File thumb = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumb.jpg");
        Files.write(thumb.toPath(), ScreenTests.jpeg(200, 100));
        String wapPath = server.getBaseUrl() + "/pano/show/3939";
        ShareActivity.activity = null; // PersonalInFormationActivity sets neither screen nor controller
        ShareActivity.mController = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("picId", "3939")
                .putExtra("picname", "雪山").putExtra("wap_path", wapPath).putExtra("thumburl", thumb.toURI().toString());

        ShareActivity choice = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // The first item of the platform dialog finishes the chooser and starts ShareInputActivity
        // with the type asserted below as WEIXIN.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(choice.isFinishing());
        Intent next = ScreenTests.started(choice);
        assertEquals(ShareInputActivity.WEIXIN, next.getIntExtra("type", 0));
        assertEquals("3939", next.getStringExtra("picId"));
        // The title is copy-writing built around the picture's name, so only containment is
        // checked.
        assertTrue(next.getStringExtra("title").contains("雪山"));

        ShareInputActivity input = Robolectric.buildActivity(ShareInputActivity.class, next).setup().get();
        // The save button sits inside the share screen's title bar.
        input.findViewById(R.id.share_titleView).findViewById(R.id.tv_save).performClick();
        // The started intent carries the actual send intent under EXTRA_INTENT, and its subject
        // and text are checked.
        Intent sent = ScreenTests.started(input).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).contains("雪山"));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(wapPath));
        // The report reaches the server over HTTP, so the events are polled until one names
        // picture 3939.
        ScreenTests.await(() -> {
            for (Map<String, String> event : server.state().events()) {
                if ("3939".equals(event.get("pictureid"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aPictureNameWithADollarSignIsSharedAsItIs() throws Exception {
        ScreenTests.server();
        ShareActivity.activity = null;
        ShareActivity.mController = null;
        // Only the id and the name are given; no links or thumbnail are needed to reach the title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("picId", "3940")
                .putExtra("picname", "湖$1");

        ShareActivity choice = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // the name goes into the copy-writing literally, not as a regex group reference
        assertTrue(ScreenTests.started(choice).getStringExtra("title").contains("湖$1"));
    }
}
