/*
 * Hosts a FragmentShell and sends it the back key and the three title-bar clicks first. A handler
 * that returns true consumes the event; false, or no shell at all, falls through to the
 * ActivityBase behaviour. ActivityFragmentShell sets the shell through setShell.
 */
package com.lanlevan.main.ui.shell;

import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.widget.DTMenuItem;

public class ActivityTargetFragment extends ActivityBase {

    /**
     * Null until setShell is called; each handler below checks for null before using it.
     */
    public FragmentShell shell;

    /**
     * Returns the stored shell unchanged, so it is null before setShell.
     */
    public FragmentShell initMenu() {
        return shell;
    }


    public void setShell(FragmentShell shell) {
        this.shell = shell;
    }

    @Override
    public void onBackPressed() {
        // The shell's injectViews is used as the back-press hook: returning true keeps the
        // activity from the default back handling.
        if (null == shell || !shell.injectViews()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onBackClick(DTMenuItem v) {
        // Left, right and title-bar clicks follow the same rule: the shell's true result stops the
        // ActivityBase default.
        if (null == shell || !shell.onLeftMenuItemClick(v)) {
            super.onBackClick(v);
        }
    }

    @Override
    protected void onRightClick(DTMenuItem v) {
        if (null == shell || !shell.onRightMenuItemClick(v)) {
            super.onRightClick(v);
        }
    }

    @Override
    protected void onPriorRightClick(DTMenuItem v) {
        if (null == shell || !shell.onTitleMenuItemClick(v)) {
            super.onPriorRightClick(v);
        }
    }
}
