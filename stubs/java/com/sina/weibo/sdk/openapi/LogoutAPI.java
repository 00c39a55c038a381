/*
 * Stand-in for the Weibo SDK's LogoutAPI (not served by any registry): no Weibo server here;
 * logout() keeps the listener so a test can answer as Weibo would.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI {

	/** The listener of the last logout() call. */
	public static RequestListener lastListener;

	public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void logout(RequestListener listener) {
		lastListener = listener;
	}
}
