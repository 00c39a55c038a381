/*
 * Stand-in for the Weibo SDK's SsoHandler (not served by any registry): no Weibo app here, so
 * authorize() signs nobody in; it keeps the listener so a test can answer as Weibo would, either
 * through lastListener directly or with the activity result Weibo would send
 * (authorizeCallBack: request code 32973, RESULT_OK with the answer Bundle as extras, or
 * RESULT_CANCELED).
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private static final int REQUEST_CODE_SSO_AUTH = 32973;

	/** The listener of the last authorize() call. */
	public static WeiboAuthListener lastListener;

	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		mListener = listener;
		lastListener = listener;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
			return;
		}
		WeiboAuthListener listener = mListener;
		mListener = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			listener.onComplete(data.getExtras());
		} else {
			listener.onCancel();
		}
	}
}
