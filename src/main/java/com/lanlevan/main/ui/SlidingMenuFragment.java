/*
 * Runs a sliding side menu that shows a login header and a list of entries, and swaps content
 * fragments inside R.id.content_frame. A menu tap goes to showMatchFragment. That method either
 * starts an activity (entries 0 and 1) or sets fragmentid and mCurrentFragmentIndex, highlights
 * the adapter row, sets the ActivityMain title and calls showFragment. Child fragments are created
 * lazily and cached in fields, so each one keeps its state across switches. Two broadcast
 * receivers registered from initView refresh or reset the header, and onDestroy unregisters them.
 * onResume can jump straight to the lottery or mine entry depending on static flags set elsewhere.
 */
package com.lanlevan.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.app.DeTuApplication;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.ui.adapter.SlidingMenuAdapter;
import com.lanlevan.main.ui.find.FindPeopleFragment;
import com.lanlevan.main.ui.find.HomepageFragment;
import com.lanlevan.main.ui.imagemosaic.ImageMosaicActivity;
import com.lanlevan.main.ui.interfaces.ConfirmCallback;
import com.lanlevan.main.ui.interfaces.DialogCallBack;
import com.lanlevan.main.ui.lottery.LotteryFragment;
import com.lanlevan.main.ui.mine.MineFragment;
import com.lanlevan.main.ui.setting.DesignFragment;
import com.lanlevan.main.ui.setting.FeedFragemnt;
import com.lanlevan.main.ui.setting.LoginToActivity;
import com.lanlevan.main.ui.setting.PersonalInFormationActivity;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.takephoto.ActivityPano;
import com.lanlevan.main.util.BitmapUtil;
import com.lanlevan.main.util.CommonUtil;
import com.lanlevan.main.util.DialogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Acts as click, list-item and confirm callback for its own views, so all menu input arrives in
 * this one object.
 */
public class SlidingMenuFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ConfirmCallback,View.OnFocusChangeListener {

    private Context context;

    /** SlindingMenu头像 **/
    private ImageView menu_headimage;
    /** 登陆显示状态的nickname **/
    private TextView nicknametext;

