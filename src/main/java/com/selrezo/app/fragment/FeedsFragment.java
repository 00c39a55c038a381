/*
 * Shows a feed of blogs one column at a time, keeping one list per column id in blogLists.
 * Requests go out through MainAction from the header refresh button, pull-down and pull-up.
 * Replies come back through onRefresh(Object), which is registered with Utils in onCreateView;
 * there they are merged, saved to DataManager and handed to the adapter. A shared Timer ends the
 * refresh UI after 30 seconds if no reply comes, and onLoad stops every spinner and redraws.
 * onCreateView must run before the other methods, since it builds the views and adapter they use.
 */
package com.selrezo.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.activity.BlogDetailActivity;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.blog.BlogDTO;
import com.selrezo.app.infc.OnUIRefresh;
import com.selrezo.app.log.LogPrinter;
import com.selrezo.app.utils.ImageUtils;
import com.selrezo.app.utils.Utils;
import com.selrezo.app.view.BlogAdapter;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.maxwin.view.XListView;

/**
 * 博文列表
 *
 */
public class FeedsFragment extends BaseFragment implements OnUIRefresh, XListView.IXListViewListener{
	private static final String TAG = "FeedsFragment";

	/**
	 * Handler code sent by the timeout task to end the refresh UI.
	 */
	private static final int MSG_STOP_REFRESH = 1;

	/**
	 * Handler code posted one second after a successful blog reply to redraw the list again.
	 */
	private static final int MSG_FORCE_REFRESH = 2;

	private XListView feedsListView;

	private BlogAdapter adapter;

	private View progressView;

	private ImageView avatarView;

	private Drawable avatarBg;

	private Bitmap avatar;

	/**
	 * Refresh icon in the activity header, spun while a request started from the header is
	 * pending.
	 */
	private ImageView refreshView;

	/**
	 * One Timer is shared by all requests until onDestroy cancels it. Each request schedules a
	 * one-shot task that stops the refresh UI after 30000 ms unless a reply cancels it first.
	 */
	private Timer timer = new Timer();

	private TimerTask timerTask;

	/**
	 * Set only by the header click, so endAnimation stops the spin only for header-started
	 * refreshes and leaves pull gestures alone.
	 */
	private Animation rotateAnimation;

	/**
	 * Blog lists keyed by column id. The adapter shows the list of columnIndex, while replies fill
	 * the list of the column named in msg.arg1, which need not be the one on screen.
	 */
	private SparseArray<List<BlogDTO>> blogLists = new SparseArray<List<BlogDTO>>();

	/**
	 * Column on screen: -1 requests the newest blogs, 100 requests blogs near DataManager's
	 * location, and any other value is passed as an industry column id.
	 */
	private int columnIndex;

	/**
	 * True until the first non-history reply replaces the list loaded from the database. One flag
	 * serves every column, so after that, replies of any column prepend instead.
	 */
	private boolean isFromDB = true;

