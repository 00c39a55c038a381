/*
 * Builds a pull-to-refresh blog feed inside a host Activity, starting on column 3, and keeps every
 * loaded column's list in memory. The constructor inflates the layout into ll and registers this
 * object with Utils as a UI refresh target. It also wires the list's pull-down and load-more
 * gestures to onRefresh() and onLoadMore(), which send requests through MainAction and start a 30
 * s timer. Messages passed to onRefresh(Object) cancel the timer, drop blogs already held, save
 * and merge the rest, then call onLoad(). If nothing arrives, the timer posts MSG_STOP_REFRESH,
 * which also calls onLoad().
 */
package com.selrezo.app.activity.pager.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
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
import com.selrezo.app.utils.ToastUtils;
import com.selrezo.app.utils.Utils;
import com.selrezo.app.utils.Xutils;
import com.selrezo.app.view.BlogAdapter;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.maxwin.view.XListView;

/**
 * Although it extends FragmentActivity, it is built with new from an existing Activity: mActivity
 * supplies the context and startActivity, and ll is the root view that callers attach.
 */
public class Food_Safety extends FragmentActivity implements OnUIRefresh,XListView.IXListViewListener {

	private Activity mActivity;
	public View ll;
	private static final String TAG = "Food_Safety";
	

	private XListView feedsListView;
	public BlogAdapter adapter;
	private View progressView;
	
	private ImageView refreshView;
	private Animation rotateAnimation;

	/**
	 * Blog lists keyed by column index, which replies carry in msg.arg1. A column's list is
	 * created on its first reply and then changed in place, so an adapter holding that list sees
	 * later merges.
	 */
	private SparseArray<List<BlogDTO>> blogLists = new SparseArray<List<BlogDTO>>();
	private Bitmap avatar;
	/**
	 * Stays true until the first fresh reply that brings new blogs. That reply replaces the
	 * column's list, and later ones insert ahead of it. One flag serves all columns.
	 */
	private boolean isFromDB = true;

	/**
	 * One Timer lives as long as this object; cancelTimer cancels only the pending task, so
	 * startTimer can schedule again.
	 */
	private Timer timer = new Timer();

	private TimerTask timerTask;

	private int columnIndex;
	public Food_Safety(Activity activity){
		mActivity = activity;
		initViews();
	}

