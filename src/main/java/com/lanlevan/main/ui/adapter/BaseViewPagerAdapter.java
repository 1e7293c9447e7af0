package com.lanlevan.main.ui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Fragment pages with one title each; there are as many pages as titles. Subclasses make the
 * page fragments in getItem.
 */
public abstract class BaseViewPagerAdapter extends FragmentPagerAdapter {

	private final String[] titles;

	public BaseViewPagerAdapter(FragmentManager fm, String[] titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