	/**
	 * Timer tasks run on the Timer's own thread, so they reach the views through this Handler,
	 * which runs messages on the looper of the thread that created it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_STOP_REFRESH) {
				onLoad();
			}else if (msg.what == MSG_FORCE_REFRESH) {
				LogPrinter.d(TAG, "force refresh...");
				adapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * Builds the header and list, fills the newest-blogs column from the database so something
	 * shows at once, and sends the first request for 20 newest blogs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registers for the app-wide replies that arrive in onRefresh(Object); onDestroy
		// unregisters.
		Utils.registerUIHandler(this);
		//init Head
		avatarView = (ImageView)getActivity().findViewById(R.id.head_left_image);
		refreshView = (ImageView)getActivity().findViewById(R.id.head_center);
		getActivity().findViewById(R.id.head_center_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogPrinter.d(TAG, "click refreshView...");
				rotateAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.rotate_anim);
				LinearInterpolator interpolator = new LinearInterpolator();
				rotateAnimation.setInterpolator(interpolator);
				refreshView.startAnimation(rotateAnimation);

				// Asks for 20 blogs when the column has none yet, else 10; e.g. an empty industry
				// column sends getIndustryBlog(0, id, 20).
				int count = 10;
				if (blogLists.get(columnIndex) == null || blogLists.get(columnIndex).size() == 0) {
					count = 20;
				}
				if (columnIndex == -1) {
					MainAction.getInstance().getNewBlog(0l, count);
				}else if (columnIndex == 100) {
					MainAction.getInstance().getLocationBlog(0l, DataManager.getInstance().getLocation(), false, count);
				}else {
					MainAction.getInstance().getIndustryBlog(0l, columnIndex, count);
				}
				// Arms the 30-second timeout that calls onLoad if no reply comes.
				startTimer();
			}
		});

		// Shows a circular default avatar at once; message 80002 in onRefresh replaces it when a
		// bitmap arrives.
		Bitmap avatarOri = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);
		avatar = ImageUtils.createCircleImage(avatarOri);
		avatarBg = ImageUtils.getCircleBg(avatarOri, 2);
		avatarView.setBackground(avatarBg);
		avatarView.setImageBitmap(avatar);
		ImageUtils.loadAvatarBitmap();

		View view = inflater.inflate(R.layout.fragment_feeds, null);
		//init feedsListView
		progressView = view.findViewById(R.id.progress_layout);
		feedsListView = (XListView)view.findViewById(R.id.feeds);
		feedsListView.setPullLoadEnable(true);
		feedsListView.setXListViewListener(this);
		
		// The date header must be added before setAdapter is called below.
		addHeader();
		columnIndex = -1;
		//初始化与持久化数据
		blogLists.append(-1, DataManager.getInstance().getBlogs(-1));
		adapter = new BlogAdapter(getActivity(), blogLists.get(-1));
		feedsListView.setAdapter(adapter);
		feedsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first two list positions hold no blog, so position 2 maps to blog index 0.
				if (position >= 2) {
					BlogDTO blog = adapter.getBlogList().get(position-2);
					if (blog != null) {
						// Marks the blog as read both in the database and in the in-memory object
						// so the two agree.
						if (!blog.isView()) {
							DataManager.getInstance().updateBlogById(blog.getBlogid(), "isView", true);
							blog.setView(true);
						}
						Intent intent = new Intent(getActivity(), BlogDetailActivity.class);
						intent.putExtra("blogid", blog.getBlogid());
						intent.putExtra("blog", blog);
						startActivity(intent);
					}
				}			
			}
		});
		//请求最新博文
		MainAction.getInstance().getNewBlog(0l, 20);
		return view;
	}

	/**
	 * Replaces any pending timeout with a fresh 30-second one; after onDestroy the timer is null
	 * and nothing is scheduled.
	 */
	private void startTimer(){
		cancelTimer();
		if (timer != null) {
			timerTask = new TimerTask(){
				@Override
				public void run(){
					handler.sendEmptyMessage(MSG_STOP_REFRESH);
				}
			};
			timer.schedule(timerTask, 30000);
		}		
	}

	/**
	 * Only the most recently scheduled task is tracked; startTimer cancels it before it schedules
	 * the next.
	 */
	private void cancelTimer(){
		if (timer != null && timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}		
	}


	@Override
	public void onResume(){
		super.onResume();
		TextView title = (TextView)getActivity().findViewById(R.id.header_title);
		title.setVisibility(View.GONE);
		ImageView logoImage = (ImageView)getActivity().findViewById(R.id.header_center_logo);
		logoImage.setVisibility(View.VISIBLE);	
		logoImage.setImageResource(R.drawable.text_logo);
		// Redraws on return so changes made to the shown blogs while hidden, such as the read flag
		// set on item click, appear.
		adapter.notifyDataSetChanged();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}


