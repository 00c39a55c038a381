/*
 * Stand-in for the app's backend (the real one cannot be had): every path the backend stand-in
 * answers, in one place. API paths take a POST of a JSON body (README.md, protocol table); the
 * others are served by GET.
 */
package backend;

public final class Paths {

	public static final String TOKEN_GET = "/oauth/token/get";
	public static final String CODE_GET = "/verification/code/get";
	public static final String LOGIN_CAPTCHA = "/login/captcha";
	public static final String LOGIN_PASSWORD = "/login/password";
	public static final String LOGIN_SNS = "/login/sns";
	public static final String LOGIN_WECHAT = "/login/wechat";
	public static final String PASSWORD_SET = "/password/set";
	public static final String PASSWORD_CHANGE = "/password/change";
	public static final String LOGOUT = "/logout";
	public static final String BLOG_NEW = "/blog/new";
	public static final String BLOG_HISTORY = "/blog/history";
	public static final String BLOG_SOURCE = "/blog/source";
	public static final String SEARCH_BLOG = "/search/blog";
	public static final String SEARCH_FAVORITES = "/search/favorites";
	public static final String FAVORITES_ADD = "/favorites/add";
	public static final String FAVORITES_DELETE = "/favorites/delete";
	public static final String FAVORITES_LIST = "/favorites/list";
	public static final String COMMENT_ADD = "/comment/add";
	public static final String FEEDBACK_ADD = "/feedback/add";
	public static final String FEEDBACK_LIST = "/feedback/list";
	public static final String PROFILE_UPDATE = "/user/profile/update";
	public static final String ADDRESS_LIST = "/user/address/list";
	public static final String VERSION_CHECK = "/version/check";
	public static final String ABOUT = "/system/about";
	public static final String ACTIVITY = "/activity/current";
	public static final String INVITE_CODE = "/invite/code";
	public static final String QRCODE_SCAN = "/qrcode/scan";
	public static final String PUSH_BIND = "/push/bind";
	/** multipart/form-data POST, token in the query (?token=...), file in part "file" */
	public static final String UPLOAD_AVATAR = "/upload/avatar";

	// Served by GET (an image path may carry the app's "@<w>w_<h>h_1e_1c" suffix)
	public static final String IMG = "/img/"; // seed images, e.g. /img/cover1.png
	public static final String IMG_AVATAR = "/img/avatar.png"; // default portrait
	public static final String IMG_LOGO = "/img/logo.png"; // share image
	public static final String IMG_INVITE = "/img/invite/"; // + invite code + ".png": QR of the share URL
	public static final String AVATAR = "/avatar/"; // uploaded portraits
	public static final String PAGE = "/page/";
	public static final String PAGE_ABOUT = "/page/about.html";
	public static final String PAGE_ACTIVITY = "/page/activity.html";
	public static final String PAGE_SHARE = "/page/share.html"; // ?code=<invite code>
	public static final String PAGE_BLOG = "/page/blog/"; // + blogid + ".html" (a blog's originUrl)
	public static final String FILE = "/file/";
	public static final String APK = "/file/selrezo-2.apk";

	private Paths() {
	}
}
