/*
 * Replacement for the XListView library (not served by any registry): a ListView with one
 * pull-to-refresh header of its own, added before the screens' headers, and a load-more footer.
 * Pulling the list down at the top by at least 60dp and releasing calls onRefresh(); tapping the
 * footer, or scrolling towards the end until the footer shows, calls onLoadMore(). Each only
 * while enabled, and not again until stopRefresh() / stopLoadMore().
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Unlike the XListView library, whose header shows an arrow, a progress bar and the last update
 * time and slides back with a Scroller, the header here is only a text line, and it jumps straight
 * to its new height.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String HEADER_NORMAL = "下拉刷新";
	private static final String HEADER_READY = "松开刷新数据";
	private static final String LOADING = "正在加载...";
	private static final String FOOTER_NORMAL = "查看更多";

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;

	private final LinearLayout mHeader;
	private final TextView mHeaderHint;
	private final LinearLayout mFooter;
	private final TextView mFooterHint;
	private boolean mFooterAdded;

	private boolean mRefreshEnabled = true;
	private boolean mRefreshing;
	private boolean mLoadEnabled;
	private boolean mLoading;

	private final int mRefreshDistance;
	private float mLastY = -1;
	private float mPulled;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/** Whether the finger last moved up, i.e. towards the end of the list. */
	private boolean mMovingUp;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRefreshDistance = (int) (60 * density);
		int padding = (int) (10 * density);

		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderHint = new TextView(context);
		mHeaderHint.setPadding(0, padding, 0, padding);
		mHeaderHint.setText(HEADER_NORMAL);
		mHeader.addView(mHeaderHint);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeader, null, false);

		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER_HORIZONTAL);
		mFooterHint = new TextView(context);
		mFooterHint.setPadding(0, padding, 0, padding);
		mFooterHint.setText(FOOTER_NORMAL);
		mFooterHint.setVisibility(View.GONE);
		mFooter.addView(mFooterHint);

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				loadMoreAtEnd();
				if (mScrollListener != null) {
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				loadMoreAtEnd();
				if (mScrollListener != null) {
					mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so it stays the last row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooter, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnabled = enable;
		if (!enable) {
			mPulled = 0;
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnabled = enable;
		if (enable) {
			mFooterHint.setText(mLoading ? LOADING : FOOTER_NORMAL);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterHint.setVisibility(View.GONE);
			mFooter.setOnClickListener(null);
			mFooter.setClickable(false);
		}
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderHint.setText(HEADER_NORMAL);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterHint.setText(FOOTER_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (deltaY != 0) {
				mMovingUp = deltaY < 0;
			}
			if (mRefreshEnabled && !mRefreshing && getFirstVisiblePosition() == 0 && (mPulled > 0 || deltaY > 0)) {
				// The header grows by the full finger distance, and a refresh is due at a fixed
				// 60dp. The library damps the pull and measures it against the header's own
				// content height instead.
				mPulled = Math.max(0, mPulled + deltaY);
				mHeaderHint.setText(mPulled >= mRefreshDistance ? HEADER_READY : HEADER_NORMAL);
				setHeaderHeight((int) mPulled);
			}
			break;
		default:
			mLastY = -1;
			if (mPulled > 0) {
				if (mPulled >= mRefreshDistance) {
					mRefreshing = true;
					mHeaderHint.setText(LOADING);
					setHeaderHeight(mRefreshDistance);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				mPulled = 0;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (mLoadEnabled && !mLoading && mFooterAdded) {
			mLoading = true;
			mFooterHint.setText(LOADING);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	/** Loads more while the list scrolls with the finger moving towards the end and the last row in view. */
	private void loadMoreAtEnd() {
		// Here load-more also fires on its own while the list scrolls towards the end with the
		// footer in view. The library loads more only on a tap on the footer, or when the list is
		// pulled up past its end and released.
		if (mScrollState != OnScrollListener.SCROLL_STATE_IDLE && mMovingUp && getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}
}
