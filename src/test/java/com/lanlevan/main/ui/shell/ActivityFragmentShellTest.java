/*
 * Checks that AppController.startShell starts an Intent with ACTION_FRAGMENT_SHELL, which the
 * package manager resolves to ActivityFragmentShell. Built from that Intent, the shell places the
 * named fragment in fl_container. The first back press is taken by the fragment and the second
 * finishes the shell.
 */
package com.lanlevan.main.ui.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.ui.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppController.startShell opens the shell by its action with the fragment named by class. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentShellTest {

    @Test
    public void theNamedFragmentFillsTheShellAndHandlesBackFirst() throws Exception {
        ScreenTests.server();
        // The shell is started with a null first argument and the fragment given by class.
        AppController.getInstance().startShell(null, ShellPage.class);
        Intent intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppController.ACTION_FRAGMENT_SHELL, intent.getAction());
        // The activity is found through the Intent's action alone, so the manifest entry must
        // match ACTION_FRAGMENT_SHELL.
        assertEquals(ActivityFragmentShell.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        ActivityFragmentShell shell = Robolectric.buildActivity(ActivityFragmentShell.class, intent).setup().get();
        ShellPage page = (ShellPage) shell.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(page.isAdded());
        shell.onBackPressed();
        // The first back press leaves the shell open because the fragment handles it first.
        assertFalse(shell.isFinishing());
        shell.onBackPressed();
        assertTrue(shell.isFinishing());
    }
}
