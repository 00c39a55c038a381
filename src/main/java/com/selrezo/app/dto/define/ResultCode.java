/*
 * Short status codes for API results: 1000 for success, 2000 for failure, the 3000 range for
 * request and authentication errors, and the 4000 range for exceptions.
 */
package com.selrezo.app.dto.define;

public class ResultCode {

	public static final short RESULT_OK = 1000; // API调用成功
	public static final short RESULT_FAIL = 2000; // API调用失败

	// Exception类错误
	public static final short EXP_UNKNOWN = 4000; // 未知错误
	public static final short EXP_DAO = 4001; // 数据库异常
	public static final short EXP_RUNTIME = 4002; // 运行时异常

	// Result类错误
	public static final short ERR_UNKNOWN = 3000; // 未知错误
	public static final short ERR_NO_RIGHT = 3001; // 无权限提示
	public static final short ERR_NEED_AUTH = 3002; // 认证失败（无Token）
	public static final short ERR_AUTH_FAILED = 3003; // 认证失败（Token无效）
	public static final short ERR_NEED_SIGNIN = 3004; // 需要登录
	public static final short ERR_TIMEOUT = 3005; // 本次服务器被访问的信息与客户端的时间戳相差太大
	public static final short ERR_PARAM_INVALID = 3010; // 参数错误
	public static final short ERR_TOKEN_INVALID = 3011; // Token错误
	public static final short ERR_SIGN_INVALID = 3012; // Sign错误
	public static final short ERR_SNSACCOUNT_INVALID = 3020; // SnsAccount错误
	public static final short ERR_PETNAME_INVALID = 3021; // PetName错误
	public static final short ERR_USERTYPE_INVALID = 3022; // UserType错误

}
