/*
 * Replacement for xUtils' PauseOnScrollListener (not served by any registry): pauses the image
 * loading of BitmapUtils (Universal Image Loader underneath) while the list scrolls or flings, as
 * asked, and resumes it when the list stops.
 */
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.listener.PauseOnScrollListener {

	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
		super(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
	}
}
