/*
 * Shows the app settings screen and acts on its controls: three preference switches, a cache-size
 * readout with a clear action, about and feedback links, a logout row, and share buttons for three
 * platforms. initData inflates the layout, reads the share texts from resources, wires click
 * listeners, sizes the share area, then calls initMenu and initViews in that order. onClick
 * dispatches every tap by view id. Share requests go through ShareManager with the shared
 * UMShareAPI instance and an empty listener. onActivityResult hands results back to that same
 * instance.
 */
package com.lanlevan.main.ui.mine.appsetting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.libs.FileUtil;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.libs.share.ShareManager;
import com.lanlevan.main.libs.share.ShareUtils;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.ui.NewMine.FragmentMineLike;
import com.lanlevan.main.ui.NewMine.FragmentMinePano;
import com.lanlevan.main.ui.NewMine.NewFragmentMine;
import com.lanlevan.main.ui.Newfind.NewFragmentFind;
import com.lanlevan.main.ui.mine.feedback.ActivityFeedBack;
import com.lanlevan.main.ui.mine.user.ActivityAbout;
import com.kyleduo.switchbutton.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ActivityAppSetting extends ActivityBase implements View.OnClickListener{

    /**
     * Each switch mirrors one AppPrefs flag: initMenu loads it and the listeners in initViews
     * write it back.
     */
    private SwitchButton systemToastSwitch;
    private SwitchButton shutterSoundSwitch;
    private SwitchButton autoSaveSwitch;
    private TextView cacheSizeText;

    private boolean enabled = true;

    private TextView shareTitleText;
    private LinearLayout shareLayout;

    /**
     * Filled once from string resources in initData and passed unchanged to every share request.
     */
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareImageUrl;

    /**
     * Obtained before any view setup so share clicks and onActivityResult always find it set.
     */
    private UMShareAPI shareApi;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        shareApi = UMShareAPI.get(this);

        setContentView(R.layout.activity_app_setting);

        setTitle(R.string.mine_setting);

        systemToastSwitch = ViewUtil.findViewById(this, R.id.checkbox_systemtoast);
        shutterSoundSwitch = ViewUtil.findViewById(this, R.id.checkbox_shuttersound);
        autoSaveSwitch = ViewUtil.findViewById(this, R.id.checkbox_autosave);
        cacheSizeText = ViewUtil.findViewById(this, R.id.mine_setting_clearm);

        shareLayout = ViewUtil.findViewById(this,R.id.mine_share_ll);

        shareTitleText = ViewUtil.findViewById(this, R.id.mine_share_title);

        // getText returns a CharSequence, so these casts hold only while the resources are plain,
        // unstyled strings.
        shareTitle = (String) getResources().getText(R.string.sharetitle);
        shareContent = (String) getResources().getText(R.string.sharecontent);
        shareUrl = (String) getResources().getText(R.string.shareURL);
        shareImageUrl = (String) getResources().getText(R.string.shareimageURL);

        findViewById(R.id.mine_weixin).setOnClickListener(this);
        findViewById(R.id.mine_qq).setOnClickListener(this);
        findViewById(R.id.mine_weibo).setOnClickListener(this);

        findViewById(R.id.mine_setting_clear).setOnClickListener(this);
        findViewById(R.id.mine_setting_about).setOnClickListener(this);
        findViewById(R.id.mine_setting_faceback).setOnClickListener(this);
        findViewById(R.id.exitlogin).setOnClickListener(this);

        // The logout row appears only when AppPrefs reports stored user info, so a logged-out user
        // never sees it.
        findViewById(R.id.exitlogin).setVisibility( AppPrefs.hasUserInfo() ? View.VISIBLE : View.GONE);

        // Shows the current cache size as text; the clear action recomputes it through the same
        // call.
        cacheSizeText.setText(FileUtil.getCacheFileSize());

        // Gives the share title and the share button row half the screen width each, for example
        // 540 px of a 1080 px screen; the casts require both views' parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shareTitleText.getLayoutParams();
        lp.width = getScreenWidth() / 2;
        shareTitleText.setLayoutParams(lp);

        RelativeLayout.LayoutParams lplist = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
        lplist.width = getScreenWidth() / 2;
        shareLayout.setLayoutParams(lplist);

        // initMenu sets the switches before initViews attaches listeners, so restoring saved
        // values does not fire the listeners, which would rewrite prefs and start or stop push.
        initMenu();
        initViews();
    }

    private void initMenu(){
        systemToastSwitch.setChecked(AppPrefs.isOnCheckedSystemToast());
        shutterSoundSwitch.setChecked(AppPrefs.isOnCheckedShutterSound());
        autoSaveSwitch.setChecked(AppPrefs.isOnCheckedAutoSave());
    }

    private void initViews(){
        systemToastSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved first, then JPush delivery is resumed or stopped to
                // match the new switch state.
                AppPrefs.setOnCheckedSystemToast(isChecked);
                if (isChecked)
                    JPushInterface.resumePush(getApplicationContext());
                else
                    JPushInterface.stopPush(getApplicationContext());
            }
        });

        shutterSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SuppressLint("NewApi")
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On API 17 and above the choice is saved and a notice appears when the sound is
                // turned off; below 17 only a notice is shown and the preference is never written.
                if(Build.VERSION.SDK_INT >= 17) {
                    AppPrefs.setOnCheckedShutterSound(isChecked);
                    if (!isChecked)
                        showToastById(R.string.mine_shuttersoundcontent_un);
                }else{
                    showToastById(R.string.mine_shuttersoundcontent_unm);
                }

            }
        });

        autoSaveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setOnCheckedAutoSave(isChecked);
            }
        });
    }

    /**
     * Decodes the share image synchronously through ImageLoader from a fixed drawable URI, on the
     * calling thread; each share button calls it again per tap.
     */
    private Bitmap injectViews(){
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://2130837785");
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // Every view registered in initData lands here; ids without a case are ignored.
        switch (v.getId()){
            case R.id.mine_setting_faceback:{
                startActivity(new Intent(ActivityAppSetting.this, ActivityFeedBack.class));
            }break;
            case R.id.mine_setting_clear:{
                // After deleting the cache, the label is refreshed so the user sees the new size
                // without reopening the screen.
                FileUtil.removeCache();
                showToastById(R.string.mine_clean_finish);
                cacheSizeText.setText(FileUtil.getCacheFileSize());
            }break;
            case R.id.mine_setting_about:{
                startActivity(new Intent(ActivityAppSetting.this, ActivityAbout.class));
            }break;
            case R.id.mine_weibo:{
                // The three share cases differ only in target platform; all send the same title,
                // content, bitmap and link.
                ShareManager.shareToTargetForBitmap(shareApi, ActivityAppSetting.this, SHARE_MEDIA.SINA,shareTitle, shareContent, injectViews(), shareUrl, shareListener);
            }break;
            case R.id.mine_qq :{
                ShareManager.shareToTargetForBitmap(shareApi,ActivityAppSetting.this, SHARE_MEDIA.QQ, shareTitle, shareContent, injectViews(), shareUrl, shareListener);
            }break;
            case R.id.mine_weixin : {
                ShareManager.shareToTargetForBitmap(shareApi, ActivityAppSetting.this, SHARE_MEDIA.WEIXIN, shareTitle, shareContent, injectViews(), shareUrl, shareListener);
            }break;
            // Logout deletes every row in the user DAO, then asks the find and mine pages to
            // refresh through their static instance fields before the activity closes.
            case R.id.exitlogin :{
                // 退出登录
                AppController.getInstance().getUserDao().deleteAll();
                showToastById(R.string.loginout);
                //刷新发现页
                NewFragmentFind.instance.onRefresh();
                //刷新我的页
                NewFragmentMine.instance.scheduleRefresh();

                // These static flags are set on FragmentMineLike and FragmentMinePano before
                // finish so that the next time those classes check them they see the logout.
                FragmentMineLike.needLoad = true;

                FragmentMinePano.firstLoadPending = true;

                JPushInterface.setAliasAndTags(this, "", null);
                finish();
            }break;
        }
    }



    /**
     * Packs the share fields and a platform into a ShareUtils.ShareEntity; unlike the click
     * handlers it carries the image URL rather than a decoded bitmap.
     */
    private ShareUtils.ShareEntity buildShareEntity(SHARE_MEDIA share_MEDIA){
        ShareUtils.ShareEntity shareEntity = new ShareUtils.ShareEntity();
        shareEntity.title = shareTitle;
        shareEntity.content = shareContent;
        shareEntity.shareImageUrl = shareImageUrl;
        shareEntity.targetUrl = shareUrl;
        shareEntity.share_MEDIA = share_MEDIA;
        return shareEntity;
    }

    /**
     * All four callbacks are empty, so a share's start, success, error or cancel gives the user no
     * feedback from this screen.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs the platform app's result to complete its share flow, so every result
        // is forwarded after the base class handles it.
        shareApi.onActivityResult(requestCode,resultCode,data);
    }
}
