package com.selrezo.app;

/**
 * App constants. The two server addresses are placeholders: DataManager overwrites them from the
 * address settings (config ids 11 and 12) that the IP screen saves.
 */
public class Consts {

	public static final String LOG_LEVEL = "debug";

	public static String SELREZO_HTTP_URL = "http://api.example.invalid"; // 服务器地址
	public static String UPLOAD_AVARTA_URL = "http://api.example.invalid/upload/avatar"; // 头像上传地址

	public static final int REQUEST_CODE_PICK_IMAGE = 1001; // 相册选图
	public static final int REQUEST_CODE_CROP_IMAGE = 1002; // 裁剪
	public static final int REQUEST_CODE_CAPTURE_CAMEIA = 1003; // 拍照

	public static final String WEIBO_SCOPE = "all";
}
