/*
 * Robolectric tests of the profile settings screen and its sub-screens, each checked against the
 * replacement server's stored user. The first test changes the nickname (with input filtering),
 * flips the sex, uploads an avatar through the crop result and logs out. The second saves personal
 * info, then builds an address from a location fix, two wheels and a detail field. It checks that
 * the address screen's location updates end with it, and that both values show back on the
 * settings rows and in a reopened address screen.
 */
package com.lanlevan.main.ui.mine.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/** Editing the profile (nickname, sex, avatar, personal info, address) and logging out. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserSettingTest {

    @Test
    public void nicknameSexAndAvatarReachTheServerAndLogoutClearsUserAndPushAlias() throws Exception {
        ReplacementServer server = ScreenTests.server();
        NetIdentity.DataUserInfo me = RunningServer.logIn("before");
        final ServerState.User user = server.state().userByCode(me.getUsercode());
        ScreenTests.startMain();
        final ActivityUserSetting setting = Robolectric.buildActivity(ActivityUserSetting.class).setup().get();

        setting.findViewById(R.id.sv_nickName).performClick();
        assertEquals(ActivityUserNickName.class.getName(), ScreenTests.started(setting).getComponent().getClassName());
        // The nickname screen is built directly once the settings screen is shown to start it.
        final ActivityUserNickName nickname = Robolectric.buildActivity(ActivityUserNickName.class).setup().get();
        EditText edit = nickname.findViewById(R.id.user_nickname);
        edit.setText("new nick!");
        // The space and the exclamation mark are stripped as they are typed, leaving newnick.
        assertEquals("newnick", edit.getText().toString()); // only letters, digits, _ and CJK
        // Dropping characters also shows a toast saying they are not allowed.
        assertEquals(nickname.getString(R.string.user_nickname_no), ShadowToast.getTextOfLatestToast());
        nickname.getRightMenuItem().performClick();
        ScreenTests.await(() -> nickname.isFinishing());
        assertEquals("newnick", user.nickname);
        assertEquals("newnick", UserSession.getCurrentUser().getNickname());
        assertEquals(me.getUsercode(), UserSession.getCurrentUser().getUsercode());

        final ActivityUserSex sex = Robolectric.buildActivity(ActivityUserSex.class).setup().get();
        // The sex not currently stored is picked: a stored 1 makes the test press the women row
        // and expect 0, any other value presses the man row and expects 1.
        int other = user.sex == 1 ? R.id.user_women_ll : R.id.user_man_ll;
        final int expected = user.sex == 1 ? 0 : 1;
        sex.findViewById(other).performClick();
        sex.getRightMenuItem().performClick();
        ScreenTests.await(() -> sex.isFinishing());
        assertEquals(expected, user.sex);

        // the avatar: the crop's result is uploaded
        PhotoPicker picker = new PhotoPicker(setting);
        // The parent folder of the cropped file may not exist yet, so it is created before the
        // file is written.
        picker.getCroppedFile().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picker.getCroppedFile());
        out.write(ScreenTests.jpeg(200, 200));
        out.close();
        // The crop's result is delivered straight to the settings screen with request code 2, and
        // the screen then uploads the file written above.
        setting.onActivityResult(2, Activity.RESULT_OK, new Intent()); // the crop's answer
        ScreenTests.await(() -> ShadowToast.showedToast(setting.getString(R.string.user_head_success)));
        // The server stores an uploaded avatar under its files path.
        assertTrue(user.headphoto.startsWith("/files/"));

        setting.findViewById(R.id.exitlogin).performClick();
        assertNull(UserSession.getCurrentUser());
        // Logging out also removes the push alias kept in the preferences file, besides clearing
        // the session user.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("JPushInterface", Context.MODE_PRIVATE)
                .getString("alias", null));
        assertTrue(setting.isFinishing());
    }

    /**
     * Reads the right-hand value text of a settings row, given the row's view id.
     */
    private static String shown(Activity setting, int row) {
        return ((TextView) setting.findViewById(row).findViewById(R.id.tv_right)).getText().toString();
    }

    @Test
    public void personalInfoAndTheAddressFromTheWheelsAreSavedAndShownBack() throws Exception {
        ReplacementServer server = ScreenTests.server();
        final ServerState.User user = server.state().userByCode(RunningServer.logIn("where").getUsercode());
        // The controller is kept so the screen can be paused and resumed later to reload its rows.
        ActivityController<ActivityUserSetting> controller = Robolectric.buildActivity(ActivityUserSetting.class).setup();
        ActivityUserSetting setting = controller.get();

        setting.findViewById(R.id.sv_personalinfo).performClick();
        assertEquals(ActivityUserPersonalInfo.class.getName(), ScreenTests.started(setting).getComponent().getClassName());
        final ActivityUserPersonalInfo info = Robolectric.buildActivity(ActivityUserPersonalInfo.class).setup().get();
        ((EditText) info.findViewById(R.id.user_personalinfo)).setText("shoots lakes");
        info.getRightMenuItem().performClick();
        ScreenTests.await(() -> info.isFinishing());
        assertEquals("shoots lakes", user.personalinfo);

        // no address yet: the field starts from a location fix, then the wheels and the detail make it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix carries the current time as its timestamp; the location permission is granted
        // above so the screen may read it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) setting.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        setting.findViewById(R.id.sv_address).performClick();
        assertEquals(ActivityUserAddress.class.getName(), ScreenTests.started(setting).getComponent().getClassName());
        // This controller is kept so the address screen can be destroyed later and its location
        // listeners checked.
        ActivityController<ActivityUserAddress> addressScreen = Robolectric.buildActivity(ActivityUserAddress.class).setup();
        final ActivityUserAddress address = addressScreen.get();
        final EditText choice = address.findViewById(R.id.user_addresschoice);
        // The field is filled from the location fix asynchronously, and a province/city pair is
        // recognised by its slash.
        ScreenTests.await(() -> choice.getText().toString().contains("/"));
        ((WheelView) address.findViewById(R.id.id_province)).setCurrentItem(2);
        ((WheelView) address.findViewById(R.id.id_city)).setCurrentItem(1);
        // The third province and its second city in the city data give this pair, the same order
        // the city XML test checks.
        assertEquals("广东省/深圳市", choice.getText().toString());
        ((EditText) address.findViewById(R.id.user_addresscontent)).setText("科技园");
        address.getRightMenuItem().performClick();
        ScreenTests.await(() -> address.isFinishing());
        // The stored address joins the wheel choice and the detail with no separator.
        assertEquals("广东省/深圳市科技园", user.address);
        // the closed screen's location updates end with it
        LocationManager locations = (LocationManager) setting.getSystemService(Context.LOCATION_SERVICE);
        // While the address screen exists it holds location updates; destroying it must remove
        // every listener.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        addressScreen.destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        // Pausing and resuming the settings screen makes it show the saved values on its rows.
        controller.pause().resume();
        assertEquals("shoots lakes", shown(setting, R.id.sv_personalinfo));
        assertEquals("广东省/深圳市科技园", shown(setting, R.id.sv_address));
        ActivityUserAddress again = Robolectric.buildActivity(ActivityUserAddress.class).setup().get();
        // With an address saved, a new address screen shows it instead of waiting for a location
        // fix.
        assertEquals("广东省/深圳市科技园", ((EditText) again.findViewById(R.id.user_addresschoice)).getText().toString());
    }
}
