/*
 * Tests the settings fragment inside the main screen, the about screen, the feedback screen and
 * the intro pager. User data is seeded through SharepreferenceUtil before a screen is built, and
 * the asserts then read it back from views or from the preferences. ScreenTests.started gives the
 * Intent of the next activity a screen started, and a null result means none was started. Feedback
 * and logout involve the server or dialogs, so those steps idle or wait before asserting.
 */
package com.lanlevan.main.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.initial.InitialActivity;
import com.lanlevan.main.ui.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;
import server.ServerState;

/** The old settings page in the main screen, its pages, logout, and the feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class DesignFragmentTest {

    @Test
    public void settingsShowTheUserOpenTheirPagesAndLogOut() throws Exception {
        ScreenTests.server();
        ActivityMain main = ScreenTests.startMain();
        // Stored before the fragment is added, so the nickname shows as soon as the view exists.
        SharepreferenceUtil.setUserCode(main, "code-5");
        SharepreferenceUtil.setNickname(main, "设置者");
        java.io.File head = new java.io.File(main.getCacheDir(), "head.jpg");
        java.nio.file.Files.write(head.toPath(), ScreenTests.jpeg(40, 40));
        SharepreferenceUtil.setHeadphoto(main, "file://" + head.getAbsolutePath());
        // Wi-Fi upload starts off so that a single checkbox click has to turn it on.
        SharepreferenceUtil.setWifiUpload(main, false);
        DesignFragment settings = new DesignFragment();
        // commitNow attaches the fragment synchronously, so its view can be read on the next line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, settings).commitNow();
        assertEquals("设置者", ((TextView) settings.getView().findViewById(R.id.qq_nickname)).getText().toString());

        ((CheckBox) settings.getView().findViewById(R.id.img_wifi)).performClick();
        assertTrue(SharepreferenceUtil.getWifiUpload(main));
        settings.getView().findViewById(R.id.help).performClick();
        // Help opens the intro with "about" set to true, the flag that makes the intro's skip only
        // close it, as the last test shows.
        Intent help = ScreenTests.started(main);
        assertEquals(InitialActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getBooleanExtra("about", false));
        settings.getView().findViewById(R.id.login).performClick();
        assertEquals(PersonSetActivity.class.getName(), ScreenTests.started(main).getComponent().getClassName());

        settings.getView().findViewById(R.id.setting_logout).performClick();
        // Confirms the logout alert; the user code is then cleared to "", the nickname falls back
        // to "未登录", and the main screen starts itself again and finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenTests.idle(10);
        assertEquals("", SharepreferenceUtil.getUserCode(main));
        assertEquals("未登录", ((TextView) settings.getView().findViewById(R.id.qq_nickname)).getText().toString());
        assertEquals(ActivityMain.class.getName(), ScreenTests.started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The about screen is built on its own; its user_text opens UserSecretActivity.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.user_text).performClick();
        assertEquals(UserSecretActivity.class.getName(), ScreenTests.started(about).getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentWithTheUserAndAnEmptyMessageIsRefused() throws Exception {
        ReplacementServer server = ScreenTests.server();
        // The account is named from the server's hash code.
        ServerState.User user = server.state().addUser(server.hashCode() + "", "secret1", "反馈人");
        TelMeActivity telMe = Robolectric.buildActivity(TelMeActivity.class).setup().get();
        SharepreferenceUtil.setUserCode(telMe, user.usercode);
        // Sending with an empty message only toasts unempty.
        telMe.findViewById(R.id.feedback_bt).performClick();
        assertEquals(telMe.getString(R.string.unempty), ShadowToast.getTextOfLatestToast());

        ((EditText) telMe.findViewById(R.id.feedback_ed)).setText("地图打不开");
        ((EditText) telMe.findViewById(R.id.feedcontact_ed)).setText("qq 1234");
        telMe.findViewById(R.id.feedback_bt).performClick();
        // The thank-you toast comes after the server answers, so the test waits for it before
        // reading the last stored feedback entry.
        ScreenTests.await(() -> "感谢您的反馈信息".equals(ShadowToast.getTextOfLatestToast()));
        ServerState.Feedback sent = server.state().feedback().get(server.state().feedback().size() - 1);
        assertEquals("地图打不开", sent.content);
        assertEquals("qq 1234", sent.contact);
        // A successful send clears the message box.
        assertFalse(((EditText) telMe.findViewById(R.id.feedback_ed)).getText().length() > 0);
    }

    @Test
    public void theFeedbackScreenRecreatedHoldsOneForm() throws Exception {
        ScreenTests.server();
        // recreate() destroys and rebuilds the activity; exactly one fragment afterwards means the
        // restored form is not joined by a second copy.
        TelMeActivity telMe = Robolectric.buildActivity(TelMeActivity.class).setup().recreate().get();
        assertEquals(1, telMe.getSupportFragmentManager().getFragments().size());
        assertEquals(View.VISIBLE, telMe.findViewById(R.id.iv_menu_back).getVisibility());
    }

    @Test
    public void theIntroTurnsItsPagesAndItsSkipOpensTheMainScreenUnlessOpenedFromHelp() throws Exception {
        ScreenTests.server();
        InitialActivity intro = Robolectric.buildActivity(InitialActivity.class).setup().get();
        android.support.v4.view.ViewPager pages = intro.findViewById(R.id.initial_vp);
        assertEquals(5, pages.getAdapter().getCount());
        // The pager turns by itself; after idling 10000 ms it is on index 2.
        ScreenTests.idle(10000);
        assertEquals(2, pages.getCurrentItem());
        // drump_tv on the first page is the skip control; without the "about" extra it starts the
        // main screen and finishes.
        pages.getChildAt(0).findViewById(R.id.drump_tv).performClick();
        assertEquals(ActivityMain.class.getName(), ScreenTests.started(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // With "about" true the skip finishes the intro and starts nothing, so started returns
        // null.
        InitialActivity help = Robolectric.buildActivity(InitialActivity.class,
                new Intent().putExtra("about", true)).setup().get();
        ((android.view.ViewGroup) help.findViewById(R.id.initial_vp)).getChildAt(0).findViewById(R.id.drump_tv).performClick();
        assertTrue(help.isFinishing());
        assertEquals(null, ScreenTests.started(help));
    }
}
