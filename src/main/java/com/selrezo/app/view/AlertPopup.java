/*
 * Full-screen confirmation popup offering to discard or save a nickname and address. Discarding
 * closes the popup and finishes the hosting activity. Saving splits the address into province and
 * city and passes them with the nickname to MainAction.updateProfile.
 */
package com.selrezo.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.utils.Utils;

public class AlertPopup extends PopupWindow {


	/**
	 * The context must be an Activity, because the discard button casts it in order to finish it.
	 */
	@SuppressWarnings("deprecation")
	public AlertPopup(final Context context, final String nickname, final String address) {
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View mMenuView = inflater.inflate(R.layout.alert, null);
		
		// 丢弃 按钮
		mMenuView.findViewById(R.id.drop).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertPopup.this.dismiss();
				((Activity)context).finish();
			}
		});
		//保存 事件
		mMenuView.findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Expects exactly one space: "A B" gives two parts and is saved, while "A" or "A B
				// C" shows the format toast and closes without saving.
				String[] addresses = address.split(" ");
				//保存起来
				if (addresses.length != 2) {
					Utils.Toast("地址格式不正确!", false);
					AlertPopup.this.dismiss();
					return;
				}
				MainAction.getInstance().updateProfile(nickname, addresses[0], addresses[1]);
				AlertPopup.this.dismiss();
			}
		});
		
        //设置弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        this.setHeight(LayoutParams.FILL_PARENT);
        //设置弹出窗体可获得焦点
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xaa000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
		
		setContentView(mMenuView);
		
	}

}
