/*
 * Entry points that pack share parameters into a ShareEntity and hand it to ShareUtils.startShare,
 * together with the share API object, the Activity and the result listener. The two field-based
 * overloads differ only in the image field they fill: a URL or path in one, a Bitmap in the other.
 */
package com.lanlevan.main.libs.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lanlevan.main.libs.share.ShareUtils.ShareEntity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.b.c_2;

public class ShareManager {

	/**
	 * 分享Entity实体对象
	 */
	public static void shareToTarget(UMShareAPI umShareAPI, Activity act,
			ShareEntity shareEntity, UMShareListener listener) {
		// The entity is passed on unchanged, so whichever of shareBmp or shareImageUrl it carries
		// decides the image, with shareBmp taking precedence.
		ShareUtils.startShare(umShareAPI, shareEntity, act, listener);
	}

	/**
	 * 分享url图片
	 */
	public static void shareToTarget(UMShareAPI umShareAPI, Activity act,
			c_2 share_media, String title, String content,
			String picUrl, String targetUrl, UMShareListener listener) {
		ShareEntity shareEntity = new ShareEntity();
		shareEntity.title = title;
		shareEntity.content = content;
		shareEntity.shareImageUrl = picUrl;
		shareEntity.targetUrl = targetUrl;
		shareEntity.share_MEDIA = share_media;

		ShareUtils.startShare(umShareAPI, shareEntity, act, listener);
	}

	/**
	 * 分享bitmap
	 */
	public static void shareToTargetForBitmap(UMShareAPI umShareAPI,
			Activity act, c_2 share_media,
			String title, String content, Bitmap bmp, String targetUrl,
			UMShareListener listener) {
		ShareEntity shareEntity = new ShareEntity();
		shareEntity.title = title;
		shareEntity.content = content;
		shareEntity.shareBmp = bmp;
		shareEntity.targetUrl = targetUrl;
		shareEntity.share_MEDIA = share_media;

		ShareUtils.startShare(umShareAPI, shareEntity, act, listener);
	}

}
