/*
 * Replacement for xUtils' BitmapUtils (not served by any registry): display() loads the image for
 * real by handing on to Universal Image Loader (initialised here with its default configuration
 * when nobody did so yet), shows the configured loading image meanwhile, and reports to the
 * callback: onLoading while downloading, onLoadCompleted on success, onLoadFailed on failure or
 * an empty uri. Without a callback the loaded image is set on the view.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {

	private final Context mContext;
	private final BitmapDisplayConfig mDisplayConfig = new BitmapDisplayConfig();
	private Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_8888;
	private int mLoadingImage;
	private boolean mShowOriginal;

	public BitmapUtils(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		initImageLoader();
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		mBitmapConfig = config;
	}

	public void configDefaultLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void configDefaultShowOriginal(boolean showOriginal) {
		mShowOriginal = showOriginal;
	}

	public <T extends ImageView> void display(T container, String uri) {
		display(container, uri, new DefaultBitmapLoadCallBack<T>());
	}

	public <T extends ImageView> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		if (TextUtils.isEmpty(uri)) {
			callBack.onLoadFailed(container, uri, null);
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(mLoadingImage)
				.bitmapConfig(mBitmapConfig)
				.imageScaleType(mShowOriginal ? ImageScaleType.NONE : ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new BitmapDisplayer() {
					@Override
					public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
						// The last argument is always null in this stub, whereas xUtils passes
						// where the bitmap came from (memory cache, disk cache or the uri).
						callBack.onLoadCompleted(container, uri, bitmap, mDisplayConfig, null);
					}
				})
				.build();
		ImageLoader.getInstance().displayImage(uri, new ImageViewAware(container), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						callBack.onLoadFailed(container, uri, null);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						callBack.onLoading(container, uri, mDisplayConfig, total, current);
					}
				});
	}

	private void initImageLoader() {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
		}
	}
}
