/*
 * Robolectric tests of the settings and feedback screens against the server from
 * ScreenTests.server. The first test logs in, registers the push alias, starts the main screens
 * and fills the cache directory. It then toggles each switch, checking AppPrefs and the push SDK's
 * preferences, clears the cache, shares the app and logs out. The second test submits feedback and
 * finds it in the server state by its text.
 */
package com.lanlevan.main.ui.mine.appsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import com.lanlevan.main.R;
import com.lanlevan.main.application.App;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.mine.feedback.ActivityFeedBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/** The settings switches, cache clearing, sharing the app, feedback and logout. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAppSettingTest {

    /**
     * Opens the push SDK's own preferences file, where the stopped flag and the alias are checked.
     */
    private static SharedPreferences push() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
    }

    @Test
    public void switchesSavePrefsAndPushTheCacheEmptiesAndLogoutForgetsTheUser() throws Exception {
        ScreenTests.server();
        JPushInterface.setAliasAndTags(App.getAppContext(), RunningServer.logIn("settings").getUsercode(), null); // as the login does
        ScreenTests.startMain(); // the screens the logout refreshes
        File cached = new File(App.getAppContext().getCacheDir(), "cached.bin");
        FileOutputStream out = new FileOutputStream(cached);
        // Puts 204800 bytes in the cache, which the clear must delete and whose removal must
        // change the size label.
        out.write(new byte[200 * 1024]);
        out.close();

        ActivityAppSetting settings = Robolectric.buildActivity(ActivityAppSetting.class).setup().get();
        // The logout button is visible because a user is logged in.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.exitlogin).getVisibility());

        ((CompoundButton) settings.findViewById(R.id.checkbox_systemtoast)).setChecked(false);
        assertFalse(AppPrefs.isOnCheckedSystemToast());
        // Turning notifications off both saves the pref and stops push, recorded as stopped true.
        assertTrue(push().getBoolean("stopped", false));
        ((CompoundButton) settings.findViewById(R.id.checkbox_systemtoast)).setChecked(true);
        // Turning them back on resumes push; the default true makes a missing key fail the check.
        assertFalse(push().getBoolean("stopped", true));
        ((CompoundButton) settings.findViewById(R.id.checkbox_shuttersound)).setChecked(false);
        assertFalse(AppPrefs.isOnCheckedShutterSound());
        ((CompoundButton) settings.findViewById(R.id.checkbox_autosave)).setChecked(false);
        assertFalse(AppPrefs.isOnCheckedAutoSave());

        TextView cacheSize = settings.findViewById(R.id.mine_setting_clearm);
        String before = cacheSize.getText().toString();
        settings.findViewById(R.id.mine_setting_clear).performClick();
        assertFalse(cached.exists());
        assertNotEquals(before, cacheSize.getText().toString());
        assertEquals(settings.getString(R.string.mine_clean_finish), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.mine_weixin).performClick(); // share the app
        // The share button starts a chooser; the text intent inside its EXTRA_INTENT must carry
        // the share URL.
        Intent shared = ScreenTests.started(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(settings.getString(R.string.shareURL)));

        // Logout clears the session user and the push alias, finishes the screen and shows the
        // loginout toast.
        settings.findViewById(R.id.exitlogin).performClick();
        assertNull(UserSession.getCurrentUser());
        assertNull(push().getString("alias", null));
        assertTrue(settings.isFinishing());
        assertEquals(settings.getString(R.string.loginout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsSentToTheServerAndAnEmptyTextIsRefused() throws Exception {
        ReplacementServer server = ScreenTests.server();
        NetIdentity.DataUserInfo me = RunningServer.logIn("feedback");
        ActivityFeedBack feedback = Robolectric.buildActivity(ActivityFeedBack.class).setup().get();
        // Submitting with an empty text box is refused with the unempty toast.
        feedback.findViewById(R.id.feedback_bt).performClick();
        assertEquals(feedback.getString(R.string.unempty), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_ed)).setText("the gyro drifts");
        feedback.findViewById(R.id.feedback_bt).performClick();
        // Submitting is asynchronous, and the screen finishes once it succeeds.
        ScreenTests.await(() -> feedback.isFinishing());
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        ServerState.Feedback sent = null;
        // The server's feedback list is searched by content, so any other entries do not matter.
        for (ServerState.Feedback f : server.state().feedback()) {
            if ("the gyro drifts".equals(f.content)) {
                sent = f;
            }
        }
        assertEquals(me.getMobile(), sent.contact); // no contact typed: the account's mobile
    }
}
