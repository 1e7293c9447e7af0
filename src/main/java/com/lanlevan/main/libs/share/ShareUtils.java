/*
 * Turns a ShareEntity into a ShareAction and starts the share. startShare first builds an optional
 * h from the bitmap or image location. It then either sends that as media with plain text, or sets
 * it as the thumbnail of a UMWeb link when a target URL is present.
 */
package com.lanlevan.main.libs.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.b.c_2;
import com.umeng.socialize.media.h;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.Serializable;

/**
 * 分享的工具类
 */
public class ShareUtils {

	/**
	 * 分享的实体类
	 */
	public static class ShareEntity implements Serializable {

		private static final long serialVersionUID = -9090346675693180320L;

		public String title;

		public String id;
		public String content;
		public c_2 share_MEDIA;
		public String shareImageUrl;
		public Bitmap shareBmp;

		public String targetUrl;

		public ShareEntity() {

		}

	}

	public static void startShare(UMShareAPI umShareAPI,
			ShareEntity shareEntity, Activity act, UMShareListener listener) {
		String title = shareEntity.title;
		String targetUrl = shareEntity.targetUrl;
		String sharedContent = shareEntity.content;
		String shareImageUrl = shareEntity.shareImageUrl;
		c_2 shareMedia = shareEntity.share_MEDIA;

		h umImage = null;
		// A bitmap wins over shareImageUrl when both are set; with neither, umImage stays null and
		// is passed on as null.
		if (shareEntity.shareBmp != null) {
			umImage = new h(act, shareEntity.shareBmp);
			umImage.h_3 = h.c_2.QUALITY;
		} else if (!TextUtils.isEmpty(shareImageUrl)) {
			// http or https locations are loaded by URL; any other non-empty string is treated as
			// a local path, e.g. "photos/a.jpg" becomes new File("photos/a.jpg").
			if (URLUtil.isNetworkUrl(shareImageUrl))
				umImage = new h(act, shareImageUrl);
			else
				umImage = new h(act, new File(shareImageUrl));
		}

		// Without a target URL the title field is not used; only the content text and the image
		// are sent.
		if (TextUtils.isEmpty(targetUrl)) {
			new ShareAction(act).setPlatform(shareMedia).withMedia(umImage)
					.withText(sharedContent).setCallback(listener).share();
		} else {

			UMWeb web = new UMWeb(targetUrl);
			web.setTitle(title);
			web.setDescription(sharedContent);
			web.setThumb(umImage);

			new ShareAction(act).setPlatform(shareMedia).withMedia(web)
					.setCallback(listener).share();
		}
	}

}
