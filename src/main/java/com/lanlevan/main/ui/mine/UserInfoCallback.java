/*
 * Runs when the profile request succeeds. The first entry of the answer is copied field by field
 * onto the session's current user object, and that object is then handed back through
 * UserSession.replaceUser. The Mine page redraws only while the fragment is attached.
 */
package com.lanlevan.main.ui.mine;

import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.network.NetUserInfo;

/**
 * Takes the server's copy of the logged-in user's profile into the stored user record (the user
 * code stays) and shows it on the Mine page.
 */
public class UserInfoCallback extends NetBase.JsonToDataListener<NetUserInfo.OtherUserInfo> {
    private final FragmentMine fragment;

    public UserInfoCallback(FragmentMine fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int code, NetBase.NetData<NetUserInfo.OtherUserInfo> data) {
        NetIdentity.DataUserInfo user = UserSession.getCurrentUser();
        // No logged-in user, or a null or empty list, leaves both the stored record and the page
        // untouched.
        if (user == null || data.getData() == null || data.getData().isEmpty()) {
            return;
        }
        // Only the first entry is read; any further entries are ignored.
        NetUserInfo.OtherUserInfo info = data.getData().get(0);
        user.setNickname(info.getNickname());
        user.setHeadphoto(info.getHeadphoto());
        user.setPersonalinfo(info.getPersonalinfo());
        user.setSex(info.getSex());
        user.setAddress(info.getAddress());
        user.setCredit(info.getCredit());
        user.setDiamond(info.getDiamond());
        user.setExperience(info.getExperience());
        user.setBackground(info.getBackground());
        UserSession.replaceUser(user);
        // The answer can arrive after the fragment has left its activity, and redrawing views then
        // is skipped.
        if (fragment.isAdded()) {
            fragment.updateUserView();
        }
    }
}
