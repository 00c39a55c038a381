/*
 * Renders column 4's blog entries in a pull-to-refresh XListView held in ll, built around a
 * passed-in Activity rather than started itself. A pull down asks MainAction.getIndustryBlog for
 * the latest entries, and a pull up asks getIndustryHistoryBlog for entries older than the last
 * one shown. Results come back as Message objects through onRefresh(Object), where duplicates are
 * dropped, new entries are saved through DataManager and merged into the per-column SparseArray.
 * Each request arms a 30 s Timer task that ends the spinners via handler if no reply arrives, and
 * replies cancel it. refreshColumn switches which cached column the adapter shows.
 */
package com.selrezo.app.activity.pager.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

public class Environmental_Protection extends FragmentActivity implements OnUIRefresh, XListView.IXListViewListener {
	private static final String TAG = "Environmental_Protection";
	/**
	 * Root view from R.layout.environmental_protection; the list and progress bar are looked up
	 * inside it.
	 */
	public View ll;

	private Activity mActivity;
	private XListView feedsListView;

	private static final int MSG_STOP_REFRESH = 1;
	private static final int MSG_FORCE_REFRESH = 2;

	private int columnIndex;
	/**
	 * Per-column cache keyed by msg.arg1; a column's list appears here only after its first
	 * successful reply.
	 */
	private SparseArray<List<BlogDTO>> blogLists = new SparseArray<List<BlogDTO>>();
	public BlogAdapter adapter;
	/**
	 * Makes the first latest-entries reply overwrite the list; every later one inserts at the
	 * front.
	 */
	private boolean isFromDB = true;
	private Animation rotateAnimation;
	private ImageView refreshView;
	private Timer timer = new Timer();
	private View progressView;

	/**
	 * Holds at most one pending timeout; null after cancelTimer.
	 */
	private TimerTask timerTask;

