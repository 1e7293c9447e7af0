/*
 * Base class for fragments hosted by ActivityTargetFragment. Each hook returns false, so the host
 * keeps its default handling unless a subclass overrides the hook and returns true.
 */
package com.lanlevan.main.ui.shell;

import com.lanlevan.main.widget.DTMenuItem;

public class FragmentShell extends com.lanlevan.main.ui.BaseFragment {
    public boolean onLeftMenuItemClick(DTMenuItem v) {
        return false;
    }

    protected boolean onRightMenuItemClick(DTMenuItem v) {
        return false;
    }

    protected boolean onTitleMenuItemClick(DTMenuItem v) {
        return false;
    }

    /**
     * The host calls this on back press; true consumes the press.
     */
    protected boolean injectViews() {
        return false;
    }
}
