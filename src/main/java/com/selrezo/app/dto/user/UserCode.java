package com.selrezo.app.dto.user;

/** 
 * 描述: 用户相关常量类
 */
public class UserCode {
	/**
	 * 1 登录
	 */
	public static final short LOGIN = 1;
	/**
	 * 0 未登录
	 */
	public static final short NO_LOGIN = 0;
	
	/**
	 * regist 注册
	 */
	public static final String SNSTYPE_REGIST = "regist";
	/**
	 * sinaweibo 新浪微博
	 */
	public static final String SNSTYPE_SINAWEIBO = "sinaweibo";
	/**
	 * wechat 微信
	 */
	public static final String SNSTYPE_WECHAT = "wechat";
	/**
	 * QQ
	 */
	public static final String SNSTYPE_QQ = "qq";
	/**
	 * 6001,游客
	 */
	public static final int USERTYPE_VISITOR = 6001;
	/**
	 * 6010,登录用户
	 */
	public static final int USERTYPE_LOGIN = 6010;
}
