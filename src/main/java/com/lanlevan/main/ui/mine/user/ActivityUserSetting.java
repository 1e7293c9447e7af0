package com.lanlevan.main.ui.mine.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.libs.FileUtil;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.ui.NewMine.FragmentMineLike;
import com.lanlevan.main.ui.NewMine.FragmentMinePano;
import com.lanlevan.main.ui.NewMine.NewFragmentMine;
import com.lanlevan.main.ui.mine.homepage.ActivityOtherHomePage;
import com.lanlevan.main.widget.DTListDialog;
import com.lanlevan.main.widget.SetMenuView;
import com.lanlevan.main.widget.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Shows the signed-in user's profile as menu rows, opens the matching editor for each row, handles
 * logout and changes the avatar. initMenu runs in onResume, so values saved by the child editors
 * show up on return. The avatar flow goes from the dialog to PhotoPicker for capture or gallery,
 * then through onActivityResult to cropping, and finally to uploadHead. userInfo is shared by
 * these steps and is refreshed on every resume.
 */
public class ActivityUserSetting extends ActivityBase implements View.OnClickListener {
    private NetIdentity.DataUserInfo userInfo;
    private CircleImageView headView;
    private PhotoPicker photoPicker;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        setTitle(R.string.info_mySelf);
        // Closes the screen when no stored user info exists.
        if (!AppPrefs.hasUserInfo()) {
            finish();
        }
        headView = ((SetMenuView) ViewUtil.findViewById(this, R.id.sv_head)).getCIV();
        photoPicker = new PhotoPicker(this);
    }

    @Override
    protected void onResume() {

        initMenu();
        super.onResume();
    }

    public void initMenu() {
        userInfo = UserSession.getCurrentUser();
        // A sex of 1 shows as man, and any other value shows as woman.
        String sex = userInfo.getSex() == 1 ?
                getResources().getString(R.string.user_man) :
                getResources().getString(R.string.user_woman);

        ImageLoader.getInstance().displayImage(userInfo.getHeadphoto(), headView);
        ((SetMenuView) ViewUtil.findViewById(this, R.id.sv_head)).setOnClickListener(this);
        ((SetMenuView) ViewUtil.findViewById(this, R.id.sv_nickName)).setRightTvInfo(
                userInfo.getNickname()).setOnClickListener(this);
        ((SetMenuView) ViewUtil.findViewById(this, R.id.sv_personalinfo)).setRightTvInfo(
                userInfo.getPersonalinfo()).setOnClickListener(this);
        ((SetMenuView) ViewUtil.findViewById(this, R.id.sv_domainName)).setRightTvInfo(
                userInfo.getDomainname()).setOnClickListener(this);
        ((SetMenuView) ViewUtil.findViewById(this, R.id.sv_address)).setRightTvInfo(
                userInfo.getAddress()).setOnClickListener(this);
        ((SetMenuView) ViewUtil.findViewById(this, R.id.sv_sex)).setRightTvInfo(sex).setOnClickListener(this);
        ((Button) ViewUtil.findViewById(this, R.id.exitlogin)).setOnClickListener(this);


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exitlogin:
                // Logout deletes every stored user row and flags the Mine, like and pano views to
                // reload. It also resets the JPush alias and tags.
                AppController.getInstance().getUserDao().deleteAll();
                showToastById(R.string.loginout);
                NewFragmentMine.instance.scheduleRefresh();
                FragmentMineLike.needLoad=true;
                FragmentMinePano.firstLoadPending=true;
                JPushInterface.setAliasAndTags(this, "", null);
                finish();
                break;
            case R.id.sv_head:
                (new DTListDialog(this)).setItems(
                        new String[]{getResources().getString(R.string.show_pop_takephoto),
                                getResources().getString(R.string.show_pop_photo)}, new DTListDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(DTListDialog dialog, View view, int position) {
                                dialog.dismiss();
                                // Positions follow the item order: 0 is take photo and 1 is pick
                                // from the album.
                                if (position == 0) {
                                    photoPicker.takePhoto();
                                }
                                if (position == 1) {
                                    photoPicker.pickPhoto();
                                }
                            }
                        }).create().show();

                break;
            case R.id.sv_nickName:
                startActivity(new Intent(this, ActivityUserNickName.class));
                break;
            case R.id.sv_personalinfo:
                startActivity(new Intent(this, ActivityUserPersonalInfo.class));
                break;
            case R.id.sv_sex:
                startActivity(new Intent(this, ActivityUserSex.class));
                break;
            case R.id.sv_address:
                startActivity(new Intent(this, ActivityUserAddress.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0: // 拍照返回
                // A camera return is judged by whether the capture file exists, not by resultCode.
                if (photoPicker.getCameraFile().exists()) {
                    photoPicker.cropPhoto(Uri.fromFile(photoPicker.getCameraFile()));
                }
                break;
            case 1: // 相册选择返回
                if (data != null) {
                    photoPicker.cropPhoto(data.getData());
                }
                break;
            case 2: // 裁剪返回
                // The crop result is uploaded only when the crop returns data.
                if (data != null) {
                    showToastById(R.string.user_head_loading);
                    uploadHead(photoPicker.getCroppedFile());
                }
                break;
        }
    }

    private void uploadHead(File file) {
        // Only sex and the image file are passed, and sex comes from the userInfo of the last
        // resume.
        NetIdentity.setUserInfo(null, userInfo.getSex(), null, null, null, file, new NetBase.JsonToDataListener<NetIdentity.DataUserInfo>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<NetIdentity.DataUserInfo> response) {
                // The camera temp file is removed only after a successful upload.
                if (photoPicker.getCameraFile().exists()) {
                    FileUtil.removeDir(photoPicker.getCameraFile());// 上传完成后删除临时文件
                }
                showToastById(R.string.user_head_success);
                List<NetIdentity.DataUserInfo> userInfos = response.getData();
                if (userInfos != null && userInfos.size() == 1) {
                    saveUserInfo(userInfos.get(0));
                }

                // The new avatar is shown whenever at least one user comes back, even when the
                // session was not replaced because the count was not exactly one.
                if (userInfos != null && !userInfos.isEmpty()) {
                    ImageLoader.getInstance().displayImage(userInfos.get(0).getHeadphoto(), headView);
                }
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
        NewFragmentMine.instance.scheduleRefresh();
        // Also refreshes the other-homepage screen, if one is alive, so it shows the new profile.
        if (ActivityOtherHomePage.instance != null) {
            ActivityOtherHomePage.instance.initMenu();
        }

    }
}
