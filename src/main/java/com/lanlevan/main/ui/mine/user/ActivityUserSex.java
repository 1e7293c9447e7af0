/*
 * Lets the user pick male or female with two SmoothCheckBoxes that behave like a radio pair, then
 * submits the choice on the confirm menu item. setSexChecked keeps the male flag, the sex code and
 * both boxes in step, with 1 meaning male and 0 meaning female. initData sets the first state from
 * the session user without animation. onRightClick sends the current code and, on a single-user
 * reply, replaces the session user.
 */
package com.lanlevan.main.ui.mine.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.lanlevan.main.R;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.widget.CheckBox.SmoothCheckBox;
import com.lanlevan.main.widget.DTMenuItem;

import java.util.List;

public class ActivityUserSex extends ActivityBase {
    private SmoothCheckBox manCheckBox, womanCheckBox;

    /**
     * Holds the code that will be sent: 1 for male, 0 for female.
     */
    private int sex;
    private boolean male;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setContentView(R.layout.activity_usersex);
        setTitle(R.string.sex);
        manCheckBox = (SmoothCheckBox) findViewById(R.id.user_man);
        womanCheckBox = (SmoothCheckBox) findViewById(R.id.user_women);
        findViewById(R.id.user_man_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already selected does nothing, so the checkbox does not
                // animate again.
                if (!male) setSexChecked(true, true);
            }
        });
        findViewById(R.id.user_women_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (male) setSexChecked(false, true);
            }
        });
        sex = UserSession.getCurrentUser().getSex();
        // Any stored value other than 1 counts as female. For example, a stored 2 gives isMale
        // false, so sex becomes 0 and 0 is what gets submitted.
        setSexChecked(sex == 1, false);
    }

    private void setSexChecked(boolean isMale, boolean animate) {
        male = isMale;
        if (male) {
            sex = 1;
        } else {
            sex = 0;
        }
        // The two boxes always get opposite states, so exactly one is checked.
        manCheckBox.setChecked(male, animate);
        womanCheckBox.setChecked(!male, animate);
    }


    @SuppressLint("ResourceAsColor")
    @Override
    protected boolean shouldShowRight(DTMenuItem rightMenu) {
        rightMenu.setImageResource(R.drawable.ok_normal);
        return true;
    }

    @Override
    protected void onRightClick(DTMenuItem rightMenu) {
        super.onRightClick(rightMenu);
        NetIdentity.setUserInfo(null, sex, null, null, null, null, new NetBase.JsonToDataListener<NetIdentity.DataUserInfo>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<NetIdentity.DataUserInfo> response) {
                List<NetIdentity.DataUserInfo> userInfos = response.getData();
                // Only a reply with exactly one user updates the session; the screen closes after
                // any success.
                if (userInfos != null && userInfos.size() == 1) {
                    saveUserInfo(userInfos.get(0));
                }
                finish();
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
            }
        });
    }

    private void saveUserInfo(NetIdentity.DataUserInfo user) {
        user.setUsercode(UserSession.getCurrentUser().getUsercode());
        UserSession.replaceUser(user);
    }
}
