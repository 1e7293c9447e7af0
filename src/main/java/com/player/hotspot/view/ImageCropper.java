/*
 * Cuts a source bitmap into two regions, a crop rectangle and the rest of the image below or to
 * the right of it. Each region is cut once and cached; the two getters toggle useRight, so
 * successive getCrop calls alternate, starting with the crop rectangle.
 */
package com.player.hotspot.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.player.util.AppLog;
import com.player.util.ParseUtils;

import java.text.ParseException;

public class ImageCropper {

	private static final String TAG = ImageCropper.class.getSimpleName();

	private Rect leftRect, rightRect;

    private Bitmap leftBitmap, rightBitmap;

    private Bitmap source;

    private boolean useRight = false;

	/**
	 * @param source 原图
	 * @param crop   格式是 left|top|right|bottom
	 */
	public ImageCropper(Bitmap source, String crop) {
		this.source = source;
		int left = 0,
				top = 0,
				width = 0,
				height = 0;
		// The four parts are read in order as the rectangle's left, top, right and bottom, so
		// "0|0|512|256" gives 512 by 256 at the origin. A parse failure keeps zero for the parts
		// not yet read; fewer than four parts throws ArrayIndexOutOfBoundsException.
		String[] sourceStrings = crop.split("\\|");
		try {
			width = ParseUtils.parseInt(sourceStrings[0]); // left
			height = ParseUtils.parseInt(sourceStrings[1]); // top
			left = ParseUtils.parseInt(sourceStrings[2]); // right
			top = ParseUtils.parseInt(sourceStrings[3]); // bottom
		} catch (ParseException e) {
		}

		leftRect = new Rect(width, height, left, top);
		// When the crop spans the full width the second region lies below it, otherwise it starts
		// at the crop's right edge: a 1024x512 source with "0|0|1024|256" gives
		// (0,256)-(1024,512).
		if (source.getWidth() == left) {
			//上下结构
			rightRect = new Rect(width, height + leftRect.height(), source.getWidth(),
					source.getHeight());
		} else {
			//左右结构
			rightRect = new Rect(width + leftRect.width(), height, source.getWidth(),
					source.getHeight());
		}
	}

	public Bitmap getSource() {
		return source;
	}

	public Bitmap getLeftCrop() {
        int  x = leftRect.left;
        int  y = leftRect.top;
        int  height = leftRect.height();
        int  width = leftRect.width();

		boolean sizeError = false;


        // 检查剪切范围是否与原图宽度匹配
		if (x + width > source.getWidth() || y + height > source.getHeight()) {
			sizeError = true;
		}

		if (sizeError) {
			AppLog.error(TAG, "Crop error : crop Size -->" + leftRect.toString() + " \n Bitmap size---> height :"
						+ source.getHeight() + " & width :" + source.getWidth());
		} else {
            if (leftBitmap == null) {
				if (width > 0 && height > 0) {

					Matrix m = new Matrix();

					leftBitmap = Bitmap.createBitmap(source, x, y, width, height, m, true);
				}
			}
		}
        // Set regardless of success, so the next getCrop serves the other region.
        useRight = true;
        return leftBitmap;
	}

	public Bitmap getRightCrop() {
        int  x = rightRect.left;
        int  y = rightRect.top;
        int  height = rightRect.height();
        int  width = rightRect.width();

		boolean sizeError = false;

        // 检查剪切范围是否与原图宽度匹配
		if (x + width > source.getWidth() || y + height > source.getHeight()) {
			sizeError = true;
		}

		if (sizeError) {
			AppLog.error(TAG, "Crop error : crop Size -->" + rightRect.toString() + " \n Bitmap size---> height :"
						+ source.getHeight() + " & width :" + source.getWidth());
		} else {
			if (width > 0 && height > 0) {
                if (rightBitmap == null) {
					Matrix m = new Matrix();
					rightBitmap = Bitmap.createBitmap(source, x, y, width, height, m, true);
				}
			}
		}
        useRight = false;
        return rightBitmap;
	}

	/**
	 * 获取当前bitmap（左或右）
	 */
	public Bitmap getCrop() {
		if (useRight) {
			return getRightCrop();
		} else {
			return getLeftCrop();
		}
	}

}
