/*
 * Stand-in for the Weibo SDK's SsoHandler (not served by any registry): no Weibo app here, so
 * authorize() signs nobody in; it keeps the listener (lastListener) so a test can answer as Weibo
 * would. It starts no activity, so authorizeCallBack() has no result of its own to pass on.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	/** The listener of the last authorize() call. */
	public static WeiboAuthListener lastListener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		lastListener = listener;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
