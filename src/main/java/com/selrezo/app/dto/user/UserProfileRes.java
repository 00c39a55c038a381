/*
 * Profile response: wraps one UserData alongside the common result code and message.
 */
package com.selrezo.app.dto.user;

import com.selrezo.app.dto.common.CommonRes;

public class UserProfileRes extends CommonRes {

	private UserData userData;

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}
}
