/*
 * Token response: adds a token string and the user's data to the common result code and message,
 * both set and read through plain accessors.
 */
package com.selrezo.app.dto.auth;

import com.selrezo.app.dto.common.CommonRes;
import com.selrezo.app.dto.user.UserData;

/**
 * 令牌返回
 */
public class AuthRes extends CommonRes {

	private String token;
	private UserData userData;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}
}
