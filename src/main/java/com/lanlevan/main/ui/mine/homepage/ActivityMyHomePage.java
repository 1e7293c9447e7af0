/*
 * Shows the current user's home page as two swipeable tabs and runs a multi-select delete mode on
 * top of them. The right title-bar button opens a pointer popup offering "select one" or "select
 * all". Either choice sets isEditing and isSelecting, locks paging on the pager and indicator, and
 * shows the delete bar with a count badge. updateCountAndImage sets the badge and preview, and a
 * click on the bar confirms and calls deleteSelected on the fragment of the current page. Cancel,
 * the back key, popup dismissal without a choice, and initMenu all restore normal paging. The
 * handlers reach each fragment through its static instance field, so both fragments must exist
 * before they run.
 */
package com.lanlevan.main.ui.mine.homepage;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.ui.find.FragmentTabAdapter;
import com.lanlevan.main.widget.DTMenuItem;
import com.lanlevan.main.widget.DTViewPager;
import com.lanlevan.main.widget.PointerPopupWindow.PointerPopupWindow;
import com.lanlevan.main.widget.dialog.DTChoiseDialog;
import com.lanlevan.main.widget.image.BadgeView;
import com.lanlevan.main.widget.mine.ViewPagerIndicator;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 个人主页
 */
public class ActivityMyHomePage extends ActivityBase implements View.OnClickListener {
    /**
     * Set in initData, so it holds the most recently initialised home page for other classes to
     * reach.
     */
    public static ActivityMyHomePage instance;

    public static final int DEFAULT_TAB = 0;
    public static final String DATA_EXTRA = "data";
    public static final String CATEGORY_EXTRA = "category";

    /**
     * Attached to the delete-menu badge view. Its text carries the selected count, and the click
     * handler uses non-empty text as the gate for the delete dialog.
     */
    private BadgeView countBadge = null;
    // 是否编辑
    public static boolean isEditing = false;
    //是否是选择状态
    private boolean isSelecting = false;

    private DTViewPager viewPager;
    private ViewPagerIndicator indicator;