	/**
	 * Returns the live map, not a copy; changes made by callers affect what the fragment shows.
	 */
	public SparseArray<List<BlogDTO>> getBlogLists() {
		return blogLists;
	}

	/**
	 * Switches the adapter to another column's list. A column with no list yet gets an empty one
	 * that is not stored; the next reply for that column creates, stores and shows its own list.
	 */
	public void refreshColumn(int columnId) {
		List<BlogDTO> blogs = blogLists.get(columnId);
		if (blogs == null) {
			blogs = new ArrayList<BlogDTO>();
		}
		adapter.setBlogList(blogs);
		adapter.notifyDataSetChanged();
		columnIndex = columnId;
	}

	/**
	 * Dispatches app-wide messages by code: a blog page received, no more blogs, an avatar bitmap,
	 * or an avatar reset (16). For blog replies msg.arg1 is the column id and msg.obj the page.
	 */
	@Override
	public void onRefresh(Object obj) {
		LogPrinter.d(TAG, "onRefresh(Object obj)...");
		if (obj != null && obj instanceof Message) {
			Message msg = (Message)obj;
			//获取博文成功
			if (msg.what == 30000 || msg.what == 30009 
					|| msg.what == 30002 
					|| msg.what == 30012 || msg.what == 30013
					|| msg.what == 30016 || msg.what == 30017) {
				List<BlogDTO> blogs = blogLists.get(msg.arg1);
				// A reply ends the pending timeout so it cannot call onLoad again later.
				cancelTimer();
				LogPrinter.d(TAG, "blogs = "+blogs);
				if (blogs == null) {
					blogs = new ArrayList<BlogDTO>();
					blogLists.put(msg.arg1, blogs);
				}
				// A second redraw one second later, in addition to the one done by onLoad below.
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						handler.sendEmptyMessage(MSG_FORCE_REFRESH);		
					}

				}, 1000);
				// History codes bring a page older than the list; the other success codes bring
				// newer blogs.
				boolean isHistory = false;
				if (msg.what == 30002 
						|| msg.what == 30012
						|| msg.what == 30016) {
					isHistory = true;
				} 
				if (msg.obj != null) {
					// Drops entries whose blog id is already in the column, editing msg.obj in
					// place. Only the new entries are saved; a reply that replaces the column shows
					// the whole page.
					List<BlogDTO> freshPage = new ArrayList<BlogDTO>((List<BlogDTO>)msg.obj);
					List<BlogDTO> list = filterDuplication(blogs, (List<BlogDTO>)msg.obj);
					DataManager.getInstance().saveBlogs(list, msg.arg1);
					// Merge rules: history appends the new entries; code 30017 replaces the column
					// with the whole page. Other replies replace the database copy the first time,
					// then prepend only new entries; e.g. shown ids 5,4 plus reply 6,5 gives 6,5,4
					// and a toast of 1.
					if (list != null && list.size() > 0) {
						if (isHistory) {
							blogs.addAll(list);
						}else if(msg.what == 30017){
							blogs.clear();
							blogs.addAll(freshPage);	
						}else {
							// 首次刷新时替换数据库中的缓存数据
							if (isFromDB) {
								blogs.clear();
								blogs.addAll(freshPage);
								isFromDB = false;
							}else {
								blogs.addAll(0, list);
							}
							toast(list.size());
						}
						// Only the column on screen is pushed to the adapter; replies for other
						// columns just fill their own list.
						if (msg.arg1 == columnIndex) {
							adapter.setBlogList(blogs);
						}
					}else {
						// When nothing is left after filtering, a non-history reply still tells
						// the user nothing new came.
						if (!isHistory) {
							toast(0);
						}	
					}

				}

