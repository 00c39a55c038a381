package com.selrezo.app.dto.common;

/**
 * Codes are grouped by range: priorities 6301-6303, types 6311-6312, subtypes 6331-6332, channel
 * 6351.
 */
public class PushCode {

	// 推送消息类型
	public static final short PUSH_TYPE_NOTIFICATION = 6311; // 通知
	public static final short PUSH_TYPE_NEWS = 6312; // 新消息

	// 消息优先级
	public static final short PUSH_PRIORITY_HIGH = 6301; // 高
	public static final short PUSH_PRIORITY_MIDDLE = 6302; // 中
	public static final short PUSH_PRIORITY_LOW = 6303; // 低

	// 推送子类型
	public static final short PUSH_MSGTYPE_SYSTEM = 6331; // 系统
	public static final short PUSH_MSGTYPE_BLOG = 6332; // 博文

	// 消息通道
	public static final short PUSH_CHANNEL_GETUI = 6351; // 个推
}
