/*
 * Draws visibleItems rows of adapter views around currentItem, shifted by scrollingOffset, and
 * turns vertical drags into changes of those two values. onTouchEvent feeds the finger's movement
 * to doScroll, which folds each full row of offset into currentItem; on lift, the leftover offset
 * is rounded to the nearer row. setViewAdapter and setCurrentItem both reset the offset, so a new
 * adapter or an explicit selection starts at rest. Listeners hear only the start and the end of a
 * drag, not each step.
 */
package com.selrezo.app.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.selrezo.app.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: the current item in the middle with neighbours above and below. A drag moves the
 * items by whole item heights; when the finger lifts the wheel settles on the nearest item, which
 * becomes current, and the scrolling listeners hear of the start and the end.
 */
public class WheelView extends View {

	/**
	 * Row height in dp; the constructor rounds it to pixels: 40 dp at density 1.5 gives 60.5,
	 * which truncates to 60 px.
	 */
	private static final int ITEM_HEIGHT_DP = 40;

	private WheelViewAdapter viewAdapter;
	/**
	 * Index of the middle row; setCurrentItem, setViewAdapter and doScroll keep it within 0 to
	 * count − 1 whenever the adapter has items.
	 */
	private int currentItem = 0;
	private boolean isCyclic = false;
	/**
	 * Number of rows drawn, and also the size of itemViews; with 5, the current row has two
	 * neighbours on each side.
	 */
	private int visibleItems = 5;
	private int itemHeight;
	/** Pixels the items are dragged off their resting place, less than one item height. */
	private int scrollingOffset;
	private float lastY;
	/**
	 * True from the moment a drag passes touchSlop until the finger lifts; moves scroll and
	 * listeners are called only while it is set.
	 */
	private boolean isScrollingPerformed;
	private int touchSlop;
	/**
	 * One recycled view per visible slot, handed back to the adapter as convertView on the next
	 * draw.
	 */
	private View[] itemViews;
	private Paint linePaint;
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		itemViews = new View[visibleItems];
		linePaint = new Paint();
		linePaint.setColor(0xffcccccc);
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// The old slot views came from the previous adapter, so they are dropped rather than
		// offered for reuse.
		itemViews = new View[visibleItems];
		scrollingOffset = 0;
		// A selection past the new adapter's end falls back to 0, and so does any selection when
		// the adapter is empty.
		if (currentItem >= getItemsCount()) {
			currentItem = 0;
		}
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// A cyclic wheel wraps indexes that are out of range, and the double modulo keeps
			// negatives positive: −1 with 10 items gives ((−1 % 10) + 10) % 10 = 9, and 23 gives
			// 3.
			index = ((index % count) + count) % count;
		}
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Asks for exactly visibleItems rows of height, unless the parent's spec caps the height
		// or fixes it.
		int height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int width = getWidth();
		// Top of the middle row, where the selection lines go: a view 300 px tall with 60 px rows
		// gives 120.
		int centerTop = (getHeight() - itemHeight) / 2;
		if (count > 0) {
			// Slots run from −half to half around currentItem: with 5 visible rows, half is 2 and
			// the slots show currentItem − 2 to currentItem + 2.
			int half = visibleItems / 2;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (isCyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					// Past either end of a non-cyclic wheel, the slot is left blank.
					continue;
				}
				// The view drawn in this slot last time is offered for reuse, and the result is
				// stored for the next draw.
				View view = viewAdapter.getItem(index, itemViews[i + half], null);
				itemViews[i + half] = view;
				if (view == null) {
					continue;
				}
				// Item views are not children of this view, so each one is measured and laid out
				// by hand, at full width and one row high, before it is drawn.
				view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				view.layout(0, 0, width, itemHeight);
				canvas.save();
				// Slot i is drawn i rows from the middle, plus the drag offset: with the numbers
				// above, slot −1 at offset 20 lands at 120 − 60 + 20 = 80.
				canvas.translate(0, centerTop + i * itemHeight + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		// The two lines frame the middle row; they are drawn after the items, so they appear on
		// top.
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when the wheel is disabled or empty, so they never reach the
		// views underneath.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastY);
			if (!isScrollingPerformed) {
				// Movement below touchSlop is not yet a drag; lastY stays at the down point, so
				// small moves add up until they pass the slop.
				if (Math.abs(delta) < touchSlop) {
					break;
				}
				isScrollingPerformed = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			// lastY is updated before scrolling, so each move applies only the distance since the
			// previous one.
			lastY = event.getY();
			doScroll(delta);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap that never passed touchSlop ends here, with no scroll and no listener call.
			if (isScrollingPerformed) {
				// Settle on the nearest item.
				if (Math.abs(scrollingOffset) > itemHeight / 2) {
					// Scrolls the rest of the way to the next row: with 60 px rows, an offset of
					// 40 adds 20, reaching 60 and stepping to the previous item. An offset of 20
					// is not past half a row, so it is simply dropped below.
					doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
				}
				// Whatever offset is left is discarded, which snaps the rows back to rest.
				scrollingOffset = 0;
				isScrollingPerformed = false;
				invalidate();
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels (down is positive, showing earlier items), changing the
	 * current item for each whole item height passed. A wheel that is not cyclic stops at its ends.
	 */
	private void doScroll(int delta) {
		// Only reached after onTouchEvent has confirmed there are items, so count is never 0 in
		// the modulo operations below.
		int count = getItemsCount();
		// The two loops below bring the offset back strictly between −itemHeight and itemHeight.
		scrollingOffset += delta;
		while (scrollingOffset >= itemHeight) {
			// A non-cyclic wheel at its first item cannot go any earlier, so the pull is
			// cancelled.
			if (!isCyclic && currentItem == 0) {
				scrollingOffset = 0;
				break;
			}
			// Adding count before the modulo keeps a cyclic wheel from reaching −1: item 0 with 10
			// items steps to 9.
			currentItem = (currentItem - 1 + count) % count;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset <= -itemHeight) {
			// Likewise, a non-cyclic wheel at its last item cannot go any further.
			if (!isCyclic && currentItem == count - 1) {
				scrollingOffset = 0;
				break;
			}
			currentItem = (currentItem + 1) % count;
			scrollingOffset += itemHeight;
		}
		// A positive offset at the first item, or a negative one at the last, would show an empty
		// space beyond the end, so a non-cyclic wheel clears it.
		if (!isCyclic && ((currentItem == 0 && scrollingOffset > 0)
				|| (currentItem == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		invalidate();
	}
}
