/*
 * Hosts a tabbed ViewPager of filtered collection lists, opened on the tab whose title equals the
 * intent's tag extra. initMenu reads a title array chosen by NewFragmentFind.locationAvailable and
 * builds ten tag fragments for titles 0 to 9. It then adds the newest-collections fragment and,
 * when location is available, the nearby fragment, and hands them all to FragmentTabAdapter.
 * initViews then links the SlidingTabLayout to the pager. The static instance and isRunning fields
 * let other screens reach the running activity, and updateLikeStatus and resetLikeStatus forward
 * like changes to every fragment that was created.
 */
package com.lanlevan.main.ui.Newfind;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.ui.find.FragmentTabAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 显示筛选后的列表
 */
public class NewActivityFindList extends ActivityBase {
    public static final String TAG_KEY = "tag";
    /**
     * Set in initData, and cleared in onDestroy only by the same activity.
     */
    public static NewActivityFindList instance;
    /**
     * True from the moment the pager adapter is installed until this instance is destroyed.
     */
    public static boolean isRunning = false;

    /**
     * 以下是各个tab
     */
    private FragmentTagCommon tagFragment0;
    private FragmentTagCommon tagFragment1;
    private FragmentTagCommon tagFragment2;
    private FragmentTagCommon tagFragment3;
    private FragmentTagCommon tagFragment4;
    private FragmentTagCommon tagFragment5;
    private FragmentTagCommon tagFragment6;
    private FragmentTagCommon tagFragment7;
    private FragmentTagCommon tagFragment8;
    private FragmentTagCommon tagFragment9;
    private FragmentTagCommon_For_New newCollectionFragment;
    private FragmentTagCommon_For_Nearby nearbyFragment;

    private List<String> tabTitles;
    /**
     * Stays 0 when no title matches the tag.
     */
    private int initialTabIndex = 0;
    private String tag;
    private boolean isFirstVisit = true;

