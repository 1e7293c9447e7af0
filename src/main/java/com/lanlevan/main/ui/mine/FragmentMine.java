/*
 * Profile tab fragment that fills its header with the stored user's details, or with a logged-out
 * placeholder and a login button. A refresh reads the user from UserSession and, when one exists,
 * also asks NetUserInfo for that user's latest data through UserInfoCallback. Refreshes run from
 * either onResume or setUserVisibleHint, but only while the shared static needRefresh flag is
 * true, and each run clears it. Clicks open the related activities; the works, likes and edit
 * entries first require stored user info and otherwise open the login dialog. The header image is
 * collapsed to zero height while the page is hidden.
 */
package com.lanlevan.main.ui.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.network.NetUserInfo;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.libs.LogUtil;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.ui.BaseFragment;
import com.lanlevan.main.ui.dialogs.LoginDialogFragment;
import com.lanlevan.main.ui.mine.appsetting.ActivityAppSetting;
import com.lanlevan.main.ui.mine.draftbox.ActivityDraftbox;
import com.lanlevan.main.ui.mine.feedback.ActivityFeedBack;
import com.lanlevan.main.ui.mine.homepage.ActivityMyHomePage;
import com.lanlevan.main.ui.mine.user.ActivityUserSetting;
import com.lanlevan.main.widget.image.CircleImageView;
import com.lanlevan.main.widget.minebutton.MineButton;
import com.lanlevan.main.net.ServerSetting;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @description:个人界面
 */
public class FragmentMine extends BaseFragment implements View.OnClickListener {

  /**
   * Intent extra key read by ActivityMyHomePage to choose which list to show, with CATEGORY_PANO
   * or CATEGORY_LIKE as its value.
   */
  public static final String EXTRA_CATEGORY = "category";
  public static final int CATEGORY_PANO = 0;
  public static final int CATEGORY_LIKE = 1;
  /**
   * Static, so one flag is shared by every instance; it starts true, so the first resume or
   * visible call refreshes, and each refresh here sets it back to false.
   */
  public static boolean needRefresh=true;//是否需要刷新

  /**
   * Last user read from UserSession; the network request is only sent when it is non-null.
   */
  private NetIdentity.DataUserInfo userInfo;
  private ImageView panoBackground;
  private RelativeLayout.LayoutParams panoLayoutParams;
  /**
   * Header height from the layout, kept so it can be restored after being collapsed to 0.
   */
  private int panoHeight = 0;
  /**
   * setUserVisibleHint can be called before initView, so this flag keeps it away from views and
   * layout params that are still null.
   */
  private boolean viewCreated = false;


  @Override
  protected void initView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
    setContentView(R.layout.fragment_mine);

    panoBackground = (ImageView) findViewById(R.id.mine_panoplayer);
    panoLayoutParams = (RelativeLayout.LayoutParams) panoBackground.getLayoutParams();
    // Captured before any collapse, so it holds the layout's own height.
    panoHeight = panoLayoutParams.height;

    viewCreated = true;

