/*
 * Plain bean for a user: a numeric uid, a nickname, an avatar string and a flag for whether the
 * user is followed, each held in a field with a getter and a setter.
 */
package com.selrezo.app.bean;

public class User {

	private long uid;
	private String nickName;
	private String avatar;
	private boolean followed;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}
}
