/*
 * Base view for one panorama hotspot. The constructor sizes the icon, nests a content layout in a
 * horizontal scroll view, builds a HotspotAction from the hotspot type and registers the hotspot
 * with the player's hotspot list. onEyeChanged posts one of three runnables, each of which
 * projects the hotspot to a screen point and calls layoutAt, the split-eye ones also clipping the
 * scroll view. Subclasses add content through addView, which lands in the inner layout.
 */
package com.player.hotspot.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.player.callback.StateListener;
import com.player.data.model.HotspotInfo;
import com.player.hotspot.action.HotspotAction;
import com.player.hotspot.action.impl.ImageAction;
import com.player.hotspot.action.impl.LinkAction;
import com.player.hotspot.action.impl.Mp3Action;
import com.player.hotspot.action.impl.PopupAction;
import com.player.hotspot.action.impl.UrlAction;
import com.player.panorama.GLRenderer;
import com.player.panorama.PanoPlayer;
import com.player.panorama.ViewMode;
import com.player.render.PanoramaRenderer;
import com.player.util.AppLog;

public abstract class HotspotView extends RelativeLayout {

	private static final String TAG = HotspotView.class.getSimpleName();

	public static final int DEFAULT_DELAY = 1500;

	/**
	 * Created without a looper argument, so it binds to the thread that constructs the view and
	 * the posted layout runnables run there.
	 */
	protected Handler handler = new Handler();

	/**
	 * Added to y and to the projected height only by the left- and right-eye runnables;
	 * default-eye layout ignores it.
	 */
	public float verticalOffset = 0f;

	protected PanoPlayer player;

	protected ViewMode viewMode;

	protected Context context;

	protected HotspotState state;

	public HotspotInfo hotspot;

    public String extra;

	public enum HotspotState {

		Stop, Start, Pause, Resume

	}

	protected HotspotAction action;

	public HotspotView(PanoPlayer player, HotspotInfo info) {
		this(player, info, null);
	}

	public HotspotView(PanoPlayer player, HotspotInfo info, String extra) {
		super(player.getContext2());

		this.context = player.getContext2();
		this.player = player;
		this.hotspot = info;
		this.extra = extra;

		// These calls run inside the superclass constructor, before any subclass field
		// initialisers, so overridable initViews, createAction and getHotClickedView see no
		// subclass state.
		state = HotspotState.Stop;
		// At density 2, iconWidth is 60 and borderWidth 4; iconHeight uses the text scale, so 10
		// sp at scale 2 gives 20.
		iconWidth = (int) dpToPx(30);
		iconHeight = spToPx(10);
		borderWidth = (int) dpToPx(2);

		initViews();
		createAction();
		setupInteraction();
	}

	public int iconWidth, iconHeight;

	protected int width, height, borderWidth;

    boolean hidden;

    int offsetX = 0;

	public abstract void setState(HotspotState state);



	private RelativeLayout contentLayout;
	HorizontalScrollView scrollView;

