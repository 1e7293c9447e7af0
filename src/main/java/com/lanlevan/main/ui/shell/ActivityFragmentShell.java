/*
 * Builds a screen around one fragment chosen at run time: the intent carries a title and the class
 * name of a FragmentShell subclass. The class is loaded by reflection and stored as the shell
 * through setShell, and the shell is then put into R.id.fl_container. Storing the shell also hands
 * it the back and title-bar events that ActivityTargetFragment forwards.
 */
package com.lanlevan.main.ui.shell;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanlevan.main.R;

public class ActivityFragmentShell extends ActivityTargetFragment {
    /**
     * Intent extra key for the title text; a missing extra passes null to setTitleText.
     */
    public static final String EXTRA_TITLE = "title";
    /**
     * Intent extra key for the fully qualified class name of the fragment to host; it is required.
     */
    public static final String EXTRA_FRAGMENT_NAME = "fragment_name";

    @Override
    protected void initData(Bundle bundle) {
        setContentView(R.layout.activity_fragment_shell);
        setTitleText(getIntent().getStringExtra(EXTRA_TITLE));
        String fragmentName = getIntent().getStringExtra(EXTRA_FRAGMENT_NAME);
        if (null == fragmentName) {
            throw new RuntimeException("fragment name can not be null !");
        }
        // newInstance needs a public no-argument constructor, and the cast needs a FragmentShell
        // subclass. Any failure is printed and leaves shell null, so replaceFragment then receives
        // null and adds nothing.
        try {
            Class<?> clazz = Class.forName(fragmentName);
            FragmentShell shell = (FragmentShell) clazz.newInstance();
            setShell(shell);
        } catch (Exception e) {
            e.printStackTrace();
        }
        replaceFragment(initMenu());
    }

    /**
     * Does nothing for null; otherwise it replaces the contents of fl_container with initMenu(),
     * which returns the same shell field that was passed in.
     */
    private void replaceFragment(Fragment fragment) {
        if (null != fragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, initMenu()).commit();
        }
    }
}