	private void initViews() {
		ll =View.inflate(mActivity, R.layout.food_safety, null);
		Utils.registerUIHandler(Food_Safety.this);
		progressView = ll.findViewById(R.id.recommend_header_progressbar);

		feedsListView = (XListView) ll.findViewById(R.id.feeds);
		feedsListView.setPullLoadEnable(true);
		feedsListView.setXListViewListener(this);
		addHeader();
		columnIndex = 3;
		// blogLists is still empty here, so the adapter starts without a list until refreshColumn
		// or a reply for the shown column sets one.
		adapter = new BlogAdapter(mActivity, blogLists.get(columnIndex));
		feedsListView.setAdapter(adapter);
		feedsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the first two rows are list headers
				if(position >= 2){
					// position - 2 maps the row to a list index, so position 2 is blog 0.
					BlogDTO blog = adapter.getBlogList().get(position - 2);
					if(blog != null){
						if(!blog.isView()){
							// The read flag is written to storage only once; blogs already marked
							// read skip the database update.
							DataManager.getInstance().updateBlogById(blog.getBlogid(), "isView", true);
							blog.setView(true);
						}
						
						Intent intent = new Intent();
						intent.setClass(mActivity, BlogDetailActivity.class);
						intent.putExtra("blogid", blog.getBlogid());
						intent.putExtra("blog", blog);
						mActivity.startActivity(intent);
						//如果isView = 1 则把Title颜色改为淡一点
						TextView titleView = (TextView) view.findViewById(R.id.title);
						titleView.setTextColor(0xAA666666);
					}
				}
			}
		});
		
		List<BlogDTO> list = blogLists.get(columnIndex);
		if(list != null && list.size() == 0){
		}
		// Image loading through the bitmap utilities pauses while the list is flung, but not
		// during a touch scroll.
		feedsListView.setOnScrollListener(new PauseOnScrollListener(Xutils.createUtils(mActivity), false, true));
		
	}
	
	private void addHeader() {
		View header = RelativeLayout.inflate(RuntimeInfo.context, R.layout.today, null);
		// The header shows today's date as year, month and day joined by dots, followed by the
		// weekday from Utils.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		String date = sdf.format(new Date());
		TextView dayText = (TextView) header.findViewById(R.id.day);
		dayText.setText(date);
		TextView weekdayText = (TextView) header.findViewById(R.id.weekday);
		weekdayText.setText(Utils.getWeekday());
		feedsListView.addHeaderView(header);
	}
	
	/**
	 * Switches the shown column. The adapter gets that column's stored list, or a new empty list
	 * that is not put into blogLists. columnIndex is set last, and from then on only replies whose
	 * arg1 equals it update the adapter.
	 */
	public void refreshColumn(int columnType){
		
		List<BlogDTO> list = blogLists.get(columnType);
		if(list == null){
			list = new  ArrayList<BlogDTO>();;
		}
		adapter.setBlogList(list);
		adapter.notifyDataSetChanged();
		this.columnIndex = columnType;
	}
	
	@Override
	public void onRefresh() {
		LogPrinter.d(TAG, "推荐 页面 下拉刷新!!! ");
		MobclickAgent.onEvent(mActivity, "pd");
		if(Utils.isNetworkAvailable(mActivity)){
			startTimer();
			// Requests 20 blogs when the column is missing or empty, otherwise 10.
			int requestSize = 10;
			if(blogLists.get(columnIndex) == null || blogLists.get(columnIndex).size() == 0){
				requestSize = 20;
			}
			pulldown = false;
			MainAction.getInstance().getIndustryBlog(0L,columnIndex, requestSize);
		}else{	
			Toast.makeText(mActivity, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
			// Without network no request goes out, so onLoad closes the pull-down header at once.
			onLoad();
		}
	}
	
	/**
	 * If no reply cancels this task within 30 s, MSG_STOP_REFRESH ends the pull-down and load-more
	 * states. Each call cancels the task still pending and keeps the new one in timerTask.
	 */
	private void startTimer(){
		cancelTimer();
		if(timer != null){
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// The task runs on the Timer's own thread. Sending through handler moves
					// onLoad onto the handler's Looper thread, where the views can be changed.
					handler.sendEmptyMessage(MSG_STOP_REFRESH);
				}
			};
			timer.schedule(timerTask, 30000);
		}
	}

	private void onLoad() {
		LogPrinter.d(TAG, "onLoad===============");
		progressView.setVisibility(View.GONE);
		feedsListView.stopRefresh();
		feedsListView.stopLoadMore();
        // Redrawing here also shows lists that were merged in place without a setBlogList call.
        adapter.notifyDataSetChanged();
        endAnimation();
	}

	private void endAnimation() {
		if(rotateAnimation != null){
    		LogPrinter.d(TAG, "rotateAnimation cancel...");
    		refreshView.clearAnimation();
			rotateAnimation = null;
    	}
	}
	
	@Override
	public void onLoadMore() {
		LogPrinter.d(TAG, "onLoadMore...  生物医疗 页面 上拉刷新  ！！！ ");
		MobclickAgent.onEvent(mActivity, "pu");
		
		if(Utils.isNetworkAvailable(mActivity)){
			List<BlogDTO> blogList = blogLists.get(columnIndex);
			if(blogList != null && blogList.size() > 0){
				// The last element is the oldest loaded blog, and its id is the cursor for older
				// items. With an empty list no request goes out, so the footer is cleared at once.
				BlogDTO last = blogList.get(blogList.size() - 1);
				LogPrinter.d(TAG, "blogid = " + last.getBlogid());
				pullup = false;
				startTimer();
				MainAction.getInstance().getIndustryHistoryBlog(last.getBlogid(), columnIndex);
			}else{
				onLoad();
			}
		}else{
			Toast.makeText(mActivity, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
			onLoad();
		}
		
	}
	
	/**
	 * Linear search by blog id that compares unboxed long values, so equal ids held in different
	 * Long objects still match. A null or empty list, or a null target, gives false.
	 */
	private boolean isContain(List<BlogDTO> blogList, BlogDTO targetBlog){
		boolean result = false;
		if(blogList != null && blogList.size() != 0 && targetBlog != null){
			for (BlogDTO blog : blogList) {
				if(blog.getBlogid().longValue() == targetBlog.getBlogid().longValue()){
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	
	
	/**
	 * 过滤重复blog
	 */
	private List<BlogDTO> filterDuplication(List<BlogDTO> originList, List<BlogDTO> targetList) {
		// targetList is edited in place and then returned. Walking from the end keeps the indices
		// still to be visited valid after each remove. Example: origin ids [9, 8] and target ids
		// [10, 9] remove index 1, leaving [10]. A null or empty originList leaves targetList
		// unchanged.
		if(originList != null && originList.size() != 0){
			int length = targetList.size();
			for (int i = length - 1;i >= 0;i--) {
				if(isContain(originList, targetList.get(i))){
					targetList.remove(i);
				}
			}
			LogPrinter.d(TAG, "targetList:" + targetList.getClass().getName());
			if(targetList.size() > 0){
				LogPrinter.d(TAG, "targetList item:" + targetList.get(0).getClass().getName());
			}
		}else{
			LogPrinter.d(TAG, "originList is null");
		}
		return targetList;
	}

	private boolean pullup = true;
	private boolean pulldown = true;
	
	/**
	 * The no-argument constructor binds the handler to the Looper of the thread that builds this
	 * object. MSG_STOP_REFRESH ends the loading states; MSG_FORCE_REFRESH only redraws the list.
	 */
	@SuppressLint("HandlerLeak")
	private android.os.Handler handler = new android.os.Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_STOP_REFRESH){
				onLoad();
			}else if(msg.what == MSG_FORCE_REFRESH){
				LogPrinter.d(TAG, "force refresh...");
				adapter.notifyDataSetChanged();
			}
		}

		
	};
	private static final int MSG_STOP_REFRESH = 1;
	private static final int MSG_FORCE_REFRESH = 2;
	/**
	 * Only Messages are handled: msg.arg1 names the column and msg.obj holds the blog list. 30028
	 * and 30030 carry data, and 30030 is the history reply, whose blogs are appended at the end.
	 * 30029 and 30031 end the request with a notice. Other objects and codes are ignored.
	 */
	@Override
	public void onRefresh(Object obj){
		if(obj == null){
			return;
		}
		if(obj instanceof Message){
			Message msg = (Message) obj;
			if(msg.what == 30028 || msg.what == 30030){
				List<BlogDTO> blogList = blogLists.get(msg.arg1);
				// Cancelling before the merge stops the timeout from calling onLoad again for this
				// request.
				cancelTimer();
				if(blogList == null){
					blogList = new ArrayList<BlogDTO>();
					blogLists.put(msg.arg1,blogList);
				}
				
				boolean isHistory = msg.what == 30030;
				if(isHistory){
					pullup = true;
				}else{
					pulldown = true;
				}
				if(msg.obj != null){
					// Because filtering edits the reply's list, only blogs not already held are
					// saved and merged.
					List<BlogDTO> targetList = filterDuplication(blogList, (List<BlogDTO>) msg.obj);
					DataManager.getInstance().saveBlogs(targetList, msg.arg1);
					
					if(targetList != null && targetList.size() > 0){
						if(isHistory){
							blogList.addAll(targetList);
						}else{
							if(msg.what == 30017){
								blogList.clear();
								blogList.addAll(targetList);
							}else{
								// The first fresh reply replaces the list, and later ones put
								// their new blogs ahead of the existing items.
								if(isFromDB){
									blogList.clear();
									blogList.addAll(targetList);
									isFromDB = false;
								}else{
									blogList.addAll(0, targetList);
								}
								// The toast reports how many new blogs arrived; a fresh reply with
								// none reports 0 below.
								ToastUtils.toast(targetList.size(),RuntimeInfo.context);
							}
						}
						// Only the column on screen is set on the adapter. Other columns stay in
						// blogLists until refreshColumn shows them.
						if(msg.arg1 == columnIndex){
							adapter.setBlogList(blogList);
						}
					}else{
						if(!isHistory){
							ToastUtils.toast(0, RuntimeInfo.context);
						}
					}
				}
				if(!isHistory){
					// Fresh replies scroll back to the first row, while load-more replies keep the
					// current position.
					feedsListView.smoothScrollToPosition(0);
				}
				onLoad();
			}else if(msg.what == 30029 || msg.what == 30031){
				if(msg.what == 30029){
					pulldown = true;
				}else if(msg.what == 30031){
					pullup = true;
				}
				// Scrolls the host's category view to x = 200 for columns 3 and above, and to 0
				// otherwise. With the starting column 3 it goes to 200.
				if(columnIndex >= 3){
					mActivity.findViewById(R.id.category).scrollTo(200, 0);
				}else{
					mActivity.findViewById(R.id.category).scrollTo(0, 0);
				}
				
				Utils.Toast("没有更多资讯...", false);
				cancelTimer();
				onLoad();
			}
		}
	}
	
	//结束timer
	private void cancelTimer() {
		if(timer != null && timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	/**
	 * Shows the header progress bar; onLoad hides it again.
	 */
	public void showProgress(){
		progressView.setVisibility(View.VISIBLE);
	}
}
