/*
 * Builds and runs a pull-to-refresh news list for the column stored in blogLists under key -1. The
 * constructor inflates the layout and registers this object with Utils. It fills the list from
 * DataManager's cached blogs and asks MainAction for the 20 newest. Pull-down and pull-up call
 * onRefresh() and onLoadMore(), which send a request through MainAction and start a 30-second
 * fallback timer. Messages passed to onRefresh(Object) carry the results, which are deduplicated,
 * saved and merged into the per-column list. onLoad() then stops every loading indicator. The
 * timer, the handler and the reply path all share blogLists, the adapter and the pullup/pulldown
 * flags.
 */
package com.selrezo.app.activity.pager.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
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
 * Extends FragmentActivity but is created with new from an existing Activity, which supplies the
 * context through mActivity. The inflated view is exposed through ll so the caller can attach it.
 */
public class Recommend extends FragmentActivity implements OnUIRefresh,
		XListView.IXListViewListener {

	private static final String TAG = "Recommend";
	private XListView feedsListView;
	@SuppressWarnings("unused")
	private Bitmap avatar;
	private BlogAdapter adapter;
	@SuppressWarnings("unused")
	private ImageView refreshView;
	private View progressView;
	/**
	 * Blog lists keyed by column index. When a list belongs to the visible column, the adapter
	 * holds the same object, so edits here show after notifyDataSetChanged.
	 */
	private SparseArray<List<BlogDTO>> blogLists = new SparseArray<List<BlogDTO>>();
	/**
	 * True until the first non-history reply with new items arrives. That reply replaces the
	 * cached list wholesale instead of prepending to it.
	 */
	private boolean isFromDB = true;
	@SuppressWarnings("unused")
	private Toast toast;
	private Activity mActivity;
	private Animation rotateAnimation;
	public View ll;
	/**
	 * Key into blogLists of the column the adapter shows. It starts at -1 and is changed only by
	 * refreshColumn.
	 */
	private int columnIndex;

	public Recommend(Activity activity) {
		mActivity = activity;
		initViews();
	}

	private void initViews() {
		ll = View.inflate(mActivity, R.layout.news, null);
		Utils.registerUIHandler(this);
		progressView = ll.findViewById(R.id.recommend_header_progressbar);
		feedsListView = (XListView) ll.findViewById(R.id.feeds);

		feedsListView.setPullLoadEnable(true);
		feedsListView.setXListViewListener(this);

		addHeader();

		columnIndex = -1;
		// Fills column -1 with cached blogs so the list has content before any reply. Later
		// replies for arg1 -1 merge into this same list object.
		blogLists.append(-1, DataManager.getInstance().getBlogs(-1));
		adapter = new BlogAdapter(mActivity, blogLists.get(-1));
		feedsListView.setAdapter(adapter);
		feedsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				BlogDTO blog = null;
				// the first two list positions are headers
				if (position >= 2) {
					((TextView) view.findViewById(R.id.title)).setTextColor(0xAA666666);
					// Subtracts the two header rows to index the adapter's list, so position 3
					// maps to index 1.
					blog = adapter.getBlogList().get(position - 2);
					if (blog != null) {
						// Writes the read flag to the database only on the first click, then
						// mirrors it in memory so repeat clicks skip the write.
						if (!blog.isView()) {
							DataManager.getInstance().updateBlogById(
									blog.getBlogid(), "isView", true);
							blog.setView(true);
						}
						Intent intent = new Intent();
						intent.setClass(mActivity, BlogDetailActivity.class);
						intent.putExtra("blogid", blog.getBlogid());
						intent.putExtra("blog", blog);
						mActivity.startActivity(intent);
					}
				}

			}

		});

		MainAction.getInstance().getNewBlog(0, 20);

		// Pauses image loading while the list is flung (true) but not during touch scrolling
		// (false).
		feedsListView.setOnScrollListener(new PauseOnScrollListener(Xutils
				.createUtils(mActivity), false, true));

	}

	/**
	 * Adds a header row showing today's date as yyyy.MM.dd and the weekday text from Utils. This
	 * row is one of the two rows offset in the click handler.
	 */
	private void addHeader() {
		View timeView = RelativeLayout.inflate(RuntimeInfo.context,
				R.layout.today, null);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		Date date = new Date();
		String str = dateFormat.format(date);

		((TextView) timeView.findViewById(R.id.day)).setText(str);
		((TextView) timeView.findViewById(R.id.weekday))
				.setText(Utils.getWeekday());

		feedsListView.addHeaderView(timeView);
	}

	/**
	 * Switches the adapter to another column's list. A column with no entry gets a new empty list
	 * that is not stored in blogLists, so a later reply for it creates and registers its own.
	 */
	public void refreshColumn(int columnIndex) {
		List<BlogDTO> blogs = blogLists.get(columnIndex);
		if (blogs == null) {
			blogs = new ArrayList<BlogDTO>();
		}
		adapter.setBlogList(blogs);
		adapter.notifyDataSetChanged();
		this.columnIndex = columnIndex;
	}

	@Override
	public void onRefresh() {
		LogPrinter.d(TAG, "推荐 页面 下拉刷新!!! ");
		MobclickAgent.onEvent(mActivity, "pd");
		if (Utils.isNetworkAvailable(mActivity)) {
			startTimer();
			List<BlogDTO> blogs = blogLists.get(columnIndex);
			// Asks for 10 items normally, and 20 when the current column is empty. Only column -1
			// sends a request; for any other column the spinner stops when the timer fires.
			int length = 10;
			if (blogs == null || blogs.size() == 0) {
				// 如果该页面的列表中没有数据就拉20条数据
				length = 20;
			}
			if (columnIndex == -1) {
				pulldown = false;
				MainAction.getInstance().getNewBlog(0, length);
			}
		} else {
			Toast.makeText(mActivity, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
			onLoad();
		}
	}

	/**
	 * The pending fallback task, or null when none is scheduled.
	 */
	private TimerTask timerTask;
	private Timer timer = new Timer();

	/**
	 * TimerTask runs on the Timer's own thread. Posting MSG_STOP_REFRESH through handler moves
	 * onLoad back to the handler's thread. cancelTimer drops the pending task when a reply arrives
	 * first, and before the next request schedules its own.
	 */
	private void startTimer() {
		cancelTimer();
		if (timer != null) {
			timerTask = new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(MSG_STOP_REFRESH);
				}
			};

			timer.schedule(timerTask, 30000);
		}
	}

	private static final int MSG_STOP_REFRESH = 1;
	private static final int MSG_FORCE_REFRESH = 2;

	private boolean pullup = true;
	/**
	 * Each flag is false while its request is outstanding: pullup for load-more, pulldown for
	 * refresh. The matching reply or failure code sets it back to true.
	 */
	private boolean pulldown = true;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MSG_STOP_REFRESH comes from the fallback timer. MSG_FORCE_REFRESH only redraws the
			// list and leaves the spinners running.
			if (msg.what == MSG_STOP_REFRESH) {
				onLoad();
			} else if (msg.what == MSG_FORCE_REFRESH) {
				LogPrinter.d(TAG, "force refresh...");
				adapter.notifyDataSetChanged();
			}

		}

	};

	/**
	 * Ends all loading UI at once: it hides the header progress view, stops both XListView
	 * spinners and redraws the adapter. It runs on the success, failure, timeout and no-network
	 * paths.
	 */
	private void onLoad() {

		LogPrinter.d(TAG, "onLoad===============");
		progressView.setVisibility(View.GONE);
		feedsListView.stopRefresh();
		feedsListView.stopLoadMore();
		adapter.notifyDataSetChanged();
		endAnimation();
	}

	private void endAnimation() {
		if (rotateAnimation != null) {
			LogPrinter.d(TAG, "rotateAnimation cancel...");
			refreshView.clearAnimation();
			rotateAnimation = null;
		}
	}

	@Override
	public void onLoadMore() {
		LogPrinter.d(TAG, "onLoadMore...  推荐页面 上拉刷新  ！！！ ");
		MobclickAgent.onEvent(mActivity, "pu");

		if (Utils.isNetworkAvailable(mActivity)) {
			List<BlogDTO> blogs = blogLists.get(columnIndex);
			if (blogs != null && blogs.size() > 0) {
				// The last, oldest loaded blog's id serves as the cursor for fetching older items.
				BlogDTO blog = blogs.get(blogs.size() - 1);
				LogPrinter.d(TAG, "blogid = " + blog.getBlogid());
				if (columnIndex == -1) {
					pullup = false;
					startTimer();
					MainAction.getInstance().getHistoryBlog(blog.getBlogid());
				} else {
					onLoad();
				}
			} else {
				onLoad();
			}
		} else {
			Toast.makeText(mActivity, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
			onLoad();
		}
	}

	private boolean isContain(List<BlogDTO> blogList, BlogDTO blog) {

		if (blogList == null || blogList.size() == 0 || blog == null)
			return false;
		boolean contain = false;
		for (BlogDTO b : blogList) {
			// Compares the ids as primitive long values rather than comparing the boxed objects.
			if (b.getBlogid().longValue() == blog.getBlogid().longValue()) {
				contain = true;
				break;
			}
		}
		return contain;
	}

	/**
	 * Removes from targetList, in place, each blog whose id is already in originList, and returns
	 * that same list. If originList is null or empty, nothing is removed.
	 */
	private List<BlogDTO> filterDuplication(List<BlogDTO> originList,
			List<BlogDTO> targetList) {

		if (originList == null || originList.size() == 0) {
			LogPrinter.d(TAG, "originList is null");
			return targetList;
		}
		int size = targetList.size();
		// Walks backwards so that removing index i does not shift items still to be checked. For
		// example, with originList ids {5,4} and targetList {7,6,5}, i=2 removes 5, leaving {7,6}.
		for (int i = size - 1; i >= 0; i--) {
			if (isContain(originList, targetList.get(i))) {
				targetList.remove(i);
			}
		}

		LogPrinter.d(TAG, "targetList:" + targetList.getClass().getName());
		if (targetList.size() > 0) {
			LogPrinter.d(TAG,
					"targetList item:" + targetList.get(0).getClass().getName());
		}
		return targetList;
	}

	private void cancelTimer() {

		if (timer != null && timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRefresh(Object obj) {
		List<BlogDTO> blogs;
		System.err.println("FeedFragment------");
		LogPrinter.d(TAG, "onRefresh(Object obj)...");
		if (obj != null && obj instanceof Message) {
			Message message = (Message) obj;
			// 30000 carries the newest blogs and 30002 older ones. arg1 is the column key and obj
			// holds the list.
			if (message.what == 30000 || message.what == 30002) {
				blogs = blogLists.get(message.arg1);
				cancelTimer();
				if (blogs != null) {
					LogPrinter.d(TAG, "在Reco 里面的到 数据  blogs.size = " + blogs.size());
				}
				if (blogs == null) {
					blogs = new ArrayList<BlogDTO>();
					blogLists.put(message.arg1, blogs);
				}

				boolean isHistory = false;
				if (message.what == 30002 || message.what == 30012
						|| message.what == 30016) {
					isHistory = true;
				}
				if (message.what == 30000) {
					pulldown = true;
				} else if (message.what == 30002) {
					pullup = true;
				}

				if (message.obj != null) {
					List<BlogDTO> tempBlogs = (List<BlogDTO>) message.obj;
					// Copied before filterDuplication, because that call removes items from the
					// message's list in place.
					List<BlogDTO> freshPage = new ArrayList<BlogDTO>(tempBlogs);

					tempBlogs = filterDuplication(blogs, tempBlogs);

					// Saves only the blogs not already held in this column.
					DataManager.getInstance().saveBlogs(tempBlogs, message.arg1);
					if (tempBlogs != null && tempBlogs.size() > 0) {
						if (isHistory) {
							blogs.addAll(tempBlogs);
						} else {
							if (message.what == 30017) {
								blogs.clear();
								blogs.addAll(tempBlogs);
							} else {
								// For example, with cached {3,2,1} and a reply of {5,4,3}, the
								// list becomes the full reply {5,4,3} and the toast shows 2. A
								// later reply of {6,5} filters to {6}, which is prepended to give
								// {6,5,4,3}.
								if (isFromDB == true) {
									blogs.clear();
									blogs.addAll(freshPage);
									isFromDB = false;
								} else {
									blogs.addAll(0, tempBlogs);
								}
								ToastUtils.toast(tempBlogs.size(),
										RuntimeInfo.context);
							}
						}
						// Only the visible column is pushed to the adapter; other columns are
						// shown later by refreshColumn.
						if (message.arg1 == columnIndex) {
							adapter.setBlogList(blogs);
						}
					} else {
						if (!isHistory) {
							ToastUtils.toast(0, RuntimeInfo.context);
						}
					}

				}

				// Fresh items land at the top, so the list scrolls there; load-more keeps the
				// current position.
				if (!isHistory) {
					feedsListView.smoothScrollToPosition(0);
				}

				onLoad();
			} else if (message.what == 30001 || message.what == 30003
					|| message.what == 30010 || message.what == 30011
					|| message.what == 30014 || message.what == 30015) {

				if (message.what == 30001) {
					pulldown = true;
				} else if (message.what == 30003) {
					pullup = true;
				}

						System.out.println("网络请求失败！！！！！！！！！！！");
						// Scrolls the activity's category view to x = 200 px for columns 3 and up,
						// and otherwise back to 0.
						if (columnIndex >= 3) {
							mActivity.findViewById(R.id.category).scrollTo(200,
									0);
						} else {
							mActivity.findViewById(R.id.category).scrollTo(0, 0);
						}
					Utils.Toast("没有更多资讯...", false);
				cancelTimer();
				onLoad();
			}
		}
	}

	public void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}
}
