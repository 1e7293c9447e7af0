/*
 * Opens the register dialog through AppController and taps its terms text. It then checks that the
 * agreement dialog replaces the register dialog, loads the agreement page from the replacement
 * server, and hands back to registering on back. The page is also fetched directly over HTTP to
 * confirm that the server serves the agreement text.
 */
package com.lanlevan.main.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import server.ReplacementServer;

/** The register dialog's terms link shows the server's agreement page; back returns to registering. */
@RunWith(RobolectricTestRunner.class)
public class AgreementDialogFragmentTest {

    /**
     * Idles the looper for 10 ms so the pending fragment transaction runs, then returns the dialog
     * of the fragment under that tag.
     */
    private static Dialog shown(ActivityMain main, String tag) {
        ScreenTests.idle(10);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void theTermsLinkLoadsTheAgreementPageAndBackReopensRegistering() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ActivityMain main = ScreenTests.startMain();
        AppController.getInstance().showConfirmDialog(main.getSupportFragmentManager().beginTransaction());
        Dialog register = shown(main, "RegisterDialogFragment");
        register.findViewById(R.id.register_textview).performClick();
        Dialog agreement = shown(main, "AgreementDialogFragment");
        // The register dialog hides while the agreement shows.
        assertFalse(register.isShowing());

        // The shadow WebView records the last URL given to it.
        String url = shadowOf((WebView) agreement.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "/application/views/help/agreement.html", url);
        // The same URL is read directly; the \A delimiter makes Scanner return the whole page as
        // one token.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new Scanner(page, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("用户协议"));
        }

        agreement.findViewById(R.id.dialog_back).performClick();
        assertFalse(agreement.isShowing());
        // Back brings the register dialog up again, found anew by its tag.
        assertTrue(shown(main, "RegisterDialogFragment").isShowing());
    }
}
