/*
 * Full-screen share sheet: the five share icons all report to the single listener supplied by the
 * caller, which has to tell them apart by view, while the cancel icon only dismisses the popup. A
 * semi-transparent background fills the window behind the icons, and taps on empty space are
 * swallowed.
 */
package com.selrezo.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selrezo.app.R;

public class SharePopup extends PopupWindow {
	/**
	 * Used only to obtain the layout inflater.
	 */
	private Activity parentActivity;
	private ImageView weixinImage, friendsImage, qqImage, qZoneImage, sinaImage, cancelImage;
	public SharePopup(Activity activity, View.OnClickListener listener){
		parentActivity = activity;
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.share_popup, null);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setContentView(mMenuView);
		this.setFocusable(true);
		
		weixinImage = (ImageView)mMenuView.findViewById(R.id.weixin);
		friendsImage = (ImageView)mMenuView.findViewById(R.id.friends);
		qqImage = (ImageView)mMenuView.findViewById(R.id.qq);
		qZoneImage = (ImageView)mMenuView.findViewById(R.id.qzone);
		sinaImage = (ImageView)mMenuView.findViewById(R.id.sina);
		cancelImage = (ImageView)mMenuView.findViewById(R.id.cancel);
		
		// The caller's listener is attached as is, so the popup stays open after a share tap
		// unless that listener dismisses it.
		weixinImage.setOnClickListener(listener);
		friendsImage.setOnClickListener(listener);
		qqImage.setOnClickListener(listener);
		qZoneImage.setOnClickListener(listener);
		sinaImage.setOnClickListener(listener);
		cancelImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ColorDrawable dw = new ColorDrawable(0xaa000000);
		this.setBackgroundDrawable(dw);
		// Returning true consumes every touch that reaches the root view, so taps outside the
		// icons do nothing.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				return true;
			}
		});
	}
}
