/*
 * Builds a hotspot that shows a circular thumbnail drawn over a frame ("tunnel") image, with a
 * progress ring on top. setupInteraction parses the config, adds the frame, thumbnail and ring,
 * loads the thumbnail directly, and sends the tunnel url through ImageLoaderHelper. When the
 * tunnel bitmap arrives, onLoaded uses layoutForBitmap to derive this view's size, the scale and
 * the thumbnail offsets from it, then sizes the frame, the thumbnail and the ring to match.
 * setIconWidth drives the ring, dispatchEvent always requests Start, and setState ignores the
 * state.
 */
package com.player.view.hotview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.data.model.HotspotInfo;
import com.player.panorama.PanoPlayer;
import com.player.hotspot.view.HotspotView;
import com.player.util.ImageLoadCallback;
import com.player.util.ImageLoaderHelper;
import com.player.util.barview.CircleImageView;
import com.player.util.barview.RoundProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbView extends HotspotView implements ImageLoadCallback {

    ImageView frameImage;
    ImageView thumbImage;
    RoundProgressBar progressBar;
    
    /**
     * Left and top margins of the thumbnail inside the frame; they are read from the config, then
     * multiplied by the hotspot scale in layoutForBitmap.
     */
    int thumbX;
    int thumbY;
    /**
     * Read from "th" and used as the frame's target height in dp.
     */
    int thumbRadius;
    /**
     * Factor that maps tunnel bitmap pixels to view pixels, set by layoutForBitmap.
     */
    float scale;

    String thumbUrl;
    String tunnelUrl;

	public ThumbView(PanoPlayer player, HotspotInfo hotspot) {
        this(player, hotspot, null);
    }

    public ThumbView(PanoPlayer player, HotspotInfo hotspot, String path) {
        super(player, hotspot,path);

        setupInteraction();
    }

    public void setupInteraction() {
        String json = hotspot.json;

        //动作配置信息
        try {
            JSONObject object = new JSONObject(json);

            //缩略图
            if (object.has("thumb")) {
                String i = object.getString("thumb");
                // A leading slash or backslash marks a path relative to extra, so "/a.png" becomes
                // extra + "/a.png"; any other string is used as is.
                if (i.startsWith("/")||i.startsWith("\\")) {
                    this.thumbUrl = this.extra + i;
                } else {
                    this.thumbUrl = i;
                }
            }

            //背景图-路径
            if (object.has("tunnel")) {
                String i = object.getString("tunnel");
                if (i.startsWith("/")||i.startsWith("\\")) {
                    this.tunnelUrl = this.extra + i;
                } else {
                    this.tunnelUrl = i;
                }
            }

            //背景图-高度
            if (object.has("th")) {
                // Adding 0.5 before the cast rounds non-negative values to the nearest int, so
                // 12.5 becomes 13.
                this.thumbRadius = (int) (object.getDouble("th")+0.5);
            }

            //缩略图-X偏移
            if (object.has("tx")) {
            	this.thumbX = (int) (object.getDouble("tx")+0.5);
			}

            //缩略图-Y偏移
            if (object.has("ty")) {
            	this.thumbY = (int) (object.getDouble("ty")+0.5);
			}

        } catch (JSONException e) {
            e.printStackTrace();
        }




        // The order of the adds sets the stacking: frame at the bottom, then the thumbnail, then
        // the ring on top.
        ImageView iv = frameImage = new ImageView(getContext());
        addView(iv);

        iv = thumbImage = new CircleImageView(getContext());
        addView(iv);

        progressBar = new RoundProgressBar(getContext());
        addView(progressBar);

        //默认隐藏
        progressBar.setVisibility(GONE);

        if (this.thumbUrl != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(this.thumbUrl, thumbImage);
        }
        
        // Only the tunnel image reaches onLoaded, so without it the frame, thumbnail and view
        // sizes are never set here.
        if (this.tunnelUrl != null) {
            ImageLoaderHelper imageLoader = new ImageLoaderHelper(this);
        	imageLoader.add(this.tunnelUrl);
        	imageLoader.start();
        }


    }

    private void layoutForBitmap(Bitmap bitmap) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
        // A hotspot scale of 0 is treated as 1.
        float scalePx = hotspot.scale == 0 ? 1 : hotspot.scale;
        // Example: "th" 50 at 2 px per dp with a bitmap 200 px tall gives scale 0.5, height 100
        // and, for a 160 px wide bitmap, width 80.
        scale = dpToPx(thumbRadius) * scalePx / bitmapHeight;
        
        this.height = (int) (dpToPx(thumbRadius) * scalePx + 0.5f);
        this.width = (int) (bitmapWidth * scale + 0.5f);

        this.thumbX = (int) (this.thumbX * scalePx +0.5f);
        this.thumbY = (int) (this.thumbY * scalePx +0.5f);

        // When one dp is exactly 2 or 4 px, the configured offsets are replaced by fixed values,
        // which are still multiplied by scalePx.
        if(dpToPx(1) == 2){
            thumbX = (int) (16*scalePx + 0.5f);
            thumbY = (int) (19*scalePx + 0.5f);
        }
        if(dpToPx(1) == 4){
            thumbX = (int) (33*scalePx + 0.5f);
            thumbY = (int) (35*scalePx + 0.5f);
        }

	}

    @Override
    public void onLoaded(String url, View view, Bitmap itemBmp) {

        if (url!=null&&url.equals(tunnelUrl)) {
            
        	layoutForBitmap(itemBmp);
            // Resizes the tunnel bitmap by scale so it matches the width and height computed
            // above.
            if (scale != 1.0f && scale != 0.0f) {
            	Matrix m = new Matrix();
            	m.postScale(scale, scale);
            	
            	Bitmap fdsg = Bitmap.createBitmap(itemBmp, 0, 0,
            			itemBmp.getWidth(), itemBmp.getHeight(), m, true);
            	itemBmp = Bitmap.createBitmap(fdsg);
            }

             RelativeLayout.LayoutParams bgParam = new RelativeLayout.LayoutParams(
             		ViewGroup.LayoutParams.WRAP_CONTENT,
             		ViewGroup.LayoutParams.WRAP_CONTENT);
             frameImage.setLayoutParams(bgParam);
            frameImage.setImageBitmap(itemBmp);
            int opacityBg = (int) (255 * hotspot.alpha + 0.5f);

            // The thumbnail is square and inset by thumbX on both sides; for example, width 80
            // with thumbX 16 gives a 48 px square.
            int size = width - thumbX*2;
            RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(size, size);
            thumbParams.leftMargin = thumbX;
            thumbParams.topMargin = thumbY;
            thumbImage.setLayoutParams(thumbParams);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.width = width;
            layoutParams.height = height;
            this.setLayoutParams(layoutParams);

            // The ring takes the same square and margins as the thumbnail so that it sits exactly
            // over it.
            RelativeLayout.LayoutParams bar = new RelativeLayout.LayoutParams(size, size);
            bar.leftMargin = thumbX;
            bar.topMargin = thumbY;
            progressBar.setCricleColor(Color.DKGRAY);//设置那个圆环的颜色
            progressBar.setTextSize(iconHeight);//设置百分比的文字大小
            progressBar.setRoundWidth(borderWidth);//设置圆环的宽度
            progressBar.setLayoutParams(bar);

        }
       
    }

    @Override
    public void onFailed(String arg0, View arg1, FailReason arg2) {

    }

	@Override
	public void dispatchEvent() {
		super.dispatchEvent();
		
        // Start is requested on every dispatch, whatever the current state.
        action.handleState(HotspotState.Start);
		
	}

    @Override
    public void setState(HotspotState hotspotState) {

    }

    @Override
    public void setIconWidth(int width) {

        if(width > 0){
            progressBar.setVisibility(View.VISIBLE);
            // With a maximum of 1500, a width of 750 fills half the ring.
            progressBar.setMax(1500);//设置圆环的最大值，平均切割大小
            progressBar.setProgress(width);//设置当前进度，传进来的进度可转为角度
        }else{
            progressBar.setVisibility(View.GONE);
        }
    }

}
