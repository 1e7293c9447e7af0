/*
 * Shows one panorama full screen: it reads a source type and an entity from the launching intent,
 * fills the title, author, location and share fields, then hands a PanoXmlBuilder scene to the
 * PanoPlayer taken from the surface view. Renderer callbacks arrive through PanoListener and
 * switch the loading overlay and the gyro setting. A set of boolean flags (controlsVisible,
 * menuExpanded, vrMode, planetMode, guideShowing and the share-animation flags) is shared by the
 * tap handler, refreshLayout, the title-bar callbacks and the share popup animations.
 * refreshLayout rebuilds visibility from those flags on resume and on rotation. Likes, renames and
 * deletes go through network helpers, and their results are pushed into static instances of list
 * screens.
 */
package com.lanlevan.main.ui.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanlevan.main.R;
import com.lanlevan.main.application.AppController;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.application.annotations.MethodTag;
import com.lanlevan.main.application.network.NetBase.JsonToDataListener;
import com.lanlevan.main.application.network.NetBase.NetData;
import com.lanlevan.main.application.network.NetCollectionById;
import com.lanlevan.main.application.network.NetLikes;
import com.lanlevan.main.application.network.NetLikes.LikeInfo;
import com.lanlevan.main.application.network.NetUserCollection;
import com.lanlevan.main.application.network.NetUserCollection.UserCollection;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.libs.DTUtils;
import com.lanlevan.main.libs.FileUtil;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.libs.TimeUtil;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.libs.share.ShareManager;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.ui.NewMine.FragmentMineLike;
import com.lanlevan.main.ui.NewMine.FragmentMinePano;
import com.lanlevan.main.ui.Newfind.NewActivityFindList;
import com.lanlevan.main.ui.Newfind.NewFragmentFind;
import com.lanlevan.main.ui.dialogs.LoginDialogFragment.LoginListener;
import com.lanlevan.main.ui.mine.homepage.ActivityOtherHomePage;
import com.lanlevan.main.ui.mine.homepage.FragmentOtherLike;
import com.lanlevan.main.ui.mine.homepage.FragmentOtherPano;
import com.lanlevan.main.widget.DTMenuItem;
import com.lanlevan.main.widget.GifView.GifView;
import com.lanlevan.main.widget.dialog.DTChoiseDialog;
import com.lanlevan.main.widget.dialog.DTEditTextDialog;
import com.lanlevan.main.widget.image.CircleImageView;
import com.lanlevan.main.widget.popopwindow.DTPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.player.data.model.PanoData;
import com.player.panorama.BitmapCallback;
import com.player.panorama.PanoListener;
import com.player.panorama.PanoPlayer;
import com.player.panorama.PanoTouchListener;
import com.player.panorama.PanoXmlBuilder;
import com.player.panorama.ViewMode;
import com.player.renderer.PanoPlayerSurfaceView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** 全景播放界面 */
public class ActivityPanoPlayer extends ActivityBase implements
		PanoListener {

	/**
	 * Intent keys. EXTRA_SOURCE holds one of the SOURCE_* values and EXTRA_DATA the serializable
	 * entity. EXTRA_ID is an int read only for SOURCE_BY_ID. EXTRA_IS_MYSELF picks the edit button
	 * over the like button; it defaults to true for SOURCE_MY_COLLECTION and to false for the
	 * other sources.
	 */
	public static final String EXTRA_SOURCE = "source", EXTRA_DATA = "data",EXTRA_ID = "id",
			EXTRA_IS_MYSELF = "isMyself";
	/**
	 * Values matched by the switch in initData; any other value, including the default -1, loads
	 * nothing.
	 */
	public static final int SOURCE_MY_COLLECTION = 0, SOURCE_OTHER_COLLECTION = 1, SOURCE_COLLECTION = 2,
			SOURCE_LOCAL_PIC = 3, SOURCE_BY_ID = 4; // 全景来源

	/**
	 * Share links are this prefix followed by the collection id, so id "42" gives the prefix plus
	 * "42"; initData chooses the test prefix only for non-release builds.
	 */
	public static String TEST_SHOW_URL_PREFIX = "http://test.pano.example/pano/show/";
	public static String SHOW_URL_PREFIX = "http://www.pano.example/pano/show/";

	@FieldTag(index = R.id.gifView)
	private GifView gifView;

	/**
	 * Overlay shown from onLoading until onLoaded; it swallows touches so the panorama beneath
	 * cannot be dragged while a scene loads.
	 */
	@FieldTag(index = R.id.rl_load)
	private RelativeLayout loadingLayout;

	/**
	 * Taken from panoView in initPlayer; it must exist before refreshLayout runs, because
	 * refreshLayout reads its view mode.
	 */
	private PanoPlayer renderer;
	/**
	 * sharePopup is rebuilt on every showSharePopup call; rotation and the back key dismiss
	 * whichever popups exist.
	 */
	private DTPopupWindow sharePopup, optionPopup; // 分享,选项窗口
	/**
	 * One builder reused for every load: loadPano sets an image URL on it, and loadPanoWithRect
	 * sets a full XML string.
	 */
	private PanoXmlBuilder sceneConfig;
	/**
	 * Set only when the extra is a UserCollection; the delete confirmation acts only when this is
	 * non-null.
	 */
	private UserCollection userCollection;
	private DTEditTextDialog editNameDialog;
	/**
	 * Filled by whichever source branch runs. shareContent is shareAuthorPrefix + nickname + "-" +
	 * title + shareSuffix; for example, prefix "by ", nickname "Nick", title "Lake" and suffix "!"
	 * give "by Nick-Lake!".
	 */
	private String panoName, address, collectionId, appConfig, shareTitle, shareContent, authorDomain, authorNickname, thumbUrl, shareUrl, shareAuthorPrefix, urlPrefix, shareSuffix;

	/**
	 * Handed to loadPano; only the value 2 loads without the transcoding toast.
	 */
	private int syncStatus;
	private DTChoiseDialog choiceDialog;

	/**
	 * Value sent with the next like request and flipped after it succeeds: 1 means not liked yet,
	 * so the next tap adds a like; 0 means liked, so the next tap removes it.
	 */
	private int likeState;

	/**
	 * Rebound to the newest popup's views on every showSharePopup call; the close animations in
	 * the click handler and in onKeyDown act on this latest set.
	 */
	private ImageView weiboButton, circleButton, weixinButton, qzoneButton, qqButton, copyButton;

	/**
	 * Created in initData; onActivityResult forwards results to it so the share SDK gets its
	 * callbacks.
	 */
	private UMShareAPI shareApi;

	@FieldTag(index = R.id.ppsv_pano)
	PanoPlayerSurfaceView panoView;

	@FieldTag(index = R.id.rl_bottom)
	RelativeLayout bottomBar;

	@FieldTag(index = R.id.ib_share)
	ImageView shareButton;

	@FieldTag(index = R.id.ib_like)
	ImageView likeButton;

	@FieldTag(index = R.id.ib_edit)
	ImageView editButton;

	@FieldTag(index = R.id.im_gyro)
	ImageView gyroButton;

	@FieldTag(index = R.id.im_plant)
	ImageView plantButton;

	@FieldTag(index = R.id.im_cut)
	ImageView cutButton;

	@FieldTag(index = R.id.im_vr)
	ImageView vrButton;

	@FieldTag(index = R.id.pano_headimg)
	CircleImageView headImage;

	@FieldTag(index = R.id.tv_panel_anchor)
	TextView anchorText;

	@FieldTag(index = R.id.pano_title)
	TextView titleText;

	@FieldTag(index = R.id.pano_location)
	TextView locationText;

	@FieldTag(index = R.id.pano_guide1)
	ImageView guideImage;

	/**
	 * Toggled by taps on the panorama; refreshLayout reads it, so hidden controls stay hidden
	 * after rotation or resume.
	 */
	private boolean controlsVisible = true;
	/**
	 * Still -1 during the first refreshLayout call in initData, so that pass treats every source
	 * as non-local; the SOURCE_LOCAL_PIC branch then hides the tool views itself.
	 */
	private int sourceType = -1;
	/**
	 * gyroWasOn holds the gyro preference from before the latest onGyroClick, and onVrClick
	 * restores it when VR ends; planetMode and vrMode track which view mode was applied last.
	 */
	private boolean gyroWasOn = true, planetMode = false, vrMode = false;
	/**
	 * buttonsAnimating is set while the share buttons slide in and shake, and shareClosing while
	 * they shake out; while either is set, clicks and the back key do not start another close.
	 */
	private boolean buttonsAnimating = false, shareClosing = false;
	private boolean isMyself;
	/**
	 * Set when a slide-in animation starts; cleared when a close finishes or the screen rotates.
	 * Back closes the share popup only while this is set.
	 */
	private boolean shareMenuOpen = false;

	/**
	 * menuExpanded shows the portrait tool row (gyro, cut, planet). guideShowing blocks the
	 * title-bar menu and the back item while the guide overlay is up.
	 */
	private boolean menuExpanded = false, guideShowing = false;

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The content view must be set before initPlayer, which reads panoView, and initPlayer
		// must run before refreshLayout, which reads the renderer's view mode.
		super.initData(savedInstanceState);
		shareApi = UMShareAPI.get(this);

		// 初始化布局
		setContentView(R.layout.activity_pano_player);
		this.setTitleBarHidden(true);

		// 初始化全景
		initPlayer();
		// Runs before sourceType is read from the intent, so a local picture briefly gets the
		// non-local layout until its switch branch hides those views.
		refreshLayout();

		// 设置引导图转向按钮距离底部的高度
		if (getScreenHeight() <= 800) {
			// Screens with a height of 800 px or less get a 30dp right margin and a 5dp bottom
			// margin on the guide arrow.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)guideImage.getLayoutParams();
			layoutParams.setMargins(0, 0, getResources().getDimensionPixelOffset(R.dimen._30dp), getResources().getDimensionPixelOffset(R.dimen._5dp));
			guideImage.setLayoutParams(layoutParams);
		}

		// updateControls gets the new state before the flag flips, so it fades toward the state
		// the tap requests.
		renderer.setTapListener(new PanoTouchListener.OnTapListener() {
			@Override
			public void onTap(float x, float y) {
				updateControls(!controlsVisible);
				controlsVisible = !controlsVisible;
			}
		});
		
		// Returning true consumes every touch on the overlay, and the empty click listener makes
		// it clickable, so no gesture passes through to the panorama while it loads.
		loadingLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		loadingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// Chosen once here; every shareUrl built later uses this prefix.
		if (AppController.isReleaseBuild()) {
			urlPrefix = SHOW_URL_PREFIX;
		} else {
			urlPrefix = TEST_SHOW_URL_PREFIX;
		}

		shareAuthorPrefix = getResources().getString(R.string.to_share_auther);
		shareSuffix = getResources().getString(R.string.to_share_end);

		// With no intent, nothing is loaded and the fields stay null.
		Intent intent = getIntent();
		if (intent != null) {
			sourceType = intent.getIntExtra(EXTRA_SOURCE, -1);
			switch (sourceType) {
			case SOURCE_MY_COLLECTION:
				// EXTRA_DATA may be a UserCollection (own work) or a LikeInfo (liked work). If it
				// is neither, both branches are skipped and loadPano receives a null appConfig,
				// which it ignores.
				if (intent.getSerializableExtra(EXTRA_DATA) instanceof UserCollection) {
					userCollection = (UserCollection) intent.getSerializableExtra(EXTRA_DATA);
					if (userCollection == null) {
						break;
					}
					panoName = userCollection.getName();
					syncStatus = userCollection.getSyncstatus();
					address = userCollection.getAddress();
					collectionId = userCollection.getId();
					appConfig = userCollection.getApp_config();

					// 显示数据
					ImageLoader.getInstance().displayImage(userCollection.getAuthor().getHeadphoto(), headImage);
					titleText.setText(panoName);
					if (StringUtil.isEmpty(address)) {
						locationText.setText(R.string.address_unknow);
					} else {
						locationText.setText(address);
					}

					this.shareTitle = userCollection.getName();
					this.authorDomain = userCollection.getAuthor().getDomainname();
					this.authorNickname = userCollection.getAuthor().getNickname();
					this.shareContent = shareAuthorPrefix + authorNickname + "-" + shareTitle + shareSuffix;
					this.thumbUrl = userCollection.getThumburl();
					// For example, collection id "42" gives shareUrl = urlPrefix + "42".
					this.shareUrl = new StringBuilder().append(urlPrefix).append(userCollection.getId()).toString();
				} else if (intent.getSerializableExtra(EXTRA_DATA) instanceof LikeInfo) {
					LikeInfo likeInfo = (LikeInfo) intent.getSerializableExtra(EXTRA_DATA);
					if (likeInfo == null) {
						break;
					}
					panoName = likeInfo.getCollection().getName();
					syncStatus = likeInfo.getCollection().getSyncstatus();
					address = likeInfo.getCollection().getAddress();
					collectionId = likeInfo.getCollection().getId();
					appConfig = likeInfo.getCollection().getApp_config();

					// 显示数据
					ImageLoader.getInstance().displayImage(likeInfo.getCollection().getAuthor().getHeadphoto(), headImage);
					titleText.setText(panoName);
					if (StringUtil.isEmpty(address)) {
						locationText.setText(R.string.address_unknow);
					} else {
						locationText.setText(address);
					}

					this.shareTitle = likeInfo.getCollection().getName();
					this.authorDomain = likeInfo.getCollection().getAuthor().getDomainname();
					this.authorNickname = likeInfo.getCollection().getAuthor().getNickname();
					this.shareContent = shareAuthorPrefix + authorNickname + "-" + shareTitle + shareSuffix;
					this.thumbUrl = likeInfo.getCollection().getThumburl();
					this.shareUrl = new StringBuilder().append(urlPrefix).append(likeInfo.getCollection().getId()).toString();

					// 如果是喜欢的状态，则启动后就设置点赞
					likeButton.setImageResource(R.drawable.pano_like_pressed);
					// Entries from the liked list start as liked: pressed icon and likeState 0, so
					// the first tap removes the like.
					likeState = 0;
					
				}
				// The default is true here, so without the extra this source shows the edit button
				// and hides the like button.
				isMyself = intent.getBooleanExtra(EXTRA_IS_MYSELF, true);
				likeButton.setVisibility(isMyself ? View.INVISIBLE : View.VISIBLE);
				likeButton.setClickable(!isMyself);
				editButton.setVisibility(isMyself ? View.VISIBLE : View.INVISIBLE);
				editButton.setClickable(isMyself);
				
				// 加载全景文件
				loadPano(appConfig, syncStatus);
				break;
			case SOURCE_OTHER_COLLECTION:
				if (intent.getSerializableExtra(EXTRA_DATA) instanceof UserCollection) {
					userCollection = (UserCollection) intent.getSerializableExtra(EXTRA_DATA);
					if (userCollection == null) {
						break;
					}
					panoName = userCollection.getName();
					syncStatus = userCollection.getSyncstatus();
					address = userCollection.getAddress();
					collectionId = userCollection.getId();
					appConfig = userCollection.getApp_config();

					// 显示数据
					ImageLoader.getInstance().displayImage(userCollection.getAuthor().getHeadphoto(), headImage);
					titleText.setText(panoName);
					if (StringUtil.isEmpty(address)) {
						locationText.setText(R.string.address_unknow);
					} else {
						locationText.setText(address);
					}

					this.shareTitle = userCollection.getName();
					this.authorDomain = userCollection.getAuthor().getDomainname();
					this.authorNickname = userCollection.getAuthor().getNickname();
					this.shareContent = shareAuthorPrefix + authorNickname + "-" + shareTitle + shareSuffix;
					this.thumbUrl = userCollection.getThumburl();
					this.shareUrl = new StringBuilder().append(urlPrefix).append(userCollection.getId()).toString();

					// 设置是否喜欢
					likeButton.setImageResource(userCollection.isIs_like() ? R.drawable.pano_like_pressed : R.drawable.pano_like_unpressed);
					// is_like true gives 0 (liked), false gives 1, matching the icon set on the
					// line above.
					likeState = userCollection.isIs_like() ? 0 : 1;
				} else if (intent.getSerializableExtra(EXTRA_DATA) instanceof LikeInfo) {
					LikeInfo likeInfo = (LikeInfo) intent.getSerializableExtra(EXTRA_DATA);
					if(likeInfo == null){
						break;
					}
					panoName = likeInfo.getCollection().getName();
					syncStatus = likeInfo.getCollection().getSyncstatus();
					address = likeInfo.getCollection().getAddress();
					collectionId = likeInfo.getCollection().getId();
					appConfig = likeInfo.getCollection().getApp_config();

					// 显示数据
					ImageLoader.getInstance().displayImage(likeInfo.getCollection().getAuthor().getHeadphoto(), headImage);
					titleText.setText(panoName);
					if (StringUtil.isEmpty(address)) {
						locationText.setText(R.string.address_unknow);
					} else {
						locationText.setText(address);
					}

					this.shareTitle = likeInfo.getCollection().getName();
					this.authorDomain = likeInfo.getCollection().getAuthor().getDomainname();
					this.authorNickname = likeInfo.getCollection().getAuthor().getNickname();
					this.shareContent = shareAuthorPrefix + authorNickname + "-" + shareTitle + shareSuffix;
					this.thumbUrl = likeInfo.getCollection().getThumburl();
					this.shareUrl = new StringBuilder().append(urlPrefix).append(likeInfo.getCollection().getId()).toString();

					// 设置是否喜欢
					likeButton.setImageResource(likeInfo.getCollection().isIs_like() ? R.drawable.pano_like_pressed : R.drawable.pano_like_unpressed);
					likeState = likeInfo.getCollection().isIs_like() ? 0 : 1;
				}
				// The default is false here, so without the extra the like button is shown.
				isMyself = intent.getBooleanExtra(EXTRA_IS_MYSELF, false);
				likeButton.setVisibility(isMyself ? View.INVISIBLE : View.VISIBLE);
				likeButton.setClickable(!isMyself);
				editButton.setVisibility(isMyself ? View.VISIBLE : View.INVISIBLE);
				editButton.setClickable(isMyself);
				
				// 加载全景文件
				loadPano(appConfig, syncStatus);
				break;
			case SOURCE_COLLECTION:
				// The cast is unchecked, so an extra of another type throws ClassCastException; a
				// null extra skips the whole branch.
				Collection collection = (Collection) intent.getSerializableExtra(EXTRA_DATA);
				if (collection != null) {
					panoName = collection.getName();
					syncStatus = collection.getSyncstatus();
					address = collection.getAddress();
					collectionId = collection.getId();
					appConfig = collection.getApp_config();

					// 显示数据
					ImageLoader.getInstance().displayImage(collection.getAuthor().getHeadphoto(), headImage);
					titleText.setText(panoName);
					if (StringUtil.isEmpty(address)) {
						locationText.setText(R.string.address_unknow);
					} else {
						locationText.setText(address);
					}

					this.shareTitle = collection.getName();
					this.authorDomain = collection.getAuthor().getDomainname();
					this.authorNickname = collection.getAuthor().getNickname();
					this.shareContent = shareAuthorPrefix + authorNickname + "-" + shareTitle + shareSuffix;
					this.thumbUrl = collection.getThumburl();
					this.shareUrl = new StringBuilder().append(urlPrefix).append(collection.getId()).toString();

					// 设置是否喜欢
					likeButton.setImageResource(collection.isIs_like() ? R.drawable.pano_like_pressed : R.drawable.pano_like_unpressed);
					likeState = collection.isIs_like() ? 0 : 1;

					// Here the button setup and the load run only for a non-null collection; the
					// two cases above set up the buttons even when no entity matched.
					isMyself = intent.getBooleanExtra(EXTRA_IS_MYSELF, false);
					likeButton.setVisibility(isMyself ? View.INVISIBLE : View.VISIBLE);
					likeButton.setClickable(!isMyself);
					editButton.setVisibility(isMyself ? View.VISIBLE : View.INVISIBLE);
					editButton.setClickable(isMyself);
					
					loadPano(appConfig, syncStatus);
				}
				break;
			case SOURCE_LOCAL_PIC:
				// 加载本地图片
				TablePicEntity tablePicEntity = (TablePicEntity) intent.getSerializableExtra(EXTRA_DATA);
				// Local pictures get no bottom bar, tools, VR button or title-bar right items;
				// refreshLayout and updateControls skip SOURCE_LOCAL_PIC, so these views stay
				// hidden.
				if (tablePicEntity != null) {
					panoName = tablePicEntity.getPicName();

					bottomBar.setVisibility(View.GONE);
					cutButton.setVisibility(View.GONE);
					plantButton.setVisibility(View.GONE);
					vrButton.setVisibility(View.GONE);

					// A file URI built from the stored path. It goes to loadPanoWithRect rather
					// than loadPano, so no syncStatus check applies.
					appConfig = "file://" + tablePicEntity.getPicpath();

					getRightMenuItem().setVisibility(View.GONE);
					getPriorRightMenuItem().setVisibility(View.GONE);

					loadPanoWithRect(appConfig, tablePicEntity.getThumbnailRect());
				}
				break;
			case SOURCE_BY_ID:
				// A missing extra gives 0, and the request for id 0 is still sent.
				int collectionId = intent.getIntExtra(EXTRA_ID, 0);
				loadCollectionById(collectionId);
				break;
			}
		}
	}

	/**
	 * 加载专辑根据专辑ID
	 * @param id 专辑ID
     */
	private void loadCollectionById(int id) {
		// Fetches the collection and takes the first entry of the returned data, then repeats the
		// field and view setup of the SOURCE_COLLECTION case before loading.
		NetCollectionById.getCollectionById(id, new JsonToDataListener<Collection>() {
			@Override
			public void onSuccess(int actionId, NetData<Collection> data) {
				Collection collection = data.getData().get(0);
				panoName = collection.getName();
				syncStatus = collection.getSyncstatus();
				address = collection.getAddress();
				ActivityPanoPlayer.this.collectionId = collection.getId();
				appConfig = collection.getApp_config();

				// 显示数据
				ImageLoader.getInstance().displayImage(collection.getAuthor().getHeadphoto(), headImage);
				titleText.setText(panoName);
				if (StringUtil.isEmpty(address)) {
					locationText.setText(R.string.address_unknow);
				} else {
					locationText.setText(address);
				}

				shareTitle = collection.getName();
				authorDomain = collection.getAuthor().getDomainname();
				authorNickname = collection.getAuthor().getNickname();
				shareContent = shareAuthorPrefix + authorNickname + "-" + shareTitle + shareSuffix;
				thumbUrl = collection.getThumburl();
				shareUrl = new StringBuilder().append(urlPrefix).append(collection.getId()).toString();

				// 设置是否喜欢
				likeButton.setImageResource(collection.isIs_like() ? R.drawable.pano_like_pressed : R.drawable.pano_like_unpressed);
				likeState = collection.isIs_like() ? 0 : 1;

				// Forced false for this source, so the like button is shown and the edit button
				// hidden whoever the author is.
				isMyself = false;
				likeButton.setVisibility(isMyself ? View.INVISIBLE : View.VISIBLE);
				likeButton.setClickable(!isMyself);
				editButton.setVisibility(isMyself ? View.VISIBLE : View.INVISIBLE);
				editButton.setClickable(isMyself);

				// 加载全景文件
				loadPano(appConfig, syncStatus);
			}
		});
	}

	/**
	 * Animated counterpart of refreshLayout, called on taps and when entering VR. In landscape the
	 * VR button and the planet title item fade while the bottom tools are forced gone; in portrait
	 * the bottom bar fades, and the tool row follows only when menuExpanded. For local pictures
	 * only the title bar and the right item change.
	 */
	private void updateControls(boolean visible) {
		fadeView(getTitleBar(), visible);
		setRightVisible(visible);

		if (DTUtils.isLandscape(this)) {
			// 横屏
			if (sourceType != SOURCE_LOCAL_PIC) {
				fadeView(vrButton, visible);
				vrButton.setVisibility(visible ? View.VISIBLE : View.GONE);
				fadeView(getPriorRightMenuItem(), visible);
				getPriorRightMenuItem().setVisibility(visible ? View.VISIBLE : View.GONE);
				bottomBar.setVisibility(View.GONE);
				gyroButton.setVisibility(View.GONE);
				cutButton.setVisibility(View.GONE);
				plantButton.setVisibility(View.GONE);
			}
		} else {
			// 竖屏
			if (sourceType != SOURCE_LOCAL_PIC) {
				vrButton.setVisibility(View.GONE);
				getPriorRightMenuItem().setVisibility(View.GONE);

				fadeView(bottomBar, visible);
				bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);

				if (menuExpanded) {
					fadeView(gyroButton, visible);
					gyroButton.setVisibility(visible ? View.VISIBLE : View.GONE);
					fadeView(cutButton, visible);
					cutButton.setVisibility(visible ? View.VISIBLE : View.GONE);
					fadeView(plantButton, visible);
					plantButton.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	/**
	 * Runs an 800 ms fade; callers set the final visibility themselves, right before or after this
	 * call.
	 */
	private void fadeView(View view, boolean visible) {
		if (visible) {
			YoYo.with(Techniques.FadeIn).duration(800).playOn(view);
		} else {
			YoYo.with(Techniques.FadeOut).duration(800).playOn(view);
		}
	}

	@Override
	protected void onResume() {
		// Reapplies the system UI flags and control visibility each time the activity returns to
		// the foreground.
		refreshLayout();
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rotation closes the popups without their close animation, so the share flags and the
		// share icon are reset here by hand. The guide overlay is also closed, so onRightClick and
		// onBackClick work again.
		super.onConfigurationChanged(newConfig);
		
		// 自己菜单关闭，分享mainmenu关闭
		refreshLayout();
		dismissPopups();
		shareClosing = false;
		shareMenuOpen = false;
		shareButton.setImageResource(R.drawable.pano_share_unpressed);

		// 引导图消失
		if (findViewById(R.id.rl_guide).getVisibility() == View.VISIBLE) {
			findViewById(R.id.rl_guide).setVisibility(View.GONE);
		}
		guideShowing = false;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void refreshLayout() {
		// Visibility here is computed straight from the flags, without animation.
		boolean landscape = DTUtils.isLandscape(this);

		if (sourceType != SOURCE_LOCAL_PIC) {
			// 横屏菜单栏消失，竖屏2个按钮
			bottomBar.setVisibility(!landscape && controlsVisible ? View.VISIBLE : View.GONE);
			gyroButton.setVisibility(!landscape && controlsVisible && menuExpanded ? View.VISIBLE : View.GONE);
			cutButton.setVisibility(!landscape && controlsVisible && menuExpanded ? View.VISIBLE : View.GONE);
			plantButton.setVisibility(!landscape && controlsVisible && menuExpanded ? View.VISIBLE : View.GONE);

			// vr按钮 和 TOOLS按钮只有在横屏才会出现
			vrButton.setVisibility(landscape && controlsVisible ? View.VISIBLE : View.GONE);
			getPriorRightMenuItem().setVisibility(landscape && controlsVisible ? View.VISIBLE : View.GONE);

			// TOOLS--标题按钮下菜单，VR下不显示。 VR结束后再点击显示已选中
			if (landscape) {
				// In landscape the right title item toggles the gyro (see onRightClick), so its
				// icon mirrors the gyro preference; in portrait it opens and closes the tool row.
				getRightMenuItem().setImageResource(AppPrefs.isGyroEnable() ? R.drawable.pano_gyro_pressed : R.drawable.pano_gyro_unpressed);
			} else {
				getRightMenuItem().setImageResource(menuExpanded ? R.drawable.pano_close : R.drawable.pano_open);
			}

			// 陀螺仪按键在横竖屏下都可变化，是否选中只看开关
			gyroButton.setImageResource(AppPrefs.isGyroEnable() ? R.drawable.pano_gyro_pressed : R.drawable.pano_gyro_unpressed);
		}

		// 上方按键在任何情况下都显示，此处注意横竖屏切换颜色的显示
		getTitleBar().setVisibility(controlsVisible ? View.VISIBLE : View.GONE);

		// 横竖屏切换时，只有vr的情况会特殊充值到mode模式
		if (!landscape && renderer.getViewMode() == ViewMode.VIEWMODE_VR_HORIZONTAL) {
			// The VR button exists only in landscape, so turning to portrait in VR mode falls back
			// to the default view.
			AppController.applyViewMode(renderer, ViewMode.VIEWMODE_DEF);
			vrMode = false;
		}

		// The title bar gets the status-bar offset as its top margin in portrait, and 0 in
		// landscape, where the status bar is hidden.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getTitleBar().getLayoutParams();
		int topMargin = getResources().getDimensionPixelOffset(R.dimen.nav_drawer_status_bar_offset);

		if (landscape) {
			// Landscape goes immersive: navigation and status bars are hidden and the layout
			// extends under them.
			getWindow().getDecorView().setSystemUiVisibility(//
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                            View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                            View.SYSTEM_UI_FLAG_IMMERSIVE | //
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | //
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | //
							View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			layoutParams.topMargin = 0;
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			// View.VISIBLE is 0, so this clears every system UI flag set in the landscape branch.
			getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
			layoutParams.topMargin = topMargin;
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		getTitleBar().setLayoutParams(layoutParams);
	}

	/**
	 * The gyro starts off; onLoaded turns it on according to the saved preference once a scene has
	 * loaded. This activity receives the loading, error and scene callbacks.
	 */
	private void initPlayer() {
		sceneConfig = new PanoXmlBuilder();

		renderer = panoView.getRender();
		renderer.setGyroEnabled(false);

		renderer.setListener(ActivityPanoPlayer.this);
	}

	/**
	 * A null path is ignored. Only syncStatus 2 passes without the "transcoding, try later" toast;
	 * any other value shows that toast and finishes the activity.
	 */
	private void loadPano(final String panoPath, int syncStatus) {
		if (panoPath != null) {
			if (syncStatus != 2) {
				showToast("全景转码中，请稍后再试。");
				finish();
			}
			// Remote panoramas are given by URL; local pictures use the XML path in
			// loadPanoWithRect instead.
			sceneConfig.setImageUrl(panoPath);
			renderer.load(sceneConfig);
		}
	}
	
	/**
	 * Builds a one-scene sphere XML around the path. The rectdata attribute is added only when
	 * rectStr is non-empty; the other attributes are fixed.
	 */
	@SuppressLint("DefaultLocale")
	private void loadPanoWithRect(final String panoPath, final String rectStr) {
		if (panoPath != null) {
			String source = null;
			if (!TextUtils.isEmpty(rectStr)) {
				source = String
						.format("<DetuVr>"
								+ "\t<settings init=\"pano1\" initmode=\"default\"  enablevr=\"false\"  title=\"\"/>"
								+ "<scenes>"
								+ "\t<scene name=\"pano1\"  title=\"\"   thumburl=\"\"   >"
								+ "<preview url=\"\" />"
								+ "<image  type=\"%s\" url=\"%s\" rectdata=\"%s\"/>"
								+ "<view hlookat=\"0\" fov=\"60\" defovmax=\"95\"/> </scene></scenes></DetuVr>",
								"sphere", panoPath, rectStr);
			} else {
				source = String
						.format("<DetuVr>"
								+ "\t<settings init=\"pano1\" initmode=\"default\"  enablevr=\"false\"  title=\"\"/>"
								+ "<scenes>"
								+ "\t<scene name=\"pano1\"  title=\"\"   thumburl=\"\"   >"
								+ "<preview url=\"\" />"
								+ "<image  type=\"%s\" url=\"%s\"/>"
								+ "<view hlookat=\"0\" fov=\"60\" defovmax=\"95\"/> </scene></scenes></DetuVr>",
								"sphere", panoPath);
			}
			// Raw XML takes the place of the image URL that loadPano sets.
			sceneConfig.setXmlResult(source);
			renderer.load(sceneConfig);
		}
	}

	@SuppressWarnings("unused")
	@MethodTag(index=R.id.ib_delete)
	void initMenu(){
		// Bound to the delete button; opens a confirmation whose left button deletes the
		// collection and, on success, shows a toast and closes the player. Integer.parseInt throws
		// NumberFormatException on a non-numeric id.
		new DTChoiseDialog(this).setTitle(R.string.photo_delete_tip).setLeft(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deleting is only wired for SOURCE_MY_COLLECTION with an own work; from other
						// sources, or for a liked pano, the confirm button does nothing.
						if (sourceType == SOURCE_MY_COLLECTION && userCollection != null) {
							NetUserCollection
									.DeleteUserCollection(Integer.parseInt(userCollection.getId()),
											new JsonToDataListener<Void>() {
												@Override
												public void onSuccess(int actionId, NetData<Void> data) {
													showToastById(R.string.del_success);
													ActivityPanoPlayer.this.finish();
												}

												@Override
												public void onFailure(int errorId, Throwable error) {
													super.onFailure(errorId, error);
												}
											});
						}
					}
				}).show();
	}

	@SuppressWarnings("unused")
	@MethodTag(index=R.id.pano_headimg)
	void initViews(){
		// 跳转到他人主页
		Intent intent = new Intent(ActivityPanoPlayer.this, ActivityOtherHomePage.class);
		// Opens the author's home page, passing the domain name and nickname stored by the source
		// branch.
		intent.putExtra("domainname", authorDomain);
		intent.putExtra("nickname", this.authorNickname);
		startActivity(intent);
	}

	@SuppressWarnings("unused")
	@MethodTag(index=R.id.ib_like)
	@SuppressLint("CommitTransaction")
	void injectViews(){
		// 如果有登录信息，就直接设置点赞为喜欢
		if (!AppPrefs.hasUserInfo()) {
			AppController.getInstance().showLoadingDialog(getSupportFragmentManager().beginTransaction(), new LoginListener() {
				@Override
				public void onLoginSuccess() {
					// 获取collection，更新点赞状态
					NetCollectionById.getCollectionById(Integer.parseInt(collectionId), new JsonToDataListener<Collection>() {
						@Override
						public void onSuccess(int actionId, NetData<Collection> data) {
							// 设置是否喜欢
							Collection collection = data.getData().get(0);
							boolean isLike = collection.isIs_like();
							likeState = isLike ? 0 : 1;
							likeButton.setImageResource(isLike ? R.drawable.pano_like_pressed : R.drawable.pano_like_unpressed);
						}
					});
				}
			});
		} else {
			setLike();
		}
	}

	private void setLike() {
		// Sends likeState as it stands. On success it flips likeState and the icon, then pushes
		// the new state into other screens: the other-user pano and like lists only for
		// SOURCE_OTHER_COLLECTION, the find tab always, and the find list only while it is
		// running. Last, it refreshes the like lists.
		NetLikes.setLike(Integer.parseInt(collectionId), likeState, new JsonToDataListener<NetLikes.SetLike>() {
			@Override
			public void onSuccess(int actionId, NetData<NetLikes.SetLike> data) {
				getIntent();

				if (likeState == 1) {
					showToastById(R.string.pano_setlike_addsuccess);
					likeButton.setImageResource(R.drawable.pano_like_pressed);
					likeState = 0;
					if(sourceType == SOURCE_OTHER_COLLECTION){
						FragmentOtherPano.current.updateLikeState(collectionId, true);
						if (FragmentOtherLike.instance != null) {
							FragmentOtherLike.instance.setLiked(collectionId, true);
						}
					}
					NewFragmentFind.instance.updateLikeState(collectionId, true);
					if(NewActivityFindList.isRunning){
						NewActivityFindList.instance.updateLikeStatus(collectionId, true);
					}
				} else if (likeState == 0) {
					showToastById(R.string.pano_setlike_removesuccess);
					likeButton.setImageResource(R.drawable.pano_like_unpressed);
					likeState = 1;
					if(sourceType == SOURCE_OTHER_COLLECTION) {
						FragmentOtherPano.current.updateLikeState(collectionId, false);
						if (FragmentOtherLike.instance != null) {
							FragmentOtherLike.instance.setLiked(collectionId, false);
						}
					}
					NewFragmentFind.instance.updateLikeState(collectionId, false);
					if(NewActivityFindList.isRunning){
						NewActivityFindList.instance.updateLikeStatus(collectionId, false);
					}
				}
				// 上方的fragment刷新
				FragmentMineLike.instance.onRefresh();
				if (FragmentOtherLike.instance != null) {
					FragmentOtherLike.instance.onRefresh();
				}
			}

			@Override
			public void onFailure(int errorId, Throwable error) {
				super.onFailure(errorId, error);
			}
		});
	}

	private Bitmap getShareBitmap() {
		// Synchronous load; it is called off the main thread so the share call runs once the
		// thumbnail is ready.
		return ImageLoader.getInstance().loadImageSync(this.thumbUrl);
	}

	/**
	 * Loads the thumbnail on a new thread, since getShareBitmap blocks, then shares on the UI
	 * thread with the title, content, thumbnail and link.
	 */
	private void shareWithThumb(final SHARE_MEDIA media) {
		new Thread(new Runnable() {
			public void run() {
				final Bitmap thumb = getShareBitmap();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShareManager.shareToTargetForBitmap(shareApi, ActivityPanoPlayer.this, media, shareTitle, shareContent, thumb, shareUrl, shareListener);
					}
				});
			}
		}).start();
	}

	@SuppressWarnings("unused")
	@MethodTag(index=R.id.ib_share)
	void onShareClick(){
		// 按钮的样式变换为选中
		shareButton.setImageResource(R.drawable.pano_share_pressed);
		// Passing thumbUrl puts the popup into link mode; the popup only tests this argument for
		// null.
		showSharePopup(thumbUrl, null);
	}

	/**
	 * Link mode (url non-null) shares the page link with its thumbnail. Image mode (url null, used
	 * for screenshots) shares the bitmap with empty title and link; QZone refuses it with a toast,
	 * and Weibo adds shareContent as text. Each call inflates a new screen-sized popup and rebinds
	 * the button fields.
	 */
	private void showSharePopup(final String url, final Bitmap bitmap) {
		View view = View.inflate(this, R.layout.layout_player_share, null);
		sharePopup = new DTPopupWindow(view, getScreenWidth(), getScreenHeight(), false);

		circleButton = (ImageView) ViewUtil.findViewById(view, R.id.iv_pengyouquan);
		weixinButton = (ImageView) ViewUtil.findViewById(view, R.id.iv_weixin);
		qzoneButton = (ImageView) ViewUtil.findViewById(view, R.id.iv_qqzone);
		qqButton = (ImageView) ViewUtil.findViewById(view, R.id.iv_qq);
		weiboButton = (ImageView) ViewUtil.findViewById(view, R.id.iv_weibo);
		copyButton = (ImageView) ViewUtil.findViewById(view, R.id.iv_copy);

		// Staggered slide-in: 500 ms for Moments, 550 WeChat, 600 QZone and QQ, 650 Weibo, 700
		// copy.
		shakeVertical(weiboButton, 500);
		shakeVertical(circleButton, 500);
		shakeVertical(weixinButton, 500);
		shakeVertical(qzoneButton, 500);
		shakeVertical(qqButton, 500);
		shakeVertical(copyButton, 500);

		// Set on the background view as well, so a tap outside the buttons also closes the popup.
		// After any action the six buttons shake out, unless the tap is a fast repeat or an
		// animation is still running.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_pengyouquan:
					if (url != null) {
						shareWithThumb(SHARE_MEDIA.WEIXIN_CIRCLE);
					} else {
						ShareManager.shareToTargetForBitmap(shareApi, ActivityPanoPlayer.this, SHARE_MEDIA.WEIXIN_CIRCLE, "", "", bitmap, "", shareListener);
					}
					break;
				case R.id.iv_weixin:
					if (url != null) {
						shareWithThumb(SHARE_MEDIA.WEIXIN);
					} else {
						ShareManager.shareToTargetForBitmap(shareApi, ActivityPanoPlayer.this, SHARE_MEDIA.WEIXIN, "", "", bitmap, "", shareListener);
					}
					break;
				case R.id.iv_qqzone:
					if (url != null) {
						shareWithThumb(SHARE_MEDIA.QZONE);
					} else {
						showToast("暂不支持QQ空间纯图片分享！");
					}
					break;
				case R.id.iv_qq:
					if (url != null) {
						shareWithThumb(SHARE_MEDIA.QQ);
					} else {
						ShareManager.shareToTargetForBitmap(shareApi, ActivityPanoPlayer.this, SHARE_MEDIA.QQ, "", "", bitmap, "", shareListener);
					}
					break;
				case R.id.iv_weibo:
					if (url != null) {
						shareWithThumb(SHARE_MEDIA.SINA);
					} else {
						ShareManager.shareToTargetForBitmap(shareApi, ActivityPanoPlayer.this, SHARE_MEDIA.SINA, "", shareContent, bitmap, "", shareListener);
					}
					break;
				case R.id.iv_copy:
					StringUtil.toCopy(ActivityPanoPlayer.this, shareUrl);
					showToastById(R.string.pano_copy);
					break;
				default:
					break;
				}
				// Rapid taps and taps during an animation skip the close, so the popup stays open.
				if (!TimeUtil.isFastClick()) {
					if (!buttonsAnimating && !shareClosing) {
						shakeHorizontal(weiboButton, 500);
						shakeHorizontal(circleButton, 500);
						shakeHorizontal(weixinButton, 500);
						shakeHorizontal(qzoneButton, 500);
						shakeHorizontal(qqButton, 500);
						shakeHorizontal(copyButton, 500);
					}
				}
			}
		};
		view.setOnClickListener(clickListener);
		weiboButton.setOnClickListener(clickListener);
		circleButton.setOnClickListener(clickListener);
		weixinButton.setOnClickListener(clickListener);
		qzoneButton.setOnClickListener(clickListener);
		qqButton.setOnClickListener(clickListener);
		copyButton.setOnClickListener(clickListener);
		sharePopup.showAtLocation(anchorText);
	}

	@SuppressWarnings("unused")
	@MethodTag(index=R.id.ib_edit)
	void onEditNameClick(){
		// The dialog starts with the current name. On success the title, panoName and share fields
		// are updated, and shareContent is rebuilt as title + suffix, without the author prefix.
		// The new name is then pushed into the own-pano list and, if present, the other-user pano
		// list.
		editNameDialog = new DTEditTextDialog(this).setTitle(R.string.pano_edittext_title).setEdittextHint(R.string.pano_edittext_hint).setEdittextText(panoName).setOk(R.string.pano_edittext_ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置全景名称
				NetUserCollection.SetCollectionName(Integer.parseInt(collectionId), editNameDialog.getDialog_edittext_et().getText().toString(), new JsonToDataListener<Void>() {
					@Override
					public void onSuccess(int actionId, NetData<Void> data) {
						showToastById(R.string.pano_edittext_success);
						// Reads the field again when the request succeeds, so the text shown is
						// whatever the field holds at that moment.
						String s = editNameDialog.getDialog_edittext_et().getText().toString();
						titleText.setText(s);

						panoName = s;

						// 更改分享标题
						shareTitle = panoName;
						shareContent = shareTitle + shareSuffix;

						FragmentMinePano.instance.renameCurrent(shareTitle);
						if(FragmentOtherPano.current != null){
							FragmentOtherPano.current.renameItem(shareTitle);
						}
							
						editNameDialog.dismiss();
					}
				});
			}
		});
		editNameDialog.show();
	}

	@SuppressWarnings("unused")
	@MethodTag(index=R.id.im_plant)
	void onPlanetClick(){
		// Bottom-bar planet toggle; it keeps the title planet icon in step. onPriorRightClick does
		// the same in landscape and also clears vrMode.
		if (!planetMode) {
			AppController.applyViewMode(renderer, ViewMode.VIEWMODE_LITTLEPLANET);
			getPriorRightMenuItem().setImageResource(R.drawable.pano_plant_pressed);
			plantButton.setImageResource(R.drawable.pano_plant_pressed);
		} else {
			AppController.applyViewMode(renderer, ViewMode.VIEWMODE_DEF);
			getPriorRightMenuItem().setImageResource(R.drawable.pano_plant_unpressed);
			plantButton.setImageResource(R.drawable.pano_plant_unpressed);
		}
		planetMode = !planetMode;
	}

	@SuppressWarnings("unused")
	@MethodTag(index=R.id.im_cut)
	void onCutClick(){
		// The screenshot callback may come off the UI thread, so the dialog is built in
		// runOnUiThread. Left shares the bitmap in image mode, right saves it to a file.
		renderer.takeScreenshot(new BitmapCallback() {
			@Override
			public void onBitmap(final Bitmap bitmap) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						choiceDialog = new DTChoiseDialog(ActivityPanoPlayer.this).setTitle(R.string.pano_cut_title).setLeft(R.string.pano_cut_left, new OnClickListener() {
							@Override
							public void onClick(View v) {
								showSharePopup(null, bitmap);
							}
						}).setRight(R.string.pano_cut_right, new OnClickListener() {
							@Override
							public void onClick(View v) {
								showToastById(R.string.pano_cut_start);
								saveScreenShot(bitmap);
							}
						});
						choiceDialog.show();
					}
				});
			}
		});
	}

	public void saveScreenShot(final Bitmap mBitmap) {
		new Thread(new Runnable() {
			public void run() {
				// The name is shareTitle followed by the system time string and ".png"; title
				// "Lake" and time T give "LakeT.png".
				String picName = shareTitle + TimeUtil.getSystemTime()+".png";
				File f = new File(FileUtil.getScreenShotFile(), picName);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(f);
					mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
					// A write failure returns before the message is sent, so no "finished" toast
					// appears.
					return;
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The message is posted only after the file was written.
				Message msg = new Message();
				// 1 is the only what value the handler acts on.
				msg.what = 1;
				msg.obj = picName;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and can show toasts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				showToastById(R.string.pano_cut_finish);
				try {
					// Inserts a copy into the MediaStore with the file name as title, then
					// broadcasts a scan request so gallery apps list the saved file.
					MediaStore.Images.Media.insertImage(getContentResolver(), new File(FileUtil.getScreenShotFile(), (String) msg.obj).getPath(), (String)msg.obj, "");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				Intent intent =  new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);   
			     Uri uri = Uri.fromFile(new File(FileUtil.getScreenShotFile(),(String)msg.obj));
			     intent.setData(uri);
			     ActivityPanoPlayer.this.sendBroadcast(intent);
				break;
			default:
				break;
			}
		}

	};

	@SuppressWarnings("unused")
	@MethodTag(index=R.id.im_vr)
	void onVrClick(){
		// Entering VR hides every control and forces the gyro on. Leaving VR restores gyroWasOn,
		// which only onGyroClick sets; if the gyro was off and never toggled, gyroWasOn is still
		// true, so it stays on after VR. Both paths end with planet mode cleared.
		int drawableId = R.drawable.pano_gyro_pressed;
		if (!vrMode) {
			AppController.applyViewMode(renderer, ViewMode.VIEWMODE_VR_HORIZONTAL);

			controlsVisible = false;
			updateControls(false);

			if (!AppPrefs.isGyroEnable()) {
				AppPrefs.setGyroEnable(true);
				renderer.setGyroEnabled(true);
				getRightMenuItem().setImageResource(R.drawable.pano_gyro_pressed);
			}
		} else {
			AppController.applyViewMode(renderer, ViewMode.VIEWMODE_DEF);
			renderer.setGyroEnabled(gyroWasOn);
			AppPrefs.setGyroEnable(gyroWasOn);
			if (!gyroWasOn) {
				drawableId = R.drawable.pano_gyro;
			}
			getRightMenuItem().setImageResource(drawableId);
		}
		vrMode = !vrMode;
		planetMode = false;
		getPriorRightMenuItem().setImageResource(R.drawable.pano_plant_unpressed);
		plantButton.setImageResource(R.drawable.pano_plant_unpressed);
	}

	@Override
	public void onLoading() {
		// Called by the renderer when a scene starts loading.
		setLoadingVisible(true);
	}

	@Override
	public void onLoaded() {
		setLoadingVisible(false);
		// Every load starts in the default mode. Local pictures keep the gyro off; other sources
		// follow the saved preference.
		renderer.setViewMode(ViewMode.VIEWMODE_DEF);
		if (sourceType == SOURCE_LOCAL_PIC) {
			renderer.setGyroEnabled(false);
		} else{
			renderer.setGyroEnabled(AppPrefs.isGyroEnable());
		}
	}

	@Override
	public void onEnter(PanoData data) {
	}

	@Override
	public void onLeave(PanoData data) {
	}

	@Override
	public void onBackPressed() {
		// Back closes an open popup before leaving the activity.
		if (optionPopup != null && optionPopup.isShowing()) {
			optionPopup.dismiss();
		} else if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPlayError(PanoPlayer.PlayError error) {
		// Every renderer error shows the same data-parse toast.
		showToastById(R.string.net_error_dataparse);
	}

	@Override
	protected boolean shouldShowBack(DTMenuItem menu) {
		// The hooks below return true to keep each title-bar item, and set the icons used over the
		// panorama.
		menu.setImageResource(R.drawable.back_player);
		return true;
	}

	@Override
	protected boolean shouldShowTitleBar(RelativeLayout layout) {
		// The title bar gets a transparent background so it floats over the panorama.
		layout.setBackgroundResource(android.R.color.transparent);
		return true;
	}

	@Override
	protected boolean shouldShowPriorRight(DTMenuItem menu) {
		menu.setImageResource(R.drawable.pano_plant);
		return true;
	}

	@Override
	protected void onPriorRightClick(DTMenuItem menu) {
		// Landscape planet toggle, the counterpart of onPlanetClick; it also clears vrMode,
		// because the applied mode replaces VR.
		super.onPriorRightClick(menu);
		if (!planetMode) {
			AppController.applyViewMode(renderer, ViewMode.VIEWMODE_LITTLEPLANET);
			menu.setImageResource(R.drawable.pano_plant_pressed);
			plantButton.setImageResource(R.drawable.pano_plant_pressed);
		} else {
			AppController.applyViewMode(renderer, ViewMode.VIEWMODE_DEF);
			menu.setImageResource(R.drawable.pano_plant_unpressed);
			plantButton.setImageResource(R.drawable.pano_plant_unpressed);
		}
		planetMode = !planetMode;
		vrMode = false;
	}

	@Override
	protected boolean shouldShowRight(DTMenuItem menu) {
		menu.setImageResource(R.drawable.pano_open);
		return true;
	}

	@Override
	protected void onRightClick(DTMenuItem menu) {
		// Ignored while the guide is shown. In landscape, the icon is set to the state after the
		// toggle (pressed if the gyro is now on) and onGyroClick flips the preference.
		if (!guideShowing) {
			if(DTUtils.isLandscape(this) == true){
				menu.setImageResource(AppPrefs.isGyroEnable() ? R.drawable.pano_gyro_unpressed : R.drawable.pano_gyro_pressed);
				onGyroClick();
			}else{
				// In portrait the item expands or collapses the gyro, planet and cut buttons.
				menuExpanded = !menuExpanded;
				menu.setImageResource(menuExpanded ? R.drawable.pano_close : R.drawable.pano_open);
				gyroButton.setVisibility(menuExpanded ? View.VISIBLE : View.GONE);
				plantButton.setVisibility(menuExpanded ? View.VISIBLE : View.GONE);
				cutButton.setVisibility(menuExpanded ? View.VISIBLE : View.GONE);

				// When the first-view preference reports true, the guide covers the screen with
				// the tool row hidden and the title bar dimmed to half alpha. Its OK button undoes
				// all of this.
				if (AppPrefs.consumeFirstWatchPano()) {
					getTitleBar().setAlpha(0.5f);// 显示或隐藏主菜单头部menu、图标按钮等
					gyroButton.setVisibility(View.GONE);
					plantButton.setVisibility(View.GONE);
					cutButton.setVisibility(View.GONE); // 隐藏底部菜单
					guideShowing = true;
					findViewById(R.id.rl_guide).setVisibility(View.VISIBLE);
					// The empty listener makes the overlay clickable, so taps do not reach the
					// views beneath it.
					findViewById(R.id.rl_guide).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
					findViewById(R.id.pano_ok).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							guideShowing = false;
							findViewById(R.id.rl_guide).setVisibility(View.GONE);
							gyroButton.setVisibility(View.VISIBLE);
							plantButton.setVisibility(View.VISIBLE);
							cutButton.setVisibility(View.VISIBLE);
							getTitleBar().setAlpha(1.0f);// 显示或隐藏主菜单头部menu、图标按钮等
						}
					});
				}
			}
		}
	}

	@Override
	protected void onBackClick(DTMenuItem menu) {
		// The back item is ignored while the guide is up, so the guide must be closed with its OK
		// button.
		if (!guideShowing) {
			super.onBackClick(menu);
		}
	}

	@SuppressWarnings("unused")
	@MethodTag(index=R.id.im_gyro)
	void onGyroClick(){
		// The old value is saved first so that leaving VR can restore it. Only the bottom gyro
		// icon is updated here; the landscape title icon is set by onRightClick.
		gyroWasOn = AppPrefs.isGyroEnable();
		AppPrefs.setGyroEnable(!AppPrefs.isGyroEnable());
		gyroButton.setImageResource(AppPrefs.isGyroEnable() ? R.drawable.pano_gyro_pressed : R.drawable.pano_gyro_unpressed);
		renderer.setGyroEnabled(AppPrefs.isGyroEnable());
		showToastById(AppPrefs.isGyroEnable() ? R.string.gyro_on : R.string.gyro_off);
	}

	// 在 -90 度和 0 度之间切换视角
	private boolean flipped = true;

	@SuppressWarnings("unused")
	private void toggleRotation() {
		// flipped true means the next call looks straight down (-90); false means it returns to
		// level (0).
		if (flipped) {
			renderer.setPitch(-90.0f);
			flipped = false;
		} else {
			renderer.setPitch(0.0f);
			flipped = true;
		}

	}

	/**
	 * Used on rotation, where both popups close at once without their close animation.
	 */
	private void dismissPopups() {
		if (optionPopup != null) {
			optionPopup.dismiss();
		}
		if (sharePopup != null) {
			sharePopup.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the renderer's resources when the activity ends.
		super.onDestroy();
		if (renderer != null) {
			renderer.onDestroy();
		}
	}

	/**
	 * 抖动显示分享按钮
	 * 
	 * @param view
	 *            要被从底部顶出的控件
	 * @param duration
	 *            弹出控件所需的时间
	 * */
	private void shakeVertical(View view, long duration) {
		// Each button slides up from the screen's bottom edge to its place with an accelerating
		// curve, then runs the shake_y animation.
		Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_y);
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, // 动画开始的类型
				0f, // 开始的X坐标
				Animation.ABSOLUTE, 0f, // 结束的X坐标
				Animation.ABSOLUTE, getScreenHeight(), // 开始的Y坐标
				Animation.ABSOLUTE, 0); // 结束的Y坐标
		set.addAnimation(translateAnimation);

		// 动画的持续时间 单位为ms
		switch (view.getId()) {
		case R.id.iv_pengyouquan:
			set.setDuration(duration);
			break;
		case R.id.iv_weixin:
			set.setDuration(50 + duration);
			break;
		case R.id.iv_qqzone:
			set.setDuration(100 + duration);
			break;
		case R.id.iv_qq:
			set.setDuration(100 + duration);
			break;
		case R.id.iv_weibo:
			set.setDuration(150 + duration);
			break;
		case R.id.iv_copy:
			set.setDuration(200 + duration);
			break;
		default:
			set.setDuration(duration);
			break;
		}

		set.setInterpolator(new AccelerateInterpolator());
		view.startAnimation(set);
		// The listener is attached after startAnimation, but the start callback fires on the first
		// drawn frame, so it still sets the flags. Each button's shake end clears
		// buttonsAnimating, so the first button to finish clears it.
		set.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				buttonsAnimating = true;
				shareMenuOpen = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.startAnimation(shakeAnimation);
			}
		});
		/**
		 * 开始动画后上下震动
		 */
		shakeAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				buttonsAnimating = false;
			}
		});
	}

	/**
	 * 抖动收回分享按钮
	 * 
	 * @param view
	 *            要收回的控件
	 * @param duration
	 *            收回控件所需的时间
	 * */
	private void shakeHorizontal(final View view, final long duration) {
		// Reverse of shakeVertical: the shake_x animation plays first, then the slide down by the
		// screen height. Durations are 600 ms for Moments, WeChat and QZone and 500 ms for the
		// rest.
		Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		final AnimationSet set = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, // 动画开始的类型
				0f, // 开始的X坐标
				Animation.ABSOLUTE, 0f, // 结束的X坐标
				Animation.ABSOLUTE, 0, // 开始的Y坐标
				Animation.ABSOLUTE, getScreenHeight()); // 结束的Y坐标
		set.addAnimation(translateAnimation);

		switch (view.getId()) {
		case R.id.iv_pengyouquan:
			set.setDuration(100 + duration);
			break;
		case R.id.iv_weixin:
			set.setDuration(100 + duration);
			break;
		case R.id.iv_qqzone:
			set.setDuration(100 + duration);
			break;
		case R.id.iv_qq:
			set.setDuration(duration);
			break;
		case R.id.iv_weibo:
			set.setDuration(duration);
			break;
		case R.id.iv_copy:
			set.setDuration(duration);
			break;
		default:
			set.setDuration(duration);
			break;
		}

		
		set.setInterpolator(new AccelerateInterpolator());
		view.startAnimation(shakeAnimation);

		shakeAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				shareClosing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Dismissal is posted duration ms after the shake ends, not at the slide's end;
				// each of the six calls posts its own dismiss and flag reset.
				view.startAnimation(set);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						shareButton.setImageResource(R.drawable.pano_share_unpressed);
						sharePopup.dismiss();
						shareClosing = false;
						shareMenuOpen = false;
					}
				}, duration);
			}
		});
		/**
		 * 收回所有分享按钮
		 */
		set.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				shareClosing = false;
				shareMenuOpen = false;
			}

		});
	}

	/**
	 * Every callback is empty, so share success, failure and cancel give no feedback.
	 */
	private UMShareListener shareListener = new UMShareListener() {

		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {

		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable t) {

		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// During a fast repeat or a running share animation every key returns false without
		// reaching super. Otherwise back with the share popup open starts the close animation
		// instead of the normal back handling.
		boolean result = false;
		if (!TimeUtil.isFastClick()) {
			if (!buttonsAnimating && !shareClosing) {
				if (keyCode == KeyEvent.KEYCODE_BACK && shareMenuOpen) {
					shakeHorizontal(weiboButton, 500);
					shakeHorizontal(circleButton, 500);
					shakeHorizontal(weixinButton, 500);
					shakeHorizontal(qzoneButton, 500);
					shakeHorizontal(qqButton, 500);
					shakeHorizontal(copyButton, 500);
					result = true;
				} else {
					result = super.onKeyDown(keyCode, event);
				}
			}
		}
		return result;
	}

	private void setLoadingVisible(boolean isVisible) {
		// Called by onLoading and onLoaded.
		if (isVisible) {
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the share target app are passed to UMShareAPI so the SDK can finish the
		// share.
		shareApi.onActivityResult(requestCode, resultCode, data);
	}

}
