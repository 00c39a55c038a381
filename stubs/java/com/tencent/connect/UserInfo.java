/*
 * Stand-in for the Tencent (QQ) SDK's UserInfo (not served by any registry): no QQ server here;
 * getUserInfo() keeps the listener so a test can answer as QQ would (listener.onComplete(JSONObject
 * with nickname, figureurl_qq_2)).
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

	/** The listener of the last getUserInfo() call. */
	public static IUiListener lastListener;

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		lastListener = listener;
	}
}
