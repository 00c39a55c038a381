/*
 * Adds the first-login flag to the token response; the flag is held as a string, not as a boolean.
 */
package com.selrezo.app.dto.login;

import com.selrezo.app.dto.auth.AuthRes;

/**
 * 登录返回：令牌、用户数据，以及 firstLogin（"0" 表示首次登录）
 */
public class LoginRes extends AuthRes {

	private String firstLogin;

	public String getFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(String firstLogin) {
		this.firstLogin = firstLogin;
	}
}
