/*
 * Walks the register dialog through a full sign-up against the replacement server: a new number,
 * an SMS code read back from the server's state, the password "abc" refused, then a registration
 * that sets the session user and opens the profile screen. A second test logs in with the login
 * dialog's Weibo button. There, the system property UMShareAPI.ACCOUNT_PROPERTY supplies the
 * third-party account, and when it is absent the login fails.
 */
package com.lanlevan.main.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.mine.user.ActivityAddInfo;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;
import server.RunningServer;

/** Registering by SMS code (with its countdown), and the third-party login of the login dialog. */
@RunWith(RobolectricTestRunner.class)
public class RegisterDialogFragmentTest {

    private static Dialog shown(ActivityMain main, String tag) {
        // Lets 10 ms of looper time pass so the transaction runs before the dialog is looked up by
        // its tag.
        ScreenTests.idle(10);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void anSmsCodeRegistersTheNumberAndOpensTheProfileScreen() throws Exception {
        final ReplacementServer server = ScreenTests.server();
        // There is no user at the start, so a session user that appears later can only come from
        // this registration.
        UserSession.clearUser();
        ActivityMain main = ScreenTests.startMain();
        AppController.getInstance().showConfirmDialog(main.getSupportFragmentManager().beginTransaction());
        Dialog dialog = shown(main, "RegisterDialogFragment");

        final String mobile = RunningServer.newMobile();
        ((EditText) dialog.findViewById(R.id.register_phonenum)).setText(mobile);
        final Button send = dialog.findViewById(R.id.register_code);
        final Button register = dialog.findViewById(R.id.register_ok);
        assertFalse(register.isEnabled()); // until the SMS code is checked
        assertTrue(send.isEnabled()); // eleven digits
        send.performClick();
        // The test awaits both the server holding a code for the number and the SMS toast, because
        // the request and its answer travel over HTTP.
        ScreenTests.await(() -> server.state().smsCode(mobile) != null && ShadowToast.showedToast(main.getString(R.string.register_SMS)));
        assertFalse(send.isEnabled()); // counting down from 60 s before another code may be asked for
        // The button text shows the remaining seconds in brackets, starting at 60, so "(6" or "(5"
        // means the countdown has begun.
        ScreenTests.await(() -> send.getText().toString().startsWith("(6") || send.getText().toString().startsWith("(5"));
        ((EditText) dialog.findViewById(R.id.register_recode)).setText(server.state().smsCode(mobile));
        ScreenTests.await(() -> register.isEnabled()); // the code checked by the server
        ((EditText) dialog.findViewById(R.id.register_password)).setText("abc");
        register.performClick();
        // The password "abc" is refused with the password-rule toast.
        assertEquals(main.getString(R.string.register_pwd_role), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.register_password)).setText("secret1");
        ((CheckBox) dialog.findViewById(R.id.register_checkBox)).setChecked(true);
        // A second of looper time passes before the real submit.
        ScreenTests.idle(1000);
        register.performClick();
        ScreenTests.await(() -> UserSession.getCurrentUser() != null);
        // Registering also logs the user in, so the session holds the new number.
        assertEquals(mobile, UserSession.getCurrentUser().getMobile());
        assertEquals(ActivityAddInfo.class.getName(), ScreenTests.started(main).getComponent().getClassName());
    }

    @Test
    public void aThirdPartyAccountLogsInThroughTheShareSdk() throws Exception {
        ScreenTests.server();
        UserSession.clearUser();
        ActivityMain main = ScreenTests.startMain();
        try {
            // With the property cleared, the Weibo login fails with the third-party error toast
            // and leaves no user.
            System.clearProperty(UMShareAPI.ACCOUNT_PROPERTY); // no account on the device: refused
            AppController.getInstance().showLoadingDialog(main.getSupportFragmentManager().beginTransaction(), null);
            shown(main, "LoginDialogFragment").findViewById(R.id.bt_weibo).performClick();
            ScreenTests.await(() -> ShadowToast.showedToast(main.getString(R.string.login_from_thirdparty_platform_error)));
            assertNull(UserSession.getCurrentUser());

            // The value is "wb" and a fresh number, then the nickname after the colon, which the
            // assert below reads back.
            System.setProperty(UMShareAPI.ACCOUNT_PROPERTY, "wb" + RunningServer.newMobile() + ":WeiboFan");
            // The login dialog is shown again for the second attempt.
            AppController.getInstance().showLoadingDialog(main.getSupportFragmentManager().beginTransaction(), null);
            shown(main, "LoginDialogFragment").findViewById(R.id.bt_weibo).performClick();
            ScreenTests.await(() -> UserSession.getCurrentUser() != null);
        } finally {
            // The property is cleared again whatever happens, so later tests start with no
            // account.
            System.clearProperty(UMShareAPI.ACCOUNT_PROPERTY);
        }
        assertEquals("WeiboFan", UserSession.getCurrentUser().getNickname());
        // Logging in also stores the user code as the alias in the JPushInterface preferences.
        assertEquals(UserSession.getCurrentUser().getUsercode(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("JPushInterface", Context.MODE_PRIVATE).getString("alias", null));
    }
}
