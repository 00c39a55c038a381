/*
 * Binds a list of blog entries to list rows for a favorites screen, choosing one of four image
 * layouts per entry from its show type and loading pictures asynchronously at sizes derived from
 * the screen width. getView reuses rows through a ViewHolder kept in the row's tag, clears every
 * image it is about to show before a load starts, and re-attaches click handlers on each bind
 * because they capture that position's entry. Delete taps pass the entry's blog id to the supplied
 * callback, and taps on the row open a detail screen with the entry and its id. The list itself
 * changes only through setBlogList.
 */
package com.selrezo.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrezo.app.R;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.activity.BlogDetailActivity;
import com.selrezo.app.dto.blog.BlogCode;
import com.selrezo.app.dto.blog.BlogDTO;
import com.selrezo.app.dto.file.FileData;
import com.selrezo.app.infc.ICallback;
import com.selrezo.app.log.LogPrinter;
import com.selrezo.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class FavoritesAdapter extends BaseAdapter  {
	private List<BlogDTO> blogList;
	private ICallback callback;
	private Context context;
	/**
	 * Requested image widths in pixels: bigWidth for the large picture, normalWidth for single and
	 * three-picture thumbnails, both set once in the constructor.
	 */
	private int bigWidth, normalWidth;
	private LayoutInflater inflater;
	
	public FavoritesAdapter(Context context, List<BlogDTO> blogList, ICallback callback) {
		this.blogList = blogList;
		this.callback = callback;
		this.context = context;
		// Multiplying before dividing keeps integer division from reducing the ratio to zero; a
		// 1080-wide screen gives 1000 and 320, while a 720-wide screen gives 720*1000/1080 = 666
		// and 720*320/1080 = 213 after truncation.
		bigWidth = RuntimeInfo.width * 1000 / 1080;
		normalWidth = RuntimeInfo.width * 320 / 1080;
		inflater = LayoutInflater.from(context); 
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the list redraws with
	 * the new data only when that is triggered elsewhere.
	 */
	public void setBlogList(List<BlogDTO> blogList) {
		this.blogList = blogList;
	}

	public List<BlogDTO> getBlogList() {
		return blogList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return blogList != null ? blogList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list or an out-of-range position yields null instead of throwing, and getView
		// then produces no row.
		return blogList != null && position >= 0 && position < blogList.size() ? blogList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an entry when the list is
		// replaced or reordered.
		return position; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogPrinter.d("BlogAdapter", "BlogAdapter getView...");
		final BlogDTO blog = (BlogDTO)getItem(position);
		if(blog == null) return null;
		ViewHolder holder;
		if (convertView == null) {
			// First use of this row: inflate it and cache each child lookup in a ViewHolder so
			// recycled rows skip findViewById.
			convertView = inflater.inflate(R.layout.itemslider, null);
			
			convertView.setBackground(null);
			holder = new ViewHolder();
			holder.titleView = (TextView)convertView.findViewById(R.id.title);
			holder.createTimeView = (TextView)convertView.findViewById(R.id.createtime);
			holder.sourceView = (TextView)convertView.findViewById(R.id.source);
			holder.singleImage = (ImageView)convertView.findViewById(R.id.single);
			holder.bigImage  = (ImageView)convertView.findViewById(R.id.bigimage);
			holder.multiphoto = (LinearLayout)convertView.findViewById(R.id.multiphoto);
			holder.photos = new ImageView[3];
			holder.photos[0] = (ImageView)convertView.findViewById(R.id.multi_first);
			holder.photos[1] = (ImageView)convertView.findViewById(R.id.multi_second);
			holder.photos[2] = (ImageView)convertView.findViewById(R.id.multi_third);
			holder.deleteView = convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			// Recycled row: reuse the cached holder; every text field below is overwritten, so
			// nothing from the previous entry remains in them.
			holder = (ViewHolder)convertView.getTag();
		}
		
		String createTime = Utils.getTimeDescription(blog.getUpdatetime());
		holder.createTimeView.setText(createTime);
		holder.titleView.setText(blog.getTitle());
		if(blog.getOriginName() != null) {
			holder.sourceView.setText(blog.getOriginName());
		} else {
			// Cleared explicitly because a recycled row may still show the previous entry's
			// source.
			holder.sourceView.setText("");
		}
		
		int blogShowType = blog.getBlogShowType();
		// 5211: no picture, 5212: single picture, 5214: three pictures, 5215: big picture
		if(blogShowType == BlogCode.BLOGSHOWTYPE_TXT || blogShowType == 0) {
			holder.singleImage.setVisibility(View.GONE);
			holder.multiphoto.setVisibility(View.GONE);
			holder.bigImage.setVisibility(View.GONE);
		} else if(blogShowType == BlogCode.BLOGSHOWTYPE_ONEIMG) {
			holder.multiphoto.setVisibility(View.GONE);
			holder.singleImage.setVisibility(View.VISIBLE);
			// Cleared first so a recycled row never shows the previous entry's picture while the
			// new one loads or when no file data exists.
			holder.singleImage.setImageDrawable(null);
			holder.bigImage.setVisibility(View.GONE);
			if(blog.getFileData() != null) {
				Object obj = blog.getFileData();
				// File data is typed as Object; only a List is used, and its elements may be URL
				// strings or FileData objects, resolved in displayImageView.
				if(obj != null && obj instanceof List) {
					List<?> list = (List<?>)obj;
					if(list.size() > 0) {
						// Thumbnail at a 4:3 ratio, for example 320 x 240 on a 1080-wide screen.
						displayImageView(holder.singleImage, list.get(0), normalWidth, normalWidth * 3 / 4);
					}
				}
			}
		} else if (blogShowType == BlogCode.BLOGSHOWTYPE_THREEIMGS) {
			holder.multiphoto.setVisibility(View.VISIBLE);
			holder.singleImage.setVisibility(View.GONE);
			holder.bigImage.setVisibility(View.GONE);
			for(int i = 0; i < 3; i++) {
				holder.photos[i].setImageDrawable(null);
			}
			
			if(blog.getFileData() != null) {
				Object obj = blog.getFileData();
				if(obj != null && obj instanceof List) {
					List<?> list = (List<?>)obj;
					// With fewer than three items nothing is loaded, and the three slots cleared
					// above stay empty.
					if(list.size() >= 3) {
						for(int i = 0; i < 3; i++) {
							displayImageView(holder.photos[i], list.get(i), normalWidth, normalWidth * 3 / 4);
						}
					}
				}
			}
		} else if (blogShowType == BlogCode.BLOGSHOWTYPE_BIGIMG) {
			holder.bigImage.setVisibility(View.VISIBLE);
			holder.bigImage.setImageDrawable(null);
			holder.singleImage.setVisibility(View.GONE);
			holder.multiphoto.setVisibility(View.GONE);
			if(blog.getFileData() != null) {
				Object obj = blog.getFileData();
				if(obj != null && obj instanceof List) {
					List<?> list = (List<?>)obj;
					if(list.size() > 0) {
						// Large picture at 2:1, for example 1000 x 500 on a 1080-wide screen.
						displayImageView(holder.bigImage, list.get(0), bigWidth, bigWidth / 2);
					}
				}
			}
		}
		
		// Set on every bind, not only at inflation, because the listener captures this position's
		// entry and a recycled row would otherwise act on the entry it first showed.
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogPrinter.d("FavoritesAdapter", "blogid = " + blog.getBlogid());
				if (callback != null) {
					// The adapter does not remove the entry itself; the callback gets only the
					// blog id.
					callback.callback(blog.getBlogid());
				}
			}
		});
		
		convertView.findViewById(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            Intent intent = new Intent(context, BlogDetailActivity.class);
	            // The whole entry travels as an extra, so BlogDTO has to be storable in an Intent.
	            intent.putExtra("blog", blog);
	            intent.putExtra("blogid", blog.getBlogid());
	            context.startActivity(intent);
			}
			
		});
		
		return convertView;
	}

	/**
	 * A String source is used as the URL as given, a FileData builds one from its file id and
	 * secret, and any other type loads nothing. Images are cached in memory and on disk and
	 * decoded as RGB_565, which uses two bytes per pixel instead of four.
	 */
	private void displayImageView(final ImageView imageView, Object obj, final int width, final int height) {
		String url = null;
		if(obj instanceof String) {
			url = obj.toString();
		} else if(obj instanceof FileData) {
			FileData imageData = (FileData)obj;
			url = "http://images.example/" + imageData.getFileid() + "_" + imageData.getSecret() + ".jpg";
		}
		
		if(url != null) {
			// The size becomes part of the URL, so each size is cached separately; a thumbnail on
			// a 1080-wide screen gets the suffix "@320w_240h_1e_1c".
			url = url + "@" + width + "w_" + height + "h_1e_1c";
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			
			try {
				// Tagged before loading, so a result for a URL the reused row no longer shows is
				// ignored.
				imageView.setTag(url);
				// loadImage only fetches and decodes the bitmap; the view is updated in
				// onLoadingComplete after the tag check.
				ImageLoader.getInstance().loadImage(url, options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					// A failed load leaves the view empty, as cleared in getView.
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// If the row has since been bound to another URL the tag differs and the
						// bitmap is dropped.
						if (imageUri.equals(imageView.getTag())) {
							imageView.setImageBitmap(loadedImage);
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			} catch(Exception e) {
				// An exception while starting the load is printed and the view stays empty.
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Child views of one row; photos always has three slots, matching the three-picture layout.
     */
    private static class ViewHolder {
    	TextView titleView, sourceView, createTimeView;
    	ImageView singleImage, bigImage;
    	LinearLayout multiphoto;
    	ImageView photos[];
    	private View deleteView;
    }  
}
