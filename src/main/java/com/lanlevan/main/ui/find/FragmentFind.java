/*
 * Builds a two-page pager of a FragmentRecommend and a FragmentUploadtime, and links a
 * ViewPagerIndicator to it with tab titles from the find_editor and find_newest strings.
 */
package com.lanlevan.main.ui.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.BaseFragment;
import com.lanlevan.main.widget.mine.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class FragmentFind extends BaseFragment{

    private ViewPager                     viewPager;
    private ViewPagerIndicator indicator;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_find);
        indicator = (ViewPagerIndicator) findViewById(R.id.find_indicator);
        viewPager = (ViewPager) findViewById(R.id.find_viewpager);
        injectViews();
    }

    /**
     * Fragment order and title order must match, because tab i shows title i. The indicator starts
     * on page 0 with a page count of fragments.size(). The adapter uses the activity's fragment
     * manager, not a child one.
     */
    private void injectViews() {
        List<Fragment> fragments = new ArrayList<Fragment>();

        FragmentRecommend fragmentRecommend = new FragmentRecommend();
        fragments.add(fragmentRecommend);

        FragmentUploadtime fragmentNewest    = new FragmentUploadtime();
        fragments.add(fragmentNewest);


        viewPager.setAdapter(new FragmentTabAdapter(getActivity().getSupportFragmentManager(), fragments));


        //配置indicator
        List<String> titleList = new ArrayList<String>();
        titleList.add(getString(R.string.find_editor));
        titleList.add(getString(R.string.find_newest));

        indicator.setTabItemTitles(titleList);
        indicator.setViewPager(viewPager, 0,fragments.size());
    }

}