	/*
	 * 定义网络请求变量的状态
	 */
	private boolean pullup = true;
	private boolean pulldown = true;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_STOP_REFRESH) {
				onLoad();
			} else if (msg.what == MSG_FORCE_REFRESH) {
				LogPrinter.d(TAG, "force refresh...");
				adapter.notifyDataSetChanged();
			}
		}
	};

	public Environmental_Protection(Activity activity) {

		super();

		// Set first because initViews inflates views and looks them up through it.
		mActivity = activity;

		initViews();

	}

	private void initViews() {

		ll = View.inflate(mActivity, R.layout.environmental_protection, null);

		Utils.registerUIHandler(this);

		// Looked up in the host activity, not in ll; endAnimation clears its animation.
		refreshView = (ImageView) mActivity.findViewById(R.id.head_center);

		progressView = ll.findViewById(R.id.recommend_header_progressbar);

		feedsListView = (XListView) ll.findViewById(R.id.feeds);

		feedsListView.setPullLoadEnable(true);
		feedsListView.setXListViewListener(Environmental_Protection.this);

		// Added ahead of setAdapter, since older ListView versions throw if headers are added
		// after an adapter.
		addHeader();

		columnIndex = 4;
		// Nothing is cached yet, so this passes null until a reply or refreshColumn sets a list.
		adapter = new BlogAdapter(mActivity, blogLists.get(4));
		feedsListView.setAdapter(adapter);

		feedsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				// 前两项是列表的头部
				if (position >= 2) {

					BlogDTO blog = adapter.getBlogList().get(position - 2);
					if (blog != null) {
						// The database update happens only the first time an entry is opened.
						if (!blog.isView()) {
							DataManager.getInstance().updateBlogById(blog.getBlogid(), "isView", true);
							blog.setView(true);
						}
						Intent intent = new Intent();
						intent.setClass(mActivity, BlogDetailActivity.class);
						intent.putExtra("blogid", blog.getBlogid());
						intent.putExtra("blog", blog);
						mActivity.startActivity(intent);

						// 标记为已读的标题颜色
						TextView titleView = (TextView) view.findViewById(R.id.title);

						// The clicked row is recoloured at once to a semi-transparent grey (ARGB
						// alpha 0xAA) rather than waiting for a redraw.
						titleView.setTextColor(0xAA666666);

					}
				}

			}
		});

		if (blogLists.get(columnIndex) != null && blogLists.get(columnIndex).size() == 0) {
		}
		// Pauses image loading only while flinging (pauseOnScroll false, pauseOnFling true).
		feedsListView.setOnScrollListener(new PauseOnScrollListener(Xutils.createUtils(mActivity), false, true));

	}

	private void addHeader() {
		View timeView = RelativeLayout.inflate(RuntimeInfo.context, R.layout.today, null);
		// The date text uses a four-digit year, month and day separated by dots.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		String day = sdf.format(new Date());
		TextView today = (TextView) timeView.findViewById(R.id.day);
		today.setText(day);

		TextView weekday = (TextView) timeView.findViewById(R.id.weekday);
		weekday.setText(Utils.getWeekday());
		feedsListView.addHeaderView(timeView);
	}

	/**
	 * A missing column shows a fresh empty list that is not cached; setting columnIndex decides
	 * which later replies rebind the adapter.
	 */
	public void refreshColumn(int columnIndex) {
		List<BlogDTO> blogList = blogLists.get(columnIndex);
		if (blogList == null) {
			blogList = new ArrayList<BlogDTO>();
		}
		adapter.setBlogList(blogList);
		adapter.notifyDataSetChanged();
		this.columnIndex = columnIndex;
	}

	@Override public void onRefresh() {

		LogPrinter.d(TAG, "推荐 页面 下拉刷新!!! ");

		// 事件统计
		MobclickAgent.onEvent(mActivity, "pd");

		if (Utils.isNetworkAvailable(mActivity)) {
			// 在这种情况下， 网络请求开始
			startTimer();
			// Ten entries per pull, twenty when the column is still empty.
			int count = 10;
			if (blogLists.get(columnIndex) == null || blogLists.get(columnIndex).size() == 0) {
				count = 20;
			}

			/*
			 * 在这里拉取第一批数据，要将拉取后退的逻辑锁死，只能上拉
			 */
			pulldown = false;
			MainAction.getInstance().getIndustryBlog(0, columnIndex, count);

		} else {
			Toast.makeText(mActivity, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
			onLoad();
		}

	}

	/**
	 * Cancels the task still pending, then replaces timerTask. After 30000 ms the spinner stops
	 * unless a reply cancelled the task.
	 */
	private void startTimer() {
		cancelTimer();
		if (timer != null) {
			timerTask = new TimerTask() {

				@Override public void run() {
					handler.sendEmptyMessage(MSG_STOP_REFRESH);
				}
			};
			timer.schedule(timerTask, 30 * 1000);
		}
	}

	/**
	 * Shared finish for every request outcome: progress bar hidden, header and footer spinners
	 * stopped, list redrawn.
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
		// Does nothing unless rotateAnimation is set, and nulls it so repeat calls do nothing.
		if (rotateAnimation != null) {
			LogPrinter.d(TAG, "rotateAnimation cancel...");
			refreshView.clearAnimation();
			rotateAnimation = null;
		}
	}

	@Override public void onLoadMore() {
		LogPrinter.d(TAG, "onLoadMore...  环境保护 页面 上拉刷新  ！！！ ");
		// 事件统计
		MobclickAgent.onEvent(mActivity, "pu");

		if (Utils.isNetworkAvailable(mActivity)) {

			List<BlogDTO> blogList = blogLists.get(columnIndex);
			// With an empty column nothing is requested, so the spinner is cleared at once.
			if (blogList != null && blogList.size() > 0) {
				// The last entry's id marks where the older page should start.
				BlogDTO last = blogList.get(blogList.size() - 1);
				// 在这种情况下， 网络请求开始
				startTimer();
				MainAction.getInstance().getIndustryHistoryBlog(last.getBlogid(), columnIndex);
				/*
				 * 上拉的请求发送之后就需要锁死这个请求，使得它的作用生效
				 */
				pullup = false;
			} else {
				onLoad();
			}

		} else {
			Toast.makeText(mActivity, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
			onLoad();
		}
	}

	/**
	 * 判断blogList是否包含了blog
	 * 
	 * @param blogList
	 * @param blog
	 * @return
	 */
	private boolean isContain(List<BlogDTO> blogList, BlogDTO blog) {

		if (blogList == null || blogList.size() == 0 || blog == null) {
			return false;
		} else {
			for (BlogDTO blogDto : blogList) {
				// Compared via longValue because == on two Long objects would compare references.
				if (blogDto.getBlogid().longValue() == blog.getBlogid().longValue()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 除去重复的blog
	 * 
	 * @param originList - 原始的列表
	 * @param targetList - 带检查的目标列表
	 * @return - 检查之后的结果
	 */
	private List<BlogDTO> filterDuplication(List<BlogDTO> originList, List<BlogDTO> targetList) {

		// A null or empty origin returns targetList untouched.
		if (originList == null || originList.size() == 0) {

			LogPrinter.d(TAG, "originList is null");

			return targetList;

		} else {

			int size = targetList.size();
			// The reverse loop keeps unchecked indices stable while removing: for [A, B, C] with A
			// and C cached, i = 2 drops C, i = 1 keeps B, i = 0 drops A, leaving [B]. targetList
			// itself is changed and returned.
			for (int i = size - 1; i >= 0; i--) {

				if (isContain(originList, targetList.get(i))) {
					targetList.remove(i);
				}
			}

			LogPrinter.d(TAG, "targetList:" + targetList.getClass().getName());
			if (targetList.size() > 0) {
				LogPrinter.d(TAG, "targetList item:" + targetList.get(0).getClass().getName());
			}

			return targetList;
		}
	}

	@Override public void onRefresh(Object obj) {
		System.err.println("Ev ---- FeedFragment------");

		if (obj != null && obj instanceof Message) {
			Message msg = (Message) obj;
			LogPrinter.d(TAG, "onRefresh(Object obj)...   !!!!!!!!!!!  msg.what = " + msg.what);

			// 最新资讯或历史资讯加载成功
			if (msg.what == 30032
					|| msg.what == 30034) {

				// arg1 names the column the reply belongs to, not necessarily the one on screen.
				List<BlogDTO> blogList = blogLists.get(msg.arg1);
				// Keeps the 30 s timeout from firing once the reply is in.
				cancelTimer();
				/*
				 * 如果从服务器和数据库查询得到的blog列表都为空， 则就重新给blogList添加一个新的ArrayList（相当于重新初始化）
				 */
				if (blogList == null) {
					blogList = new ArrayList<BlogDTO>();
					blogLists.put(msg.arg1, blogList);
				}
				boolean isHistory = false;
				// 30034 marks older-entries replies; 30032 marks latest-entries replies.
				if (msg.what == 30034) {
					isHistory = true;
				}
				/**
				 * 如果是上滑请求的回调， 则这个请求参数负责锁死， 触发之后 要开放给其他的请求使用
				 */
				// 是上拉的数据
				if (isHistory) {
					pullup = true;
				} else {
					pulldown = true;
				}

				if (msg.obj != null) {

					List<BlogDTO> newBlogList = (List<BlogDTO>) msg.obj;
					/*
					 * 过滤重复的blog
					 */
					newBlogList = filterDuplication(blogList, newBlogList);

					// Saved after filtering, so already cached entries are not written again.
					DataManager.getInstance().saveBlogs(newBlogList, msg.arg1);

					if (newBlogList != null && newBlogList.size() > 0) {
						if (isHistory) {

							// The older page is appended at the bottom.
							blogList.addAll(newBlogList);
						} else {
							if (msg.what == 30017) {
								blogList.clear();
								blogList.addAll(newBlogList);

							} else {

								if (isFromDB) {
									blogList.clear();
									blogList.addAll(newBlogList);
									isFromDB = false;
								} else {
									// Fresh entries are placed at index 0 to keep the list newest
									// first.
									blogList.addAll(0, newBlogList);
								}

								// The toast reports the number of new entries; the empty case
								// below reports 0.
								ToastUtils.toast(newBlogList.size(), RuntimeInfo.context);

							}

						}
						// The adapter is rebound only when the reply is for the shown column.
						if (msg.arg1 == columnIndex) {
							adapter.setBlogList(blogList);
						}
					} else {
						if (!isHistory) {
							ToastUtils.toast(0, RuntimeInfo.context);
						}
					}

				}

				// Scrolls to the top only after a pull down, so a pull up keeps the reading
				// position.
				if (!isHistory) {
					feedsListView.smoothScrollToPosition(0);
				}

				onLoad();
			}
			// 没有更多资讯了的数据
			else if (msg.what == 30033 || msg.what == 30035) {

				// 30033 ends a pull down and 30035 a pull up when there is nothing more to load.
				if (msg.what == 30033) {
					pulldown = true;
				} else if (msg.what == 30035) {
					pullup = true;
				}

				// The host's category strip scrolls to x = 200 for column index 3 or higher; with
				// columnIndex 4 that branch is taken unless refreshColumn lowered it.
				if (columnIndex >= 3) {
					mActivity.findViewById(R.id.category).scrollTo(200, 0);
				} else {
					mActivity.findViewById(R.id.category).scrollTo(0, 0);
				}
				Utils.Toast("没有更多资讯...", false);
				cancelTimer();
				onLoad();
			}
		}
	}

	/**
	 * Only the task is cancelled; the Timer is reused by the next startTimer.
	 */
	private void cancelTimer() {
		if (timer != null && timerTask != null) { // 取消网络加载的定时器
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Called before a load; onLoad hides it.
	 */
	public void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}

}
