/*
 * Replacement for the SlidingMenu library (not served by any registry): a FrameLayout holding the
 * content and, over it, the menu behind (GONE until showMenu()). The shown menu leaves the
 * behind offset of the content uncovered on the right; a touch there closes the menu. With
 * TOUCHMODE_FULLSCREEN a swipe to the right over the content opens the menu; TOUCHMODE_NONE
 * leaves every swipe to the content.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehind;
	private View mContent;
	private int mBehindOffset;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		// Touches on the shown menu stay in the menu and never reach the content below.
		mBehind.setClickable(true);
		mBehind.setVisibility(View.GONE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.rightMargin = offset;
		mBehind.setLayoutParams(lp);
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void showMenu() {
		mBehind.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached for a gesture taken over by track(), or one that nothing below wanted.
		track(ev);
		return true;
	}

	private boolean track(MotionEvent ev) {
		boolean menuShowing = mBehind.getVisibility() == View.VISIBLE;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			if (menuShowing && mDownX >= getWidth() - mBehindOffset) {
				mBehind.setVisibility(View.GONE);
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!menuShowing && mTouchModeAbove == TOUCHMODE_FULLSCREEN && dx > mTouchSlop
					&& dx > Math.abs(ev.getY() - mDownY)) {
				showMenu();
				return true;
			}
			break;
		}
		return false;
	}
}
