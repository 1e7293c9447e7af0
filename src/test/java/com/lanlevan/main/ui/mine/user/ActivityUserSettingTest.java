package com.lanlevan.main.ui.mine.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.lanlevan.main.R;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.ui.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/** Jobs 25 and 5: editing the profile (nickname, sex, avatar) and logging out. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserSettingTest {

    @Test
    public void nicknameSexAndAvatarReachTheServerAndLogoutClearsUserAndPushAlias() throws Exception {
        ReplacementServer server = ScreenTests.server();
        NetIdentity.DataUserInfo me = RunningServer.logIn("before");
        final ServerState.User user = server.state().userByCode(me.getUsercode());
        ScreenTests.startMain();
        ActivityUserSetting setting = Robolectric.buildActivity(ActivityUserSetting.class).setup().get();

        setting.findViewById(R.id.sv_nickName).performClick();
        assertEquals(ActivityUserNickName.class.getName(), ScreenTests.started(setting).getComponent().getClassName());
        final ActivityUserNickName nickname = Robolectric.buildActivity(ActivityUserNickName.class).setup().get();
        EditText edit = nickname.findViewById(R.id.user_nickname);
        edit.setText("new nick!");
        assertEquals("newnick", edit.getText().toString()); // only letters, digits, _ and CJK
        assertEquals(nickname.getString(R.string.user_nickname_no), ShadowToast.getTextOfLatestToast());
        nickname.getRightMenuItem().performClick();
        ScreenTests.await(() -> nickname.isFinishing());
        assertEquals("newnick", user.nickname);
        assertEquals("newnick", UserSession.getCurrentUser().getNickname());
        assertEquals(me.getUsercode(), UserSession.getCurrentUser().getUsercode());

        final ActivityUserSex sex = Robolectric.buildActivity(ActivityUserSex.class).setup().get();
        int other = user.sex == 1 ? R.id.user_women_ll : R.id.user_man_ll;
        final int expected = user.sex == 1 ? 0 : 1;
        sex.findViewById(other).performClick();
        sex.getRightMenuItem().performClick();
        ScreenTests.await(() -> sex.isFinishing());
        assertEquals(expected, user.sex);

        // the avatar: the crop's result is uploaded
        PhotoPicker picker = new PhotoPicker(setting);
        picker.getCroppedFile().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picker.getCroppedFile());
        out.write(ScreenTests.jpeg(200, 200));
        out.close();
        setting.onActivityResult(2, Activity.RESULT_OK, new Intent()); // the crop's answer
        ScreenTests.await(() -> user.headphoto != null && user.headphoto.startsWith("/files/"));

        setting.findViewById(R.id.exitlogin).performClick();
        assertNull(UserSession.getCurrentUser());
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("JPushInterface", Context.MODE_PRIVATE)
                .getString("alias", null));
        assertTrue(setting.isFinishing());
    }
}
