/*
 * A LinearLayout that inflates a tab indicator above a ViewPager, binds the given adapter and
 * fills itself with that layout. Only the adapter constructor builds the content; the XML
 * constructor leaves the indicator null, which setCurrentItem tolerates by doing nothing.
 */
package com.lanlevan.main.ui.mine;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.adapter.BaseViewPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class BaseViewPagerView extends LinearLayout {
	
	private Context mContext;
	private BaseViewPagerAdapter mAdapter;
    TabPageIndicator indicator;
	public BaseViewPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BaseViewPagerView(Context context, BaseViewPagerAdapter adapter) {
		super(context);
		mContext = context;
		mAdapter = adapter;
		View view = initView();
		// Inflating with a null root drops the layout's own root params, so MATCH_PARENT is set
		// here explicitly.
		LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(view, p);
	}
	
	private View initView(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_base_viewpager, null);
		indicator = (TabPageIndicator)view.findViewById(R.id.indicator);

		ViewPager view_page = (ViewPager) view.findViewById(R.id.view_page);
		view_page.setAdapter(mAdapter);
		// The adapter must be on the pager before the indicator is bound, since the indicator
		// builds its tabs from the adapter's pages.
		indicator.setViewPager(view_page);
		return view;
	}
	
	/**
	 * Page changes are listened to through the indicator, which is bound to the pager; a null
	 * listener is ignored.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener){
		if(onPageChangeListener != null){
			indicator.setOnPageChangeListener(onPageChangeListener);
		}
	}
	
	
	public void setCurrentItem(int currentItem){
		if(indicator != null){
			indicator.setCurrentItem(currentItem);
		}
	}

}
