/*
 * Shows the recommendation-count tip as a top-centred custom toast. The last toast is kept in a
 * static field, so a new tip or stopToast cancels it first.
 */
package com.selrezo.app.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selrezo.app.R;

public class ToastUtils {
	
	private static Toast toast = null;
	/**
	 * 停止当前toast
	 */
	public static void stopToast(Context context) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
	
	/**
	 * 提示推荐数量toast
	 * @param cnt
	 * @param context
	 */
	public static void toast(int cnt, Context context){
		// The previous tip is cancelled so counts replace each other instead of queueing.
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		View view = View.inflate(context, R.layout.tips, null);
		TextView tipsView = (TextView) view.findViewById(R.id.tips);
		String tips;
		// A positive count fills the recommand_cnt format; zero or less shows the nothing string.
		if (cnt > 0) {
			tips = String.format(context.getResources().getString(R.string.recommand_cnt), cnt);
		} else {
			tips = context.getResources().getString(R.string.nothing);
		}
		tipsView.setText(tips);
		
		if(toast == null){
			toast = new Toast(context);
		}
		
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);    
        toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
}
