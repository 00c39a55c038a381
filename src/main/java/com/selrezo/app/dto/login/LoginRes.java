package com.selrezo.app.dto.login;

import com.selrezo.app.dto.common.CommonRes;
import com.selrezo.app.dto.user.UserData;

/**
 * 登录返回；firstLogin 为 "0" 表示首次登录
 */
public class LoginRes extends CommonRes {

	private String token;
	private UserData userData;
	private String firstLogin;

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

	public String getFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(String firstLogin) {
		this.firstLogin = firstLogin;
	}
}
