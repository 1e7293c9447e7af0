/*
 * Shows the privacy policy and terms screen from activity_usersecret. It reuses a shared title bar
 * and hides the left and right menu icons so that only the back icon shows. Both that icon and the
 * hardware back key finish the activity.
 */
package com.lanlevan.main.ui.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.BaseActivity;

/**
 * 用户隐私政策与服务条款
 */
public class UserSecretActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, because a window feature must be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usersecret);
        View titleView = findViewById(R.id.userSecretTitleBar);

        ((TextView) titleView.findViewById(R.id.tv_title)).setText("用户隐私政策与服务条款");
        titleView.findViewById(R.id.iv_menu_right).setVisibility(View.GONE);
        titleView.findViewById(R.id.iv_menu_left).setVisibility(View.GONE);
        ImageView title_menu = (ImageView) titleView.findViewById(R.id.iv_menu_back);
        title_menu.setVisibility(View.VISIBLE);
        title_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserSecretActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Every key, including back after finish(), returns false, so the event is reported as
        // unhandled and other key handling can still act on it.
        return false;
    }
}
