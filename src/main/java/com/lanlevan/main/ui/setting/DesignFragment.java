/*
 * Settings screen fragment. onCreateView inflates the layout, and initialize looks up the title
 * bar, user header, two checkboxes and menu rows, routing their clicks to the single onClick
 * switch. onResume calls setUserData. When CommonUtil.isLogin is true, setUserData shows the
 * stored nickname, a round head photo and the logout row; otherwise it shows placeholders and
 * hides logout. The checkboxes mirror the wifi-upload and synchronized-delete preferences. A
 * logged-out tap on the login row starts LoginToActivity with request code 654, and
 * onActivityResult then refreshes the header.
 */
package com.lanlevan.main.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.log.ToastManager;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.initial.InitialActivity;
import com.lanlevan.main.ui.interfaces.DialogCallBack;
import com.lanlevan.main.util.BitmapUtil;
import com.lanlevan.main.libs.CommDialog;
import com.lanlevan.main.util.CommonUtil;
import com.lanlevan.main.util.DialogUtil;
import com.lanlevan.main.libs.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 设置 界面
 */
public class DesignFragment extends Fragment implements View.OnClickListener{
	private ImageView title_menu;
	private TextView title_text;
	/**
	 * Set in onCreate, which runs before onCreateView, so initialize and every click handler can
	 * use it.
	 */
	private Context context;
	private View about,help,freeback,login;
	private ScrollView scrollViewMenu;
	private TextView setting_logout;
	private CheckBox img_wifi,img_delete;
	private TextView tv_nickName;
	private ImageView iv_head;
	
