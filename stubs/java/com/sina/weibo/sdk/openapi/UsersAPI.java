/*
 * Stand-in for the Weibo SDK's UsersAPI (not served by any registry): no Weibo server here; show()
 * keeps the listener so a test can answer with the user JSON as Weibo would
 * (listener.onComplete(json)).
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

	/** The listener of the last show() call. */
	public static RequestListener lastListener;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void show(long uid, RequestListener listener) {
		lastListener = listener;
	}
}
