/*
 * Runs the main screen: a two-page DTViewPager with NewFragmentFind at page 0 and NewFragmentMine
 * at page 1, a bottom bar of tab icons and a take-photo button, and a delete-guide overlay.
 * initData builds the pages and listeners and registers an AppUpdater callback.
 * onWindowFocusChanged positions the guide once the views have real sizes. Tab icons are kept in
 * step with the current page in onClick, onResume and the showMine methods. The static instance
 * and guideAllowed fields, along with static state on NewFragmentMine and its child fragments, are
 * how this screen and those fragments reach each other.
 */
package com.lanlevan.main.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanlevan.main.R;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.libs.TimeUtil;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.ui.NewMine.FragmentMineDraftbox;
import com.lanlevan.main.ui.NewMine.FragmentMinePano;
import com.lanlevan.main.ui.NewMine.NewFragmentMine;
import com.lanlevan.main.ui.Newfind.NewFragmentFind;
import com.lanlevan.main.ui.takephoto.ActivityPano;
import com.lanlevan.main.ui.update.AppUpdater;
import com.lanlevan.main.ui.update.VersionInfo;
import com.lanlevan.main.widget.DTViewPager;
import com.lanlevan.main.ui.find.FragmentTabAdapter;
import com.lanlevan.main.widget.image.KBImageView;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends ActivityBase implements View.OnClickListener {

	@FieldTag(index = R.id.main_viewpager)
	DTViewPager viewPager;

	@FieldTag(index = R.id.main_bottom)
	LinearLayout bottomBar;
	@FieldTag(index = R.id.main_takephoto)
	ImageView takePhotoButton;

	@FieldTag(index = R.id.main_mine)
	ImageView mineTab;
	@FieldTag(index = R.id.main_find)
	ImageView findTab;


	@FieldTag(index = R.id.kbiv)
	KBImageView avatarView;
	@FieldTag(index = R.id.shadow)
	View shadowView;

	@FieldTag(index = R.id.nothing_tv)
	TextView emptyText;
	@FieldTag(index = R.id.nothing_iv)
	ImageView emptyImage;

	@FieldTag(index = R.id.mine_delete_guide_rl)
	RelativeLayout deleteGuideLayout;

	@FieldTag(index = R.id.mine_delete_guide_point)
	ImageView deleteGuidePoint;

	@FieldTag(index = R.id.mine_delete_guide)
	ImageView deleteGuideImage;

	@FieldTag(index = R.id.guide_know)
	ImageView guideKnowImage;

	/**
	 * Set to the latest activity in initData and never cleared in this class; other classes reach
	 * this screen through it.
	 */
	public static ActivityMain instance;
	private NewFragmentFind findFragment;
	private NewFragmentMine mineFragment;
	/**
	 * Read by the page scroll listener to gate the empty hint; nothing in this class assigns it.
	 */
	public static boolean guideAllowed;
	// "首次获取焦点"记录
	private boolean firstFocus = true;

	@Override
	@SuppressLint("ResourceAsColor")
	protected void initData(Bundle savedInstanceState) {
		instance = this;
		setContentView(R.layout.activity_main);
		//初始化控件
		setTitleBarVisible(false);

		//点击按钮事件回调
		findViewById(R.id.main_takephoto).setOnClickListener(this);
		mineTab.setOnClickListener(this);
		findTab.setOnClickListener(this);

		//初始化fragment，加载adapter
		findFragment = new NewFragmentFind();
		mineFragment = new NewFragmentMine();
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(findFragment);
		fragmentList.add(mineFragment);
		// List order fixes the page indices: 0 is the find page and 1 the mine page, which
		// onClick, onResume and isMineTabSelected rely on.
		FragmentTabAdapter pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		avatarView.setImageViewShape(KBImageView.ImageViewShape.CIRCLE);
		avatarView.setShadowRadius(2);
		avatarView.setShadowColor(getResources().getColor(R.color.color_000000_50));
		avatarView.setShadowVisible(true);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int state, float arg1, int arg2) {
				// The first argument is the page position reported by the pager, and the hint
				// shows only while it is 1, guideAllowed is true and the mine fragment's own pager
				// is on item 2. Being re-checked on every scroll call, the hint hides as soon as a
				// swipe reports page 0. The && order reads NewFragmentMine.instance only when the
				// first two conditions hold.
				setEmptyHintVisible(state == 1 && guideAllowed && NewFragmentMine.instance.getViewPager().getCurrentItem() == 2);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});
		registerCheckListener();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// First window focus comes after layout, so the widths read in adjustGuideLayout are real,
		// where in initData they would be 0; firstFocus stops later focus changes from applying
		// the margins again.
		if (firstFocus) {
			firstFocus = false;
			adjustGuideLayout();
		}
	}

	// 调整引导图位置
	private void adjustGuideLayout() {
		// A negative right margin of a third of the point's width pushes the guide image past its
		// anchor, e.g. a 60 px point gives -20 px.
		int gapIn = deleteGuidePoint.getWidth() / 3;
		RelativeLayout.LayoutParams deleteGuideParams = (RelativeLayout.LayoutParams) deleteGuideImage.getLayoutParams();
		deleteGuideParams.setMargins(0, 0, -gapIn, 0);
		deleteGuideImage.setLayoutParams(deleteGuideParams);

		int knowTopMargain = getResources().getDimensionPixelOffset(R.dimen._10dp);
		// Centres the know button at three sevenths of the guide image width, with integer
		// division truncating first, e.g. 705 / 7 * 3 = 300, minus half of a 120 px button gives
		// 240.
		int knowLeftMargain = deleteGuideImage.getWidth() / 7 * 3 - guideKnowImage.getWidth() / 2;
		RelativeLayout.LayoutParams deleteKnowParams = (RelativeLayout.LayoutParams) guideKnowImage.getLayoutParams();
		deleteKnowParams.setMargins(knowLeftMargain, knowTopMargain, 0, 0);
		guideKnowImage.setLayoutParams(deleteKnowParams);

		deleteGuideLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the overlay, so nothing beneath it reacts
				// while the guide is shown.
				return true;
			}
		});
	}

	public View initMenu() {
		return deleteGuideLayout;
	}

	public View initViews() {
		return guideKnowImage;
	}


	private void registerCheckListener() {
		AppUpdater.getInstance().setCallback(checkListener);
	}

	/**
	 * Registered with AppUpdater in initData; both dialogs use this activity as their host.
	 */
	private AppUpdater.UpdateCallback checkListener = new AppUpdater.UpdateCallback() {

		@Override
		public void onCheckResult(boolean isUpdate, VersionInfo versionInfo) {
			if (isUpdate) {
				AppUpdater.getInstance().showUpdateDialog(ActivityMain.this, versionInfo);
			}
		}

		@Override
		public boolean onNotWifi(VersionInfo versionInfo) {
			AppUpdater.getInstance().showWifiTipDialog(ActivityMain.this, versionInfo);
			return true;
		}
	};

	@Override
	@SuppressLint("ResourceAsColor")
	public void onClick(View v) {
		// Delete modes take precedence, with pano checked first: a tap while either is on only
		// leaves that mode, and the tapped tab or button does nothing until tapped again.
		if (NewFragmentMine.panoDeleteMode) {
			NewFragmentMine.panoDeleteMode = false;
			FragmentMinePano.instance.resetSelectMode();
		} else if (NewFragmentMine.draftDeleteMode) {
			NewFragmentMine.draftDeleteMode = false;
			FragmentMineDraftbox.instance.refreshHeader();
		} else {
			switch (v.getId()) {
				case R.id.main_find:
					// Tapping the find tab while already on page 0 scrolls the find list to the
					// top, and the page set that follows leaves the page unchanged.
					if (viewPager.getCurrentItem() == 0) {
						NewFragmentFind.instance.scrollToTop();
					}
					viewPager.setCurrentItem(0);
					findTab.setImageResource(R.drawable.main_bottom_find_ischeck);
					mineTab.setImageResource(R.drawable.main_bottom_me);
					break;
				case R.id.main_mine:
					viewPager.setCurrentItem(1);
					findTab.setImageResource(R.drawable.main_bottom_find_uncheck);
					mineTab.setImageResource(R.drawable.main_bottom_me_check);

					// 首次删除时的引导
					if (AppPrefs.isFirstToDelete()) {
						NewFragmentMine.instance.setupTitleClicks();
					}
					break;
				case R.id.main_takephoto:
					Intent intent = new Intent(ActivityMain.this,
							ActivityPano.class);
					intent.putExtra("takephotomodel", 0);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Plays one slide technique on all four bottom controls together, 500 ms each through
	 * animateView.
	 */
	public void animateBottomControls(boolean show) {
		Techniques technique = null;
		if (show) {
			technique = Techniques.SlideInUp;
		} else {
			technique = Techniques.SlideOutDown;
		}
		animateView(technique, bottomBar);
		animateView(technique, avatarView);
		animateView(technique, shadowView);
		animateView(technique, takePhotoButton);

	}

	public void setBottomControlsVisible(boolean show) {
		bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
		avatarView.setVisibility(show ? View.VISIBLE : View.GONE);
		shadowView.setVisibility(show ? View.VISIBLE : View.GONE);
		// The take-photo button goes INVISIBLE rather than GONE, keeping its place in the layout,
		// and its click listener is removed while hidden and restored when shown.
		takePhotoButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		takePhotoButton.setOnClickListener(show ? this : null);
	}

	/**
	 * The older screens' side-menu toggle. This screen's navigation is the bottom bar, so the
	 * toggle shows it when hidden and hides it when shown.
	 */
	public void setSlidingToggle() {
		boolean show = bottomBar.getVisibility() != View.VISIBLE;
		setBottomControlsVisible(show);
		animateBottomControls(show);
	}

	private void animateView(Techniques technique, View target) {
		YoYo.with(technique).duration(500).playOn(target);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// mineFragment.onBackKey is consulted only for a back key-down, and the exit check runs
		// only when it returns true; finish needs TimeUtil.isFastClick(2000) to pass, and
		// otherwise the R.string.out toast is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& mineFragment.onBackKey(keyCode, event)) {
			if (TimeUtil.isFastClick(2000)) {
				finish();
			} else {
				showToastById(R.string.out);
			}
		}
		// Returns true for back, so its default handling never runs, even when exit is refused.
		// Other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Swipes never update the tab icons because onPageSelected is empty, so the page is read
		// again here to bring the icons back in line.
		if (viewPager.getCurrentItem()==0){
			findTab.setImageResource(R.drawable.main_bottom_find_ischeck);
			mineTab.setImageResource(R.drawable.main_bottom_me);
		}else {
			findTab.setImageResource(R.drawable.main_bottom_find_uncheck);
			mineTab.setImageResource(R.drawable.main_bottom_me_check);
		}
		// FastClear is called on both resume and pause, around the isFastClick check that
		// onKeyDown uses.
		TimeUtil.FastClear();

	}

	@Override
	protected void onPause(){
		super.onPause();
		TimeUtil.FastClear();
	}

	public void showMinePanoPage() {
		// With two pages, any page other than 0 is already the mine page, so only a move away from
		// page 0 needs the page switch and icon update.
		if (viewPager.getCurrentItem()==0) {
			viewPager.setCurrentItem(1);
			findTab.setImageResource(R.drawable.main_bottom_find_uncheck);
			mineTab.setImageResource(R.drawable.main_bottom_me_check);
		}
		mineFragment.showPanoTab();
	}

	public void showMineDraftboxPage() {
		if (viewPager.getCurrentItem()==0) {
			viewPager.setCurrentItem(1);
			findTab.setImageResource(R.drawable.main_bottom_find_uncheck);
			mineTab.setImageResource(R.drawable.main_bottom_me_check);
		}
		mineFragment.showDraftboxTab();
	}

	public void setEmptyHintVisible(boolean show) {
		// INVISIBLE keeps the hint's space in the layout, so showing or hiding it does not move
		// other views.
		emptyText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		emptyImage.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public boolean isMineTabSelected() {
		return viewPager.getCurrentItem() == 1;
	}

	public View getEmptyImage() {
		return emptyImage;
	}


	public View getEmptyText() {
		return emptyText;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result on to the share SDK, so it receives the results of screens it
		// launched from this activity.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
