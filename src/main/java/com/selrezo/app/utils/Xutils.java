/*
 * Shares one lazily built xUtils BitmapUtils across callers to load images into views, optionally
 * fading each loaded bitmap in.
 */
package com.selrezo.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.selrezo.app.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

public class Xutils  {

	/**
	 * Built on first use and shared by every method, so the context of the first caller is the one
	 * kept.
	 */
	public static BitmapUtils bitmapUtils;
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.graphics.Color.TRANSPARENT);

	/**
	 * createUtils, display and displayCircleImage each apply the same setup when the field is
	 * null: RGB_565 decoding, default_multi as the loading image, and no original-size display.
	 */
	public static  BitmapUtils createUtils(Context context) {
		if(bitmapUtils==null){
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultLoadingImage(R.drawable.default_multi);
			bitmapUtils.configDefaultShowOriginal(false);
		}
		return bitmapUtils;
	}

	public static void display(Context context, ImageView imageView, String uri, boolean animation) {
		if(bitmapUtils==null){
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultLoadingImage(R.drawable.default_multi);
			bitmapUtils.configDefaultShowOriginal(false);
		}

		if (!animation) {
			bitmapUtils.display(imageView, uri);
		} else {
			// With animation, the loaded bitmap fades in through CustomBitmapLoadCallBack instead
			// of being shown by the default display.
			bitmapUtils.display(imageView, uri, new CustomBitmapLoadCallBack());
		}
	}
	
	
	public static void displayCircleImage(Context context, CircleImageView imageView, String uri, boolean animation) {
		if(bitmapUtils==null){
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultLoadingImage(R.drawable.default_multi);
			bitmapUtils.configDefaultShowOriginal(false);
		}

		if (!animation) {
			bitmapUtils.display(imageView, uri);
		} else {
			bitmapUtils.display(imageView, uri, new CustomBitmapLoadCallBack());
		}
	}

	public static class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {
		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}
		
		/**
		 * Progress is ignored, so nothing changes in the view while the image loads.
		 */
		@Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
        }

        /**
         * Empty, so a failed load sets nothing on the view here.
         */
        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
        }
	}

	private static void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Cross-fades from the transparent drawable to the bitmap over 1000 ms; the transparent
		// layer is one static instance shared by every transition.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] { TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(1000);
	}
}
