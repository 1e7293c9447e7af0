/*
 * Tests the profile screen: the nickname is loaded from the server, the avatar is changed by a
 * camera capture followed by a crop, and going back saves both. The Scanner provider, registered
 * under MediaStore.AUTHORITY, answers the platform's question about the camera's output file. The
 * test delivers the camera and crop results itself through onActivityResult and writes the crop
 * output file itself. The final asserts compare the server's user record with the stored
 * preferences.
 */
package com.lanlevan.main.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import com.lanlevan.main.R;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.mine.MineFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.ReplacementServer;
import server.ServerState;

/** Profile: the stored profile is edited and a cropped camera photo becomes the avatar. */
@RunWith(RobolectricTestRunner.class)
public class PersonSetActivityTest {
    /** The media scanner, which the platform asks about the camera's output file once its folder exists. */
    public static class Scanner extends MineFragmentTest.Gallery {
        /**
         * Answers any call by returning the given path as a file Uri under EXTRA_STREAM; method
         * and extras are not looked at.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }
    }

    @Test
    public void theEditedNameAndTheCroppedPhotoAreSaved() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ServerState.User me = server.state().addUser(server.hashCode() + "45", "secret1", "旧昵称");
        String oldHead = me.headphoto;
        SharepreferenceUtil.setUserCode(RuntimeEnvironment.getApplication(), me.usercode);
        SharepreferenceUtil.setDomainname(RuntimeEnvironment.getApplication(), me.domainname);
        // The stored head photo is the base URL plus the server's relative path, which is why the
        // last assert uses endsWith.
        SharepreferenceUtil.setHeadphoto(RuntimeEnvironment.getApplication(), server.getBaseUrl() + oldHead);
        PersonSetActivity profile = Robolectric.buildActivity(PersonSetActivity.class).setup().get();
        EditText nickname = profile.findViewById(R.id.headnickname);
        // The nickname field is filled from the server after setup, so the test waits for it.
        ScreenTests.await(() -> "旧昵称".equals(nickname.getText().toString()));

        // The provider has to be in place before the take-photo option is tapped.
        Robolectric.setupContentProvider(Scanner.class, MediaStore.AUTHORITY);
        profile.findViewById(R.id.headchange).performClick();
        profile.findViewById(R.id.show_pop_takephoto).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
        // Delivers the camera's OK result directly; the activity answers by starting the crop
        // activity for a result.
        profile.onActivityResult(PersonSetActivity.RES_TAKEPHOTO, Activity.RESULT_OK, null);
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Writes a 700 by 700 JPEG to the crop's EXTRA_OUTPUT path, as a crop app would.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), ScreenTests.jpeg(700, 700));
        // Delivers an OK result for request code 2 once the output file holds the picture.
        profile.onActivityResult(2, Activity.RESULT_OK, null);

        nickname.setText("新昵称");
        // The back control in the title bar saves the edits and finishes the screen.
        profile.findViewById(R.id.personsetTitleBar).findViewById(R.id.iv_menu_back).performClick();
        ScreenTests.await(profile::isFinishing);
        assertEquals("新昵称", me.nickname);
        // The server record now has a new head photo path, and the nickname is saved both on the
        // server and in the preferences.
        assertTrue(!oldHead.equals(me.headphoto));
        assertEquals("新昵称", SharepreferenceUtil.getNickname(profile));
        assertTrue(SharepreferenceUtil.getHeadphoto(profile).endsWith(me.headphoto));
    }
}
