/*
 * Turns bitmaps into round avatars and loads remote images for them. loadImage wraps Universal
 * Image Loader and routes the result into an ICallback. The loadCircleImage overloads build on it
 * to scale, circle and show the bitmap in an ImageView, while loadAvatarBitmap posts the bitmap to
 * RuntimeInfo.uiHandler instead. The rest launch the system crop and camera screens, which write
 * an avatar.jpg file. Several methods read RuntimeInfo.context and DataManager's user data, so
 * those must be set before calling them.
 */
package com.selrezo.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrezo.app.Consts;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.infc.ICallback;
import com.selrezo.app.log.LogPrinter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class ImageUtils {
	private static final String TAG = "ImageUtils";
	
	//生成圆形图片
	public static Bitmap createCircleImage(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		// The diameter is the shorter side, e.g. 120 for a 200x120 source.
		int diameter = width > height?height:width;
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		//生成圆形位图
		Bitmap target = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		//创建画布
		Canvas canvas = new Canvas(target);
		//画圆
		canvas.drawCircle((diameter/2), (diameter/2), (diameter/2), paint);
		// SRC_IN keeps source pixels only where the opaque circle was already drawn, so everything
		// outside it stays transparent; the mode must be set after the circle and before the
		// bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		//画位图
		canvas.drawBitmap(source, (diameter-width)/2, (diameter-height)/2, paint);
		return target;
	}
	
	//生成白色圆形背景，半径比图片多addPixel像素
	public static Drawable getCircleBg(Bitmap source, int addPixel) {
		int width = source.getWidth();
		int height = source.getHeight();
		// The radius is half the shorter side plus addPixel. E.g. 200x120 with addPixel 5 gives 65
		// and a 130x130 bitmap.
		int radius = (width > height?height:width)/2 + addPixel;
		
		Bitmap avatarBgBmp = Bitmap.createBitmap(radius*2, radius*2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(avatarBgBmp);
		Paint paint = new Paint();
		//开启抗锯齿
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		//画圆, dx,dy为画图点的坐标值
		canvas.drawCircle(radius, radius, radius, paint);
		// RuntimeInfo.context must already be set, since its resources back the drawable.
		return new BitmapDrawable(RuntimeInfo.context.getResources(), avatarBgBmp);
	}
	
	//加载用户头像
	public static void loadAvatarBitmap() {
		// Nothing is shown when there is no user data or the portrait is empty, and load failures
		// are ignored too.
		if (DataManager.getInstance().getUserData() != null) {
			String portrait = DataManager.getInstance().getUserData().getPortrait();
			System.out.println("~~~~~~~~~~~~~~~~~~~~~~刷新头像 ~~~~~~~~~~~~~~~~~~~~~~");
			LogPrinter.d(TAG, "portrait = " + portrait);
			if (!StringUtils.isEmpty(portrait)) {
				ImageUtils.loadImage(portrait, new ICallback() {
					@Override
					public void exceptionHandler(Object result) {
						//不做处理
					}

					@Override
					public void callback(Object result) {
						if (result != null && result instanceof Bitmap) {
							
							LogPrinter.d(TAG, "load avatar by Bitmap,"
									+ " send Consts.EVENT_REFRESH_AVATAR");
							Message msg = Message.obtain();
							// The bitmap is not set on a view here but sent as message 80002
							// through RuntimeInfo.uiHandler, so whichever listener handles that
							// code draws it.
							msg.what = 80002;
							msg.obj = result;
							RuntimeInfo.uiHandler.sendMessage(msg);
						}
					}
				});
			}
		} else {
			System.out.println("USERDATA 为空!!!");
		}
	}
	
	/**
	 * 使用imageloader加载图片。
	 * @param imageUrl
	 * @param callback
	 */
	public static void loadImage(String imageUrl,
			final ICallback callback) {
		// Caches in memory and on disk, and decodes to RGB_565, which uses 2 bytes per pixel
		// instead of 4 and drops alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		// An exception thrown while starting the load is printed and swallowed, so neither
		// callback method runs; a cancelled load likewise calls neither.
		try {
			ImageLoader.getInstance().loadImage(imageUrl,
					options, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// Failures reach the callback as a FailReason, which the
							// loadCircleImage callbacks cast back.
							callback.exceptionHandler(failReason);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							callback.callback(loadedImage);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 图片缩放
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}

	// 加载图片，刷新UI
	public static Bitmap setCircleImage(Bitmap bitmap, ImageView avatarImage, int width, int height) {
		// The result is a circle whose diameter is the smaller of width and height, e.g. 60 for
		// 80x60.
		Bitmap target = zoomImg(bitmap, width, height);
		Bitmap circleImage = createCircleImage(target);
		// The circle is drawn into a new bitmap, so the scaled copy is not needed afterwards. The
		// caller's bitmap is not recycled here: at its own size zoomImg hands back that bitmap.
		if (target != bitmap) {
			target.recycle();
		}
		avatarImage.setImageBitmap(circleImage);
		return circleImage;
	}
	
	//启动系统裁剪界面对图片进行裁剪
	public static void getCropImage(Activity activity, Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        intent.setDataAndType(uri, "image/*");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);//设置为不返回数据
		// The cropped image is written to avatar.jpg in the app's external files directory and is
		// not returned in the result intent, so the caller reads that file once
		// REQUEST_CODE_CROP_IMAGE comes back.
		intent.putExtra("output", Uri.fromFile(new File(RuntimeInfo.context.getExternalFilesDir(null),"avatar.jpg")));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		activity.startActivityForResult(intent, Consts.REQUEST_CODE_CROP_IMAGE);
	}
	
	//从相机获取图片
	public static void getImageFromCamera(Activity activity){
		String state = Environment.getExternalStorageState();
		// The camera writes avatar.jpg to the external cache directory, a different folder from
		// the crop output, and only while external storage is mounted; otherwise a toast asks for
		// an SD card.
		if(state.equals(Environment.MEDIA_MOUNTED))
		{
			Uri uri = Uri.fromFile(new File(RuntimeInfo.context.getExternalCacheDir(),
					 "avatar.jpg"));
			 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			 intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			 activity.startActivityForResult(intent, Consts.REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(activity.getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}
	
   /**
    * 加载圆形图片
    * @param imageUrl 图片下载地址
    * @param avatarView UI控件
    * @param width 圆形图片合适显示的宽度
    * @param height 圆形图片适合显示的高度
    */
   public static void loadCircleImage(String imageUrl, final ImageView avatarView, 
		   final int width, final int height) {
	   // Only a null URL is skipped; a loaded bitmap is scaled and circled into avatarView through
	   // setCircleImage.
	   if (imageUrl != null) {
			ImageUtils.loadImage(imageUrl, new ICallback() {
				@Override
				public void exceptionHandler(Object result) {
					// The cast relies on loadImage passing a FailReason.
					FailReason error = (FailReason)result;
					LogPrinter.d(TAG, "loadImage faild..." + error.toString());
				}

				@Override
				public void callback(Object result) {
					LogPrinter.d(TAG, "width = " + width);
					if (result !=null) {
						LogPrinter.d(TAG, "setCircleImage, width = " + width);
						ImageUtils.setCircleImage((Bitmap)result, avatarView, width, height);
					} else {
						LogPrinter.d(TAG, "loadimage return null...width = " + width);
					}
				}
			});
		}
   }
   
   /**
    * 加载用户头像
    * @param avatarView
    * @param width
    * @param height
    * @return
    */
   public static boolean loadCircleImage(final ImageView avatarView, final int width, final int height) {
		// Returns true once a load has started, not when it finishes; false means no user data or
		// an empty portrait, so the caller can show something else.
		if (DataManager.getInstance().getUserData() != null) {
			String portrait = DataManager.getInstance().getUserData().getPortrait();
			LogPrinter.d(TAG, "width = " + width);
			LogPrinter.d(TAG, "portrait = " + portrait);
			if (!StringUtils.isEmpty(portrait)) {
				ImageUtils.loadImage(portrait, new ICallback() {
					@Override
					public void exceptionHandler(Object result) {
						FailReason error = (FailReason)result;
						LogPrinter.d(TAG, "loadImage faild..." + error.toString());
					}

					@Override
					public void callback(Object result) {
						LogPrinter.d(TAG, "width = " + width);
						if (result !=null) {
							LogPrinter.d(TAG, "setCircleImage, width = " + width);
							ImageUtils.setCircleImage((Bitmap)result, avatarView, width, height);
						} else {
							LogPrinter.d(TAG, "loadimage return null...width = " + width);
						}
					}
				});
				return true;
			}
		}
		return false;
	}
}
