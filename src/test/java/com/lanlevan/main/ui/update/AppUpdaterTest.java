/*
 * Robolectric test of the update flow that ActivityMain starts, against releases published on the
 * ReplacementServer. In the first round the release is replaced after the check, so the downloaded
 * bytes no longer match the MD5 that was announced: a failure toast is shown, no APK is kept and
 * nothing is installed. In the second round the check is cleared and run again, so the download
 * matches and an install Intent for the APK is started. In the last round the published version
 * equals the app's own, so no dialog is shown. shown() and forgetLastCheck() support these steps.
 */
package com.lanlevan.main.ui.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.App;
import com.lanlevan.main.libs.FileUtil;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.ReplacementServer;

/** The update check ActivityMain starts, the Wi-Fi warning, the download with its MD5 check, the install. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    /** The shown dialog that has the view (R.id.version: the update dialog, R.id.title: the Wi-Fi warning). */
    private static Dialog shown(final int viewId) throws Exception {
        // Polls until the latest dialog is showing and contains the given view, which tells the
        // update dialog apart from the Wi-Fi warning.
        ScreenTests.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Three days later: the next start checks again. */
    private static void forgetLastCheck() {
        // Clearing the whole SpCameraAppUpdateInfo file removes the stored last-check time, so the
        // next ActivityMain start checks again.
        App.getAppContext().getSharedPreferences("SpCameraAppUpdateInfo", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedCheckedAndInstalledAnEqualOneIsNot() throws Exception {
        ReplacementServer server = ScreenTests.server();
        final Application app = RuntimeEnvironment.getApplication();
        // A connected mobile network, not Wi-Fi, which makes the download ask first.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTED));
        // The check announces this build's MD5 along with version 99.0.
        server.state().publishRelease("99.0", "faster", "faster", false, "first build".getBytes());
        File apk = new File(FileUtil.getAppDownLoadSavePath("app-99.0.apk"));

        ActivityMain main = ScreenTests.startMain();
        Dialog update = shown(R.id.version);
        // The text is the newAppVersion string followed directly by the version name.
        assertEquals(main.getString(R.string.newAppVersion) + "99.0", ((TextView) update.findViewById(R.id.version)).getText().toString());
        // another build under the same name since the check: its MD5 is not the one announced
        byte[] second = "second build".getBytes();
        // Same version and name, different bytes: the download now delivers a file whose MD5
        // differs from the one loaded by the check.
        server.state().publishRelease("99.0", "faster", "faster", false, second);
        update.findViewById(R.id.bt_ok).performClick();
        Dialog wifi = shown(R.id.title); // on a mobile network
        assertEquals(main.getString(R.string.not_in_wifi_net_isDownLoad), ((TextView) wifi.findViewById(R.id.message)).getText().toString());
        wifi.findViewById(R.id.bt_ok).performClick();
        // The MD5 mismatch ends in the update-failed toast.
        ScreenTests.await(() -> ShadowToast.showedToast(app.getString(R.string.file_update_failed)));
        assertFalse(apk.exists());
        // Nothing was started: no install was offered.
        assertNull(shadowOf(app).peekNextStartedActivity());

        forgetLastCheck();
        ScreenTests.startMain();
        shown(R.id.version).findViewById(R.id.bt_ok).performClick(); // the download was already allowed off Wi-Fi
        // This time the check loads the second build's MD5, so the download matches and the
        // install Intent is started.
        ScreenTests.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install Intent points at the downloaded APK's path and opens it with the
        // package-archive MIME type.
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(second, Files.readAllBytes(apk.toPath()));

        // A release with the app's own version name must not be offered.
        server.state().publishRelease(App.getVersionName(), "same", "same", false, "same build".getBytes());
        forgetLastCheck();
        ScreenTests.startMain();
        // Polls until the check has stored its result, so the absence of a dialog below is not
        // merely early.
        ScreenTests.await(() -> AppUpdatePrefs.loadNetInfo() != null && AppUpdatePrefs.loadNetInfo().getVersionName().equals(App.getVersionName()));
        ScreenTests.idle(100);
        // The latest dialog is still the one dismissed in the second round, since no new dialog
        // was created.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // still the dismissed update dialog
    }
}
