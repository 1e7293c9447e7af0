/*
 * Supplies the pages of a fragment view pager: position 0 builds a NativeFragment, position 1 a
 * NetFragment, and any other position falls back to a NativeFragment. The titles go to the base
 * pager adapter.
 */
package com.lanlevan.main.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lanlevan.main.ui.mine.NativeFragment;
import com.lanlevan.main.ui.mine.NetFragment;

public class MineListViewAdapter extends BaseViewPagerAdapter {

	private Context context;

	public MineListViewAdapter(FragmentManager fm, String[] titles) {
		super(fm, titles);
	}

	@Override
	public Fragment getItem(int possition) {
		Fragment fm;
		switch (possition) {
		case 0:
			fm = NativeFragment.newInstance();
			break;
		case 1:
			fm = NetFragment.newInstance();
			break;
		default:
			fm = NativeFragment.newInstance();
			break;
		}
		return fm;
	}

}
