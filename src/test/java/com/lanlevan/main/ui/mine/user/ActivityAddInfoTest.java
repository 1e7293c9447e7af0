/*
 * Robolectric test of the profile-completion screen shown after registering, against a replacement
 * server. It logs in a fresh user, picks an avatar from the gallery and feeds canned results to
 * the pick and crop steps. It then waits for the uploaded avatar to reach both the server state
 * and the session. Last it saves a new nickname and expects the screen to finish with the server
 * and session updated while the user code stays the same.
 */
package com.lanlevan.main.ui.mine.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.ui.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/** After registering, the nickname and a gallery avatar (cropped) are sent with setUserInfo. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAddInfoTest {

    @Test
    public void aGalleryAvatarIsCroppedAndUploadedAndTheNicknameSaved() throws Exception {
        ReplacementServer server = ScreenTests.server();
        NetIdentity.DataUserInfo me = RunningServer.logIn("newcomer");
        final ServerState.User user = server.state().userByCode(me.getUsercode());
        // The starting avatar path is kept so the test can tell when the upload has replaced it.
        final String defaultHead = user.headphoto;
        ScreenTests.startMain(); // the Mine tab the save refreshes
        final ActivityAddInfo add = Robolectric.buildActivity(ActivityAddInfo.class).setup().get();
        EditText nickname = add.findViewById(R.id.addinfo_nickname);
        // The nickname field starts filled with the name the user registered with.
        assertEquals("newcomer", nickname.getText().toString());

        add.findViewById(R.id.addinfo_headimg).performClick();
        ScreenTests.idle(10);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv)).performItemClick(null, 1, 1); // the gallery
        Intent pick = ScreenTests.started(add);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // The chosen content URI is returned as the pick result, and the screen must then start a
        // crop on that same URI.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        Intent crop = ScreenTests.started(add);
        assertEquals(chosen, crop.getData());
        // No crop app runs here, so the test writes a 200 by 200 JPEG at the path the screen reads
        // its cropped file from, before returning the crop result.
        PhotoPicker picker = new PhotoPicker(add);
        picker.getCroppedFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picker.getCroppedFile())) {
            out.write(ScreenTests.jpeg(200, 200));
        }
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ScreenTests.await(() -> !defaultHead.equals(user.headphoto));
        // The session's avatar ends with the server's path rather than equalling it, so a prefix
        // may be added on the client side.
        ScreenTests.await(() -> UserSession.getCurrentUser().getHeadphoto().endsWith(user.headphoto));

        nickname.setText("settler");
        add.findViewById(R.id.addinfo_ok).performClick();
        ScreenTests.await(() -> add.isFinishing());
        assertEquals("settler", user.nickname);
        assertEquals("settler", UserSession.getCurrentUser().getNickname());
        // Saving the profile must not change which user the session holds.
        assertEquals(me.getUsercode(), UserSession.getCurrentUser().getUsercode());
    }
}
