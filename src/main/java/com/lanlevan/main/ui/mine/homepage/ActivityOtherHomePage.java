/*
 * Shows one user's home page, chosen by the domain name passed in the launching intent, inside a
 * collapsing header. initData picks a layout by API level and calls initLayout, which sizes the
 * header, places the large follow button and nickname, sets up a two-tab pager and requests the
 * profile. The profile reply fills a blurred header image and the follow state.
 * onWindowFocusChanged records start positions once and installs an app bar listener that slides
 * those views toward the compact toolbar as it collapses. When the page belongs to the signed-in
 * user, the edit button opens a popup that enters a delete mode tracked by the static deleteMode
 * and the field inDeleteMode. Edit cancel, exitDeleteMode and the back key all leave that mode by
 * undoing the same views and flags and clearing the current tab's fragment.
 */
package com.lanlevan.main.ui.mine.homepage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.ImageOptions;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.application.annotations.MethodTag;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetFollow;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.network.NetUserInfo;
import com.lanlevan.main.libs.BlurUtils;
import com.lanlevan.main.libs.DTUtils;
import com.lanlevan.main.libs.SystemUtils;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.ui.dialogs.LoginDialogFragment;
import com.lanlevan.main.ui.find.FragmentTabAdapter;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.mine.user.ActivityUserSetting;
import com.lanlevan.main.widget.DTViewPager;
import com.lanlevan.main.widget.PointerPopupWindow.PointerPopupWindow;
import com.lanlevan.main.widget.dialog.DTChoiseDialog;
import com.lanlevan.main.widget.image.CircleImageView;
import com.lanlevan.main.widget.mine.ViewPagerIndicator;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityOtherHomePage extends ActivityBase {
	/**
	 * Set in initData to the most recently created instance; public static so it can be reached
	 * outside the class.
	 */
	public static ActivityOtherHomePage instance;

	public static final String domainNameKey = "domainname";
	public static final String nicknameKey = "nickname";

	private static String TAG = "ActivityOtherHomePage";

	/**
	 * Becomes true when either popup entry is chosen and false on every exit path; onKeyDown reads
	 * it to decide whether back leaves delete mode or closes the screen.
	 */
	public static boolean deleteMode = false;
	/**
	 * Only read by the delete confirmation; while false, confirming shows a toast instead of
	 * deleting.
	 */
	public static boolean deleteAllowed = true;
	@FieldTag(index = R.id.other_delete_iv)
	ImageView deleteIcon;// 删除图标
	@FieldTag(index = R.id.otherhomepage_rl)
	RelativeLayout otherHomePageLayout;
	@FieldTag(index = R.id.otherhomepage_delete_rl)
	RelativeLayout deleteCountLayout;// 删除指示布局
	@FieldTag(index = R.id.otherhomepage_delete_image)
	RoundedImageView deleteImage;// 删除指示头像
	@FieldTag(index = R.id.otherhomepage_delete_num)
	TextView deleteNumText;// 删除指示数量
	@FieldTag(index = R.id.shadow)
	View shadowView;// 删除指示阴影

	@FieldTag(index = R.id.appbarlayout)
	AppBarLayout appBar;
	@FieldTag(index = R.id.collapsingtoolbarlayout)
	CollapsingToolbarLayout collapsingToolbar;
	@FieldTag(index = R.id.other_vp)
	DTViewPager viewPager;
	@FieldTag(index = R.id.other_indicator)
	ViewPagerIndicator indicator;
	@FieldTag(index = R.id.other_headimg)
	CircleImageView headImage;
	@FieldTag(index = R.id.other_panoplayer)
	ImageView panoImage;
	@FieldTag(index = R.id.other_nickname)
	TextView nicknameText;
	@FieldTag(index = R.id.other_nickname_sim)
	TextView nicknameSimText;
	@FieldTag(index = R.id.back)
	ImageView backView;
	@FieldTag(index = R.id.other_follow)
	ImageView followView;
	@FieldTag(index = R.id.other_follow_sim)
	ImageView followSimView;
	@FieldTag(index = R.id.toolbar)
	Toolbar toolbar;
	@FieldTag(index = R.id.other_panoplayer_head)
	RelativeLayout panoHeadLayout;
	@FieldTag(index = R.id.sim_head)
	RelativeLayout simHeadLayout;
	@FieldTag(index = R.id.other_edit)
	ImageView editView;
	@FieldTag(index = R.id.other_delete)
	RelativeLayout deleteLayout;
	@FieldTag(index = R.id.other_delete_tv)
	TextView deleteText;

	/**
	 * True only when user info is recorded and the signed-in domain name equals the page's;
	 * recomputed after a login started from the follow button.
	 */
	public static boolean isOwnHomePage;
	/**
	 * Guards the one-time position capture in onWindowFocusChanged; initMenu only acts while it is
	 * still true.
	 */
	private boolean firstLayout = true;

	/**
	 * Pixel distance over which the header animation runs from 0 to 1.
	 */
	private int scrollRange;
	/**
	 * Written from the intent in initLayout, so a newer instance overwrites the value seen through
	 * the static.
	 */
	public static String domainName;
	public static String nickName;
	private NetIdentity.DataUserInfo userInfo;
	private NetUserInfo.OtherUserInfo otherUserInfo;
	/**
	 * The action the next follow tap requests: true when the user is not yet followed; flipped
	 * after each successful request.
	 */
	private boolean wantFollow;
	/**
	 * Full displacement of the follow button and nickname at complete collapse; start positions
	 * are taken at first window focus.
	 */
	private int moveY;
	private int moveX;
	private int followStartX;
	private int followStartY;
	private int nameStartY;
	/**
	 * Last app bar offset seen by the listener.
	 */
	private int currentOffset;
	private PointerPopupWindow popupMenu;
	/**
	 * Instance copy of the delete state; the edit click and popup dismiss read it to decide
	 * whether to enter, cancel or restore.
	 */
	private boolean inDeleteMode = false;// 是否在删除模式
	private int dividerHeight;// 分割线高度
	/**
	 * Last count from updateDeleteInfo; while zero, tapping the count does nothing.
	 */
	private int deleteCount = 0;// 删除指示数量

	/**
	 * initLayout reads the view fields, so it runs only after setContentView has installed one of
	 * the two layouts.
	 */
	@Override
	protected void initData(Bundle bundle) {
		instance = this;
		setTitleBarVisible(false);
		if (Build.VERSION.SDK_INT > 19) {
			setContentView(R.layout.activity_otherhomepage_than_kitkat);
		} else {
			setContentView(R.layout.activity_otherhomepage_below_and_equal_kitkat);
		}
		// 分割线高度
		dividerHeight = getResources().getDimensionPixelSize(R.dimen.divider_height);
		initLayout();
	}

	private void initLayout() {
		// hasUserInfo is tested first below, so getDomainname is reached only when user info is
		// recorded.
		userInfo = UserSession.getCurrentUser();
		popupMenu = createPopupMenu();
		followView.setImageResource(R.drawable.other_follow_un);
		followSimView.setImageResource(R.drawable.other_follow_un);
		Intent intent = getIntent();
		domainName = intent.getStringExtra(domainNameKey);
		nickName = intent.getStringExtra(nicknameKey);
		isOwnHomePage = AppPrefs.hasUserInfo() && userInfo.getDomainname().equals(domainName);
		followView.setVisibility(isOwnHomePage ? View.GONE : View.VISIBLE);
		editView.setVisibility(isOwnHomePage ? View.VISIBLE : View.GONE);
		deleteLayout.setVisibility(isOwnHomePage ? View.VISIBLE : View.GONE);
		nicknameText.setText(nickName);
		nicknameSimText.setText(nickName);

		// Example for API 19 and up: screen width 1080, title bar 144, status bar 72 gives 540 -
		// 144 - 72 = 324.
		if (Build.VERSION.SDK_INT >= 19)
			scrollRange = getScreenWidth() / 2 - getResources().getDimensionPixelOffset(R.dimen.titleBar_height) - DTUtils.getStatusHeight();
		else
			scrollRange = getScreenWidth() / 2 - getResources().getDimensionPixelOffset(R.dimen.titleBar_height);
		AppBarLayout.LayoutParams appBarlayoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
		// The header is as tall as half the screen width, for example 540 on a 1080 screen; the
		// pano head area gets the same height.
		appBarlayoutParams.height = getScreenWidth() / 2;
		collapsingToolbar.setLayoutParams(appBarlayoutParams);
		RelativeLayout.LayoutParams panoLayoutParams = (RelativeLayout.LayoutParams) panoHeadLayout.getLayoutParams();
		panoLayoutParams.height = getScreenWidth() / 2;
		panoHeadLayout.setLayoutParams(panoLayoutParams);
		CollapsingToolbarLayout.LayoutParams toolParames = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();

		// Only on exactly API 19 does the toolbar add the status bar height to the title bar
		// height.
		if (Build.VERSION.SDK_INT == 19) {
			toolParames.height = DTUtils.getStatusHeight() + getResources().getDimensionPixelOffset(R.dimen.titleBar_height);
		} else {
			toolParames.height = getResources().getDimensionPixelOffset(R.dimen.titleBar_height);
		}
		toolbar.setLayoutParams(toolParames);
		// vertical centre line of the follow button and the nickname
		int param;
		// Integer division runs first: 1080 / 8 = 135, times 3 = 405. Meizu devices above API 19
		// add a quarter of _80dp and subtract the status bar; API 19 and below only add the
		// quarter.
		if (Build.VERSION.SDK_INT > 19) {
			if (SystemUtils.isMeizu()) {
				param = DTUtils.getScreenWidth() / 8 * 3 + getResources().getDimensionPixelOffset(R.dimen._80dp) / 4 - DTUtils.getStatusHeight();
			} else {
				param = DTUtils.getScreenWidth() / 8 * 3;
			}
		} else {
			param = DTUtils.getScreenWidth() / 8 * 3 + getResources().getDimensionPixelOffset(R.dimen._80dp) / 4;
		}
		if (Build.VERSION.SDK_INT == 19) {
			CollapsingToolbarLayout.LayoutParams simHeadP = (CollapsingToolbarLayout.LayoutParams) simHeadLayout.getLayoutParams();
			simHeadP.setMargins(0, DTUtils.getStatusHeight(), 0, 0);
			simHeadLayout.setLayoutParams(simHeadP);
		}
		// UNSPECIFIED specs give the compact nickname's natural width, which then caps the large
		// nickname's width.
		nicknameSimText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		nicknameText.setMaxWidth(nicknameSimText.getMeasuredWidth());
		followView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) followView.getLayoutParams();
		// The top margin puts the view's centre on param: with param 405 and height 60 the margin
		// is 375.
		layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen._5dp), param - followView.getMeasuredHeight() / 2, 0, 0);
		followView.setLayoutParams(layoutParams);
		nicknameText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		RelativeLayout.LayoutParams nlayoutParams = (RelativeLayout.LayoutParams) nicknameText.getLayoutParams();
		nlayoutParams.setMargins(0, param - nicknameText.getMeasuredHeight() / 2, 0, 0);
		nicknameText.setLayoutParams(nlayoutParams);
		ArrayList<String> itemTitles = new ArrayList<String>();
		Collections.addAll(itemTitles, getResources().getStringArray(R.array.myhomepagenew));
		indicator.setTabItemTitles(itemTitles);
		List<Fragment> fragments = new ArrayList<Fragment>();
		// Tab 0 is FragmentOtherPano and tab 1 is FragmentOtherLike; every switch on
		// viewPager.getCurrentItem() in this class relies on that order.
		fragments.add(new FragmentOtherPano());
		fragments.add(new FragmentOtherLike());
		viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
		indicator.setViewPager(viewPager, 0, fragments.size());
		// 获取他人用户信息
		loadOtherUserInfo();
	}

	/** 初始时获取他人用户信息 */
	public void initMenu() {
		// Before the first window focus, shows the nickname from userInfo in both texts and
		// requests the profile again.
		if (firstLayout) {
			nicknameText.setText(userInfo.getNickname());
			nicknameSimText.setText(userInfo.getNickname());
			loadOtherUserInfo();
		}
	}

	/**
	 * Runs its body once, on the first focus change, using positions the views hold from their
	 * laid-out state.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (firstLayout) {
			firstLayout = false;
			final RelativeLayout.LayoutParams flayoutParams = (RelativeLayout.LayoutParams) followView.getLayoutParams();
			final RelativeLayout.LayoutParams nlayoutParams = (RelativeLayout.LayoutParams) nicknameText.getLayoutParams();
			final int topMargin = getResources().getDimensionPixelOffset(R.dimen._5dp);
			// Horizontal distance from the large follow button to the compact one.
			moveX = followSimView.getLeft() - followView.getLeft();
			followStartX = followView.getLeft();
			followStartY = followView.getTop();
			final int widht = followView.getWidth();
			final int height = followView.getHeight();
			nameStartY = nicknameText.getTop();
			final int nheight = nicknameText.getHeight();
			// Above API 19 the nickname moves up by its start top minus scrollRange. At or below
			// 19 the offset is measured against the compact nickname's top plus scrollRange, and
			// API 19 also adds the status bar height.
			if (Build.VERSION.SDK_INT > 19) {
				moveY = nameStartY - scrollRange;
			} else if (Build.VERSION.SDK_INT == 19) {
				moveY = nicknameSimText.getTop() + scrollRange - nameStartY + DTUtils.getStatusHeight();
			} else if (Build.VERSION.SDK_INT < 19) {
				moveY = nicknameSimText.getTop() + scrollRange - nameStartY;
			}
			appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
					// i is 0 when expanded and negative while collapsing, so percent grows from 0;
					// example: i = -162 with scrollRange 324 gives 0.5, and the follow button has
					// moved half of moveX.
					float percent = (-(float) i) / scrollRange;
					// sim layout :headimage & back & followimg
					headImage.setAlpha(1 - percent);
					// followView
					followView.setLeft(followStartX + (int) (moveX * percent));
					// Left/right and top/bottom are shifted together with the captured width and
					// height, so the views keep their size while moving.
					followView.setRight(followStartX + widht + (int) (moveX * percent));
					followView.setTop(followStartY + (int) (moveY * percent));
					followView.setBottom(followStartY + height + (int) (moveY * percent));
					// nickname
					nicknameText.setTop(nameStartY + (int) (moveY * percent));
					nicknameText.setBottom(nameStartY + nheight + (int) (moveY * percent));
					// On the user's own page, delete fades in as edit fades out; only edit is
					// clickable when fully expanded, and only delete otherwise.
					if (isOwnHomePage) {// delete & edit
						deleteLayout.setAlpha(percent);
						deleteLayout.setClickable(percent == 0f ? false : true);
						editView.setAlpha(1 - percent);
						editView.setClickable(percent == 0f ? true : false);
					}
					currentOffset = i;
				}
			});
		}
	}

	/** 加载他人用户信息 */
	private void loadOtherUserInfo() {
		// On success the first element of the reply's data list is taken as the profile; nothing
		// else happens on failure beyond the superclass handling.
		NetUserInfo.getOtherUserInfo(domainName, new NetBase.JsonToDataListener<NetUserInfo.OtherUserInfo>() {
			@Override
			public void onSuccess(int code, NetBase.NetData<NetUserInfo.OtherUserInfo> data) {
				otherUserInfo = data.getData().get(0);
				ImageLoader.getInstance().displayImage(otherUserInfo.getHeadphoto(), panoImage, new ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						// The loaded bitmap is reused for the round head image before the large
						// copy is blurred.
						headImage.setImageBitmap(arg2);
						final ViewTreeObserver observer = panoImage.getViewTreeObserver();
						observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {
								// The listener removes itself first so the blur runs once; setting
								// the blurred bitmap causes another draw.
								panoImage.getViewTreeObserver().removeOnPreDrawListener(this);
								panoImage.buildDrawingCache();
								Bitmap bmp = panoImage.getDrawingCache();
								blurBackground(bmp, panoImage);
								return true;
							}
						});
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
				});
				followView.setImageResource(otherUserInfo.isIs_follow() ? R.drawable.other_follow : R.drawable.other_follow_un);
				// wantFollow is the opposite of the current follow state.
				wantFollow = otherUserInfo.isIs_follow() ? false : true;
			}

			@Override
			public void onFailure(int code, Throwable error) {
				super.onFailure(code, error);
			}
		});
	}

	/** 背景图模糊 */
	private void blurBackground(Bitmap srcBack, ImageView imageView) {
		float scale = 1;
		// With scale 1 the copy has the view's measured size, and the scale step below has no
		// effect.
		Bitmap bitmap = Bitmap.createBitmap((int) (imageView.getMeasuredWidth() / scale), (int) (imageView.getMeasuredHeight() / scale), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifts the drawing by the view's left and top, so the source is drawn relative to the
		// view's own position.
		canvas.translate(-imageView.getLeft() / scale, -imageView.getTop() / scale);
		canvas.scale(1 / scale, 1 / scale);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(srcBack, 0, 0, paint);
		// The blurred result replaces the view's image.
		Bitmap resultBitmap = BlurUtils.doBlur(bitmap, 100, true);
		imageView.setImageBitmap(resultBitmap);
	}

	/**
	 * Bound to the back view; closes the screen.
	 */
	@MethodTag(index = R.id.back)
	void initViews() {
		finish();
	}

	/**
	 * Follow button handler: asks for login when no user info is recorded, otherwise sends a
	 * follow or unfollow request.
	 */
	@MethodTag(index = R.id.other_follow)
	void injectViews() {
		if (!AppPrefs.hasUserInfo()) {
			AppController.getInstance().showLoadingDialog(getSupportFragmentManager().beginTransaction(), new LoginDialogFragment.LoginListener() {
				@Override
				public void onLoginSuccess() {
					// After login, the profile is fetched again so ownership, visibility and
					// follow state reflect the newly signed-in user.
					NetUserInfo.getOtherUserInfo(getIntent().getStringExtra(domainNameKey), new NetBase.JsonToDataListener<NetUserInfo.OtherUserInfo>() {
						@Override
						public void onSuccess(int code, NetBase.NetData<NetUserInfo.OtherUserInfo> data) {
							userInfo = UserSession.getCurrentUser(); // the user who just logged in
							isOwnHomePage = userInfo.getDomainname().equals(data.getData().get(0).getDomainname());
							followView.setImageResource(data.getData().get(0).isIs_follow() ? R.drawable.other_follow : R.drawable.other_follow_un);
							followView.setVisibility(isOwnHomePage ? View.GONE : View.VISIBLE);
							editView.setVisibility(isOwnHomePage ? View.VISIBLE : View.GONE);
							deleteLayout.setVisibility(isOwnHomePage ? View.VISIBLE : View.GONE);
							wantFollow = data.getData().get(0).isIs_follow() ? false : true;
						}
					});
				}
			});
		} else {
			// The button stays disabled until the request succeeds or fails, so repeated taps
			// cannot send overlapping requests.
			followView.setEnabled(false);
			NetFollow.setFollow(getIntent().getStringExtra(domainNameKey), wantFollow, new NetBase.JsonToDataListener<NetFollow.SetFollow>() {
				@Override
				public void onSuccess(int code, NetBase.NetData<NetFollow.SetFollow> data) {
					// The icon and toast read wantFollow before it is flipped, so they show the
					// action just completed.
					followView.setImageResource(wantFollow ? R.drawable.other_follow : R.drawable.other_follow_un);
					showToastById(wantFollow ? R.string.other_followed : R.string.other_follow);
					followView.setEnabled(true);
					wantFollow = !wantFollow;
				}

				@Override
				public void onFailure(int code, Throwable error) {
					super.onFailure(code, error);
					followView.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Opens the user settings screen.
	 */
	@MethodTag(index = R.id.other_setting)
	void onSettingClick() {
		Intent intent = new Intent(this, ActivityUserSetting.class);
		startActivity(intent);
	}

	/** 编辑（编辑/取消） */
	@MethodTag(index = R.id.other_edit)
	void onEditClick() {
		// Outside delete mode, shows the popup under the delete area offset by the divider height
		// and dims the window to 0.6. Inside it, the tap cancels delete mode.
		if (!inDeleteMode) {
			popupMenu.showAsPointer(deleteLayout, 0, 0, 0, dividerHeight);
			setWindowAlpha(0.6f);
		} else {
			deleteIcon.setVisibility(View.VISIBLE);
			deleteText.setVisibility(View.INVISIBLE);
			ActivityMain.instance.animateBottomControls(true);
			otherHomePageLayout.setVisibility(View.GONE);
			shadowView.setVisibility(View.GONE);
			inDeleteMode = false;
			deleteMode = false;
			// Swiping between tabs is turned back on only when user info is recorded.
			if (AppPrefs.hasUserInfo()) {
				viewPager.setEnableSwap(true);
				indicator.setSwip(true);
			}
			// Clears the selection and re-enables refresh only on the fragment of the visible tab.
			switch (viewPager.getCurrentItem()) {
			case 0:
				FragmentOtherPano.current.setAllChecked(false);
				FragmentOtherPano.current.setRefreshEnabled(true);
				break;
			case 1:
				FragmentOtherLike.instance.setAllChecked(false);
				FragmentOtherLike.instance.setRefreshEnabled(true);
				break;

			default:
				break;
			}
		}
	}

	/** 设置半透明 */
	public void setWindowAlpha(float alpha) {
		// Changes the alpha of the whole window: 0.6 while the popup shows and 1 after it closes.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	/** 创建PopupWindow */
	@SuppressLint("InflateParams")
	private PointerPopupWindow createPopupMenu() {
		// Both popup entries enter delete mode; they differ in that "all" also checks every item
		// in the visible tab's fragment.
		final int menuWidth = getResources().getDimensionPixelSize(R.dimen.popup_width);
		final PointerPopupWindow popupWindow = new PointerPopupWindow(this, menuWidth);
		View contentView = getLayoutInflater().inflate(R.layout.view_minehomepage_toggleall, null);
		TextView toggleOne = ViewUtil.findViewById(contentView, R.id.toggle_one);
		TextView toggleAll = ViewUtil.findViewById(contentView, R.id.toggle_all);
		toggleOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// inDeleteMode is set before dismiss is called, so the dismiss listener keeps the
				// delete views instead of restoring them.
				deleteMode = true;
				inDeleteMode = true;
				deleteIcon.setVisibility(View.INVISIBLE);
				deleteText.setVisibility(View.VISIBLE);
				ActivityMain.instance.animateBottomControls(false);
				otherHomePageLayout.setVisibility(View.VISIBLE);
				shadowView.setVisibility(View.VISIBLE);
				deleteCountLayout.setVisibility(View.INVISIBLE);
				indicator.setSwip(false);
				viewPager.setEnableSwap(false);
				// The count text restarts at 0, and the count layout stays hidden until
				// updateDeleteInfo reports more than zero.
				deleteNumText.setText(getResources().getString(R.string.delete_num) + "0");
				popupWindow.dismiss();
			}
		});
		toggleAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteMode = true;
				inDeleteMode = true;
				deleteText.setVisibility(View.VISIBLE);
				deleteIcon.setVisibility(View.INVISIBLE);
				ActivityMain.instance.animateBottomControls(false);
				otherHomePageLayout.setVisibility(View.VISIBLE);
				shadowView.setVisibility(View.VISIBLE);
				deleteCountLayout.setVisibility(View.INVISIBLE);
				indicator.setSwip(false);
				viewPager.setEnableSwap(false);
				// Selects every item and blocks refresh on the visible tab's fragment only.
				switch (viewPager.getCurrentItem()) {
				case 0:
					FragmentOtherPano.current.setAllChecked(true);
					FragmentOtherPano.current.setRefreshEnabled(false);
					break;
				case 1:
					FragmentOtherLike.instance.setAllChecked(true);
					FragmentOtherLike.instance.setRefreshEnabled(false);
					break;

				default:
					break;
				}
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs after an entry is chosen as well as on a plain dismiss; it restores the
				// normal views only when no entry set inDeleteMode.
				if (!inDeleteMode) {
					ActivityMain.instance.animateBottomControls(true);
					deleteIcon.setVisibility(View.VISIBLE);
					deleteText.setVisibility(View.INVISIBLE);
					deleteMode = false;
					if (AppPrefs.hasUserInfo()) {
						viewPager.setEnableSwap(true);
						indicator.setSwip(true);
					}
					otherHomePageLayout.setVisibility(View.GONE);
					shadowView.setVisibility(View.GONE);
				}
				// Undoes the 0.6 dimming from onEditClick in both cases.
				setWindowAlpha(1);
			}
		});
		popupWindow.setContentView(contentView);
		popupWindow.setPointerImageRes(R.drawable.pupop_sanjiao);
		return popupWindow;
	}

	/** 更新删除指示信息 */
	public void updateDeleteInfo(int count, String headImgUrl) {
		// Example: count 3 shows the delete_num text followed by "3" and makes the layout visible;
		// count 0 hides it.
		deleteCount = count;
		deleteNumText.setText(getResources().getString(R.string.delete_num) + deleteCount);
		deleteCountLayout.setVisibility(deleteCount > 0 ? View.VISIBLE : View.INVISIBLE);
		ImageLoader.getInstance().displayImage(headImgUrl, deleteImage, ImageOptions.getRgbOptions());
	}

	/** 退出删除状态 */
	public void exitDeleteMode() {
		// Same restore steps as the edit cancel and the back key: hide the overlay, clear both
		// flags, re-enable swiping when user info is recorded, and reset the visible tab's
		// fragment.
		otherHomePageLayout.setVisibility(View.GONE);
		shadowView.setVisibility(View.GONE);
		deleteIcon.setVisibility(View.VISIBLE);
		deleteText.setVisibility(View.INVISIBLE);
		deleteMode = false;
		inDeleteMode = false;
		if (AppPrefs.hasUserInfo()) {
			viewPager.setEnableSwap(true);
			indicator.setSwip(true);
		}
		ActivityMain.instance.animateBottomControls(true);
		switch (viewPager.getCurrentItem()) {
		case 0:
			FragmentOtherPano.current.setAllChecked(false);
			FragmentOtherPano.current.setRefreshEnabled(true);
			break;
		case 1:
			FragmentOtherLike.instance.setAllChecked(false);
			FragmentOtherLike.instance.setRefreshEnabled(true);
			break;

		default:
			break;
		}
	}

	/** 删除（删除指示） */
	@MethodTag(index = R.id.otherhomepage_delete_num)
	void onDeleteClick() {
		// With a count of 2 on tab 0, the title is the delete text, then "2", then mine_pano_num;
		// the left button deletes the selection on the visible tab.
		if (deleteCount != 0) {
			String end = "";
			switch (viewPager.getCurrentItem()) {
			case 0:
				end = getResources().getString(R.string.mine_pano_num);
				break;
			case 1:
				end = getResources().getString(R.string.mine_like_num);
				break;
			default:
				break;
			}
			new DTChoiseDialog(this).setTitle(getResources().getString(R.string.delete) + deleteCount + end).setLeft(R.string.delete, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {// 删除
					// While deleteAllowed is false, only a toast is shown and nothing is deleted.
					if (deleteAllowed) {
						switch (viewPager.getCurrentItem()) {
						case 0:
							FragmentOtherPano.current.deleteSelected();
							break;
						case 1:
							FragmentOtherLike.instance.deleteSelected();
							break;

						default:
							break;
						}
					} else {
						showToastById(R.string.mine_delete_inpossible);
					}
				}
			}).show();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent) */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In delete mode a back press leaves delete mode and returns false; outside it, back
		// closes the screen and returns true; other keys go to the superclass.
		boolean consumed = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && deleteMode) {
			otherHomePageLayout.setVisibility(View.GONE);
			shadowView.setVisibility(View.GONE);
			deleteIcon.setVisibility(View.VISIBLE);
			deleteText.setVisibility(View.INVISIBLE);
			deleteMode = false;
			inDeleteMode = false;
			if (AppPrefs.hasUserInfo()) {
				viewPager.setEnableSwap(true);
				indicator.setSwip(true);
			}
			ActivityMain.instance.animateBottomControls(true);
			switch (viewPager.getCurrentItem()) {
			case 0:
				FragmentOtherPano.current.setAllChecked(false);
				FragmentOtherPano.current.setRefreshEnabled(true);
				break;
			case 1:
				FragmentOtherLike.instance.setAllChecked(false);
				FragmentOtherLike.instance.setRefreshEnabled(true);
				break;

			default:
				break;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int,int,android.content.Intent) */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are also forwarded to UMShareAPI.
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
