/*
 * Builds a DTDialog around a plain TextView in a support FragmentActivity and follows its fragment
 * through show, dismiss and activity recreation. Each idle() runs the pending main-looper work, so
 * that the fragment transactions behind show and dismiss have completed before the asserts.
 */
package com.lanlevan.main.widget.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The dialog DTDialog shows through a fragment: shown again after a dismiss, gone once its activity is recreated. */
@RunWith(RobolectricTestRunner.class)
public class DTDialogTest {

    @Test
    public void aDismissedDialogShowsAgain() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DTDialog dialog = new DTDialog(activity).setView(new TextView(activity));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // A second show on the same object must work after the dismiss, not only the first one.
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aShownDialogGoesWhenItsActivityIsRecreated() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The DTDialog object is not kept, so only the fragment manager can tell whether the
        // dialog is still there.
        new DTDialog(screen.get()).setView(new TextView(screen.get())).show();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate(); // as on a rotation: the framework rebuilds the dialog's fragment without its DTDialog
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up under the tag "dialog"; null means the recreated activity
        // holds no dialog fragment.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
