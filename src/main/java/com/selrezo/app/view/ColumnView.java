/*
 * Horizontal scroll strip of columns that reports a tapped column's index through an ICallback.
 * Move events scroll as usual. An up event that ends within 10 pixels of its down event counts as
 * a tap and is matched against the children of the strip's single LinearLayout.
 */
package com.selrezo.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selrezo.app.infc.ICallback;

public class ColumnView extends HorizontalScrollView {
	
	private ICallback callback;
	private boolean isMoving = false;
	private float x;
	
	public ColumnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColumnView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColumnView(Context context) {
		this(context, null, 0);
	}
	
	public void setCallback(ICallback callback) {
        this.callback = callback;
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Stops ancestors from intercepting, so they do not take over the gesture.
		getParent().requestDisallowInterceptTouchEvent(true);
		System.out.println("ColumnView onTouchEvent action:"+ev.getAction());
		// Down is consumed without being passed on; only its x is recorded as the tap's start.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			isMoving = true;
			return super.onTouchEvent(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			isMoving = false;
			
			float distance = ev.getX() - x;
			x = 0;
			System.out.println("dis:"+distance);
			// More than 10 pixels of horizontal travel counts as a scroll and is handed to the
			// scroll view.
			if (Math.abs(distance) > 10) {
				//移动，不点击的话，就不做处理
				System.out.println("dis > 10");
				return super.onTouchEvent(ev);
			}
			
			LinearLayout ll = (LinearLayout) getChildAt(0);
			// The tap is relative to this strip, so the column edges are taken relative to it too.
			int[] origin = new int[2];
			getLocationInWindow(origin);
			// Children are checked left to right, and the first whose right edge, measured from
			// the strip's left, lies beyond the tap wins: edges at 100 and 220 with a tap at 150
			// select child 1. Children scrolled off to the left have negative edges and never
			// match. setCallback must have been called by then.
			for (int i = 0; i < ll.getChildCount(); i++) {
				View view = ll.getChildAt(i);
				int[] coordinate = new int[2];  
				view.getLocationInWindow(coordinate);
				System.out.println("coordinate x:"+coordinate[0]);
				int width = coordinate[0] - origin[0] + view.getWidth();
				System.out.println("width:"+width);
				System.out.println("x:"+ev.getX());
				if (ev.getX() < width) {
					//点击选中区域
					System.out.println("you click child "+i);
					callback.callback(i);
					break;
				}
			}
			
		}
		return true;
	}

	
}