    @FieldTag(index = R.id.find_viewpager)
    ViewPager viewPager;
    @FieldTag(index = R.id.find_tablayout)
    SlidingTabLayout tabLayout;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // instance is published before the content view and tabs are built.
        instance = this;
        setContentView(R.layout.fragment_findlist);
        setTitleText(getString(R.string.app_name));
        initMenu();
    }

    private void initMenu() {
        // The intent must carry this extra, since a null tag fails at tag.equals below.
        tag = getIntent().getStringExtra(TAG_KEY);
        tabTitles = new ArrayList<String>();
        // The chosen array must hold at least ten titles, because tabTitles.get(0) through get(9)
        // are read below.
        Collections.addAll(tabTitles,
                NewFragmentFind.locationAvailable ?
                        getResources().getStringArray(R.array.find_all) : getResources().getStringArray(R.array.find_all_nonearby));
        // The first title equal to the tag wins; for example, a tag matching the third title gives
        // initialTabIndex 2.
        for (int i = 0; i < tabTitles.size(); i++) {
            if (tag.equals(tabTitles.get(i))) {
                initialTabIndex = i;
                break;
            }
        }
        // Fragments are added in tab order: the ten tag pages, then the newest page, then the
        // nearby page if present.
        List<Fragment> fragments = new ArrayList<Fragment>();

        tagFragment0 = new FragmentTagCommon();
        Bundle args0 = new Bundle();
        // Each tag fragment receives its title under the "tag" argument key.
        args0.putString("tag", tabTitles.get(0));
        tagFragment0.setArguments(args0);
        fragments.add(tagFragment0);

        tagFragment1 = new FragmentTagCommon();
        Bundle args1 = new Bundle();
        args1.putString("tag", tabTitles.get(1));
        tagFragment1.setArguments(args1);
        fragments.add(tagFragment1);

        tagFragment2 = new FragmentTagCommon();
        Bundle args2 = new Bundle();
        args2.putString("tag", tabTitles.get(2));
        tagFragment2.setArguments(args2);
        fragments.add(tagFragment2);

        tagFragment3 = new FragmentTagCommon();
        Bundle args3 = new Bundle();
        args3.putString("tag", tabTitles.get(3));
        tagFragment3.setArguments(args3);
        fragments.add(tagFragment3);

        tagFragment4 = new FragmentTagCommon();
        Bundle args4 = new Bundle();
        args4.putString("tag", tabTitles.get(4));
        tagFragment4.setArguments(args4);
        fragments.add(tagFragment4);

        tagFragment5 = new FragmentTagCommon();
        Bundle args5 = new Bundle();
        args5.putString("tag", tabTitles.get(5));
        tagFragment5.setArguments(args5);
        fragments.add(tagFragment5);

        tagFragment6 = new FragmentTagCommon();
        Bundle args6 = new Bundle();
        args6.putString("tag", tabTitles.get(6));
        tagFragment6.setArguments(args6);
        fragments.add(tagFragment6);

        tagFragment7 = new FragmentTagCommon();
        Bundle args7 = new Bundle();
        args7.putString("tag", tabTitles.get(7));
        tagFragment7.setArguments(args7);
        fragments.add(tagFragment7);

        tagFragment8 = new FragmentTagCommon();
        Bundle args8 = new Bundle();
        args8.putString("tag", tabTitles.get(8));
        tagFragment8.setArguments(args8);
        fragments.add(tagFragment8);

        tagFragment9 = new FragmentTagCommon();
        Bundle args9 = new Bundle();
        args9.putString("tag", tabTitles.get(9));
        tagFragment9.setArguments(args9);
        fragments.add(tagFragment9);

        // The newest fragment gets no arguments; it sets its own tag from a string resource.
        newCollectionFragment = new FragmentTagCommon_For_New();
        fragments.add(newCollectionFragment);

        // Uses the same flag that chose the title array above.
        if (NewFragmentFind.locationAvailable) {
            nearbyFragment = new FragmentTagCommon_For_Nearby();
            fragments.add(nearbyFragment);
        }

        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every fragment alive, so like updates also reach
        // lists that are off screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        isRunning = true;

        initViews();
    }

    /**
     * 设置顶部滚动标签与底部viewpager联动
     */
    private void initViews() {
        //为SlidingTabLayout加载数据
        String[] mTitles = new String[tabTitles.size()];
        for (int i = 0; i < tabTitles.size(); i++) {
            mTitles[i] = tabTitles.get(i);
        }
        tabLayout.setViewPager(viewPager, mTitles);
        // Opens on the tab matched from the intent tag, or on the first tab if none matched.
        viewPager.setCurrentItem(initialTabIndex);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab taps drive the pager, while setViewPager above reports pager swipes back to
                // the tab strip.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
                // 再次选择不做处理
            }
        });
    }


    /**
     * 更新喜爱状态
     */
    public void updateLikeStatus(String id, boolean isLike) {
        // The null checks are needed because nearbyFragment exists only when location is
        // available, and all fields stay null until initMenu runs. The newest fragment uses
        // updateLikeStatus, while the tag fragments use updateLikeState.
        if (tagFragment0 != null) {
            tagFragment0.updateLikeState(id, isLike);
        }
        if (tagFragment1 != null) {
            tagFragment1.updateLikeState(id, isLike);
        }
        if (tagFragment2 != null) {
            tagFragment2.updateLikeState(id, isLike);
        }
        if (tagFragment3 != null) {
            tagFragment3.updateLikeState(id, isLike);
        }
        if (tagFragment4 != null) {
            tagFragment4.updateLikeState(id, isLike);
        }
        if (tagFragment5 != null) {
            tagFragment5.updateLikeState(id, isLike);
        }
        if (tagFragment6 != null) {
            tagFragment6.updateLikeState(id, isLike);
        }
        if (tagFragment7 != null) {
            tagFragment7.updateLikeState(id, isLike);
        }
        if (tagFragment8 != null) {
            tagFragment8.updateLikeState(id, isLike);
        }
        if (tagFragment9 != null) {
            tagFragment9.updateLikeState(id, isLike);
        }
        if (newCollectionFragment != null) {
            newCollectionFragment.updateLikeStatus(id, isLike);
        }
        if (nearbyFragment != null) {
            nearbyFragment.updateLikeState(id, isLike);
        }
    }

    public void resetLikeStatus(List<String> likeCollectionIds) {
        // Uses the same null checks as updateLikeStatus; the newest fragment's method is named
        // resetLikeStatus, the others resetLikes.
        if (tagFragment0 != null) {
            tagFragment0.resetLikes(likeCollectionIds);
        }
        if (tagFragment1 != null) {
            tagFragment1.resetLikes(likeCollectionIds);
        }
        if (tagFragment2 != null) {
            tagFragment2.resetLikes(likeCollectionIds);
        }
        if (tagFragment3 != null) {
            tagFragment3.resetLikes(likeCollectionIds);
        }
        if (tagFragment4 != null) {
            tagFragment4.resetLikes(likeCollectionIds);
        }
        if (tagFragment5 != null) {
            tagFragment5.resetLikes(likeCollectionIds);
        }
        if (tagFragment6 != null) {
            tagFragment6.resetLikes(likeCollectionIds);
        }
        if (tagFragment7 != null) {
            tagFragment7.resetLikes(likeCollectionIds);
        }
        if (tagFragment8 != null) {
            tagFragment8.resetLikes(likeCollectionIds);
        }
        if (tagFragment9 != null) {
            tagFragment9.resetLikes(likeCollectionIds);
        }
        if (newCollectionFragment != null) {
            newCollectionFragment.resetLikeStatus(likeCollectionIds);
        }
        if (nearbyFragment != null) {
            nearbyFragment.resetLikes(likeCollectionIds);
        }
    }

    /**
     * Builds a centered, 16sp, wrap-width tab label in the grey color resource.
     */
    private View createTabTitleView(String title) {
        TextView tabTV = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tabTV.setText(title);
        tabTV.setGravity(Gravity.CENTER);
        tabTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tabTV.setTextColor(getResources().getColor(R.color.color_666666));
        tabTV.setLayoutParams(layoutParams);
        return tabTV;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops the destruction of an older instance from clearing a newer one
        // that has already replaced it.
        if (instance == this) {
            isRunning = false;
            instance = null;
        }
    }
}
