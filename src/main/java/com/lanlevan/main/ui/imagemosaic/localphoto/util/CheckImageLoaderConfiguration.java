/*
 * Sets up the global Universal Image Loader singleton when
 * UniversalImageLoadTool.checkImageLoader() reports it is not ready. The configuration uses normal
 * thread priority, one cached size per image in memory, MD5-named disk files in the app cache
 * directory that expire by age, and last-in-first-out task order.
 */
package com.lanlevan.main.ui.imagemosaic.localphoto.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CheckImageLoaderConfiguration {
	/**
	 * Passed as the maximum file age to LimitedAgeDiscCache. It is written as a long literal.
	 */
	private static final long discCacheLimitTime = 1296000l;

	/**
	 * 检测imageLoader
	 * 
	 * @param context
	 * @return void
	 */
	public static void checkImageLoaderConfiguration(Context context) {
		if (!UniversalImageLoadTool.checkImageLoader()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.discCache(
							new LimitedAgeDiscCache(StorageUtils
									.getCacheDirectory(context),
									discCacheLimitTime))
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
			// The init call is reached only inside the check, so a configuration that is already
			// in place is not replaced.
			ImageLoader.getInstance().init(config);

		}
	}

}
