/*
 * Lets a user set a nickname and avatar after sign-up. The nickname field starts from the session
 * user and removes any disallowed character as the user types. The OK button sends the nickname to
 * the server and closes the screen once the request succeeds. Tapping the avatar offers the camera
 * or the gallery. onActivityResult then routes the photo through cropping to uploadHead, and both
 * success paths store the returned user in UserSession via saveUserInfo.
 */
package com.lanlevan.main.ui.mine.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.lanlevan.main.R;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetBase.NetData;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.network.NetIdentity.DataUserInfo;
import com.lanlevan.main.libs.FileUtil;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.ui.NewMine.NewFragmentMine;
import com.lanlevan.main.widget.DTListDialog;
import com.lanlevan.main.widget.DTMenuItem;
import com.lanlevan.main.widget.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 添加昵称和头像
 */
public class ActivityAddInfo extends ActivityBase implements View.OnClickListener {
    private EditText nicknameInput;
    private PhotoPicker photoPicker;
    /**
     * Snapshot of the session user taken in initMenu; its sex is resent unchanged with each update
     * request.
     */
    private DataUserInfo userInfo;
    @Override
    protected void initData(Bundle bundle) {
        // Called before super.initData, so this screen is built without a title bar;
        // shouldShowBack also hides the back item, so the screen has no back control of its own.
        setTitleBarVisible(false);
        super.initData(bundle);
        setContentView(R.layout.activity_addinfo);
        nicknameInput = ViewUtil.findViewById(this, R.id.addinfo_nickname);
        photoPicker = new PhotoPicker(this);
        initMenu();
    }

    @Override
    protected boolean shouldShowBack(DTMenuItem item) {
        return false;
    }

    private void initMenu() {
        userInfo = UserSession.getCurrentUser();
        nicknameInput.setText(userInfo.getNickname());
        // Puts the cursor after the prefilled nickname; this assumes getNickname is not null.
        nicknameInput.setSelection(userInfo.getNickname().length());
        ImageLoader.getInstance().displayImage(userInfo.getHeadphoto(), (CircleImageView) ViewUtil.findViewById(this, R.id.addinfo_headimg));
        ((View) ViewUtil.findViewById(this, R.id.addinfo_headimg)).setOnClickListener(this);
        ((View) ViewUtil.findViewById(this, R.id.addinfo_ok)).setOnClickListener(this);
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = nicknameInput.getText().toString();
                String contentAll = content.replaceAll("[^a-zA-Z0-9\u4e00-\u9fa5_]", "");
                if (contentAll.length() != content.length()) {
                    showToastById(R.string.user_nickname_no);
                    // setText triggers this watcher again, but the second pass finds nothing to
                    // remove and stops, so there is no loop.
                    nicknameInput.setText(contentAll);
                    nicknameInput.setSelection(contentAll.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addinfo_headimg:
                initViews();
                break;
            case R.id.addinfo_ok:
                // Sends only the nickname and current sex, with the other fields null. The screen
                // closes on any successful response, even one that does not carry exactly one
                // user; on failure it stays open and only the base handling runs.
                NetIdentity.setUserInfo(nicknameInput.getText().toString(), userInfo.getSex(), null, null, null, null, new NetBase.JsonToDataListener<DataUserInfo>() {
                    @Override
                    public void onSuccess(int statusCode, NetData<DataUserInfo> response) {
                        List<NetIdentity.DataUserInfo> infos = response.getData();
                        // The session is updated only when exactly one user comes back; zero or
                        // several results are ignored.
                        if (infos != null && infos.size() == 1) {
                            saveUserInfo(infos.get(0));
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable e) {
                        super.onFailure(statusCode, e);
                    }
                });
                break;
            default:
                break;
        }
    }

    private void initViews() {
        // Menu index 0 is take photo and 1 is pick from gallery, matching the two string resources
        // in that order.
        new DTListDialog(this).setItems(new String[]{getResources().getString(R.string.show_pop_takephoto), getResources().getString(R.string.show_pop_photo)}, new DTListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(DTListDialog dialog, View view, int position) {
                dialog.dismiss();
                if (position == 0) {
                    photoPicker.takePhoto();
                }
                if (position == 1) {
                    photoPicker.pickPhoto();
                }
            }
        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Case 0 crops the camera file only if it was written, case 1 crops the URI returned by
        // the gallery, and case 2 uploads the cropped file. Cases 1 and 2 skip a null Intent, and
        // resultCode is not read.
        switch (requestCode) {
            case 0:
                if (photoPicker.getCameraFile().exists())
                    photoPicker.cropPhoto(Uri.fromFile(photoPicker.getCameraFile()));
                break;

            case 1:
                if (data != null)
                    photoPicker.cropPhoto(data.getData());
                break;

            case 2:
                if (data != null) {
                    showToastById(R.string.user_head_loading);
                    uploadHead(photoPicker.getCroppedFile());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the avatar file with a null nickname and the current sex. On success the camera file
     * is removed and the session is updated when exactly one user is returned.
     */
    private void uploadHead(File file) {
        NetIdentity.setUserInfo(null, userInfo.getSex(), null, null, null, file, new NetBase.JsonToDataListener<DataUserInfo>() {
            @Override
            public void onSuccess(int statusCode, NetData<DataUserInfo> response) {
                if (photoPicker.getCameraFile().exists())
                    FileUtil.removeDir(photoPicker.getCameraFile());
                showToastById(R.string.user_head_success);
                List<NetIdentity.DataUserInfo> infos = response.getData();
                if (infos != null && infos.size() == 1) {
                    saveUserInfo(infos.get(0));
                }
                // Refreshes the avatar on screen when at least one user is returned, even in the
                // case where the session was not updated.
                if (infos != null && !infos.isEmpty())
                    ImageLoader.getInstance().displayImage(infos.get(0).getHeadphoto(), (CircleImageView) ViewUtil.findViewById(ActivityAddInfo.this, R.id.addinfo_headimg));
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                super.onFailure(statusCode, e);
            }
        });
    }

    private void saveUserInfo(DataUserInfo info) {
        // The usercode is copied from the current session onto the returned user before it
        // replaces the session user, so the stored user keeps the existing usercode whatever the
        // response holds.
        info.setUsercode(UserSession.getCurrentUser().getUsercode());
        UserSession.replaceUser(info);
        // Asks the mine fragment to refresh through its static instance; this assumes that
        // instance exists when the save happens.
        NewFragmentMine.instance.scheduleRefresh();
    }

}
