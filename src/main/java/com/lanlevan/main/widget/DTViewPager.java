/*
 * A ViewPager whose paging by touch can be switched off. With enableSwap false, both onTouchEvent
 * and onInterceptTouchEvent return false, so drags go past the pager and pages never move by hand,
 * while setCurrentItem still changes them.
 */
package com.lanlevan.main.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanlevan.main.WidgetStyleables;

public class DTViewPager extends ViewPager {

	private boolean enableSwap = true;

	public DTViewPager(Context context) {
		super(context);
	}

	public DTViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this XML constructor reads the attribute, and it defaults to true when the
		// attribute is absent.
		TypedArray ta = context.obtainStyledAttributes(attrs, WidgetStyleables.StyleableAttrs.DTViewPager);
		enableSwap = ta.getBoolean(0, true);
		ta.recycle();
	}

	public boolean isEnableSwap() {
		return enableSwap;
	}

	public void setEnableSwap(boolean enableSwap) {
		this.enableSwap = enableSwap;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enableSwap) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enableSwap) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