				if (!isHistory) {
					System.out.println("scroll to index 0");
					feedsListView.smoothScrollToPosition(0);	
				}
				// Columns below index 3, including -1, scroll the category bar to its start;
				// others, including 100, scroll it 200 pixels right.
				if (columnIndex < 3) {
					getActivity().findViewById(R.id.category).scrollTo(0, 0);
				}else {
					getActivity().findViewById(R.id.category).scrollTo(200, 0);
				}

				onLoad();
			}else if (msg.what == 30001 || msg.what == 30003 || msg.what == 30010
					|| msg.what == 30011 || msg.what == 30014 || msg.what == 30015) {
				// No-more-blogs codes: the same category bar scroll, a notice, then the timeout is
				// cancelled and the spinners stopped.
				if (columnIndex >= 3) {
					getActivity().findViewById(R.id.category).scrollTo(200, 0);
				}else {
					getActivity().findViewById(R.id.category).scrollTo(0, 0);
				}
				Utils.Toast("没有更多资讯...", false);
				cancelTimer();
				onLoad();
			}else if (msg.what == 80002) {
				LogPrinter.d(TAG, "FeedsFragment get Consts.EVENT_REFRESH_AVATAR...");
				// A bitmap payload becomes the new circular avatar at 98 by 98; anything else
				// redraws the current one.
				if (msg.obj != null && msg.obj instanceof Bitmap) {
					System.out.println("ImageUtils.setCircleImage:=======");
					avatar = ImageUtils.setCircleImage((Bitmap)msg.obj, avatarView, 98, 98);
				}else {
					avatarView.setImageBitmap(avatar);
				}	
			}else if (msg.what == 16) {
				// Code 16 puts back the default circular avatar built from the app resource.
				Bitmap avatarOri = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);
				avatar = ImageUtils.createCircleImage(avatarOri);
				avatarView.setImageBitmap(avatar);
			}
		}
	}
	private void addHeader(){
		View timeView = RelativeLayout.inflate(RuntimeInfo.context, R.layout.today, null);
		// Formats today's date as year, month and day joined by dots, using the device's default
		// locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
		String day = format.format(new Date());
		((TextView)timeView.findViewById(R.id.day)).setText(day);		
		((TextView)timeView.findViewById(R.id.weekday)).setText(Utils.getWeekday());
		feedsListView.addHeaderView(timeView);
	}

	/**
	 * Pull-down handler: sends the same request as the header button but without the spinning
	 * icon; offline, it stops the spinner at once with a notice.
	 */
	@Override
	public void onRefresh() {
		LogPrinter.d(TAG, "onRefresh=============== columnIndex = "+columnIndex);
		MobclickAgent.onEvent(getActivity(), "pd");
		if (Utils.isNetworkAvailable(getActivity())) {
			startTimer();
			int count = 10;
			if (blogLists.get(columnIndex) == null || blogLists.get(columnIndex).size() == 0) {
				count = 20;
			}
			if (columnIndex == -1) {
				MainAction.getInstance().getNewBlog(0l, count);
			}else if(columnIndex == 100){
				MainAction.getInstance().getLocationBlog(0l, DataManager.getInstance().getLocation(), false, count);
			}else {
				MainAction.getInstance().getIndustryBlog(0l, columnIndex, count);
			}	
		}else {
			Toast.makeText(getActivity(), R.string.network_disconnect, Toast.LENGTH_SHORT).show();
			onLoad();
		}
	}

	/**
	 * Pull-up handler: asks the column's history endpoint for blogs older than the last shown id.
	 */
	@Override
	public void onLoadMore() {
		LogPrinter.d(TAG, "onLoadMore...");
		MobclickAgent.onEvent(getActivity(), "pu");
		if (Utils.isNetworkAvailable(getActivity())) {
			List<BlogDTO> blogs = blogLists.get(columnIndex);
			// Paging is keyed by the last shown blog id. With an empty column no request is sent,
			// so the footer spinner is ended at once.
			if (blogs != null && blogs.size() > 0) {
				Long blogid = blogs.get(blogs.size()-1).getBlogid();
				LogPrinter.d(TAG, "blogid = "+blogid);
				startTimer();
				if (columnIndex == -1) {
					MainAction.getInstance().getHistoryBlog(blogid);
				}else if(columnIndex == 100){
					MainAction.getInstance().getLocHistoryBlog(blogid, DataManager.getInstance().getLocation());
				}else {
					MainAction.getInstance().getIndustryHistoryBlog(blogid, columnIndex);
				}
			}else {
				onLoad();
			}
		}else {
			Toast.makeText(getActivity(), R.string.network_disconnect, Toast.LENGTH_SHORT).show();
			onLoad();
		}
	}

	/**
	 * Ends every refresh indicator at once (progress view, pull header, load-more footer, header
	 * spin) and redraws; called on replies, timeouts and offline checks.
	 */
	private void onLoad(){
		LogPrinter.d(TAG, "onLoad===============");
		progressView.setVisibility(View.GONE);	
		feedsListView.stopRefresh();
		feedsListView.stopLoadMore();
		adapter.notifyDataSetChanged();
		endAnimation();
	}

	private void endAnimation(){
		if (rotateAnimation != null) {
			LogPrinter.d(TAG, "rotateAnimation cancel...");
			refreshView.clearAnimation();
			rotateAnimation = null;
		}
	}

	/**
	 * Shows a custom toast at the top centre: the count of new blogs when cnt is above zero, else
	 * the nothing-new text.
	 */
	private void toast(int cnt){
		View view = View.inflate(getActivity(), R.layout.tips, null);
		TextView tipsView = (TextView)view.findViewById(R.id.tips);
		String tips;
		if (cnt > 0) {
			tips = String.format(getActivity().getResources().getString(R.string.recommand_cnt), cnt);	
		}else {
			tips = getActivity().getResources().getString(R.string.nothing);	
		}
		tipsView.setText(tips);
		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Stops replies first, then cancels all scheduled tasks; timer is nulled so startTimer and
	 * cancelTimer do nothing afterwards.
	 */
	@Override
	public void onDestroy(){
		Utils.unRegisterUIHandler(this);
		timer.cancel();
		timer = null;
		super.onDestroy();
	}

	/**
	 * Removes from targetList, in place, each blog whose id is already in originList, and returns
	 * that same list. It walks backwards so removals do not shift indices not yet visited.
	 * targetList must be non-null when originList has entries; an empty or null originList returns
	 * targetList unchanged.
	 */
	private List<BlogDTO> filterDuplication(List<BlogDTO> originList, List<BlogDTO> targetList){
		if (originList != null && originList.size() != 0) {
			int size = targetList.size();
			for (int i = size - 1; i >= 0; i--) {
				BlogDTO blogDTO = targetList.get(i);
				System.out.println("filterDuplication blogid:" + blogDTO.getBlogid() + " title:" + blogDTO.getTitle());
				if (isContain(originList, targetList.get(i))) {
					System.out.println("filterDuplication blogid:" + blogDTO.getBlogid() + " title:" + blogDTO.getTitle() + " contained...");
					targetList.remove(i);
				}
			}
		}else {
			LogPrinter.d(TAG, "filterDuplication originList is null");
		}

		return targetList;
	}

	/**
	 * Compares blogs by the long value of their ids, not by object identity, so a fresh copy of a
	 * shown blog counts as present. An empty or null list, or a null blog, gives false.
	 */
	private boolean isContain(List<BlogDTO> blogList, BlogDTO blog){
		boolean isContain = false;
		if (blogList == null || blogList.size() == 0 || blog == null) {
			return isContain;
		}
		for (BlogDTO itemBlog : blogList) {
			if (itemBlog.getBlogid().longValue() == blog.getBlogid().longValue()) {
				isContain = true;
				break;
			}
		}
		return isContain;
	}

	/**
	 * Shows the full progress view again; the next onLoad hides it.
	 */
	public void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}
}
