package com.lanlevan.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.takephoto.ActivityPano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The storage-permission gate into ActivityMain and the /opencamera link. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

    /**
     * Granted on the application's shadow before the activity is built, so the launcher sees the
     * permission as already held.
     */
    private static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Moves the paused main looper forward by this much virtual time and runs every task that
     * falls due in that window. The launcher's delayed start only fires through these calls.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void withThePermissionTheMainScreenOpensAfterTwoSeconds() {
        grantStorage();
        ActivityLauncher launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        assertNull(shadow.getLastRequestedPermission());

        // 1900 ms is just short of two seconds, so nothing has started yet. The next 200 ms brings
        // the total to 2100 and crosses the delay.
        idle(1900);
        assertNull(shadow.peekNextStartedActivity());
        assertFalse(launcher.isFinishing());

        idle(200);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void withoutThePermissionItIsAskedForAndARefusalClosesWithTheToast() {
        ActivityLauncher launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        // The recorded request keeps the permission array, which is reused below as the argument
        // to onRequestPermissionsResult.
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        // ActivityBase's resume check already closes a screen without the permission
        assertEquals(launcher.getString(R.string.nopermission), ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.isFinishing());
        // Cleared so that the toast checked next comes from the refusal itself and not from the
        // resume check.
        ShadowToast.reset();

        // Simulates the system's answer to request code 0 with a denial.
        launcher.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(launcher.getString(R.string.nopermission), ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.isFinishing());
        idle(3000);
        // After 3 s, drains every recorded start. The permission request is recorded with no
        // component, so any entry that has one would be a screen started despite the refusal.
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent()); // only the permission request, no main screen
        }

        // granted in the request: the main screen follows 2 s later
        ActivityLauncher second = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        second.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // 2100 ms covers the two-second delay with 100 ms to spare.
        idle(2100);
        Intent next = shadowOf(second).getNextStartedActivity();
        // Skips the component-less permission request entries that come before the main screen's
        // intent.
        while (next.getComponent() == null) { // the permission request
            next = shadowOf(second).getNextStartedActivity();
        }
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theOpenCameraLinkStartsTheCaptureScreenThenTheMainScreen() {
        grantStorage();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lanlevan://app/opencamera"));
        ActivityLauncher launcher = Robolectric.buildActivity(ActivityLauncher.class, link).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        // The capture screen is queued during setup, before any looper time passes, and nothing
        // else is queued until the delay has run.
        assertEquals(ActivityPano.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.peekNextStartedActivity());

        idle(2100);
        assertEquals(ActivityMain.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // another path shows only the welcome screen and the main screen
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("lanlevan://app/other"));
        // The storage grant from the start of the test still holds, so this launcher goes straight
        // to its timer.
        ActivityLauncher plain = Robolectric.buildActivity(ActivityLauncher.class, other).setup().get();
        idle(2100);
        assertEquals(ActivityMain.class.getName(),
                shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
    }
}
