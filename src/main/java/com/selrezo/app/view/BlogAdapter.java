/*
 * List adapter that renders blog entries as feed rows, choosing per entry among text-only,
 * one-thumbnail, three-thumbnail and large-image layouts. getView reuses rows through a ViewHolder
 * kept in the row's tag. It fills title, time, view count and source, optionally highlights a
 * search key in the title, and loads image URLs with a size suffix derived from the screen width.
 * Each image view's tag holds the last URL requested for it, so recycled rows can tell whether
 * their picture changed and late image loads can be ignored.
 */
package com.selrezo.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrezo.app.R;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.dto.blog.BlogCode;
import com.selrezo.app.dto.blog.BlogDTO;
import com.selrezo.app.dto.file.FileData;
import com.selrezo.app.utils.Utils;
import com.selrezo.app.utils.Xutils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class BlogAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<BlogDTO> blogList;
    private boolean isSearch;
    private String searchKey;
    /**
     * Last image URL built, shared as scratch across getView calls.
     */
    private String url = null;
    private int bigWidth;
    private int normalWidth;

	
	public BlogAdapter(Context context, List<BlogDTO> blogList) {
	    super();
        this.blogList = blogList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        
        // Image widths scale the screen width against a 1080-pixel reference with integer
        // division: a 720-pixel screen gives bigWidth 720*1000/1080 = 666 and normalWidth
        // 720*320/1080 = 213.
        this.bigWidth = RuntimeInfo.width * 1000 / 1080;
        this.normalWidth = RuntimeInfo.width * 320 / 1080;
    }
	
	/**
	 * Turns on highlighting for later getView calls. Search mode stays on once set; passing null
	 * only suppresses the highlight.
	 */
	public void setSearchKey(String key) {
	    this.searchKey = key;
	    this.isSearch = true;
	}
	
	/**
	 * Does not notify observers, so callers must call notifyDataSetChanged to refresh the list.
	 */
	public void setBlogList(List<BlogDTO> blogList) {
        this.blogList = blogList;
    }

    public List<BlogDTO> getBlogList() {
        return blogList;
    }

    @Override
	public int getCount() {
		return blogList != null ? blogList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions and a null list yield null rather than throwing.
		return blogList != null && position >= 0 && position < blogList.size() ? blogList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null item makes getView return null instead of a row.
		BlogDTO blog = (BlogDTO)getItem(position);
		ViewHolder holder = null;
		if (blog == null) {
			return null;
		}
		// New rows cache their child views in a holder stored as the tag, and recycled rows take
		// it back from the tag. Every field below must therefore be reset, because the row may
		// still show another entry's data.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feedinfo, null);
			convertView.setBackground(null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.createTimeView = (TextView)convertView.findViewById(R.id.createtime);
			holder.sourceView = (TextView)convertView.findViewById(R.id.source);
			holder.viewnum = (TextView) convertView.findViewById(R.id.viewnum);
			
			holder.singleImage = (ImageView) convertView.findViewById(R.id.single);
			holder.bigImage = (ImageView) convertView.findViewById(R.id.bigimage);
			holder.multiphoto = (LinearLayout) convertView.findViewById(R.id.multiphoto);
			holder.photos = new ImageView[3];
			holder.photos[0] = (ImageView) convertView.findViewById(R.id.multi_first);
			holder.photos[1] = (ImageView) convertView.findViewById(R.id.multi_second);
			holder.photos[2] = (ImageView) convertView.findViewById(R.id.multi_third);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String createTime = Utils.getTimeDescription(blog.getUpdatetime());
		holder.createTimeView.setText(createTime);
		// Missing values are written as empty text so a recycled row does not keep the previous
		// entry's count; the source line below does the same.
		if (blog.getViewnum() != null) {
			holder.viewnum.setText(blog.getViewnum()+"阅");
		} else {
			holder.viewnum.setText("");
		}
		if (blog.isView()) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.text_gray));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.title_black));
        }
        boolean isSpan = false;
		// Only the first occurrence is highlighted: for the title "abcabc" and the key "bc",
		// indexOf gives 1 and the span covers characters 1 to 3. The title must be non-null here.
		if (isSearch && searchKey != null) {
		    
		    String title = blog.getTitle();
		    int index = title.indexOf(searchKey);
		    if (index != -1) {
		        SpannableStringBuilder ssb = new SpannableStringBuilder(blog.getTitle());
		        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_blue));
		        ssb.setSpan(highlightSpan, index, index + searchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        holder.titleView.setText(ssb);
		        isSpan = true;
            }
		    
		} 
		// Without a match the plain title is set, replacing any span a recycled row carried.
		if (!isSpan) {
		    holder.titleView.setText(blog.getTitle());
		}
		if (blog.getOriginName() != null) {
			holder.sourceView.setText(blog.getOriginName());
		} else {
			holder.sourceView.setText("");
		}
		
		int blogShowType = blog.getBlogShowType();
		// Each branch sets the visibility of all three image containers, since a recycled row may
		// have a different layout visible. A type of 0 is treated as text-only.
		if (blogShowType == BlogCode.BLOGSHOWTYPE_TXT || blogShowType == 0) {
			holder.singleImage.setVisibility(View.GONE);
			holder.multiphoto.setVisibility(View.GONE);
			holder.bigImage.setVisibility(View.GONE);
		} else if (blogShowType == BlogCode.BLOGSHOWTYPE_ONEIMG) {

			holder.multiphoto.setVisibility(View.GONE);
			holder.singleImage.setVisibility(View.VISIBLE);
			holder.singleImage.setImageResource(R.drawable.default_single);
			holder.bigImage.setVisibility(View.GONE);
			// File data may be a list of URLs or a single string; only the list path goes through
			// Xutils.
			Object obj = blog.getFileData();
			if (obj != null) {
				if (obj instanceof List) {
					List<?> list = (List<?>) obj;
					if (list.size() > 0) {
						url = list.get(0).toString();
						// Appends the target size, 4:3 at thumbnail width: normalWidth 213 gives
						// "@213w_159h_1e_1c".
						url += "@"+normalWidth+"w_"+((normalWidth*3)/4)+"h_1e_1c";
						// With no tag yet, the URL is stored and displayed with true, and the
						// following check then finds a matching tag and displays again with false.
						// A tag holding another URL leads to true, and an unchanged URL leads to
						// false.
						if (holder.singleImage.getTag() == null) {
							holder.singleImage.setTag(url);
							Xutils.display(context, holder.singleImage, url, true);
						} 
						if (!holder.singleImage.getTag().equals(url)) {
							Xutils.display(context, holder.singleImage, url, true);
						} else {
							Xutils.display(context, holder.singleImage, url, false);
						}
						holder.singleImage.setTag(url);
					}
				} else if (obj instanceof String) {
					displayImageView(holder.singleImage, obj, normalWidth, (normalWidth*3)/4);
				}
			}
		} else if (blogShowType == BlogCode.BLOGSHOWTYPE_THREEIMGS) {
			holder.multiphoto.setVisibility(View.VISIBLE);
			holder.singleImage.setVisibility(View.GONE);
			holder.bigImage.setVisibility(View.GONE);
			if (blog.getFileData() != null) {
				Object obj = blog.getFileData();
				if (obj != null && (obj instanceof List)) {
					List<?> list = (List<?>) obj;
					// Three-image rows need at least three URLs; with fewer, no image in the strip
					// is updated.
					if (list.size() >= 3) {
						// Placeholders are set first so the row shows defaults until the loads
						// finish.
						holder.photos[0].setImageResource(R.drawable.default_multi);
						holder.photos[1].setImageResource(R.drawable.default_multi);
						holder.photos[2].setImageResource(R.drawable.default_multi);
						for (int i = 0; i < 3; i++) {
							url = list.get(i).toString();
							url += "@"+normalWidth+"w_"+((normalWidth*3)/4)+"h_1e_1c";
							if (holder.photos[i].getTag() == null) {
								holder.photos[i].setTag(url);
								Xutils.display(context, holder.photos[i], url, true);
							} 
							// Here the tag is rewritten only when the URL changed.
							if (!holder.photos[i].getTag().equals(url)) {
								Xutils.display(context, holder.photos[i], url, true);
								holder.photos[i].setTag(url);
							} else {
								Xutils.display(context, holder.photos[i], url, false);
							}
						}
						
					}
				}
			}
		} else if (blogShowType == BlogCode.BLOGSHOWTYPE_BIGIMG) {
			holder.bigImage.setVisibility(View.VISIBLE);
			holder.bigImage.setImageResource(R.drawable.default_big);
			holder.singleImage.setVisibility(View.GONE);
			holder.multiphoto.setVisibility(View.GONE);
			if (blog.getFileData() != null) {
				Object obj = blog.getFileData();
				if (obj != null && (obj instanceof List)) {
					List<?> list = (List<?>) obj;
					if (list.size() >= 1) {
						url = list.get(0).toString();
						// Large images use a 2:1 size: bigWidth 666 gives "@666w_333h_1e_1c".
						url += "@"+bigWidth+"w_"+(bigWidth/2)+"h_1e_1c";
						if (holder.bigImage.getTag() == null) {
							holder.bigImage.setTag(url);
							Xutils.display(context, holder.bigImage, url, true);
						} 
						if (!holder.bigImage.getTag().equals(url)) {
							Xutils.display(context, holder.bigImage, url, true);
						} else {
							Xutils.display(context, holder.bigImage, url, false);
						}
						holder.bigImage.setTag(url);
					}
				}
			}
		}
		return convertView;
	}
	/**
	 * Child views of one row, looked up once per inflated row; photos holds the three thumbnails
	 * in display order.
	 */
	private static class ViewHolder {
		TextView titleView;
		TextView createTimeView;
		TextView viewnum;
		TextView sourceView;
		
		ImageView singleImage;
		ImageView bigImage;
		LinearLayout multiphoto;
		
		ImageView[] photos;
	}
	
	
	/**
	 * Loads obj as an image of the given size through Universal Image Loader. obj may be a URL
	 * string or a FileData, whose URL is built from its file id and secret; any other type loads
	 * nothing.
	 */
	private void displayImageView(final ImageView imageView, Object obj, int width, int height) {
		
		String url = null;
		if (obj instanceof String) {
			url = obj.toString();
		} else if (obj instanceof FileData) {
			FileData imageData = (FileData) obj;
			url = "http://img.example/"+imageData.getFileid()+"_"+imageData.getSecret()+".jpg";
		}
		if (url != null) {
			url += "@"+width+"w_"+height+"h_1e_1c";
			// Caches the image in memory and on disk; RGB_565 uses 2 bytes per pixel and has no
			// alpha channel.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			try {
				// The tag is set before loading so the completion callback can check that the view
				// still wants this URL.
				imageView.setTag(url);
				ImageLoader.getInstance().loadImage(url, options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String url, View view, FailReason failReason) {
						System.out.println("failReason:"+failReason.toString());
					}
					
					@Override
					public void onLoadingComplete(String url, View view, Bitmap bmp) {
						// If the view was recycled for another URL meanwhile, the bitmap is
						// dropped instead of overwriting the newer picture.
						if (imageView.getTag() != null && imageView.getTag().equals(url)) {
							imageView.setImageBitmap(bmp);
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
