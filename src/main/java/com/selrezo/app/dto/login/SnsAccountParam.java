/*
 * Request parameters for signing in with a third-party account: the account's id, nickname,
 * avatar, type, login token and that token's expiry. They are added to the shared CommonParam
 * fields and read and written through plain getters and setters.
 */
package com.selrezo.app.dto.login;

import com.selrezo.app.dto.common.CommonParam;

/** 
 * 描述: 第三方登录SnsAccount请求参数
 */
public class SnsAccountParam extends CommonParam{
	
	/**
	 * 第三方账号的唯一id
	 */
	private String snsUid;
	/***
	 * 第三方账号的昵称
	 */
	private String snsPetname;
	/***
	 * 第三方账号的头像
	 */
	private String snsPortrait;
	/***
	 * 第三方账号类型（sinaweibo、wechat、qq）
	 */
	private String snsType;
	/***
	 * 第三方账号的登录token
	 */
	private String snsToken;
	/***
	 * 第三方账号的登录token过期时间
	 */
	private Long snsExpireTime;
	
	public String getSnsUid() {
		return snsUid;
	}
	public void setSnsUid(String snsUid) {
		this.snsUid = snsUid;
	}
	public String getSnsPetname() {
		return snsPetname;
	}
	public void setSnsPetname(String snsPetname) {
		this.snsPetname = snsPetname;
	}
	public String getSnsPortrait() {
		return snsPortrait;
	}
	public void setSnsPortrait(String snsPortrait) {
		this.snsPortrait = snsPortrait;
	}
	public String getSnsType() {
		return snsType;
	}
	public void setSnsType(String snsType) {
		this.snsType = snsType;
	}
	public String getSnsToken() {
		return snsToken;
	}
	public void setSnsToken(String snsToken) {
		this.snsToken = snsToken;
	}
	public Long getSnsExpireTime() {
		return snsExpireTime;
	}
	/**
	 * The expiry is a boxed Long, so it stays null when none is set; this class does not fix its
	 * unit.
	 */
	public void setSnsExpireTime(Long snsExpireTime) {
		this.snsExpireTime = snsExpireTime;
	}
}
