/*
 * Lets the user edit their nickname. The current nickname is loaded from UserSession into an
 * EditText, and characters that are not allowed are stripped as the user types. Tapping the
 * confirm menu item sends the nickname, together with the current sex, through
 * NetIdentity.setUserInfo. initData must find the field before initMenu attaches the watcher to
 * it. Any success response closes the screen; a failure leaves it open.
 */
package com.lanlevan.main.ui.mine.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lanlevan.main.R;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.ui.NewMine.NewFragmentMine;
import com.lanlevan.main.widget.DTMenuItem;

import java.util.List;

public class ActivityUserNickName extends ActivityBase {
    private EditText nickNameEdit;
    private NetIdentity.DataUserInfo userInfo;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setContentView(R.layout.activity_usernickname);
        setTitle(R.string.name);
        nickNameEdit = (EditText) ViewUtil.findViewById(this, R.id.user_nickname);
        String nickName = UserSession.getCurrentUser().getNickname();
        nickNameEdit.setText(nickName);
        // Puts the cursor after the last character so the user can keep typing.
        nickNameEdit.setSelection(nickName.length());
        initMenu();
    }

    private void initMenu() {
        // The sex later sent with the nickname comes from this snapshot of the session user.
        userInfo = UserSession.getCurrentUser();
        //监听nick name edittext
        nickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps only ASCII letters, digits, underscore and the CJK ideograph range U+4E00
                // to U+9FA5. For example, "ab#c" becomes "abc", so the lengths 4 and 3 differ and
                // the field is rewritten.
                String input = nickNameEdit.getText().toString();
                String temp = input.replaceAll("[^a-zA-Z0-9\\u4E00-\\u9FA5_]", "");  //去掉不符合要求的字符
                if (temp.length() != input.length()) {
                    showToastById(R.string.user_nickname_no);
                    // setText fires this callback again, but the cleaned text then passes the
                    // filter unchanged, so it does not loop.
                    nickNameEdit.setText(temp);
                    int len = temp.length();  //输入错误字符后光标移到末尾
                    nickNameEdit.setSelection(len);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected boolean shouldShowRight(DTMenuItem rightMenu) {
        rightMenu.setImageResource(R.drawable.ok_normal);
        return true;
    }

    @Override
    protected void onRightClick(DTMenuItem rightMenu) {
        super.onRightClick(rightMenu);
        NetIdentity.setUserInfo(nickNameEdit.getText().toString(), userInfo.getSex(), null, null, null, null, new NetBase.JsonToDataListener<NetIdentity.DataUserInfo>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<NetIdentity.DataUserInfo> response) {
                List<NetIdentity.DataUserInfo> userInfos = response.getData();
                // Only a reply holding exactly one user replaces the session copy, yet the screen
                // closes either way.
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
        // The returned record gets the usercode of the session user before replacing it, so the
        // stored user keeps its identity.
        user.setUsercode(UserSession.getCurrentUser().getUsercode());
        UserSession.replaceUser(user);
        NewFragmentMine.instance.scheduleRefresh();
    }
}
