/*
 * Builds a hotspot overlay from the JSON in hotspot.json: a horizontal toolbar holding an optional
 * left icon, a text label and a right image, with an optional content image below it and a hidden
 * progress ring centred over everything. The constructor runs setupInteraction, which parses the
 * config, builds the view tree and queues the right image and content image on an
 * ImageLoaderHelper. onLoaded then scales and places each bitmap and calls adjustSize to remeasure
 * width and height. When a crop is configured, setState swaps the content image between the left
 * and right crops, and dispatchEvent toggles the action between Start and Stop.
 */
package com.player.view.hotview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.data.model.HotspotInfo;
import com.player.panorama.PanoPlayer;
import com.player.panorama.PanoXmlBuilder;
import com.player.hotspot.view.HotspotView;
import com.player.hotspot.view.ImageCropper;
import com.player.util.AppLog;
import com.player.util.ImageLoadCallback;
import com.player.util.ImageLoaderHelper;
import com.player.util.barview.RoundProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class HotView extends HotspotView implements ImageLoadCallback {
	private static final String TAG = HotView.class.getSimpleName();

	/**
	 * Created in onLoaded only when crop is non-empty; until then it is null and setState just
	 * records the state.
	 */
	ImageCropper filter;

	int imageWidth;
	int imageHeight;
	int cornerRadius;
	String text;
	String bgColor;
	String leftUrl;
	String rightUrl;
	String path;
	String crop = null;
	int height2 = 0;

	ImageView leftIcon;
	TextView label;
	LinearLayout bar;
	ImageView rightImage;
	ImageView contentView;
	RoundProgressBar progressBar;

	public HotView(PanoPlayer player, HotspotInfo hotspot) {
		this(player, hotspot, null);
	}

	public HotView(PanoPlayer player, HotspotInfo hotspot, String path) {
		super(player, hotspot,path);

		setupInteraction();
	}


	public void setupInteraction() {

		// Reset to zero here and set again only by adjustSize, after the children have been
		// measured.
		width = 0;
		height = 0;

		String json = hotspot.json;

		//动作配置信息
		try {
			// A malformed config is caught below and printed, so the fields keep their defaults
			// (null or 0) and the view is built from whatever parts are present.
			JSONObject object = new JSONObject(json);

			//图片路径
			if(object.has("path")){
				String path = object.getString("path");
				// The raw path is passed together with this.extra to PanoXmlBuilder.resolvePath,
				// and the result is the url later matched in onLoaded.
				this.path = PanoXmlBuilder.resolvePath(path,this.extra);
			}

			//图标路径
			if(object.has("bgl")){
				String bgl = object.getString("bgl");
				leftUrl = PanoXmlBuilder.resolvePath(bgl,this.extra);
			}

			//右侧图片路径
			if(object.has("bgr")){
				String bgr = object.getString("bgr");
				rightUrl = PanoXmlBuilder.resolvePath(bgr,this.extra);
			}

			//图标后面文字
			if(object.has("text")){
				text = object.getString("text");
			}

			//圆角半径
			if(object.has("cornerRadius")){
				cornerRadius = object.getInt("cornerRadius");
			}

			//背景颜色
			if(object.has("bgcolor")){
				bgColor = object.getString("bgcolor");
				// Makes the value usable by Color.parseColor: "FF0000" becomes "#FF0000", while a
				// value with '#' anywhere in it is left unchanged.
				if(!bgColor.contains("#")){
					bgColor ="#"+bgColor;
				}
			}

			//图片高度
			if(object.has("h")){
				// The value is truncated to an int before the dp-to-px conversion, so 12.7 is
				// treated as 12 dp.
				height2 = (int)object.getDouble("h");
				height2 = (int)dpToPx(height2);
			}

			//图片裁切
			if(object.has("crop")){
				crop = object.getString("crop");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		hotspot.currentLayout = hotspot.defaultLayout;

		// The tree is built as follows: content (vertical) holds toolbar (horizontal:
		// bar[leftIcon, label], then rightImage), with contentView below it. progressBar is added
		// later as a sibling of content in this RelativeLayout.
		bar = new LinearLayout(getContext());
		LinearLayout toolbar = new LinearLayout(getContext());
		leftIcon = new ImageView(getContext());
		label = new TextView(getContext());
		label.setTextColor(Color.parseColor("#FFFFFF"));
		label.setTextSize(12f);
		label.setPadding((int)dpToPx(5),(int)dpToPx(5),(int)dpToPx(5),(int)dpToPx(5));
		rightImage = new ImageView(getContext());
		contentView = new ImageView(getContext());

		progressBar = new RoundProgressBar(getContext());


		toolbar.setOrientation(LinearLayout.HORIZONTAL);
		toolbar.setGravity(Gravity.CENTER_VERTICAL);

		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.addView(leftIcon);
		bar.addView(label);
		toolbar.addView(bar);
		toolbar.addView(rightImage,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout content =  new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.addView(toolbar,params);
		content.addView(contentView);

		addView(content,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		progressBar.setCricleColor(Color.DKGRAY);//设置那个圆环的颜色
		progressBar.setTextSize(iconHeight);//设置百分比的文字大小
		progressBar.setRoundWidth(borderWidth);//设置圆环的宽度
		// The ring stays hidden until setIconWidth is given a positive value.
		progressBar.setVisibility(View.INVISIBLE);

		// The ring is a square iconWidth on each side, centred over the content.
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
		barParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
		addView(progressBar,barParams);

		// For each url passed to add, the helper calls back onLoaded on this view, and loading
		// begins only at start().
		ImageLoaderHelper imageLoader = new ImageLoaderHelper(this);

		if(leftUrl!=null){
			// The left icon is loaded straight into its ImageView, so it never passes through
			// onLoaded.
			ImageLoader.getInstance().displayImage(leftUrl, leftIcon);
			LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			leftParam.leftMargin = 20;
			leftIcon.setLayoutParams(leftParam);
		}else{
			leftIcon.setVisibility(View.GONE);
		}

		if(text!=null){
			label.setText(text);
			LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			leftParam.leftMargin = 20;
			leftParam.rightMargin = 20;
			label.setLayoutParams(leftParam);
		}else{
			label.setVisibility(View.GONE);
		}

		if(rightUrl!=null){
			imageLoader.add(rightUrl);
		}else{
			// When a right url exists, the image stays unset until onLoaded scales it and makes it
			// visible.
			rightImage.setVisibility(View.GONE);
		}

		// bar背景色

		if(leftUrl != null && text != null){
			if (!TextUtils.isEmpty(bgColor) && !TextUtils.isEmpty(bgColor)) {
				bar.setBackgroundColor(Color.parseColor(bgColor));
			}
			// With no right image, the flat colour is replaced by a rounded drawable with a radius
			// of 50 px on every corner; passing the same colour three times gives a solid fill.
			if(rightUrl == null && !TextUtils.isEmpty(bgColor)){
				int color = Color.parseColor(bgColor);
				GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {color, color, color});
				drawable.setGradientType(GradientDrawable.RECTANGLE);
				drawable.setCornerRadii(new float[] { 50, 50, 50, 50, 50, 50, 50, 50 });
				bar.setBackgroundDrawable(drawable);
			}
		}

		// With no content image there is no callback to wait for, so the size is measured at once;
		// otherwise adjustSize runs from onLoaded.
		if(path!=null){
			imageLoader.add(path);
		}else{
			contentView.setVisibility(View.GONE);
			adjustSize();
		}

		// Called after every add, so all queued urls are loaded together.
		imageLoader.start();

		AppLog.info(TAG, "initHotViewsData()  !!! Path:" + path);
	}

	@SuppressLint("NewApi")
	@Override
	public void onLoaded(String url, View view, Bitmap itemBmp) {

		// Scales the right image to the bar's height so the two line up; for example, a 60 px bar
		// and a 120 px tall bitmap give a scale of 0.5.
		if (!TextUtils.isEmpty(url) && url.equals(rightUrl)) {

			// measure(0, 0) uses UNSPECIFIED specs, so the bar reports its wrapped size even
			// before layout has run.
			bar.measure(0, 0);//重新测量
			if(bar.getMeasuredHeight() > 0){
				float scale = (float)bar.getMeasuredHeight()/itemBmp.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				itemBmp = Bitmap.createBitmap(itemBmp, 0, 0, itemBmp.getWidth(), itemBmp.getHeight(), matrix, true);
			}
			rightImage.setImageBitmap(itemBmp);
			rightImage.setVisibility(View.VISIBLE);
		}else if(url != null && url.equals(path)){

			Bitmap bitmap = itemBmp;
			// hotspot.scale is applied first, then the longest-side cap below.
			if(hotspot.scale != 1.0f){
				Matrix matrix = new Matrix();
				matrix.postScale(hotspot.scale, hotspot.scale);
				bitmap = Bitmap.createBitmap(itemBmp, 0, 0, itemBmp.getWidth(), itemBmp.getHeight(), matrix, true);
			}

			// Caps the longer side at 500 px and keeps the aspect ratio: 1000x400 scales by 0.5 to
			// 500x200, and 400x800 scales by 0.625 to 250x500.
			int imageSize = 500;
			if (bitmap.getWidth() > imageSize || bitmap.getHeight() > imageSize){
				float scaleWidth = 0f;
				float scaleHeight = 0f;
				Matrix matrix = new Matrix();
				if(bitmap.getWidth()>bitmap.getHeight()){
					// 横向长图，以宽度为标准进行缩放
					scaleWidth = imageSize / (float)bitmap.getWidth();
					scaleHeight = imageSize / (float)bitmap.getWidth();
				}else{
					// 竖向长图，以高度为标准进行缩放
					scaleWidth = imageSize / (float)bitmap.getHeight();
					scaleHeight = imageSize / (float)bitmap.getHeight();
				}
				matrix.postScale(scaleWidth, scaleHeight);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}

			// The left crop is shown first, matching the stopped state; if it is null, a copy of
			// the source is shown instead, and setState swaps crops later.
			if(!TextUtils.isEmpty(crop)){
				filter = new ImageCropper(bitmap, crop);
				Bitmap leftImg = filter.getLeftCrop();
				if(leftImg != null){
					bitmap = leftImg;
				}else {
					bitmap = Bitmap.createBitmap(filter.getSource());
				}
			}

			if(bitmap !=null){
				// The bitmap's pixel size is converted again as if it were dp, so a 200 px wide
				// bitmap becomes a 400 px wide view when one dp is 2 px.
				imageWidth  = (int) dpToPx(bitmap.getWidth());
				imageHeight  = (int) dpToPx(bitmap.getHeight());

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.width = imageWidth;
				params.height = imageHeight;
				contentView.setLayoutParams(params);
				contentView.setImageBitmap(bitmap);
				int alphaValueInt = (int) (255 * hotspot.alpha + 0.5f);
			}
			// Remeasures now that the content image has a size, which updates width and height.
			adjustSize();
		}
	}

	@Override
	public void onFailed(String arg0, View arg1, FailReason arg2) {

	}

	@Override
	public void setIconWidth(int width) {

		// The progress value is read against a maximum of 1500, so 750 draws half of the ring.
		if(width > 0){
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(1500);
			progressBar.setProgress(width);
		}else{
			progressBar.setVisibility(View.INVISIBLE);
		}
	}



	@Override
	public void dispatchEvent() {
		super.dispatchEvent();

		// Stop or Pause requests Start, and Start or Resume requests Stop; nothing is sent when
		// action is null.
		if (action != null) {
			switch (state) {
				case Stop:
				case Pause:
					action.handleState(HotspotState.Start);
					break;
				case Start:
				case Resume:
					action.handleState(HotspotState.Stop);
					break;
			}
		}

	}

	@Override
	public void setState(HotspotState state) {
		// The state is stored even when no crop exists; only the displayed image depends on
		// filter.
		this.state = state;
		if(filter != null){
			Bitmap bitmap = null;
			switch (state) {
				case Stop:
				case Pause:
					bitmap = filter.getLeftCrop();
					break;
				case Start:
				case Resume:
					bitmap = filter.getRightCrop();
					break;
			}
			if(bitmap != null){
				contentView.setImageBitmap(bitmap);
			}
		}
	}

	private void adjustSize() {
		// Existing layout params are kept as they are, and new ones sized to the measured width
		// and height are made only when none are set yet.
		measure(0, 0);
		width = getMeasuredWidth();
		height = getMeasuredHeight();

		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) this
				.getLayoutParams();
		if (layoutParam == null) {
			layoutParam = new RelativeLayout.LayoutParams(width, height);
		}

		this.setLayoutParams(layoutParam);

		// Example: an offset of 10 dp at 2 px per dp with a height of 80 gives 20 + 40 = 60 px.
		if (hotspot.verticalOffsetDp != 0) {
			verticalOffset = dpToPx(hotspot.verticalOffsetDp) + height / 2;
		}

	}

}
