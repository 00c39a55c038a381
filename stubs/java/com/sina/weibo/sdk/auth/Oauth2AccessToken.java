/*
 * Stand-in for the Weibo SDK's Oauth2AccessToken (not served by any registry): parses the Bundle
 * an authorisation answers with ("uid", "access_token", "expires_in" in seconds). Plain fields
 * only, as DataManager stores it and reads it back with Gson.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String uid = "";
	private String token = "";
	/** When the token expires, in ms since the epoch; 0 when unknown. */
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.uid = string(bundle, "uid");
		accessToken.token = string(bundle, "access_token");
		String expiresIn = string(bundle, "expires_in");
		if (!TextUtils.isEmpty(expiresIn)) {
			try {
				accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
			} catch (NumberFormatException e) {
				accessToken.expiresTime = 0;
			}
		}
		return accessToken;
	}

	private static String string(Bundle bundle, String key) {
		Object value = bundle.get(key);
		return value == null ? "" : value.toString();
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
