/*
 * Shows an about screen with the app version and a link to the user agreement screen. onCreate
 * sets the layout and then calls initView, which looks views up in it. initView hides the left and
 * right title icons and shows a back icon that finishes the activity. It fills the version label
 * from CommonUtil.getVersionName and underlines a text that opens UserSecretActivity when tapped.
 */
package com.lanlevan.main.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.util.CommonUtil;

public class AboutActivity extends BaseActivity{
	
	private Context context;
	private TextView about_version;
	private TextView userText;
	private ImageView title_menu;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so initView can pass the activity to CommonUtil as a Context.
		context = this;
		setContentView(R.layout.activity_about);
		initView();
	};
	
	private void initView() {
		View titleView = findViewById(R.id.aboutTitleBar);
		titleView.findViewById(R.id.iv_menu_right).setVisibility(View.GONE);
		titleView.findViewById(R.id.iv_menu_left).setVisibility(View.GONE);
		TextView title = (TextView)titleView.findViewById(R.id.tv_title);
		title.setText("关于");
		
		title_menu = (ImageView) titleView.findViewById(R.id.iv_menu_back);
		title_menu.setVisibility(View.VISIBLE);
		
		title_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		about_version = (TextView) findViewById(R.id.about_version);
		// If the version lookup throws, the exception is printed and the label keeps its layout
		// text. The rest of initView still runs, so the link below is wired either way.
		try {
			about_version.setText(CommonUtil.getVersionName(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		userText = (TextView) findViewById(R.id.user_text);
		// Adds the underline flag to the paint's existing flag set.
		userText.getPaint().setFlags(userText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		userText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this,UserSecretActivity.class);
				startActivity(intent);
				
			}
		});
	}

}
