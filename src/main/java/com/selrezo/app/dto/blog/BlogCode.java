/*
 * Integer and string codes for blog content kinds, display layouts and origin sources.
 */
package com.selrezo.app.dto.blog;

public class BlogCode {

	/**
	 * Content-type codes span 5200 to 5204 and display codes 5211 to 5216, so the two integer
	 * groups never share a value.
	 */
	public static final int BLOGTYPE_IMGTXT = 5200; // 图文
	public static final int BLOGTYPE_IMGS = 5201; // 图片
	public static final int BLOGTYPE_TXT = 5202; // 文本
	public static final int BLOGTYPE_VIDEO = 5203; // 视频
	public static final int BLOGTYPE_GIF = 5204; // gif

	public static final int BLOGSHOWTYPE_TXT = 5211; // 文本
	public static final int BLOGSHOWTYPE_ONEIMG = 5212; // 一张图
	public static final int BLOGSHOWTYPE_TWOIMGS = 5213; // 两张图
	public static final int BLOGSHOWTYPE_THREEIMGS = 5214; // 三张图
	public static final int BLOGSHOWTYPE_BIGIMG = 5215; // 大图
	public static final int BLOGSHOWTYPE_VIDEO = 5216; // 视频

	/**
	 * Origin codes are strings rather than numbers, so they stay apart from the integer ranges
	 * above.
	 */
	public static final String BLOG_ORIGINTYPE_SINAWEIBO = "sinaweibo"; // 新浪微博
	public static final String BLOG_ORIGINTYPE_WECHAT = "wechat"; // 公众号
	public static final String BLOG_ORIGINTYPE_WEB = "web"; // 网页
}
