/*
 * Resets a known user's password from the login dialog. Its forgot-password button opens
 * RetrievePasswordDialogFragment, where a wrong code is refused and the server's own code with a
 * new password succeeds and closes the dialog. The login dialog, filled with the number and the
 * new password, then sets the session user.
 */
package com.lanlevan.main.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;
import server.RunningServer;

/** A forgotten password reset by SMS code from the login dialog, then a login with the new one. */
@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordDialogFragmentTest {

    private static Dialog shown(ActivityMain main, String tag) {
        ScreenTests.idle(10);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void anSmsCodeResetsThePasswordAndTheNewOneLogsIn() throws Exception {
        final ReplacementServer server = ScreenTests.server();
        UserSession.clearUser();
        final String mobile = RunningServer.newMobile();
        // The account exists with the password secret1, so only a reset can make newpass1 work.
        server.state().addUser(mobile, "secret1", "forgetful");
        ActivityMain main = ScreenTests.startMain();
        // showLoadingDialog puts up the dialog tagged LoginDialogFragment, and its bt_pwd opens
        // the reset dialog.
        AppController.getInstance().showLoadingDialog(main.getSupportFragmentManager().beginTransaction(), null);
        shown(main, "LoginDialogFragment").findViewById(R.id.bt_pwd).performClick();
        Dialog dialog = shown(main, "RetrievePasswordDialogFragment");

        ((EditText) dialog.findViewById(R.id.retrievepassword_account)).setText(mobile);
        dialog.findViewById(R.id.retrievepassword_recode).performClick();
        // The code is awaited in the server's state because sending it runs over HTTP.
        ScreenTests.await(() -> server.state().smsCode(mobile) != null);
        ScreenTests.await(() -> !dialog.findViewById(R.id.retrievepassword_recode).isEnabled()); // the resend countdown
        EditText code = dialog.findViewById(R.id.retrievepassword_code);
        // A made-up code is refused with the code-error toast.
        code.setText("12345");
        ((EditText) dialog.findViewById(R.id.retrievepassword_password)).setText("newpass1");
        dialog.findViewById(R.id.retrievepassword_password_ok).performClick();
        assertEquals(main.getString(R.string.retrievepassword_verification_code_error), ShadowToast.getTextOfLatestToast());
        // This is the code the server recorded for the number.
        code.setText(server.state().smsCode(mobile));
        Thread.sleep(600); // TimeUtil.isFastClick: half a second between two submits
        dialog.findViewById(R.id.retrievepassword_password_ok).performClick();
        ScreenTests.await(() -> ShadowToast.showedToast(main.getString(R.string.retrievepassword_success)));
        // Success closes the reset dialog.
        assertFalse(dialog.isShowing());

        AppController.getInstance().showLoadingDialog(main.getSupportFragmentManager().beginTransaction(), null);
        Dialog login = shown(main, "LoginDialogFragment");
        ((EditText) login.findViewById(R.id.detulogin_account)).setText(mobile);
        ((EditText) login.findViewById(R.id.detulogin_password)).setText("newpass1");
        // A login with the new password succeeds only after the reset, and success shows as the
        // session user.
        login.findViewById(R.id.bt_submit).performClick();
        ScreenTests.await(() -> UserSession.getCurrentUser() != null);
        assertEquals(mobile, UserSession.getCurrentUser().getMobile());
    }
}