    private LinearLayout menu_tologin;
    private LinearLayout menu_logining;
    private SlidingMenuAdapter slidingMenuAdapter;
    private View view;
    /** 菜单栏列表内容 **/
    private ListView menu_list;
    /** 当前状态下的frgtement编号 **/
    public  int fragmentid=2;
    private String nickname;
    private String domainname;
    private HomepageFragment mHomepageFragment;
    private DesignFragment mDesignFragment;
    private FindPeopleFragment mFindPeopleFragment;
    private  FeedFragemnt mFeedFragemnt;
    /**头像域名**/
    private TextView menu_url_text;
    private final String TAG="SlidingMenuFragment";
    private MineFragment mMineFragment;
    /**当前的fragment**/
    private Fragment mCurrentFragment;
    /**识别碼**/
    public  int mCurrentFragmentIndex;
    private ImageMosaicActivity imageMosaicActivity;
    /**抽奖中心**/
    private LotteryFragment mLotteryFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must be set before initView, because the receivers register against this context.
        context=getActivity();
        Log.i(TAG, "onCreateView");
        view =inflater.inflate(R.layout.sliding_menu_layout,container,false);
        initView(view);
        // The fields outlive a recreated view, so the previously chosen row is highlighted again.
        slidingMenuAdapter.setSelectedPosition(fragmentid);
        mCurrentFragmentIndex=fragmentid;
        view.setOnFocusChangeListener(this);
        return view;
    }

    /**
     * Lets the host hand over the first visible home fragment. The first switch then hides it, and
     * entry 2 reuses it instead of creating a second copy.
     */
    public void setHomeFragment(HomepageFragment frg){
        this.mCurrentFragment = frg;
        this.mHomepageFragment = frg;
    }

    /**
     * 初始化控件
     */
    private void initView(View view){
    	registerBoradcastReceiver();
        registerChangeUserInfoBoradcastReceiver();
        menu_tologin = (LinearLayout) view.findViewById(R.id.menu_tologin);
        menu_logining = (LinearLayout) view.findViewById(R.id.menu_logining);
        menu_headimage=(ImageView) view.findViewById(R.id.menu_headimage);
        menu_url_text=(TextView) view.findViewById(R.id.menu_url_text);
        menu_tologin.setOnClickListener(this);
        menu_logining.setOnClickListener(this);
        menu_list=(ListView) view.findViewById(R.id.menu_list);
        nicknametext=(TextView) view.findViewById(R.id.menu_name);
        String[] menulist=getResources().getStringArray(R.array.menu_names);
        // Built from the same menu_names array that gotoLotteryFragment indexes for its title, so
        // the array order must match the switch positions in showMatchFragment.
        slidingMenuAdapter=new SlidingMenuAdapter(getActivity().getApplicationContext(), menulist);
        menu_list.setAdapter(slidingMenuAdapter);
        menu_list.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // The header is refreshed only when logged in; otherwise the layout keeps whatever
        // visibility it already has.
        if(CommonUtil.isLogin(context)){
            setSlidingStyle();
        }
        // The static lottery target wins over the list-update flag. For example, if both are set,
        // only the lottery entry is shown.
        if(null!=LotteryFragment.targetUrl){
            gotoLotteryFragment();
        }else  if(DeTuApplication.nativeListUpdate==true){
            gotoMineFragment();
        }
    }

    /**
     * Selects row 4 and sets both indices before lazily creating and showing the cached
     * MineFragment, so the highlight and the index agree with the shown content.
     */
    public void gotoMineFragment(){
        slidingMenuAdapter.setSelectedPosition(4);
        slidingMenuAdapter.upDate();
        fragmentid=4;
        mCurrentFragmentIndex=4;
        if(null==mMineFragment){
            mMineFragment = new MineFragment();
        }

        ((ActivityMain) getActivity()).setTitle(context.getResources().getString(R.string.mine_text));
        showFragment(mMineFragment);
    }

    public void gotoLotteryFragment(){
        slidingMenuAdapter.setSelectedPosition(3);
        slidingMenuAdapter.upDate();
        fragmentid=3;
        mCurrentFragmentIndex=3;
        ((ActivityMain) getActivity()).setTitle(context.getResources().getStringArray(R.array.menu_names)[3]);
        if(null==mLotteryFragment){
            mLotteryFragment = new LotteryFragment();
        }
        showFragment(mLotteryFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**转登陆界面**/
            case R.id.menu_tologin:
                // The login screen opens only when not logged in, with request code 1000, the same
                // code confirm() uses.
                if (!CommonUtil.isLogin(context)) {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginToActivity.class);
                    startActivityForResult(intent, 1000);
                }
                break;
            /**个人信息界面**/
            case R.id.menu_logining:
                if (CommonUtil.isLogin(context)) {
                    Intent intent = new Intent(getActivity(),PersonalInFormationActivity.class);
                    // Passes the stored domain name under the "domain" extra for the personal
                    // information screen.
                    intent.putExtra("domain", SharepreferenceUtil.getDomainname(context));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    public int getCurrentFragmentIndex() {
        return mCurrentFragmentIndex;
    }

    public void setmCurrentFragmentIndex(int mCurrentFragmentIndex) {
        this.mCurrentFragmentIndex = mCurrentFragmentIndex;
    }

    public Fragment getCurrentFragment(){
        return this.mCurrentFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        showMatchFragment(position);
    }

    public void showMatchFragment(int position){
        ((ActivityMain) getActivity()).setSlidingToggle();
        switch (position) {
            case 0:
                // Starts the pano activity with request code 100. The index becomes -1 to mark
                // that no menu fragment is current, while the highlighted row keeps its old value.
                Intent intent=new Intent();
                intent.setClass(context, ActivityPano.class);
                startActivityForResult(intent, 100);
                mCurrentFragmentIndex=-1;
                break;
            case 1:
                // Starts the mosaic screen without touching fragmentid, mCurrentFragmentIndex or
                // the highlighted row.
                Intent toImIntent = new Intent(context, ImageMosaicActivity.class);
                startActivity(toImIntent);
                break;
            case 2:
                fragmentid=2;
                mCurrentFragmentIndex=fragmentid;
                if(null==mHomepageFragment){
                    mHomepageFragment = new HomepageFragment();
                }
                slidingMenuAdapter.setSelectedPosition(position);
                slidingMenuAdapter.upDate();
                ((ActivityMain) getActivity()).setTitle(context.getResources().getString(R.string.find_text));
                showFragment(mHomepageFragment);
                break;
            case 3:
                // The goto method sets the same index again; this assignment only makes it visible
                // here as well.
                mCurrentFragmentIndex=3;
                gotoLotteryFragment();
                break;
            case 4:
                mCurrentFragmentIndex=4;
                gotoMineFragment();
                break;
            case 5:
                // When logged out, shows a login dialog whose positive button routes through
                // confirm(). The break then leaves the selection and current fragment unchanged.
                if (!CommonUtil.isLogin(context)) {
                    DialogUtil.alertDialog(context,
                            getResources().getString(R.string.login_title),
                            getResources().getString(R.string.login_msg),
                            getResources().getString(R.string.login),
                            getResources().getString(R.string.cancel),
                            new DialogCallBack() {
                                @Override
                                public void clickPoisitiveBtn() {
                                    confirm();
                                }
                                @Override
                                public void clickNegativBtn() {

                                }
                            });
                    break;
                }
                fragmentid=5;
                mCurrentFragmentIndex=fragmentid;
                if(null==mFindPeopleFragment){
                    mFindPeopleFragment = new FindPeopleFragment();
                }
                ((ActivityMain) getActivity()).setTitle(context.getResources().getString(R.string.find_people));
                slidingMenuAdapter.setSelectedPosition(position);
                slidingMenuAdapter.upDate();
                showFragment(mFindPeopleFragment);
                break;
            case 6:
                fragmentid=6;
                mCurrentFragmentIndex=fragmentid;
                slidingMenuAdapter.setSelectedPosition(position);
                slidingMenuAdapter.upDate();
                if(null==mDesignFragment){
                    mDesignFragment = new DesignFragment();
                }
                ((ActivityMain) getActivity()).setTitle(context.getResources().getString(R.string.setting));
                showFragment(mDesignFragment);
                break;
            case 7:
                fragmentid=7;
                mCurrentFragmentIndex=fragmentid;
                slidingMenuAdapter.setSelectedPosition(position);
                slidingMenuAdapter.upDate();
                if (null == mFeedFragemnt) {
                    mFeedFragemnt = new FeedFragemnt();
                }
                ((ActivityMain) getActivity()).setTitle(context.getResources().getString(R.string.telMe));
                // The static value is set on the class before showFragment, so it is already in
                // place when the fragment is shown.
                FeedFragemnt.poisition=1;
                showFragment(mFeedFragemnt);
                break;
            default:
                break;
        }
    }

    /**
     * 显示Fragment
     * */
    public void showFragment(Fragment fragment) {

        // A null argument returns without touching the transaction or mCurrentFragment.
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Hiding the previous fragment keeps exactly one menu fragment visible. Fragments stay
        // added rather than replaced, so their views and state persist.
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        // The first request adds the fragment to content_frame; later requests only show it again.
        if (!fragment.isAdded()) {
            transaction.add(R.id.content_frame, fragment);
        } else {
            transaction.show(fragment);
        }
        // commit() runs asynchronously, but mCurrentFragment is updated immediately, so the next
        // call hides the right fragment even before this transaction executes.
        transaction.commit();
        fragment.setUserVisibleHint(true);
        mCurrentFragment = fragment;
    }

    @Override
    public void confirm() {
        // Opens the login screen with request code 1000. It serves as the ConfirmCallback and as
        // the dialog's positive button in entry 5.
        Intent intent=new Intent();
        intent.setClass(context, LoginToActivity.class);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch has only a default branch, so no request code, including 100 and 1000, gets
        // handling here beyond the superclass call.
        switch (requestCode) {
            default:
                break;
        }
    }

    /**
     * 登陆前后SlidingMenu状态
     * */
    private void setSlidingStyle(){
        // Switches to the logged-in header and fills the nickname and the domain, which is read
        // through getDeadphoto. It then loads the head photo URL from preferences.
        menu_tologin.setVisibility(View.GONE);
        menu_logining.setVisibility(View.VISIBLE);
        nickname = SharepreferenceUtil.getNickname(context);
        nicknametext.setText(nickname);
        domainname = SharepreferenceUtil.getDeadphoto(context);
        menu_url_text.setText(domainname);
        ImageLoader.getInstance().displayImage(SharepreferenceUtil.getHeadphoto(context), menu_headimage, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                ((ImageView) view).setImageBitmap(BitmapUtil.toRoundBitmap(loadedImage));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }



    /**
     * On the "setSlidingStyle" action, the receiver reverts to the login prompt. It does not clear
     * the nickname, domain text or head image, which stay in the hidden layout.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
            menu_tologin.setVisibility(View.VISIBLE);
            menu_logining.setVisibility(View.GONE);
        }
    };

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // The action is a plain string literal that senders must match exactly.
        myIntentFilter.addAction("setSlidingStyle");
        // 注册广播
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /** 修改用户信息的广播名字 */
    private static final String CHANGE_USERINFO = "changeUserInfo";

    /**登录之后修改用户信息广播**/
    private void registerChangeUserInfoBoradcastReceiver() {
        // On "changeUserInfo", the receiver re-reads nickname, domain and photo from preferences
        // through setSlidingStyle.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(CHANGE_USERINFO);
        // 注册广播
        context.registerReceiver(userInfoBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver userInfoBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setSlidingStyle();
        }
    };

    /**
     * Android throws IllegalArgumentException when a receiver that is not registered is
     * unregistered, so each registration should be matched by exactly one call.
     */
    public void unregisterReceiver() {
    	context.unregisterReceiver(mBroadcastReceiver);
        context.unregisterReceiver(userInfoBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy, pairing with the registration in initView.
        unregisterReceiver();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)  {
        Log.i(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Installed on the root view in onCreateView; it only logs.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.i(TAG, "onFocusChange");
    }
}
