/*
 * Shows the about screen: the version label is the about_text0 string with the value from
 * AppPrefs.getVersionName appended directly, with no separator added. A tap on the about_2 view
 * opens the terms page in ActivityTerm.
 */
package com.lanlevan.main.ui.mine.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.ui.ActivityBase;

/**
 * 关于我们
 */
public class ActivityAbout extends ActivityBase {

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        setContentView(R.layout.activity_setting_about);
        setTitle(R.string.about);

        ((TextView) findViewById(R.id.about_version)).setText(getResources().getString(R.string.about_text0) + AppPrefs.getVersionName());
        findViewById(R.id.about_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityAbout.this, ActivityTerm.class));
            }
        });
    }

}
