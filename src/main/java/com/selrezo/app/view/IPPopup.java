/*
 * Full-screen popup for editing the server and picture addresses, prefilled from Consts. OK
 * accepts the input only when both fields pass isValidUrl, stores them through DataManager, and if
 * both saves succeed clears the stored blogs and config entries 0 to 3; cancel dismisses the popup
 * and also finishes the host, so the context passed in must be an Activity.
 */
package com.selrezo.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.selrezo.app.Consts;
import com.selrezo.app.R;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPPopup extends PopupWindow {
	private EditText serverAddressEditor;
	private EditText picAddressEditor;
	
	public IPPopup(final Context context){
		//加载布局
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.ip, null);
		serverAddressEditor = (EditText)mMenuView.findViewById(R.id.server_ip);
		picAddressEditor = (EditText)mMenuView.findViewById(R.id.picture_ip);
		serverAddressEditor.setText(Consts.SELREZO_HTTP_URL);
		picAddressEditor.setText(Consts.UPLOAD_AVARTA_URL);
		
		//取消按键
		mMenuView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				((Activity)context).finish();
			}
		});
		//确认按键
		mMenuView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String sIp = serverAddressEditor.getText().toString();
				String pIp = picAddressEditor.getText().toString();
				if(isValidUrl(sIp) && isValidUrl(pIp)) {
					// The && skips the second save when the first fails; if either fails, the
					// stored blogs and config stay as they were, but the popup still closes.
					if(DataManager.getInstance().saveAddress(11, sIp) && 
							DataManager.getInstance().saveAddress(12, pIp)) {
						DataManager.getInstance().clearBlogs();
						DataManager.getInstance().deleteConfig(0);
						DataManager.getInstance().deleteConfig(1);
						DataManager.getInstance().deleteConfig(2);
						DataManager.getInstance().deleteConfig(3);
					}
					dismiss();
				} else {
					// Invalid input keeps the popup open so the user can correct it.
					Utils.Toast("地址输入格式不正确！", false);
				}
			}
		});
	
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的窗口大小
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xaa000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
	
	private boolean isValidUrl(String url) {
		Pattern pattern = Pattern.compile("(http|ftp|https)://[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");
		Matcher matcher = pattern.matcher(url);
		return matcher.matches();
	}
}
