/*
 * Short codes for client operating systems and for object kinds, blog or comment.
 */
package com.selrezo.app.dto.comment;

public class CommonCode {

	public static final short OSTYPE_ANDROID = 7120; // android
	public static final short OSTYPE_IOS = 7121; // ios
	
	public static final short OBJECTTYPE_BLOG = 7100; // 博文
	public static final short OBJECTTYPE_COMMENT = 7101; // 评论
}