	protected void initViews() {
		contentLayout = new RelativeLayout(getContext());
		scrollView = new HorizontalScrollView(getContext());
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.addView(contentLayout, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		super.addView(scrollView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}


	/**
	 * Children go into contentLayout so they scroll and clip with scrollView; initViews calls
	 * super.addView to attach the scroll view itself.
	 */
	@Override
	public void addView(View child) {
		contentLayout.addView(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		contentLayout.addView(child, params);
	}


	public void setPlayerPlayListener(StateListener listener) {
		if (action != null)
			action.setListener(listener);
	}

	protected View getHotClickedView() {
		return contentLayout;
	}

	public abstract void setIconWidth(int width);


	/**
	 * hotspot data info
	 */
	public HotspotInfo getHotspot() {
		return hotspot;
	}

	private void setupInteraction() {

		View view = getHotClickedView();
		if (view != null) {
			view.setOnClickListener(new ClickListener(this));
		}

		if (!hotspot.type.equals("")) {
			// Angles go to the collision list in radians with the yaw shifted 90 degrees, another
			// 90 for a PanoramaRenderer, and wrapped: yaw 300 there gives (300+90+90+360)%360 =
			// 120 degrees.
			float radianH = (float) Math.toRadians((hotspot.yaw + 90.0f + ((player.renderer instanceof PanoramaRenderer) ? 90.0f : 0.0f) + 360) % 360);
			float radianV = (float) Math.toRadians(hotspot.pitch);

            com.player.panorama.hotspot.HotspotState collisionState = new com.player.panorama.hotspot.HotspotState(this);
            collisionState.screenX = radianH;
            collisionState.screenY = radianV;

			player.getHotspots().addHotspot(collisionState);
		}
	}

	/**
	 * Unknown types leave action null, so listener, data and release calls become no-ops for them.
	 */
	protected void createAction() {
		switch (hotspot.type) {
			case "link":
				action = new LinkAction();
				break;
			case "img":
				action = new ImageAction();
				break;
			case "mp3":
				action = new Mp3Action();
				break;
			case "popup":
				action = new PopupAction();
				break;
			case "url":
				action = new UrlAction();
				break;
		}
		if (action != null) {
			action.init(player, hotspot, this);
			action.handleData(this.hotspot.data);
		}
	}

	/**
	 * Only reports the click to the player's error listener when one is set; the action's state is
	 * not changed here.
	 */
	public void dispatchEvent() {
		// 上报点击事件
		AppLog.debug(TAG, "dispatchHotpotEvent()");

		if (player.getErrorListener() != null)
            player.getErrorListener().onError(hotspot);
	}

	/**
	 * Other events are ignored; posting defers the layout until the handler's looper runs it.
	 */
	public void onEyeChanged(GLRenderer.PlayEvent event) {

		if (event == GLRenderer.PlayEvent.GLPLAYERRENDERMODELTYPE_DEFAULTEYE) {

            postDefaultEyeLayout();

		} else if (event == GLRenderer.PlayEvent.GLPLAYERRENDERMODELTYPE_LEFTEYE) {

            postLeftEyeLayout();

		} else if (event == GLRenderer.PlayEvent.GLPLAYERRENDERMODELTYPE_RIGHTEYE) {

            postRightEyeLayout();
		}
	}

	public void postDefaultEyeLayout() {

        handler.post(new PositionRunnable(this));
	}

	public void postLeftEyeLayout() {

        handler.post(new LayoutRunnable(this));
	}

	public void postRightEyeLayout(){

        handler.post(new ClipRunnable(this));
	}

	/**
	 * Checks run in order: a hidden hotspot turns invisible, one hidden by view mode is gone
	 * outside both VR modes, and a point at Integer.MIN_VALUE on both axes turns invisible.
	 * Otherwise it is centred on the point: width 100, height 40 at (500,300) puts the top-left at
	 * (450,280).
	 */
	void layoutAt(PointF pointF) {

        ViewMode viewMode = this.player.getViewMode();

        if (hotspot.hidden) {
            this.setVisibility(View.INVISIBLE);
        } else if (hotspot.hiddenByViewMode && (viewMode != ViewMode.VIEWMODE_VR_HORIZONTAL && viewMode != ViewMode.VIEWMODE_VR_VERTICAL)) {
            this.setVisibility(View.GONE);
        } else if (pointF.x == -2147483648 && pointF.y == -2147483648) {
            this.setVisibility(View.INVISIBLE);
        } else {
            scrollView.setLayoutParams(new LayoutParams(width, height));
            this.setY(pointF.y - height / 2);
            this.setX(pointF.x - width / 2);
            this.setVisibility(View.VISIBLE);
        }
    }

	int scrollOffsetX = 0;

	public void release() {
		if (action != null) {
            action.onRelease();
		}
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating, unlike dpToPx.
	 */
	protected int spToPx(float sp) {
		final float scale = getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	protected float dpToPx(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return dp * scale;
	}


    int offsetY = 0;
}
