/*
 * Stand-in for the Weibo SDK's WeiboShareSDK (not served by any registry): the share API it
 * creates plays an installed Weibo app that shares nothing; each request sent (and the listener
 * of the form that asks for authorisation) is kept so a test can read it and answer as Weibo
 * would.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

	/** The request of the last sendRequest() call, and the listener of the last one that had one. */
	public static SendMultiMessageToWeiboRequest lastRequest;
	public static WeiboAuthListener lastAuthListener;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				lastRequest = request;
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
					String token, WeiboAuthListener listener) {
				lastRequest = request;
				lastAuthListener = listener;
				return true;
			}
		};
	}
}
