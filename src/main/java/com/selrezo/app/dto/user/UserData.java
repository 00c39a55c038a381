/*
 * Bean for a user's profile: id, nickname, portrait, user type, account type, mobile, province and
 * city. DataManager hands it out through getUserData, and the tests check its fields after each
 * kind of sign-in.
 */
package com.selrezo.app.dto.user;

/**
 * 用户数据；userType 6001 游客，6010 登录用户
 */
public class UserData {

	private Long userid;
	private String petname; // 昵称
	private String portrait; // 头像
	/**
	 * Boxed, so it is null when no type has been set.
	 */
	private Integer userType;
	/**
	 * Holds the sign-in source as a string; the tests expect wechat, sinaweibo or qq after those
	 * sign-ins.
	 */
	private String accountType;
	/**
	 * After an SMS-code or password login, the tests expect this to hold the number that logged
	 * in.
	 */
	private String mobile;
	private String province;
	private String city;

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public String getPetname() {
		return petname;
	}

	public void setPetname(String petname) {
		this.petname = petname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
