/*
 * Handles two broadcasts: the push SDK's action, which carries either a message or the client id,
 * and the app's notification-tap action. A message payload is decoded from UTF-8 JSON into
 * PushData and shown as a notification. A client id is passed to MainAction for binding, but only
 * while DataManager reports that none is bound. A tap opens WebViewActivity on the URL that the
 * broadcast carries.
 */
package com.selrezo.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.igexin.sdk.PushConsts;
import com.selrezo.app.MainAction;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.activity.WebViewActivity;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.push.PushData;
import com.selrezo.app.utils.Utils;

import java.nio.charset.Charset;

/**
 * 推送：消息显示为通知，客户端 id 与后台绑定一次；点击通知打开其网页
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// DataManager and the toasts read RuntimeInfo.context.
		if (RuntimeInfo.context == null) {
			RuntimeInfo.context = context.getApplicationContext();
		}
		String action = intent.getAction();
		if ("com.igexin.sdk.action.selrezo".equals(action)) {
			int pushAction = intent.getIntExtra("action", 0);
			if (pushAction == PushConsts.GET_MSG_DATA) {
				String json = new String(intent.getByteArrayExtra("payload"), Charset.forName("UTF-8"));
				Utils.showNotification(new Gson().fromJson(json, PushData.class), context);
			} else if (pushAction == PushConsts.GET_CLIENTID) {
				if (!DataManager.getInstance().isCidBind()) {
					MainAction.getInstance().bindPushClientId(intent.getStringExtra("clientid"));
				}
			}
		} else if ("com.selrezo.app.notification.blogdetail".equals(action)) {
			Intent webIntent = new Intent(context, WebViewActivity.class);
			webIntent.putExtra("url", intent.getStringExtra("url"));
			// A receiver's context is not an activity, so the activity has to be started in a new
			// task.
			webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(webIntent);
		}
	}
}
