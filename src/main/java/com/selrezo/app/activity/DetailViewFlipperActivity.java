/*
 * Full-screen viewer for the image URLs in the "urls" extra, opening at the "index" extra. Each
 * URL gets its own PhotoView, built up front and filled asynchronously through Xutils, and
 * SamplePagerAdapter hands these prebuilt views to the ViewPager. The field index is shared by the
 * page listener, onFling and the save button. The save button reloads urls[index] through
 * ImageUtils and writes it as a JPEG to external storage. A single tap, seen by the
 * GestureDetector fed from onTouchEvent, closes the activity.
 */
package com.selrezo.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.selrezo.app.R;
import com.selrezo.app.infc.ICallback;
import com.selrezo.app.utils.ImageUtils;
import com.selrezo.app.utils.Utils;
import com.selrezo.app.utils.Xutils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class DetailViewFlipperActivity extends Activity implements GestureDetector.OnGestureListener{
	
	private ArrayList<PhotoView> photoViews;
	private TextView indexView;
	private int state_height = 0;
	private TextView saveView;
	private int window_height = 0;
	private int window_width = 0;
	private String[] urls;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		// finish() does not stop onCreate, so the return is needed to skip the setup below.
		if(intent == null || !intent.hasExtra("urls")){
			finish();
			return;
		}
		
		setContentView(R.layout.popup_image);
		
		urls = intent.getStringArrayExtra("urls");
		
		// An empty array also closes the screen. This guarantees count is at least 1, so the
		// modulo in onFling never divides by zero.
		if(urls == null || urls.length == 0){
			finish();
			return;
		}
		
		indexView = (TextView)findViewById(R.id.indexview);
		saveView = (TextView)findViewById(R.id.save);
		viewPager = (ViewPager)findViewById(R.id.hackyViewPager);

		saveView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The image saved is urls[index], and index follows the pager's page and onFling.
				ImageUtils.loadImage(urls[index], new ICallback(){

					@Override
					public void callback(Object obj) {
						String sdStatus = Environment.getExternalStorageState();
						if(sdStatus.equals(Environment.MEDIA_MOUNTED)){
							// The name is the current time in milliseconds plus ".jpg". If that
							// file already exists, nothing is written and the failure toast is
							// shown.
							File file = new File(Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".jpg");
							
							if(!file.exists()){
								try {
									file.createNewFile();
									FileOutputStream fos = new FileOutputStream(file);
									// The success callback is expected to pass a Bitmap.
									Bitmap bmp = (Bitmap)obj;
									bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
									fos.close();
									
									Utils.Toast("保存成功！", true);
									// Returns so the failure toast below is reached only when
									// storage is unmounted, the file exists or an IOException
									// occurs.
									return;
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						
						Utils.Toast("保存失败，请确保SD卡可用！", false);
					}

					@Override
					public void exceptionHandler(Object obj) {
						Utils.Toast("保存失败！", false);
					}
					
				});
			}
			
		});
		
		// Uses this activity as the listener, and it only sees events passed to it from
		// onTouchEvent.
		detector = new GestureDetector(this);
		photoViews = new ArrayList<PhotoView>();
		// One view per URL, all created now, so every image starts loading at once.
		for(int i = 0;i < urls.length;i++){
			photoViews.add(getImageView(this, urls[i]));
		}
		viewPager.setAdapter(new SamplePagerAdapter());
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.right_out);
		// Defaults to 0. The value is not range-checked before being passed to the pager.
		index = intent.getIntExtra("index", 0);
		viewPager.setCurrentItem(index);
		count = urls.length;
		// Shows a 1-based position: index 0 of 5 images is shown with 1 and 5.
		indexView.setText(String.format(getResources().getString(R.string.index), index + 1,count));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				// A swipe on the pager moves the counter and the image that save writes.
				index = position;
				indexView.setText(String.format(getResources().getString(R.string.index), index + 1,count));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A single tap closes the viewer.
		if(e.getAction() == MotionEvent.ACTION_UP){
			finish();
		}
		return false;
	}
	
	  /**
	   * Returns the view at once. The bitmap is set when loading completes, and a failed load
	   * leaves the view empty.
	   */
	  private PhotoView getImageView(final Context context, final String url) {
			final PhotoView imPhotoView = new PhotoView(this);
			Xutils.createUtils(context).display(imPhotoView, url, new BitmapLoadCallBack<PhotoView>() {
				@Override
				public void onLoadFailed(PhotoView container, String uri,
						Drawable drawable) {
				}
				@Override
				public void onLoadCompleted(PhotoView container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					imPhotoView.setImageBitmap(bitmap);
				}
			});
			return imPhotoView;
	}
	
	private GestureDetector detector;
	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private Animation rightInAnimation;
    private Animation rightOutAnimation;
    private int index;
    private int count;
    
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;

		// a horizontal swipe of more than 120px moves the index, wrapping around
        if ((e1.getX() - e2.getX()) > 120) {
            result = true;
            // A finger moving left (start x greater than end x) advances and wraps; with count 5,
            // index 4 becomes 0.
            index = ++index % count;
    		indexView.setText(String.format(getResources().getString(R.string.index), index + 1,count));
        } else if ((e1.getX() - e2.getX()) < -120) {
            result = true;
            // Java's % keeps the dividend's sign, so index 0 gives -1 % 5 = -1, and adding count
            // gives 4.
            index = --index % count;
            if(index < 0)
            	index += count;
    		indexView.setText(String.format(getResources().getString(R.string.index), index + 1,count));
        }
        return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns the detector's answer, so only gestures it handles count as consumed.
		return detector.onTouchEvent(event);
	}
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photoViews.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Adds the prebuilt view for that page. destroyItem only removes it from the
			// container, and the list keeps it for reuse.
			container.addView(photoViews.get(position), ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			return photoViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
