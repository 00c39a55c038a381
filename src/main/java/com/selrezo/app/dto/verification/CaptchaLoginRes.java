/*
 * Reply to a captcha login, carrying the logged-in user's data and a first-login flag beside the
 * CommonRes fields.
 */
package com.selrezo.app.dto.verification;

import com.selrezo.app.dto.common.CommonRes;
import com.selrezo.app.dto.user.UserData;

/**
 * 验证码登陆响应类
 *
 */
public class CaptchaLoginRes extends CommonRes {
	
	/**
	 * 用户数据
	 */
	private UserData userData;
	
	/**
	 * 首次登陆标示
	 */
	private short firstLogin;
	
	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	public short getFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(short firstLogin) {
		this.firstLogin = firstLogin;
	}

	
	/**
	 * Prints only this class's two fields; values inherited from CommonRes are left out.
	 */
	@Override
	public String toString() {
		
		return "CaptchaLoginRes [userData=" + userData
				+ ", firstLogin=" + firstLogin + "]";
	}

}
