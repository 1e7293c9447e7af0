/*
 * Shows a progress dialog whose body is inflated from a layout that holds a tip TextView. create()
 * inflates that layout into mainView and hands it to the base dialog. Both setTip overloads look
 * up the tip view inside mainView, so create() has to run before either setTip call.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.libs.ViewUtil;

public class DTProgressDialog extends DTDialog {

	/** {@link DTProgressDialog}布局 */
	private View mainView;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public DTProgressDialog(Context context) {
		super(context);
	}

	@Override
	public DTDialog create() {
		mainView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_is_connectioning, null);
		setView(mainView);
		return super.create();
	}

	/**
	 * 设置显示文本提示
	 * 
	 * @param text
	 *            提示信息
	 */
	public void setTip(String text) {
		TextView textView = (TextView) ViewUtil.findViewById(mainView, R.id.tip);
		textView.setText(text);
	}

	/**
	 * 设置显示文本提示
	 * 
	 * @param resId
	 *            文本资源id
	 */
	public void setTip(int resId) {
		TextView textView = (TextView) ViewUtil.findViewById(mainView, R.id.tip);
		textView.setText(resId);
	}


}
