/*
 * Shows the user's profile header, which collapses as the page scrolls, above a pager with three
 * pages: works, likes and draft box. It also runs a multi-select delete mode across those pages.
 * initView sets the static instance, clears the pano and draft flags, sizes the header from the
 * screen width and posts message 1, so loadUserInfo runs on a later handler pass. State is shared
 * through static flags and through the static instances of ActivityMain and the child fragments.
 * Delete mode starts from the popup built by createDeleteMenu. onEditClick, exitDeleteMode and
 * onBackKey each end it by restoring the same views and flags.
 */
package com.lanlevan.main.ui.NewMine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.ImageOptions;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.application.annotations.MethodTag;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.libs.BlurUtils;
import com.lanlevan.main.libs.DTUtils;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.BaseFragment;
import com.lanlevan.main.ui.find.FragmentTabAdapter;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.mine.appsetting.ActivityAppSetting;
import com.lanlevan.main.ui.mine.user.ActivityUserSetting;
import com.lanlevan.main.widget.DTViewPager;
import com.lanlevan.main.widget.PointerPopupWindow.PointerPopupWindow;
import com.lanlevan.main.widget.dialog.DTChoiseDialog;
import com.lanlevan.main.widget.image.CircleImageView;
import com.lanlevan.main.widget.mine.ViewPagerIndicator;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewFragmentMine extends BaseFragment {
    /**
     * True while the multi-select delete bar is showing. The popup options set it and each exit
     * path clears it. The popup's dismiss listener reads it to decide whether to bring the bottom
     * controls back.
     */
    public static boolean isDeleteMode = false;
    /**
     * Read only when the confirm dialog's delete button is tapped; when false, that tap shows a
     * toast instead of deleting.
     */
    public static boolean deleteAllowed = true; //是否允许删除
    /**
     * Static handle to the fragment that last ran initView.
     */
    public static NewFragmentMine instance;
    /**
     * Set by showPanoTab. While true, the next tap on an indicator tab, the settings icon, the
     * edit icon, the header or the delete button only clears this flag and calls
     * FragmentMinePano.instance.resetSelectMode, instead of doing its normal action.
     */
    public static boolean panoDeleteMode;
    /**
     * Works like panoDeleteMode, but is set by showDraftboxTab and calls
     * FragmentMineDraftbox.instance.refreshHeader when cleared.
     */
    public static boolean draftDeleteMode;

    /**
     * Bar holding the delete count and thumbnail; updateDeleteCount shows it only when the count
     * is positive.
     */
    @FieldTag(index = R.id.myhomepage_delete_rl)
    RelativeLayout deleteLayout;
    @FieldTag(index = R.id.myhomepage_delete_image)
    RoundedImageView deleteImage;
    @FieldTag(index = R.id.shadow)
    View shadowView;
    /**
     * Collapse fraction, computed as -verticalOffset / maxScroll. It also drives deleteButton's
     * alpha, and onEditClick acts only when it equals exactly 1.
     */
    float scrollRatio;
    /**
     * Collapse distance that maps to scrollRatio 1; set in injectViews with the same KitKat split
     * as the toolbar height.
     */
    int maxScroll;
    /**
     * Built once in injectViews and reused by every onEditClick.
     */
    private PointerPopupWindow popupWindow;
    /**
     * Used as the vertical offset when the popup is shown under deleteButton.
     */
    private int dividerHeight;
    @FieldTag(index = R.id.mine_coordinatorlayout)
    CoordinatorLayout coordinatorLayout;
    @FieldTag(index = R.id.mine_appbar)
    AppBarLayout appBarLayout;
    @FieldTag(index = R.id.mine_CTL)
    CollapsingToolbarLayout collapsingToolbar;
    @FieldTag(index = R.id.mine_headblur)
    ImageView headBlurImage;
    @FieldTag(index = R.id.mine_headblur_rl)
    RelativeLayout headBlurLayout;
    @FieldTag(index = R.id.mine_headblur_cover)
    View headBlurCover;
    @FieldTag(index = R.id.toolbar)
    Toolbar toolbar;
    @FieldTag(index = R.id.mine_zz)
    RelativeLayout headContainer;
    @FieldTag(index = R.id.mine_headimg)
    CircleImageView headImage;
    @FieldTag(index = R.id.mine_name)
    TextView nameText;
    @FieldTag(index = R.id.mine_login)
    TextView loginText;
    @FieldTag(index = R.id.mine_delete)
    RelativeLayout deleteButton;
    @FieldTag(index = R.id.mine_z)
    RelativeLayout headerLayout;
    @FieldTag(index = R.id.mine_delete_tv)
    TextView deleteText;
    @FieldTag(index = R.id.mine_delete_iv)
    ImageView deleteIcon;
    @FieldTag(index = R.id.mine_edit)
    ImageView editIcon;
    @FieldTag(index = R.id.mine_usersetting)
    ImageView userSettingIcon;
    @FieldTag(index = R.id.mine_indicator)
    ViewPagerIndicator indicator;
    @FieldTag(index = R.id.mine_viewpager)
    DTViewPager viewPager;
    @FieldTag(index = R.id.myhomepage_delete_num)
    TextView deleteNumText;
    @FieldTag(index = R.id.myhomepage_rl)
    RelativeLayout homepageDeleteLayout;
    /**
     * Private copy of the select state; onEditClick uses it to choose between opening the popup
     * and leaving delete mode.
     */
    private boolean inSelectMode = false;
    /**
     * Last count passed to updateDeleteCount; when it is 0, onDeleteConfirmClick returns without
     * opening a dialog.
     */
    private int deleteCount = 0;
    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the fragment. Only what == 1 does anything: it reloads the user info. Any other
     * message is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadUserInfo();
                    break;
            }

        }
    };

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // instance is set before anything else; the flags are reset so a new view never inherits
        // an old pano/draft prompt.
        super.initView(inflater, container, savedInstanceState);
        instance = this;
        panoDeleteMode = false;
        draftDeleteMode = false;
        // The layout is set before injectViews, which dereferences the view fields.
        setContentView(R.layout.fragment_minenew);
        dividerHeight = getResources().getDimensionPixelSize(R.dimen.divider_height);
        injectViews();
        // Posting instead of calling loadUserInfo directly defers the header fill until the
        // handler's next pass.
        scheduleRefresh();
    }

    /**
     * Sizes the header from the screen width, builds the popup and pager, and wires the collapse
     * and page listeners. It runs once, from initView.
     */
    public void injectViews() {
        CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) headBlurLayout.getLayoutParams();
        // With a 1080 px wide screen the blurred background is 540 px tall.
        lp.height = DTUtils.getScreenWidth() / 2;
        headBlurLayout.setLayoutParams(lp); //设置背景的宽高
        CoordinatorLayout.LayoutParams lp1 = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // The app bar adds a 40dp strip below the half-width header, which leaves room for the
        // indicator row.
        lp1.height = DTUtils.getScreenWidth() / 2 + getResources().getDimensionPixelOffset(R.dimen._40dp);
        appBarLayout.setLayoutParams(lp1);
        AppBarLayout.LayoutParams lp2 = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        lp2.height = DTUtils.getScreenWidth() / 2;
        collapsingToolbar.setLayoutParams(lp2);
        // Top of the avatar container: a quarter of the width, plus half the avatar, plus half of
        // what is left above the title bar. Example with width 1080, _80dp of 240 px and a title
        // bar of 144 px: 270 + 120 + (270 - 120 - 144) / 2 = 393. deleteButton gets the same
        // margin, so the two line up.
        final int topMargin = DTUtils.getScreenWidth() / 4 + getResources().getDimensionPixelOffset(R.dimen._80dp) / 2 + (DTUtils.getScreenWidth() / 4 - getResources().getDimensionPixelOffset(R.dimen._80dp) / 2 - getResources().getDimensionPixelOffset(R.dimen.titleBar_height)) / 2;
        CollapsingToolbarLayout.LayoutParams lp3 = (CollapsingToolbarLayout.LayoutParams) headContainer.getLayoutParams();
        lp3.setMargins(0, topMargin, 0, 0);
        headContainer.setLayoutParams(lp3);
        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
        lp4.setMargins(0, topMargin, 0, 0);
        deleteButton.setLayoutParams(lp4);
        CollapsingToolbarLayout.LayoutParams lp5 = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        int no = Build.VERSION.SDK_INT;
        // On KitKat and later the toolbar also covers the status bar, so its height adds the
        // status bar height.
        if (no >= Build.VERSION_CODES.KITKAT) {
            //自适应沉浸式，增加ToolBar高度
            lp5.height = DTUtils.getStatusHeight() + getResources().getDimensionPixelOffset(R.dimen.titleBar_height);
        } else {
            lp5.height = getResources().getDimensionPixelOffset(R.dimen.titleBar_height);
        }
        toolbar.setLayoutParams(lp5);
        popupWindow = createDeleteMenu();

        // Page order fixes the index meaning used by every switch below: 0 is works, 1 is likes, 2
        // is draft box.
        List<Fragment> list_page = new ArrayList<>();
        list_page.add(new FragmentMinePano());
        list_page.add(new FragmentMineLike());
        list_page.add(new FragmentMineDraftbox());
        viewPager.setAdapter(new FragmentTabAdapter(getActivity().getSupportFragmentManager(), list_page));
        // A limit equal to the page count keeps all three pages attached when they are off screen.
        viewPager.setOffscreenPageLimit(list_page.size());

        List<String> list_indictor = new ArrayList<>();
        Collections.addAll(list_indictor, getResources().getStringArray(R.array.mine));
        indicator.setTabItemTitles(list_indictor);
        indicator.setViewPager(viewPager, 2, list_page.size());
        if (no >= Build.VERSION_CODES.KITKAT) {
            // Example: 540 - 144 - 72 (status bar) = 324 px of collapse on KitKat and later;
            // without the status bar term it is 396 px.
            maxScroll = DTUtils.getScreenWidth() / 2 - getResources().getDimensionPixelOffset(R.dimen.titleBar_height) - DTUtils.getStatusHeight();
        } else {
            maxScroll = DTUtils.getScreenWidth() / 2 - getResources().getDimensionPixelOffset(R.dimen.titleBar_height);
        }
        // upOffset is how far the avatar container travels at full collapse; with the example
        // numbers, 540 - 393 - 144 = 3 px. topMarTemp is the container's bottom edge at rest (144
        // + 393 = 537), so its height stays one title bar.
        final int upOffset = DTUtils.getScreenWidth() / 2 - topMargin - getResources().getDimensionPixelOffset(R.dimen.titleBar_height);
        final int topMarTemp = getResources().getDimensionPixelOffset(R.dimen.titleBar_height) + topMargin;
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, int verticalOffset) {
                // Example: verticalOffset -162 with maxScroll 324 gives 0.5, so deleteButton and
                // the avatar are both half transparent.
                scrollRatio = (float) -verticalOffset / maxScroll;
                deleteButton.setAlpha(scrollRatio);
                headImage.setAlpha(1 - scrollRatio);
                // setTop and setBottom move the container directly, without a layout request,
                // shifting both edges by the same upOffset * scrollRatio.
                headContainer.setTop(topMargin + (int) (upOffset * scrollRatio));
                headContainer.setBottom(topMarTemp + (int) (upOffset * scrollRatio));
                // The main activity's empty image gets a bottom margin of 10dp plus the collapse
                // distance; with 10dp at 30 px and an offset of -162, the margin is 192 px.
                RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) ActivityMain.instance.getEmptyImage().getLayoutParams();
                lp4.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen._10dp) - verticalOffset);
                ActivityMain.instance.getEmptyImage().setLayoutParams(lp4);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called on every scroll frame, so the empty hint follows the page even in the
                // middle of a swipe.
                updateMainTabState();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Shows the activity's menu view. A tap on the view returned by initViews hides that menu,
     * collapses the app bar with animation and stores false for the first-to-delete preference.
     */
    public void setupTitleClicks() {
        ActivityMain.instance.initMenu().setVisibility(View.VISIBLE);
        ActivityMain.instance.initViews().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMain.instance.initMenu().setVisibility(View.GONE);
                appBarLayout.setExpanded(false, true);
                AppPrefs.setFirstToDelete(false);
            }
        });
    }

    /**
     * 更新Tab状态
     */
    public void updateMainTabState() {
        // The hint shows only while guidance is allowed and the draft box page (index 2) is
        // current.
        ActivityMain.instance.setEmptyHintVisible(ActivityMain.guideAllowed && viewPager.getCurrentItem() == 2);
    }

    /**
     * Fills the header in one of two ways, depending on whether user info is stored, and then
     * re-attaches the three indicator tab clicks. When logged out, it forces the draft box tab and
     * turns off swiping, so pages 0 and 1 can be reached only after logging in.
     */
    private void loadUserInfo() {
        NetIdentity.DataUserInfo user = UserSession.getCurrentUser();
        if (AppPrefs.hasUserInfo()) {
            // The avatar URL loads into the background view; the completed bitmap is also copied
            // to the round avatar.
            ImageLoader.getInstance().displayImage(user.headphoto, headBlurImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    headImage.setImageBitmap(bitmap);
                    // The blur waits for a pre-draw callback, when the view has been measured;
                    // Bitmap.createBitmap in blurInto throws on a zero width or height.
                    headBlurImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removing the listener first makes the blur run once per load;
                            // otherwise every frame would blur the already blurred image again.
                            headBlurImage.getViewTreeObserver().removeOnPreDrawListener(this);
                            headBlurImage.buildDrawingCache();
                            // The drawing cache holds the view as currently drawn, so the blur
                            // works from what is on screen rather than from the original bitmap.
                            Bitmap bmp = headBlurImage.getDrawingCache();
                            blurInto(bmp, headBlurImage);
                            return true;
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            loginText.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(user.getNickname());
            indicator.setSwip(true);
            viewPager.setEnableSwap(true);
            editIcon.setVisibility(View.VISIBLE);
            headBlurCover.setVisibility(View.VISIBLE);
            headContainer.setBackgroundResource(R.color.transparent);
        } else {
            loginText.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.GONE);
            headImage.setImageResource(R.drawable.nohead);
            headBlurImage.setImageDrawable(null);
            headBlurImage.setBackgroundColor(getResources().getColor(R.color.themecolor));
            headBlurCover.setVisibility(View.GONE);
            headContainer.setBackgroundResource(R.color.themecolor);
            // A logged-out user is pinned to the draft box, the one page that needs no login.
            indicator.setCurrentItem(2);
            indicator.setSwip(false);
            viewPager.setEnableSwap(false);
            editIcon.setVisibility(View.GONE);
        }
        // Tabs 0 and 1 ask for login when there is no user info; tab 2 never does. Each tab first
        // consumes any pending pano or draft flag.
        indicator.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panoDeleteMode) {
                    panoDeleteMode = false;
                    FragmentMinePano.instance.resetSelectMode();
                } else if (draftDeleteMode) {
                    draftDeleteMode = false;
                    FragmentMineDraftbox.instance.refreshHeader();
                } else if (!AppPrefs.hasUserInfo()) {
                    showLoginDialog();
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        indicator.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panoDeleteMode) {
                    panoDeleteMode = false;
                    FragmentMinePano.instance.resetSelectMode();
                } else if (draftDeleteMode) {
                    draftDeleteMode = false;
                    FragmentMineDraftbox.instance.refreshHeader();
                } else if (!AppPrefs.hasUserInfo()) {
                    showLoginDialog();
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        indicator.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panoDeleteMode) {
                    panoDeleteMode = false;
                    FragmentMinePano.instance.resetSelectMode();
                } else if (draftDeleteMode) {
                    draftDeleteMode = false;
                    FragmentMineDraftbox.instance.refreshHeader();
                } else {
                    viewPager.setCurrentItem(2);
                }
            }
        });
    }

    /**
     * 图片模糊处理
     */
    private void blurInto(Bitmap bitmap, ImageView view) {
        float scaleFactor = 1;
        float radius = 100;
        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor),
                (int) (view.getMeasuredHeight() / scaleFactor),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        overlay = BlurUtils.doBlur(overlay, (int) radius, true);
        view.setImageBitmap(overlay);
    }

    /**
     * Public entry for reloading the header; sends message 1, so loadUserInfo runs on the
     * handler's thread after the current work.
     */
    public void scheduleRefresh() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Bound to the settings icon; it opens app settings only when no pano or draft flag is
     * pending.
     */
    @MethodTag(index = R.id.mine_usersetting)
    void onSettingClick() {
        if (panoDeleteMode) {
            panoDeleteMode = false;
            FragmentMinePano.instance.resetSelectMode();
        } else if (draftDeleteMode) {
            draftDeleteMode = false;
            FragmentMineDraftbox.instance.refreshHeader();
        } else {
            Intent intent = new Intent(getActivity(), ActivityAppSetting.class);
            startActivity(intent);
        }
    }

    /**
     * Bound to the edit icon; it opens user settings when user info is stored and asks for login
     * otherwise.
     */
    @MethodTag(index = R.id.mine_edit)
    void onUserSettingClick() {
        if (panoDeleteMode) {
            panoDeleteMode = false;
            FragmentMinePano.instance.resetSelectMode();
        } else if (draftDeleteMode) {
            draftDeleteMode = false;
            FragmentMineDraftbox.instance.refreshHeader();
        } else if (AppPrefs.hasUserInfo()) {
            Intent intent = new Intent(getActivity(), ActivityUserSetting.class);
            startActivity(intent);
        } else {
            showLoginDialog();
        }
    }

    @MethodTag(index = R.id.mine_login)
    void onLoginClick() {
        showLoginDialog();
    }

    /**
     * Bound to the avatar container; it only clears a pending pano or draft flag and does nothing
     * otherwise.
     */
    @MethodTag(index = R.id.mine_zz)
    void onDeleteClick() {
        if (panoDeleteMode) {
            panoDeleteMode = false;
            FragmentMinePano.instance.resetSelectMode();
        } else if (draftDeleteMode) {
            draftDeleteMode = false;
            FragmentMineDraftbox.instance.refreshHeader();
        }
    }

    /**
     * Tapping the delete bar background has the same effect; it does not leave multi-select delete
     * mode.
     */
    @MethodTag(index = R.id.myhomepage_rl)
    void onDeleteCancelClick() {
        onDeleteClick();
    }

    /**
     * A new transaction is handed to AppController.showLoadingDialog; this method does not commit
     * it, hence the lint suppression.
     */
    @SuppressLint("CommitTransaction")
    public void showLoginDialog() {
        FragmentManager ft = getBaseActivity().getSupportFragmentManager();
        AppController.getInstance().showLoadingDialog(ft.beginTransaction(), null);
    }

    /**
     * 设置窗体的透明度
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Bound to deleteButton. It acts only when scrollRatio is exactly 1, which is also when the
     * button is fully opaque, so taps on a partly collapsed header are ignored. Outside select
     * mode it opens the popup, dims the window and hides the bottom controls with animation. In
     * select mode it restores everything and clears the selection on the current page.
     */
    @MethodTag(index = R.id.mine_delete)
    void onEditClick() {
        if (panoDeleteMode) {
            panoDeleteMode = false;
            FragmentMinePano.instance.resetSelectMode();
        } else if (draftDeleteMode) {
            draftDeleteMode = false;
            FragmentMineDraftbox.instance.refreshHeader();
        } else if (scrollRatio == 1) {
            if (!inSelectMode) {
                popupWindow.showAsPointer(deleteButton, 0, 0, 0, dividerHeight);
                setWindowAlpha(0.6f);
                ActivityMain.instance.animateBottomControls(false);
            } else {
                deleteIcon.setVisibility(View.VISIBLE);
                deleteText.setVisibility(View.INVISIBLE);
                ActivityMain.instance.setBottomControlsVisible(true);
                ActivityMain.instance.animateBottomControls(true);
                homepageDeleteLayout.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                inSelectMode = false;
                isDeleteMode = false;
                if (AppPrefs.hasUserInfo()) {
                    viewPager.setEnableSwap(true);
                    indicator.setSwip(true);
                }
                // The draft box is made editable again whichever page is current, because both
                // popup options turn editing off there.
                FragmentMineDraftbox.instance.setEditable(true);
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        FragmentMinePano.instance.selectAll(false);
                        FragmentMinePano.instance.setRefreshEnabled(true);
                        break;
                    case 1:
                        FragmentMineLike.instance.selectAll(false);
                        FragmentMineLike.instance.setRefreshEnabled(true);
                        break;
                    case 2:
                        FragmentMineDraftbox.instance.selectAll(false);
                        FragmentMineDraftbox.instance.setRefreshEnabled(true);
                        break;
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private PointerPopupWindow createDeleteMenu() {
        final PointerPopupWindow p = new PointerPopupWindow(getActivity(), getResources().getDimensionPixelSize(R.dimen.popup_width));
        View delete_view = getActivity().getLayoutInflater().inflate(R.layout.view_minehomepage_toggleall, null);
        TextView toggleOneTV = ViewUtil.findViewById(delete_view, R.id.toggle_one);
        TextView toggleAllTV = ViewUtil.findViewById(delete_view, R.id.toggle_all);
        toggleOneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDeleteMode = true;
                inSelectMode = true;
                deleteIcon.setVisibility(View.INVISIBLE);
                deleteText.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.VISIBLE);
                homepageDeleteLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.INVISIBLE);
                ActivityMain.instance.setBottomControlsVisible(false);
                indicator.setSwip(false);
                viewPager.setEnableSwap(false);
                FragmentMineDraftbox.instance.setEditable(false);
                // Only the label is reset to 0; deleteCount keeps its last value.
                deleteNumText.setText(getResources().getString(R.string.delete_num) + "0");
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        FragmentMinePano.instance.setRefreshEnabled(false);
                        break;
                    case 1:
                        FragmentMineLike.instance.setRefreshEnabled(false);
                        break;
                    case 2:
                        FragmentMineDraftbox.instance.setRefreshEnabled(false);
                        break;
                }
                p.dismiss();
            }
        });
        toggleAllTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDeleteMode = true;
                inSelectMode = true;
                deleteText.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.INVISIBLE);
                shadowView.setVisibility(View.VISIBLE);
                homepageDeleteLayout.setVisibility(View.VISIBLE);
                ActivityMain.instance.setBottomControlsVisible(false);
                indicator.setSwip(false);
                viewPager.setEnableSwap(false);
                FragmentMineDraftbox.instance.setEditable(false);
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        FragmentMinePano.instance.selectAll(true);
                        FragmentMinePano.instance.setRefreshEnabled(false);
                        break;
                    case 1:
                        FragmentMineLike.instance.selectAll(true);
                        FragmentMineLike.instance.setRefreshEnabled(false);
                        break;
                    case 2:
                        FragmentMineDraftbox.instance.selectAll(true);
                        FragmentMineDraftbox.instance.setRefreshEnabled(false);
                        break;
                }
                p.dismiss();
            }
        });
        p.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The window alpha is always restored. The bottom controls come back only when the
                // popup closed without starting delete mode, for example on an outside tap.
                setWindowAlpha(1f);
                if (!isDeleteMode) {
                    ActivityMain.instance.setBottomControlsVisible(true);
                    ActivityMain.instance.animateBottomControls(true);
                }
            }
        });
        p.setContentView(delete_view);
        p.setPointerImageRes(R.drawable.pupop_sanjiao);
        return p;
    }

    /**
     * @param count    删除的个数
     * @param imageUrl 图片路径
     */
    public void updateDeleteCount(int count, String imageUrl) {
        deleteCount = count;
        deleteNumText.setText(getResources().getString(R.string.delete_num) + deleteCount);
        deleteLayout.setVisibility(deleteCount > 0 ? View.VISIBLE : View.INVISIBLE);
        ImageLoader.getInstance().displayImage(imageUrl, deleteImage, ImageOptions.getRgbOptions());
    }

    /**
     * Restores the same state as onEditClick's select-mode branch and onBackKey's delete branch;
     * the three must be changed together.
     */
    public void exitDeleteMode() {
        homepageDeleteLayout.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        deleteIcon.setVisibility(View.VISIBLE);
        deleteText.setVisibility(View.INVISIBLE);
        isDeleteMode = false;
        inSelectMode = false;
        if (AppPrefs.hasUserInfo()) {
            viewPager.setEnableSwap(true);
            indicator.setSwip(true);
        }
        FragmentMineDraftbox.instance.setEditable(true);
        ActivityMain.instance.setBottomControlsVisible(true);
        ActivityMain.instance.animateBottomControls(true);
        switch (viewPager.getCurrentItem()) {
            case 0:
                FragmentMinePano.instance.selectAll(false);
                FragmentMinePano.instance.setRefreshEnabled(true);
                break;
            case 1:
                FragmentMineLike.instance.selectAll(false);
                FragmentMineLike.instance.setRefreshEnabled(true);
                break;
            case 2:
                FragmentMineDraftbox.instance.selectAll(false);
                FragmentMineDraftbox.instance.setRefreshEnabled(true);
                break;
        }

    }

    /**
     * Bound to the delete count bar. Example title: with 3 items on page 1 it reads delete + "3" +
     * mine_like_num.
     */
    @MethodTag(index = R.id.myhomepage_delete_rl)
    void onDeleteConfirmClick() {
        if (deleteCount == 0) {
            return;
        }
        String suffix = "";
        switch (viewPager.getCurrentItem()) {
            case 0:
                suffix = getResources().getString(R.string.mine_pano_num);
                break;
            case 1:
                suffix = getResources().getString(R.string.mine_like_num);
                break;
            case 2:
                suffix = getResources().getString(R.string.mine_draftbox_num);
                break;
        }
        DTChoiseDialog dialog = new DTChoiseDialog(getActivity());
        dialog.setTitle(getResources().getString(R.string.delete) + deleteCount + suffix).setLeft(R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteAllowed) {
                    // The page is read again when the button is tapped. Works calls
                    // deleteSelected; likes and draft box call deleteChecked.
                    switch (viewPager.getCurrentItem()) {
                        case 0: //作品
                            FragmentMinePano.instance.deleteSelected();
                            break;
                        case 1: //喜欢
                            FragmentMineLike.instance.deleteChecked();
                            break;
                        case 2: //草稿箱
                            FragmentMineDraftbox.instance.deleteChecked();
                            break;
                    }
                } else {
                    showToastById(R.string.mine_delete_inpossible);
                }


            }
        }).show();
    }

    /**
     * Returns false only after a back key-down leaves delete mode. Any other key, key-up, or back
     * press outside delete mode returns true.
     */
    public boolean onBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isDeleteMode) {
                homepageDeleteLayout.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.VISIBLE);
                deleteText.setVisibility(View.INVISIBLE);
                isDeleteMode = false;
                inSelectMode = false;
                FragmentMineDraftbox.instance.setEditable(true);
                if (AppPrefs.hasUserInfo()) {
                    viewPager.setEnableSwap(true);
                    indicator.setSwip(true);
                }
                ActivityMain.instance.setBottomControlsVisible(true);
                ActivityMain.instance.animateBottomControls(true);
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        FragmentMinePano.instance.selectAll(false);
                        FragmentMinePano.instance.setRefreshEnabled(true);
                        break;
                    case 1:
                        FragmentMineLike.instance.selectAll(false);
                        FragmentMineLike.instance.setRefreshEnabled(true);
                        break;
                    case 2:
                        FragmentMineDraftbox.instance.selectAll(false);
                        FragmentMineDraftbox.instance.setRefreshEnabled(true);
                        break;
                }
                return false;
            }
            return true;
        }
        return true;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Moves to page 0 if the view exists. The pano flag is set even when viewPager is null, so the
     * next header or tab tap resets the works selection.
     */
    public void showPanoTab() {
        if (viewPager != null) {
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);
            }
        }
        panoDeleteMode = true;
    }

    /**
     * Moves to page 2 if the view exists. The draft flag is set either way, so the next tap
     * refreshes the draft box header instead of acting.
     */
    public void showDraftboxTab() {
        if (viewPager != null) {
            if (viewPager.getCurrentItem() != 2) {
                viewPager.setCurrentItem(2);
            }
        }
        draftDeleteMode = true;
    }
}
