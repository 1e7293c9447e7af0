/*
 * Base for settings menu items: a LinearLayout that each constructor sets to vertical orientation
 * through initView, so subclasses stack their content top to bottom.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * @descirbe 设置按钮基类
 */
public class SetMenuBase extends LinearLayout {

	public SetMenuBase(Context context) {
		super(context);
		initView();
	}

	public SetMenuBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SetMenuBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		this.setOrientation(LinearLayout.VERTICAL);
	}
}
