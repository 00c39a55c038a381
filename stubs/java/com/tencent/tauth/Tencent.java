/*
 * Stand-in for the Tencent (QQ) SDK's Tencent (not served by any registry): no QQ app here, so it
 * signs nobody in and shares nothing; login() and the shares keep what they were handed so a test
 * can answer as QQ would (listener.onComplete(JSONObject with openid, access_token, expires_in)).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	/** The listener of the last login() call. */
	public static IUiListener lastLoginListener;
	/** The params of the last shareToQQ() and shareToQzone() calls, and the last share listener. */
	public static Bundle lastQQShare;
	public static Bundle lastQzoneShare;
	public static IUiListener lastShareListener;

	private final QQToken mQQToken;

	private Tencent(String appId) {
		mQQToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		lastLoginListener = listener;
		return 0;
	}

	public QQToken getQQToken() {
		return mQQToken;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastQQShare = params;
		lastShareListener = listener;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastQzoneShare = params;
		lastShareListener = listener;
	}
}
