package com.lanlevan.main.ui.imagemosaic.localphoto.util;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * State of the global Universal Image Loader.
 */
public class UniversalImageLoadTool {

	/**
	 * True once the global ImageLoader has a configuration.
	 */
	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}
}
