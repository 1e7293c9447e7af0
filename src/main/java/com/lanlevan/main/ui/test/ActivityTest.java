/*
 * Fills the screen with the activity_test layout and hides the title bar, after first running the
 * base class's initData.
 */
package com.lanlevan.main.ui.test;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.ActivityBase;

public class ActivityTest extends ActivityBase{
    private RecyclerView recyclerView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleBarVisible(false);
        setContentView(R.layout.activity_test);
    }
}
