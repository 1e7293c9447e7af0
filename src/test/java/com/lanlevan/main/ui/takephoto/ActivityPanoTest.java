/*
 * Robolectric tests drive the panorama capture screen ActivityPano and its help screen
 * ActivityTakePhotoHelp through the first-capture guide, the capture library's view, the hand-off
 * to the editor, the missing-gyroscope warning and the discard dialog. Setup order matters:
 * ScreenTests.server(), then the frames and sensors, then holdFrames(), and only then the activity
 * is built, so it sees them from its first lifecycle call. camera() and captureView() are
 * package-visible because ActivityPhotoEditTest reuses them to reach the editor through a real
 * capture.
 */
package com.lanlevan.main.ui.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.apps.lightcycle.camera.CameraApiProxyAndroidImpl;
import com.google.android.apps.lightcycle.panorama.LightCycleView;
import com.lanlevan.main.R;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.ui.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Capture through the capture library's stand-in into the editor, the guide, the help screen, the no-gyroscope and discard dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPanoTest {

    /** A camera of two frames and a gyroscope. */
    static void camera() throws Exception {
        // Frames come first and the gyroscope second; the third test calls frames() alone, so the
        // activity finds no gyroscope and shows its hardware warning.
        frames();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registers a gyroscope with the shadow SensorManager, so the activity's lookup of
        // TYPE_GYROSCOPE finds one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
    }

    private static void frames() throws Exception {
        // A new temporary directory on each call, so frames from an earlier test never end up in
        // this one's session.
        File frames = Files.createTempDirectory("frames").toFile();
        // Writes frame0.jpg and frame1.jpg, each a 320 by 240 JPEG from ScreenTests.jpeg.
        for (int i = 0; i < 2; i++) {
            FileOutputStream out = new FileOutputStream(new File(frames, "frame" + i + ".jpg"));
            out.write(ScreenTests.jpeg(320, 240));
            out.close();
        }
        // A JVM-wide system property set only after both files exist; it stays set for later tests
        // in the same JVM until the next call overwrites it.
        System.setProperty(CameraApiProxyAndroidImpl.FRAMES_PROPERTY, frames.getAbsolutePath());
    }

    /**
     * The guide's pictures restart their animation from its end, forever: with frames drawn as
     * soon as asked, the host's looper would never be idle. Frames are held back for these tests.
     */
    private static void holdFrames() {
        // While the shadow Choreographer is paused, frame callbacks are not run, so the idle waits
        // below can return.
        ShadowChoreographer.setPaused(true);
    }

    /** The capture library's view, added to the preview container. */
    static View captureView(ActivityPano pano) {
        // Only the direct children of R.id.pano are searched, and the first LightCycleView found
        // is returned.
        ViewGroup container = pano.findViewById(R.id.pano);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof LightCycleView) {
                return container.getChildAt(i);
            }
        }
        // Fails with a clear message here, instead of a ClassCastException or NullPointerException
        // later in the test.
        throw new AssertionError("no capture view");
    }

    @Test
    public void theFirstCaptureShowsTheGuidePhotosAreTakenAndDoneOpensTheEditor() throws Exception {
        ScreenTests.server();
        camera();
        holdFrames();
        // The activity reads the first-capture flag from AppPrefs during setup, so the guide is up
        // as soon as setup() returns.
        final ActivityPano pano = Robolectric.buildActivity(ActivityPano.class).setup().get();
        View guide = pano.findViewById(R.id.mg);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Showing the guide also clears the flag, so it is already false straight after setup.
        assertFalse(AppPrefs.isFirstTakePano());
        ViewGroup screen = pano.findViewById(R.id.pano);
        // The container gets a 640 by 480 size by hand, so the tap has bounds to land in.
        screen.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 640, 480);
        ScreenTests.tap(screen); // the guide lies over the capture view and takes the touch
        ScreenTests.idle(500);
        // The guide took the tap, so the capture library counted no photo.
        assertEquals(0, ((LightCycleView) captureView(pano)).getTotalPhotos());
        pano.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, guide.getVisibility()); // back hides the guide first
        // The first back press is spent on the guide and does not finish the activity.
        assertFalse(pano.isFinishing());

        // With the guide gone, the capture view is sized and tapped twice, once for each of the
        // two frames written by frames(); the 500 ms idle lets the library take them.
        View capture = captureView(pano);
        capture.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        capture.layout(0, 0, 640, 480);
        ScreenTests.tap(capture);
        ScreenTests.tap(capture);
        ScreenTests.idle(500);

        // Ends the session directly rather than through a button.
        pano.finishCapture(null);
        // Polled rather than asserted at once, so the test does not depend on the activity
        // finishing inside finishCapture.
        ScreenTests.await(() -> pano.isFinishing());
        Intent edit = ScreenTests.started(pano);
        assertEquals(ActivityPhotoEdit.class.getName(), edit.getComponent().getClassName());
        // SOURCE_STITCH tells the editor the picture comes from a fresh capture;
        // ActivityPhotoEditTest reopens a saved draft with SOURCE_DRAFT instead.
        assertEquals(ActivityPhotoEdit.SOURCE_STITCH, edit.getIntExtra(ActivityPhotoEdit.EXTRA_SOURCE, -1));
        File mosaic = new File(edit.getStringExtra(ActivityPhotoEdit.EXTRA_PICTURE_FILE));
        assertTrue(mosaic.length() > 0); // the preview stitch of the session's frames

        // the second capture shows no guide
        ActivityPano again = Robolectric.buildActivity(ActivityPano.class).setup().get();
        // The flag cleared in AppPrefs outlives the first activity, so a second ActivityPano
        // starts with the guide hidden.
        assertEquals(View.GONE, again.findViewById(R.id.mg).getVisibility());
    }

    @Test
    public void theHelpScreenShowsThreePagesAndBackReopensTheCapture() throws Exception {
        ScreenTests.server();
        // The help pages sit under the same R.id.mg view as the guide, so frames are held here as
        // well.
        holdFrames();
        ActivityTakePhotoHelp help = Robolectric.buildActivity(ActivityTakePhotoHelp.class).setup().get();
        ViewPager pages = help.findViewById(R.id.mg).findViewById(R.id.vp);
        assertEquals(3, pages.getAdapter().getCount());
        // Back on the help screen starts ActivityPano with takephotomodel 0 and finishes the help
        // screen.
        help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = ScreenTests.started(help);
        assertEquals(ActivityPano.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("takephotomodel", -1));
        assertTrue(help.isFinishing());
    }

    @Test
    public void withoutAGyroscopeItWarnsAndBackAfterAPhotoAsksBeforeDiscarding() throws Exception {
        ScreenTests.server();
        frames();
        // No guide, so it neither covers the capture view nor uses up the first back press.
        AppPrefs.setFirstTakePano(false);
        holdFrames();
        ActivityPano pano = Robolectric.buildActivity(ActivityPano.class).setup().get();
        // A short idle lets the activity post and show its hardware warning dialog.
        ScreenTests.idle(10);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(pano.getString(R.string.dialog_msg_hardware_unsopport),
                ((TextView) warning.findViewById(R.id.dialog_choise_title)).getText().toString());
        warning.dismiss();

        View capture = captureView(pano);
        capture.layout(0, 0, 640, 480);
        ScreenTests.tap(capture);
        ScreenTests.idle(500);
        // With a photo taken, back does not finish the activity; it opens a confirmation dialog.
        pano.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(pano.isFinishing());
        ScreenTests.idle(10);
        Dialog discard = ShadowDialog.getLatestDialog();
        assertEquals(pano.getString(R.string.dialog_msg_giveup_current_pic),
                ((TextView) discard.findViewById(R.id.dialog_choise_title)).getText().toString());
        // The left button confirms discarding, and only then does the activity finish.
        discard.findViewById(R.id.dialog_choise_left).performClick();
        assertTrue(pano.isFinishing());
    }
}
