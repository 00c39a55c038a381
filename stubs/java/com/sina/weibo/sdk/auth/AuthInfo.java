/*
 * Stand-in for the Weibo SDK's AuthInfo (not served by any registry): the app key, redirect URL
 * and scope an authorisation would be asked with; nothing here reads them.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
