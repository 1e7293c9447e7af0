/*
 * Edits the user's personal info text and submits it on the confirm menu item, sending the session
 * user's sex along with it. A reply holding exactly one user replaces the session user and keeps
 * its usercode, and any success closes the screen. Unlike the nickname screen, it does not
 * schedule a refresh of the Mine fragment.
 */
package com.lanlevan.main.ui.mine.user;

import android.os.Bundle;
import android.widget.EditText;

import com.lanlevan.main.R;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.widget.DTMenuItem;

import java.util.List;

public class ActivityUserPersonalInfo extends ActivityBase {
    private EditText personalInfoEdit;
    private NetIdentity.DataUserInfo userInfo;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setContentView(R.layout.activity_personalinfo);
        setTitle(R.string.personalinfo);
        // This snapshot supplies the sex sent with the update.
        userInfo = UserSession.getCurrentUser();
        personalInfoEdit = (EditText) ViewUtil.findViewById(this, R.id.user_personalinfo);
        String personalInfo = UserSession.getCurrentUser().getPersonalinfo();
        personalInfoEdit.setText(personalInfo);
        // Places the cursor at the end of the existing text.
        personalInfoEdit.setSelection(personalInfo.length());

    }

    @Override
    protected boolean shouldShowRight(DTMenuItem rightMenu) {
        rightMenu.setImageResource(R.drawable.ok_normal);
        return true;
    }

    @Override
    protected void onRightClick(DTMenuItem rightMenu) {
        super.onRightClick(rightMenu);
        NetIdentity.setUserInfo(null, userInfo.getSex(), null, null, personalInfoEdit.getText().toString(), null, new NetBase.JsonToDataListener<NetIdentity.DataUserInfo>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<NetIdentity.DataUserInfo> response) {
                List<NetIdentity.DataUserInfo> userInfos = response.getData();
                // With zero or several returned users, the session stays unchanged, but finish
                // still runs.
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
