/*
 * String constants naming the share channels; the values "wechat" and "sinaweibo" are the same
 * strings as two origin constants in BlogCode.
 */
package com.selrezo.app.dto.behavior;

// 分享方式
public class ShareCode {

	public static final String SHAREWAY_WECHAT = "wechat"; // 微信好友
	public static final String SHAREWAY_WECHATCIRCLE = "wechatcircle"; // 微信朋友圈
	public static final String SHAREWAY_SINAWEIBO = "sinaweibo"; // 新浪微博
	public static final String SHAREWAY_QQ = "qq"; // QQ好友
	public static final String SHAREWAY_QQSPACE = "qqspace"; // QQ空间
}