    private PointerPopupWindow menuPopup;
    /**
     * Pixel height of a divider, used as the vertical offset when the popup is shown under the
     * right button.
     */
    private int dividerHeight;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_myhomepage);
        dividerHeight = getResources().getDimensionPixelSize(R.dimen.divider_height);

        getTitleBar().setBackgroundColor(getResources().getColor(R.color.transparent));

        viewPager = (DTViewPager) findViewById(R.id.my_vp);
        indicator = (ViewPagerIndicator) findViewById(R.id.my_indicator);

        findViewById(R.id.myhomepage_rl).setOnClickListener(this);
        findViewById(R.id.myhomepage_delete_image).setOnClickListener(this);

        countBadge = new BadgeView(this, ViewUtil.findViewById(ActivityMyHomePage.this, R.id.myhomepage_delete_menuBadge));
        countBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);

        // The delete bar starts disabled. updateCountAndImage enables it once the count is
        // nonzero.
        findViewById(R.id.myhomepage_rl).setEnabled(false);
        // Built once here and reused on every right-button click.
        menuPopup = injectViews();
        initViews();
    }

    private void initViews() {
        setTitleText(UserSession.getCurrentUser().nickname);
        List<Fragment> fragments = new ArrayList<>();
        // The order of this list fixes the page indices: 0 is collections and 1 is likes. Every
        // getCurrentItem() check in this class depends on that order.
        fragments.add(new UserCollectionsFragment());
        fragments.add(new LikesFragment());
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));

        List<String> titles = new ArrayList<>();
        // The titles come from a string array, and their order has to match the fragment list
        // above.
        Collections.addAll(titles, getResources().getStringArray(R.array.myhomepagenew));
        indicator.setTabItemTitles(titles);

        // A missing extra falls back to DEFAULT_TAB, which is page 0. The fragment count is passed
        // with it to set up the indicator's tabs.
        int categoryExtra = getIntent().getIntExtra(CATEGORY_EXTRA, DEFAULT_TAB); // 默认效果
        indicator.setViewPager(viewPager, categoryExtra, fragments.size());
    }

    /***************
     * 右边按钮
     ***************/
    @Override
    protected boolean shouldShowRight(DTMenuItem rightItem) {
        rightItem.setImageResource(R.drawable.minehomepage_delete);
        rightItem.setTextColor(Color.argb(100, 60, 185, 160));
        return true;
    }

    @Override
    protected void onRightClick(DTMenuItem rightItem) {
        // While isSelecting is false, the button opens the popup and turns into a "cancel" label.
        // Once a selection mode has been chosen, the same button undoes it.
        if (!isSelecting) {
            //弹窗
            menuPopup.showAsPointer(rightItem, 0, 0, 0, dividerHeight);
            rightItem.setImageDrawable(null);
            rightItem.setText(R.string.cancel);
            // The window is dimmed to 0.6 while the popup is open. The popup's dismiss listener
            // sets it back to 1.
            findViewById(R.id.myhomepage_rl).setVisibility(View.VISIBLE);
            //设置背景透明度
            setWindowAlpha(0.6f);
        } else {
            //初始化页面
            rightItem.setImageResource(R.drawable.minehomepage_delete);
            // The cancel path clears the text, hides the bar, clears both flags and re-enables
            // paging. It deselects only the page currently shown.
            rightItem.setText("");
            findViewById(R.id.myhomepage_rl).setVisibility(View.GONE);
            isSelecting = false;
            isEditing = false;
            viewPager.setEnableSwap(true);
            indicator.setSwip(true);
            // Every reset path passes true to setEditMode, while the popup's selection paths pass
            // false.
            LikesFragment.instance.setEditMode(true);
            if (viewPager.getCurrentItem() == 0) {
                UserCollectionsFragment.instance.selectAll(false);
            } else if (viewPager.getCurrentItem() == 1) {
                LikesFragment.instance.selectAll(false);
            }
        }
    }

    /**
     * 设置窗口透明度
     *
     * @param alpha 透明度
     */
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window, not just the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 返回按钮的动作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only while isEditing is set. It runs the same reset as initMenu and
        // returns true so the activity stays open. Otherwise the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEditing == true) {
            findViewById(R.id.myhomepage_rl).setVisibility(View.GONE);
            findViewById(R.id.myhomepage_rl).setEnabled(false);
            getRightMenuItem().setText("");
            getRightMenuItem().setImageResource(R.drawable.minehomepage_do);

            isEditing = false;

            isSelecting = false;
            viewPager.setEnableSwap(true);
            indicator.setSwip(true);
            findViewById(R.id.myhomepage_delete_rl).setVisibility(View.INVISIBLE);
            LikesFragment.instance.setEditMode(true);
            countBadge.setVisibility(View.GONE);

            if (viewPager.getCurrentItem() == 0) {
                UserCollectionsFragment.instance.selectAll(false);
            } else if (viewPager.getCurrentItem() == 1) {
                LikesFragment.instance.selectAll(false);
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 初始页面，菜单刷新等
     */
    public void initMenu() {
        // Public reset with the same steps as the back-key path. Note that it restores the
        // minehomepage_do icon, while the cancel path restores minehomepage_delete.
        findViewById(R.id.myhomepage_rl).setVisibility(View.GONE);
        findViewById(R.id.myhomepage_rl).setEnabled(false);
        getRightMenuItem().setText("");
        getRightMenuItem().setImageResource(R.drawable.minehomepage_do);

        isEditing = false;

        isSelecting = false;
        viewPager.setEnableSwap(true);
        indicator.setSwip(true);
        LikesFragment.instance.setEditMode(true);
        findViewById(R.id.myhomepage_delete_rl).setVisibility(View.INVISIBLE);

        countBadge.setVisibility(View.GONE);
        if (viewPager.getCurrentItem() == 0) {
            UserCollectionsFragment.instance.selectAll(false);
        } else if (viewPager.getCurrentItem() == 1) {
            LikesFragment.instance.selectAll(false);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The preview image and the bar share one handler.
            case R.id.myhomepage_delete_image:
            case R.id.myhomepage_rl:
                // updateCountAndImage sets the badge text even for a count of 0 ("0"). In that
                // case the bar is disabled and the image is hidden, so neither should deliver this
                // click.
                if (!StringUtil.isEmpty(countBadge.getText().toString())) {
                    String str = "";
                    if (viewPager.getCurrentItem() == 0) {
                        str = getResources().getString(R.string.mine_pano_num);
                    } else if (viewPager.getCurrentItem() == 1) {
                        str = getResources().getString(R.string.mine_like_num);
                    }
                    // For example, a count of 3 on page 0 gives the title: delete label + "3" +
                    // mine_pano_num.
                    new DTChoiseDialog(this).setTitle(getResources().getString(R.string.delete) + countBadge.getText().toString() + str).setLeft(R.string.delete, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The page is read when the user confirms, not when the dialog opens.
                            if (viewPager.getCurrentItem() == 0) {
                                UserCollectionsFragment.instance.deleteSelected();
                            } else if (viewPager.getCurrentItem() == 1) {
                                LikesFragment.instance.deleteSelected();
                            }

                        }
                    }).show();
                }
                break;

        }
    }

    /**
     * 上角弹窗
     */
    @SuppressLint("InflateParams")
    private PointerPopupWindow injectViews() {
        final PointerPopupWindow popup = new PointerPopupWindow(this, getResources().getDimensionPixelSize(R.dimen.popup_width));

        View view = getLayoutInflater().inflate(R.layout.view_minehomepage_toggleall, null);

        TextView toggleOne = ViewUtil.findViewById(view, R.id.toggle_one);
        TextView toggleAll = ViewUtil.findViewById(view, R.id.toggle_all);

        // 事件监听

        toggleOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Select one" enters editing with nothing selected. updateCountAndImage(0, "")
                // hides the badge and keeps the bar disabled until items are picked.
                isEditing = true;
                isSelecting = true;
                findViewById(R.id.myhomepage_rl).setVisibility(View.VISIBLE);
                LikesFragment.instance.setEditMode(false);
                countBadge.setVisibility(View.VISIBLE);

                viewPager.setEnableSwap(false);
                indicator.setSwip(false);
                updateCountAndImage(0, "");
                popup.dismiss();
            }
        });
        toggleAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEditing = true;
                isSelecting = true;

                // "Select all" marks every item on the current page. Only the likes page also has
                // its edit mode switched here, and the count is not updated from this handler.
                if (viewPager.getCurrentItem() == 0) {
                    UserCollectionsFragment.instance.selectAll(true);
                } else if (viewPager.getCurrentItem() == 1) {
                    LikesFragment.instance.selectAll(true);
                    LikesFragment.instance.setEditMode(false);
                }
                findViewById(R.id.myhomepage_rl).setVisibility(View.VISIBLE);
                countBadge.setVisibility(View.VISIBLE);
                viewPager.setEnableSwap(false);
                indicator.setSwip(false);
                popup.dismiss();
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This listener also fires after either option dismisses the popup. Both options
                // set isSelecting first, so the reset runs only when the popup closes without a
                // choice.
                if (!isSelecting) {
                    findViewById(R.id.myhomepage_rl).setVisibility(View.GONE);
                    findViewById(R.id.myhomepage_rl).setEnabled(false);
                    getRightMenuItem().setText("");
                    getRightMenuItem().setImageResource(R.drawable.minehomepage_do);

                    isEditing = false;
                    viewPager.setEnableSwap(true);
                    indicator.setSwip(true);
                    findViewById(R.id.myhomepage_delete_rl).setVisibility(View.INVISIBLE);
                    countBadge.setVisibility(View.GONE);
                }
                // Always runs, so the dimming from onRightClick is undone on every dismissal.
                setWindowAlpha(1f);
            }
        });
        popup.setContentView(view);
        popup.setPointerImageRes(R.drawable.pupop_shanjiao);
        return popup;
    }

    public void updateCountAndImage(int count, String url) {
        // A count of 0 sets the badge text to "0", hides the badge, disables the bar and hides the
        // preview. A count such as 2 shows "2", loads the url into the preview image and enables
        // the bar. Any nonzero count, negative included, takes the second branch.
        if (count == 0) {
            countBadge.setText(String.valueOf(count));
            countBadge.hide();
            findViewById(R.id.myhomepage_rl).setEnabled(false);
            findViewById(R.id.myhomepage_delete_rl).setVisibility(View.INVISIBLE);
            findViewById(R.id.myhomepage_delete_image).setVisibility(View.INVISIBLE);
        } else {
            countBadge.setText(String.valueOf(count));
            countBadge.show();
            ImageLoader.getInstance().displayImage(url, (RoundedImageView) findViewById(R.id.myhomepage_delete_image));
            findViewById(R.id.myhomepage_rl).setEnabled(true);
            findViewById(R.id.myhomepage_delete_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.myhomepage_delete_image).setVisibility(View.VISIBLE);
        }
    }
}
