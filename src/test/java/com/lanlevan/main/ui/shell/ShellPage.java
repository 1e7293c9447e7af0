package com.lanlevan.main.ui.shell;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanlevan.main.R;

/** A page for the shell: it keeps the first back press to itself. */
public class ShellPage extends FragmentShell {
    boolean backSeen;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.activity_test);
    }

    @Override
    protected boolean injectViews() {
        boolean first = !backSeen;
        backSeen = true;
        return first;
    }
}