	public DesignFragment newInstance()
	{
		DesignFragment df = new DesignFragment(); 
		return df;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		View view  = inflater.inflate(R.layout.activity_setting, container, false);
		initialize(view);
		return view;	
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	/**
	 * Expects the inflated settings layout; every lookup below assumes those ids exist in it.
	 */
	public void initialize(View v)
	{
		View titleView = v.findViewById(R.id.settingtitleBar);
		title_menu = (ImageView) titleView.findViewById(R.id.iv_menu_left);
		titleView.findViewById(R.id.iv_menu_right).setVisibility(View.GONE);
		title_text = (TextView) titleView.findViewById(R.id.tv_title);
		title_menu.setOnClickListener(this);
		
		title_text.setText(context.getResources().getString(R.string.setting));	
		login = v.findViewById(R.id.login);
		scrollViewMenu = (ScrollView) v.findViewById(R.id.scrollViewMenu);
		scrollViewMenu.setVerticalScrollBarEnabled(false);
		scrollViewMenu.setHorizontalScrollBarEnabled(false);
		tv_nickName = (TextView)v.findViewById(R.id.qq_nickname);
		iv_head = (ImageView) v.findViewById(R.id.qq_img);
		img_wifi = (CheckBox) v.findViewById(R.id.img_wifi);
		about = v.findViewById(R.id.about);
		help = v.findViewById(R.id.help);
		freeback = v.findViewById(R.id.freeback);
		img_wifi.setOnClickListener(this);
		about.setOnClickListener(this);
		help.setOnClickListener(this);
		freeback.setOnClickListener(this);
		setting_logout = (TextView) v.findViewById(R.id.setting_logout);
		setting_logout.setOnClickListener(this);
		login.setOnClickListener(this);
		// Checkbox states come from preferences. setChecked does not fire click listeners, so
		// loading them here writes no preference back.
		img_wifi.setChecked(SharepreferenceUtil.getWifiUpload(context));
		img_delete = (CheckBox) v.findViewById(R.id.img_delete);
		img_delete.setChecked(SharepreferenceUtil.getSynchronizationDel(context));
		img_delete.setOnClickListener(this);
		img_wifi.setOnClickListener(this);
		
	}
	
	private void setUserData(){
		if(CommonUtil.isLogin(context)){
			tv_nickName.setText(SharepreferenceUtil.getNickname(context));
			// The head photo address comes from preferences. On success the shown bitmap is
			// replaced by the BitmapUtil.toRoundBitmap result; on failure the view keeps whatever
			// image it had.
			ImageLoader.getInstance().displayImage(SharepreferenceUtil.getHeadphoto(context), iv_head ,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					((ImageView)view).setImageBitmap(BitmapUtil.toRoundBitmap(loadedImage));
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			setting_logout.setVisibility(View.VISIBLE);
		}
		else {
			tv_nickName.setText("未登录");
			iv_head.setImageResource(R.drawable.nohead);
			setting_logout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 654 matches the request code used when LoginToActivity is started from the login dialog.
		// An empty stored user code afterwards means no login was recorded, and the header is
		// refreshed in both cases.
		switch (requestCode) {
		case 654:
			if (StringUtil.isEmpty(SharepreferenceUtil.getUserCode(context))) {
				ToastManager.showToast(context, "登录失败");
			}
			setUserData();
			break;

		default:
			break;
		}
		// Runs independently of the switch: with request code 0 and result code 0
		// (RESULT_CANCELED) a cancel toast shows.
		if (resultCode == 0 && requestCode == 0) {

			Toast.makeText(getActivity(), "登录取消", Toast.LENGTH_LONG)
					.show();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about:
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.help:
			Intent helpintent = new Intent(getActivity(),InitialActivity.class);
			helpintent.putExtra("about", true);
			startActivity(helpintent);
			break;
		case R.id.freeback:
			Intent intent2 = new Intent(context,TelMeActivity.class);
			startActivity(intent2);
			break;
		case R.id.login:
			// Logged-in users go to PersonSetActivity. Others get a confirm dialog whose positive
			// button starts the login flow.
			if(CommonUtil.isLogin(context)){
				Intent intent1 = new Intent(getActivity(), PersonSetActivity.class);
				startActivity(intent1);
			}else{
				DialogUtil.alertDialog(context, getResources().getString(R.string.login_title),
						getResources().getString(R.string.login_msg),getResources().getString(R.string.login), getResources().getString(R.string.cancel), 
						new DialogCallBack() {
							
							@Override
							public void clickPoisitiveBtn() {
								Intent intent = new Intent(getActivity(),LoginToActivity.class);
								// Started from the fragment rather than the activity so this
								// fragment's onActivityResult receives the 654 result.
								startActivityForResult(intent, 654);
							}
							
							@Override
							public void clickNegativBtn() {
							}
						});
			}
			break;
		case R.id.img_wifi:
			img_wifi.setBackgroundResource(R.drawable.but_wifi);
			// The click has already toggled the checkbox, so isChecked is the new state that gets
			// saved.
			if(img_wifi.isChecked()){
				SharepreferenceUtil.setWifiUpload(context, true);
			}else{
				SharepreferenceUtil.setWifiUpload(context, false);
			}
			break;
		case R.id.img_delete:
			img_wifi.setBackgroundResource(R.drawable.but_wifi);
			if(img_delete.isChecked()){
				SharepreferenceUtil.setSynchronizationDel(context, true);
			}else{
				SharepreferenceUtil.setSynchronizationDel(context, false);
			}
			break;
			
		case R.id.setting_logout:
			// On confirm, clears the stored domain name, head photo, nickname and user code. It
			// then refreshes the header, broadcasts setSlidingStyle, opens ActivityMain and
			// finishes the host.
			DialogUtil.alertDialog(context, "提示", "退出登录", "确定", "取消", new DialogCallBack() {
				
				@Override
				public void clickPoisitiveBtn() {
					SharepreferenceUtil.setDomainname(context, "");
					SharepreferenceUtil.setHeadphoto(context, "");
					SharepreferenceUtil.setNickname(context, "");
					SharepreferenceUtil.setUserCode(context, "");
					setUserData();
					// Reattaches this fragment as the login row's listener, the same one
					// initialize set.
					login.setOnClickListener(DesignFragment.this);
					
					Intent setSlidingStyle = new Intent("setSlidingStyle");
					context.sendBroadcast(setSlidingStyle);
					Intent intent = new Intent(DesignFragment.this.getActivity(), ActivityMain.class);
					startActivity(intent);
					DesignFragment.this.getActivity().finish();
				}
				
				@Override
				public void clickNegativBtn() {
				}
			});
			break;
		// The cast requires the host to be ActivityMain; any other host throws ClassCastException.
		case R.id.iv_menu_left:
			((ActivityMain) getActivity()).setSlidingToggle();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Appends the current time in milliseconds to the type, or returns the milliseconds alone for
	 * null. For example, type "img" at 1000 ms gives "img1000".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on resume picks up logins and logouts made on other screens while this
		// fragment was paused.
		setUserData();
	}
	@Override
	public void onDestroy() {
		// Stops any progress dialog still showing before the fragment goes away.
		CommDialog.stopProgressDialog();
		super.onDestroy();
		
	}

}