    bindClickListeners();
  }


  /**
   * 需要刷新时更新用户信息
   */
  @Override
  public void onResume() {
      // Refresh at most once per time the flag is set, not on every resume.
      if (needRefresh){
          updateUserView();
          if (userInfo != null) {
              NetUserInfo.getOtherUserInfo(userInfo.getDomainname(), new UserInfoCallback(FragmentMine.this));
          }
          // Cleared even when no user was found, so a logged-out resume does not retry.
          needRefresh=false;
      }

      super.onResume();
  }

  /**
   * bind Button Click listener
   */
  private void bindClickListeners() {
    ((Button) findViewById(R.id.mine_login)).setOnClickListener(FragmentMine.this);
    ((MineButton) findViewById(R.id.mine_pano)).setOnClickListener(FragmentMine.this);
    ((MineButton) findViewById(R.id.mine_like)).setOnClickListener(FragmentMine.this);
    ((MineButton) findViewById(R.id.mine_edit)).setOnClickListener(FragmentMine.this);
    ((MineButton) findViewById(R.id.mine_draftbox)).setOnClickListener(FragmentMine.this);
    ((MineButton) findViewById(R.id.mine_feedback)).setOnClickListener(FragmentMine.this);
    ((MineButton) findViewById(R.id.mine_usersetting)).setOnClickListener(FragmentMine.this);
  }

  /**
   * update user view
   */
  public void updateUserView() {

    // The branch below is chosen by AppPrefs.hasUserInfo, not by whether userInfo is null.
    userInfo = UserSession.getCurrentUser();
    if (AppPrefs.hasUserInfo()) {
      LogUtil.e("getApp_config", userInfo.getBackground().getApp_config());
      ImageLoader.getInstance().displayImage(userInfo.getBackground().getThumb(), panoBackground);
      ImageLoader.getInstance().displayImage(userInfo.headphoto, (CircleImageView) findViewById(R.id.mine_headimg));

      ((TextView) findViewById(R.id.mine_nickname)).setVisibility(View.VISIBLE);
      ((TextView) findViewById(R.id.mine_nickname)).setText(userInfo.getNickname());

      ((TextView) findViewById(R.id.mine_personalinfo)).setVisibility(View.VISIBLE);
      // An empty profile text is set to "" explicitly so no earlier user's text stays visible.
      if (StringUtil.isEmpty(userInfo.getPersonalinfo())) {
        ((TextView) findViewById(R.id.mine_personalinfo)).setText("");
      } else {
        ((TextView) findViewById(R.id.mine_personalinfo)).setText(userInfo.getPersonalinfo());
      }


      ((TextView) findViewById(R.id.mine_diamonds)).setVisibility(View.VISIBLE);
      // An empty value is shown as zero, e.g. the label followed by ":0".
      if (StringUtil.isEmpty(userInfo.getDiamond())) {
        ((TextView) findViewById(R.id.mine_diamonds)).setText(getResources().getString(R.string.mine_diamonds)+":"+"0");
      } else {
        ((TextView) findViewById(R.id.mine_diamonds)).setText(getResources().getString(R.string.mine_diamonds)+":" + userInfo.getDiamond());
      }

      ((TextView) findViewById(R.id.mine_coins)).setVisibility(View.VISIBLE);
      if (StringUtil.isEmpty(userInfo.getCredit())) {
        ((TextView) findViewById(R.id.mine_coins)).setText(getResources().getString(R.string.mine_gold)+":"+"0");
      } else {
        ((TextView) findViewById(R.id.mine_coins)).setText(getResources().getString(R.string.mine_gold)+":" + userInfo.getCredit());
      }

      ((Button) findViewById(R.id.mine_login)).setVisibility(View.GONE);

    } else {
      // Fixed placeholder background for the logged-out state, passed through
      // ServerSetting.address.
      final String picUrl = ServerSetting.address("http://images.example/14346159205582807009473/thumb/500_500/eab47ta4r4yqtzbf.jpg");

      ImageLoader.getInstance().displayImage(picUrl, panoBackground);
      ((CircleImageView) findViewById(R.id.mine_headimg)).setImageResource(R.drawable.nohead);

      ((TextView) findViewById(R.id.mine_nickname)).setVisibility(View.GONE);
      ((TextView) findViewById(R.id.mine_personalinfo)).setVisibility(View.GONE);
      ((TextView) findViewById(R.id.mine_diamonds)).setVisibility(View.GONE);
      ((TextView) findViewById(R.id.mine_coins)).setVisibility(View.GONE);
      ((Button) findViewById(R.id.mine_login)).setVisibility(View.VISIBLE);
    }

  }

  @SuppressLint("CommitTransaction")
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.mine_login: // 登录
        showLoginDialog();
        break;
      case R.id.mine_pano: // 全景作品
        // Works and likes open the same activity and differ only in the category extra, 0 or 1.
        if (AppPrefs.hasUserInfo()) {
          startActivity(new Intent(getActivity(), ActivityMyHomePage.class).putExtra(EXTRA_CATEGORY, CATEGORY_PANO));
        } else {
          showLoginDialog();
        }
        break;

      case R.id.mine_like: // 赞过的全景
        if (AppPrefs.hasUserInfo()) {
          startActivity(new Intent(getActivity(), ActivityMyHomePage.class).putExtra(EXTRA_CATEGORY, CATEGORY_LIKE));
        } else {
          showLoginDialog();
        }
        break;

      case R.id.mine_edit: // 编辑信息

        if (AppPrefs.hasUserInfo())
          startActivity(new Intent(getActivity(), ActivityUserSetting.class));
        else
          showLoginDialog();

        break;

      // Draft box, feedback and app settings open without any login check.
      case R.id.mine_draftbox: // 草稿箱
        startActivity(new Intent(getActivity(), ActivityDraftbox.class));
        break;

      case R.id.mine_feedback: // 帮助与反馈
        startActivity(new Intent(getActivity(), ActivityFeedBack.class));
        break;

      case R.id.mine_usersetting: // 设置
        startActivity(new Intent(getActivity(), ActivityAppSetting.class));
        break;

      default:
        break;
    }
  }


  /*
  登录对话框
   */
  @SuppressLint("CommitTransaction")
  public void showLoginDialog() {

    // The transaction is handed to show, which commits it.
    new LoginDialogFragment().show(getBaseActivity().getSupportFragmentManager().beginTransaction(), null);

    // The listener is set through a static method on the class, not on the dialog instance just
    // shown.
    LoginDialogFragment.setLoginListener(new LoginListener(FragmentMine.this));
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // The base implementation runs before the checks below.
    super.setUserVisibleHint(isVisibleToUser);

    // Same refresh as onResume; whichever of the two runs first while the flag is true does the
    // update and clears it.
    if (isVisibleToUser && viewCreated) {
      if (needRefresh) {
        updateUserView();
        if (userInfo != null) {
          NetUserInfo.getOtherUserInfo(userInfo.getDomainname(), new UserInfoCallback(FragmentMine.this));
        }
        needRefresh=false;
      }
    }
    /**
     * 控制顶部图片的高度：页面隐藏的时候，顶部图片高度为0
     */
    if (viewCreated) {
      if (isVisibleToUser) {
        // Restores the height saved in initView when the page becomes visible.
        panoLayoutParams.height = panoHeight;
        panoBackground.setLayoutParams(panoLayoutParams);
      } else {
        // Collapses the header to zero height while the page is hidden.
        panoLayoutParams.height = 0;
        panoBackground.setLayoutParams(panoLayoutParams);
      }
    }
  }
}
