/*
 * Sends every backend request for the app and turns each answer into a Message for the screens. A
 * public method builds a JSON body through body(), which adds the signed common fields. call() or
 * uploadFile() then queues the request on one background thread, where it is sent with
 * HttpURLConnection and parsed with Gson. OnOk handles a success, and post() sends the result to
 * RuntimeInfo.uiHandler. State is shared with DataManager (token, user, location) and RuntimeInfo
 * (context, handler). start() must run first, because it sets RuntimeInfo.context and uiHandler,
 * and getVersionCode(), getTencent() and post() read them.
 */
package com.selrezo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selrezo.app.bean.CheckVersion;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.activity.ActivityRes;
import com.selrezo.app.dto.auth.AuthRes;
import com.selrezo.app.dto.auth.IOAuth;
import com.selrezo.app.dto.blog.BlogDTO;
import com.selrezo.app.dto.blog.BlogListParam;
import com.selrezo.app.dto.blog.BlogListRes;
import com.selrezo.app.dto.comment.CommentRes;
import com.selrezo.app.dto.common.CommonParam;
import com.selrezo.app.dto.common.CommonRes;
import com.selrezo.app.dto.define.ResultCode;
import com.selrezo.app.dto.favorites.FavoritesListRes;
import com.selrezo.app.dto.favorites.FavoritesParam;
import com.selrezo.app.dto.feedback.FeedBackListRes;
import com.selrezo.app.dto.invite.InviteCodeRes;
import com.selrezo.app.dto.login.LoginRes;
import com.selrezo.app.dto.login.SnsAccountParam;
import com.selrezo.app.dto.qrcode.QRCodeScanRes;
import com.selrezo.app.dto.system.AboutRes;
import com.selrezo.app.dto.upload.UploadRes;
import com.selrezo.app.dto.user.AddressJsonRes;
import com.selrezo.app.dto.user.UserCode;
import com.selrezo.app.dto.user.UserData;
import com.selrezo.app.dto.user.UserProfileRes;
import com.selrezo.app.log.LogPrinter;
import com.selrezo.app.utils.StringUtils;
import com.selrezo.app.utils.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Talks to the backend (README protocol table). Every call runs off the main thread and its result
 * reaches the screens as a Message posted on RuntimeInfo.uiHandler.
 */
public class MainAction {

	private static final String TAG = "MainAction";

	// 接口路径（与服务端 backend.Paths 一致）
	private static final String PATH_TOKEN = IOAuth.APIUQ_OAUTH_TOKEN;
	/**
	 * Paths that start with "/" are resolved against Consts.SELREZO_HTTP_URL inside call(), so an
	 * address changed later still applies to every request queued after the change.
	 */
	private static final String PATH_VALIDATE_CODE = "/verification/code/get";
	private static final String PATH_LOGIN_CAPTCHA = "/login/captcha";
	private static final String PATH_LOGIN_PASSWORD = "/login/password";
	private static final String PATH_LOGIN_SNS = "/login/sns";
	private static final String PATH_LOGIN_WECHAT = "/login/wechat";
	private static final String PATH_PASSWORD_SET = "/password/set";
	private static final String PATH_PASSWORD_CHANGE = "/password/change";
	private static final String PATH_LOGOUT = "/logout";
	private static final String PATH_BLOG_NEW = "/blog/new";
	private static final String PATH_BLOG_HISTORY = "/blog/history";
	private static final String PATH_BLOG_SOURCE = "/blog/source";
	private static final String PATH_FAVORITES_ADD = "/favorites/add";
	private static final String PATH_FAVORITES_DELETE = "/favorites/delete";
	private static final String PATH_FAVORITES_LIST = "/favorites/list";
	private static final String PATH_COMMENT_ADD = "/comment/add";
	private static final String PATH_FEEDBACK_ADD = "/feedback/add";
	private static final String PATH_FEEDBACK_LIST = "/feedback/list";
	private static final String PATH_PROFILE_UPDATE = "/user/profile/update";
	private static final String PATH_ADDRESS_LIST = "/user/address/list";
	private static final String PATH_VERSION_CHECK = "/version/check";
	private static final String PATH_ABOUT = "/system/about";
	private static final String PATH_ACTIVITY = "/activity/current";
	private static final String PATH_INVITE_CODE = "/invite/code";
	private static final String PATH_QRCODE_SCAN = "/qrcode/scan";
	private static final String PATH_PUSH_BIND = "/push/bind";

	/**
	 * The broadcast action the receiver listens for; only broadcasts with an "action" extra of 2
	 * are acted on.
	 */
	private static final String ACTION_PROCESS = "com.selrezo.app.action.process";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Posted as obj of a failure message when no response could be parsed or the response carries
	 * no message.
	 */
	private static final String NET_FAIL = "网络连接失败！";
	/**
	 * Sent as arg1 on blog-list messages so listeners can tell the lists apart; industry lists
	 * send their category (1..4) instead, and these two values lie outside that range.
	 */
	private static final int LOCATION_COLUMN = 100;
	private static final int RECOMMEND_COLUMN = -1;
	/**
	 * Count used by every history request; requests for newer blogs take their count from the
	 * caller.
	 */
	private static final int PAGE_SIZE = 20;

	private static MainAction instance;

	private final Gson gson = new Gson();
	/**
	 * A single thread runs all requests one at a time in submission order, so a slow request (up
	 * to 10 s connect plus 20 s read) delays every queued one. The daemon flag keeps the thread
	 * from holding the process open.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "MainAction");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Remembered with the context it was registered on, so unRegisterReceiver() unregisters from
	 * that same context.
	 */
	private BroadcastReceiver receiver;
	private Context receiverContext;
	/**
	 * 0 means not read yet; getVersionCode() fills it on first use.
	 */
	private int versionCode;
	private Tencent tencent;
	private IWXAPI weixinApi;

	// MainAction 自己的消息入口：微博(10)、QQ(13) 授权后带 SnsAccountParam 登录
	private final Handler inbox = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Both logins succeed with 4; a failure posts 9 for message 10 and 15 for message 13.
			// Messages with other codes, or whose obj is not a SnsAccountParam, are dropped.
			if ((msg.what == 10 || msg.what == 13) && msg.obj instanceof SnsAccountParam) {
				login(PATH_LOGIN_SNS, body((SnsAccountParam) msg.obj), 4, msg.what == 10 ? 9 : 15);
			}
		}
	};

	/**
	 * ok() runs on the executor thread, not the main thread, so implementations reach the screens
	 * only through post().
	 */
	private interface OnOk<T> {
		void ok(T res);
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls share one instance.
	 */
	public static synchronized MainAction getInstance() {
		if (instance == null) {
			instance = new MainAction();
		}
		return instance;
	}

	/**
	 * Queues msg on the main-looper inbox, so the SNS login starts from the main thread and its
	 * request still runs on the executor.
	 */
	public void sendMessage(Message msg) {
		inbox.sendMessage(msg);
	}

	/**
	 * Loads the stored settings and posts 0 when a token is stored; otherwise asks the backend for
	 * one and posts 2 (AuthRes, saved by SplashActivity) or 1 when that fails.
	 */
	public void start(Context context) {
		// Each runtime field is filled only while unset, so later start() calls from other screens
		// keep the first context, handler and screen size.
		if (RuntimeInfo.context == null) {
			RuntimeInfo.context = context.getApplicationContext();
		}
		if (RuntimeInfo.uiHandler == null) {
			RuntimeInfo.uiHandler = new UIHandler();
		}
		if (RuntimeInfo.width == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			RuntimeInfo.width = dm.widthPixels;
			RuntimeInfo.height = dm.heightPixels;
		}
		registerReceiver();
		// Settings must be loaded before the token check below, because the stored token comes
		// from them.
		DataManager.getInstance().loadDataFromDb();
		if (!StringUtils.isEmpty(DataManager.getInstance().getToken())) {
			LogPrinter.d(TAG, "token stored");
			post(0, 0, null);
			return;
		}
		// Nothing is saved here; the AuthRes travels to the listeners in message 2, and a failure
		// posts 1 with the server's message or NET_FAIL.
		call(PATH_TOKEN, body(new CommonParam()), AuthRes.class, 1, 0, new OnOk<AuthRes>() {
			@Override
			public void ok(AuthRes res) {
				post(2, 0, res);
			}
		});
	}

	private void registerReceiver() {
		// Registration is skipped only when it is already done on the current context. After
		// unRegisterReceiver() has cleared the receiver, the next start() registers again.
		if (receiver != null && receiverContext == RuntimeInfo.context) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("action", 0) == 2) {
					LogPrinter.d(TAG, "isCidBind:" + intent.getBooleanExtra("isCidBind", false));
				}
			}
		};
		receiverContext = RuntimeInfo.context;
		IntentFilter filter = new IntentFilter(ACTION_PROCESS);
		receiverContext.registerReceiver(receiver, filter);
	}

	public void unRegisterReceiver() {
		if (receiver != null) {
			receiverContext.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Created on first use with RuntimeInfo.context, so start() must have run before the first
	 * call.
	 */
	public Tencent getTencent() {
		if (tencent == null) {
			tencent = Tencent.createInstance(QQ_APP_ID, RuntimeInfo.context);
		}
		return tencent;
	}

	public IWXAPI getWeixinApi() {
		if (weixinApi == null) {
			weixinApi = WXAPIFactory.createWXAPI(RuntimeInfo.context, WECHAT_APP_ID, true);
			// registerApp runs once, when the API object is created.
			weixinApi.registerApp(WECHAT_APP_ID);
		}
		return weixinApi;
	}

	/* ---------------------------- 账号 ---------------------------- */

	// 获取短信验证码；界面自行提示，不回消息
	public void getValidateCode(Context context, String mobile) {
		JsonObject b = body(new CommonParam());
		b.addProperty("mobile", mobile);
		// A fail code of -1 makes call() drop failures, so a failed request leaves no trace except
		// the log.
		call(PATH_VALIDATE_CODE, b, CommonRes.class, -1, 0, new OnOk<CommonRes>() {
			@Override
			public void ok(CommonRes res) {
				LogPrinter.d(TAG, "validate code sent");
			}
		});
	}

	// type 0: 验证码登录 (5 / 6)；1: 密码登录 (4 / 6)
	public void login(int type, String mobile, String pwd) {
		JsonObject b = body(new CommonParam());
		b.addProperty("mobile", mobile);
		// Only type 0 sends "captcha"; any other type sends "password" and uses the password path.
		// For example, type 1 goes to /login/password and posts 4 or 6.
		b.addProperty(type == 0 ? "captcha" : "password", pwd);
		login(type == 0 ? PATH_LOGIN_CAPTCHA : PATH_LOGIN_PASSWORD, b, type == 0 ? 5 : 4, 6);
	}

	// 微信授权码换登录 (4 / 12)
	public void getWexinToken(String code) {
		JsonObject b = body(new CommonParam());
		b.addProperty("code", code);
		login(PATH_LOGIN_WECHAT, b, 4, 12);
	}

	/**
	 * Token and user data are saved before okWhat is posted, so listeners that read DataManager on
	 * that message already see the new login.
	 */
	private void login(String path, JsonObject body, final int okWhat, int failWhat) {
		call(path, body, LoginRes.class, failWhat, 0, new OnOk<LoginRes>() {
			@Override
			public void ok(LoginRes res) {
				// The login user type is set only when the response carries user data.
				if (res.getUserData() != null) {
					res.getUserData().setUserType(UserCode.USERTYPE_LOGIN);
				}
				DataManager.getInstance().saveToken(res.getToken());
				DataManager.getInstance().saveUserData(res.getUserData());
				post(okWhat, 0, res);
			}
		});
	}

	public void set_password(String mobile, String pwd) {
		JsonObject b = body(new CommonParam());
		b.addProperty("mobile", mobile);
		b.addProperty("password", pwd);
		call(PATH_PASSWORD_SET, b, CommonRes.class, 31001, 0, new OnOk<CommonRes>() {
			@Override
			public void ok(CommonRes res) {
				post(31000, 0, null);
			}
		});
	}

	public void change_password(String mobile, String captcha, String pwd) {
		JsonObject b = body(new CommonParam());
		b.addProperty("mobile", mobile);
		b.addProperty("captcha", captcha);
		b.addProperty("password", pwd);
		call(PATH_PASSWORD_CHANGE, b, CommonRes.class, 31003, 0, new OnOk<CommonRes>() {
			@Override
			public void ok(CommonRes res) {
				post(31002, 0, null);
			}
		});
	}

	// 退出登录：保存服务端返回的游客身份，回 16 (UserData)
	public void thirdPartLogout() {
		// The token returned by the server replaces the stored one; a failure is dropped because
		// the fail code is -1.
		call(PATH_LOGOUT, body(new CommonParam()), AuthRes.class, -1, 0, new OnOk<AuthRes>() {
			@Override
			public void ok(AuthRes res) {
				DataManager.getInstance().saveToken(res.getToken());
				DataManager.getInstance().saveUserData(res.getUserData());
				post(16, 0, res.getUserData());
			}
		});
	}

	public void updateProfile(String petname, String province, String city) {
		JsonObject b = body(new CommonParam());
		b.addProperty("petname", petname);
		b.addProperty("province", province);
		b.addProperty("city", city);
		call(PATH_PROFILE_UPDATE, b, UserProfileRes.class, 20005, 0, new OnOk<UserProfileRes>() {
			@Override
			public void ok(UserProfileRes res) {
				post(20004, 0, res);
			}
		});
	}

	public void getAddressList() {
		call(PATH_ADDRESS_LIST, body(new CommonParam()), AddressJsonRes.class, -1, 0, new OnOk<AddressJsonRes>() {
			@Override
			public void ok(AddressJsonRes res) {
				// Only the addressjson field of the response is posted as obj.
				post(20007, 0, res.getAddressjson());
			}
		});
	}

	public void bindPushClientId(String cid) {
		JsonObject b = body(new CommonParam());
		b.addProperty("cid", cid);
		call(PATH_PUSH_BIND, b, CommonRes.class, -1, 0, new OnOk<CommonRes>() {
			@Override
			public void ok(CommonRes res) {
				// The client id counts as bound only after a successful answer; a failure is
				// dropped.
				DataManager.getInstance().setCidBind(true);
			}
		});
	}

	/* ---------------------------- 博文 ---------------------------- */

	// 推荐 (30000 / 30001, arg1 -1)
	public void getNewBlog(long blogid, int count) {
		blogs(PATH_BLOG_NEW, blogBody(blogid, count, null, null), 30000, 30001, RECOMMEND_COLUMN);
	}

	public void getHistoryBlog(long blogid) {
		blogs(PATH_BLOG_HISTORY, blogBody(blogid, PAGE_SIZE, null, null), 30002, 30003, RECOMMEND_COLUMN);
	}

	// 地区 (30013，changed 时 30017 / 30014, arg1 100)
	public void getLocationBlog(long blogid, String place, boolean changed, int count) {
		blogs(PATH_BLOG_NEW, blogBody(blogid, count, null, place(place)), changed ? 30017 : 30013, 30014, LOCATION_COLUMN);
	}

	public void getLocHistoryBlog(long blogid, String place) {
		blogs(PATH_BLOG_HISTORY, blogBody(blogid, PAGE_SIZE, null, place(place)), 30016, 30015, LOCATION_COLUMN);
	}

	// 行业 1..4: 30020/30024/30028/30032 (失败 +1), arg1 = category
	public void getIndustryBlog(long blogid, int category, int count) {
		// Each category uses a block of four codes: new ok, new fail, history ok, history fail.
		// For example, category 2 gives 30024/30025 here and 30026/30027 in the history call;
		// category 3 gives 30028/30029 and 30030/30031.
		int what = 30020 + (category - 1) * 4;
		blogs(PATH_BLOG_NEW, blogBody(blogid, count, (long) category, null), what, what + 1, category);
	}

	public void getIndustryHistoryBlog(long blogid, int category) {
		int what = 30022 + (category - 1) * 4;
		blogs(PATH_BLOG_HISTORY, blogBody(blogid, PAGE_SIZE, (long) category, null), what, what + 1, category);
	}

	/**
	 * Null categoryid and place leave those fields unset for lists that do not filter by industry
	 * or location.
	 */
	private JsonObject blogBody(long blogid, int count, Long categoryid, String place) {
		BlogListParam param = new BlogListParam();
		param.setBlogid(blogid);
		param.setCount(count);
		param.setCategoryid(categoryid);
		param.setPlacename(place);
		return body(param);
	}

	// 调用方未给地区时用已保存的地区
	private String place(String place) {
		// Both null and empty place fall back to the location saved in DataManager.
		return StringUtils.isEmpty(place) ? DataManager.getInstance().getLocation() : place;
	}

	/**
	 * arg1 goes on both the success and the failure message, so a listener can tell which column
	 * the answer belongs to.
	 */
	private void blogs(String path, JsonObject body, final int okWhat, int failWhat, final int arg1) {
		call(path, body, BlogListRes.class, failWhat, arg1, new OnOk<BlogListRes>() {
			@Override
			public void ok(BlogListRes res) {
				// list() turns a missing bloglist into an empty list, so a success message never
				// carries a null list.
				post(okWhat, arg1, list(res.getBloglist()));
			}
		});
	}

	// 某来源的博文 (30007 / 30008 obj 消息)
	public void getBlogBySource(long originid, int count, int offset) {
		JsonObject b = body(new CommonParam());
		b.addProperty("originid", originid);
		b.addProperty("count", count);
		b.addProperty("offset", offset);
		blogs(PATH_BLOG_SOURCE, b, 30007, 30008, 0);
	}

	// url: 完整地址（.../search/blog 或 .../search/favorites）；70000 / 70001 arg1 = offset
	public void search(String key, String url, int offset, int count) {
		JsonObject b = body(new CommonParam());
		b.addProperty("key", key);
		b.addProperty("offset", offset);
		b.addProperty("count", count);
		// url is used as given, because it does not start with "/". The failure message carries
		// offset in arg1, while the success message carries 0.
		call(url, b, BlogListRes.class, 70001, offset, new OnOk<BlogListRes>() {
			@Override
			public void ok(BlogListRes res) {
				post(70000, 0, list(res.getBloglist()));
			}
		});
	}

	/* ---------------------------- 收藏、评论 ---------------------------- */

	public void getFavorites(int offset, int count) {
		// offset and count are added to the JSON after body() has computed the signature from the
		// param object.
		JsonObject b = body(new FavoritesParam());
		b.addProperty("offset", offset);
		b.addProperty("count", count);
		call(PATH_FAVORITES_LIST, b, FavoritesListRes.class, 60005, 0, new OnOk<FavoritesListRes>() {
			@Override
			public void ok(FavoritesListRes res) {
				post(60004, 0, list(res.getBloglist()));
			}
		});
	}

	public void addFavorites(long blogid) {
		favorites(PATH_FAVORITES_ADD, blogid, 60000, 60001);
	}

	public void deleteFavorites(long blogid) {
		favorites(PATH_FAVORITES_DELETE, blogid, 60002, 60003);
	}

	/**
	 * blogid is echoed back as a Long so the screen knows which blog's favorite state changed.
	 */
	private void favorites(String path, final long blogid, final int okWhat, int failWhat) {
		FavoritesParam param = new FavoritesParam();
		param.setBlogid(blogid);
		call(path, body(param), CommonRes.class, failWhat, 0, new OnOk<CommonRes>() {
			@Override
			public void ok(CommonRes res) {
				post(okWhat, 0, Long.valueOf(blogid));
			}
		});
	}

	public void comment(long blogid, String content) {
		JsonObject b = body(new CommonParam());
		b.addProperty("blogid", blogid);
		b.addProperty("content", content);
		call(PATH_COMMENT_ADD, b, CommentRes.class, 40001, 0, new OnOk<CommentRes>() {
			@Override
			public void ok(CommentRes res) {
				post(40000, 0, res.getCommentData());
			}
		});
	}

	/* ---------------------------- 其他 ---------------------------- */

	public void feedback(String content) {
		JsonObject b = body(new CommonParam());
		b.addProperty("content", content);
		call(PATH_FEEDBACK_ADD, b, CommonRes.class, -1, 0, new OnOk<CommonRes>() {
			@Override
			public void ok(CommonRes res) {
				post(50000, 0, null);
			}
		});
	}

	public void getFeedback() {
		call(PATH_FEEDBACK_LIST, body(new CommonParam()), FeedBackListRes.class, -1, 0, new OnOk<FeedBackListRes>() {
			@Override
			public void ok(FeedBackListRes res) {
				post(50001, 0, res.getFeedBackList());
			}
		});
	}

	// 50004 (QRCodeScanRes) / 50005 (服务端不认识的文本，或网络错误提示)
	public void getQRCodeScan(String content) {
		JsonObject b = body(new CommonParam());
		b.addProperty("content", content);
		// On failure, obj is the server's message or NET_FAIL.
		call(PATH_QRCODE_SCAN, b, QRCodeScanRes.class, 50005, 0, new OnOk<QRCodeScanRes>() {
			@Override
			public void ok(QRCodeScanRes res) {
				post(50004, 0, res);
			}
		});
	}

	public void getActing() {
		call(PATH_ACTIVITY, body(new CommonParam()), ActivityRes.class, -1, 0, new OnOk<ActivityRes>() {
			@Override
			public void ok(ActivityRes res) {
				post(50006, 0, res);
			}
		});
	}

	public void getInviteQRCode() {
		call(PATH_INVITE_CODE, body(new CommonParam()), InviteCodeRes.class, 50009, 0, new OnOk<InviteCodeRes>() {
			@Override
			public void ok(InviteCodeRes res) {
				post(50008, 0, res);
			}
		});
	}

	public void getAbout() {
		call(PATH_ABOUT, body(new CommonParam()), AboutRes.class, -1, 0, new OnOk<AboutRes>() {
			@Override
			public void ok(AboutRes res) {
				post(50011, 0, res);
			}
		});
	}

	public void checkVersion() {
		call(PATH_VERSION_CHECK, body(new CommonParam()), CheckVersion.class, -1, 0, new OnOk<CheckVersion>() {
			@Override
			public void ok(CheckVersion res) {
				// Stored before posting, so screens created later can still read the latest answer
				// from RuntimeInfo.
				RuntimeInfo.checkVersion = res;
				post(20008, 0, res);
			}
		});
	}

	/**
	 * multipart/form-data POST of file as part "file" to url (which carries the token); posts
	 * okWhat with the UploadRes, or failWhat.
	 */
	public void uploadFile(final String url, final File file, final int failWhat, final int okWhat) {
		// Runs on the same executor as call(), so an upload waits behind any queued JSON request.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				UploadRes res = null;
				try {
					// The boundary is built from the current time in milliseconds and must not
					// occur inside the file bytes.
					String boundary = "----selrezo" + System.currentTimeMillis();
					HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					// The part is always labelled image/jpeg, whatever the file holds.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
							+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					try {
						// The file stream is closed in finally even when copying fails; the
						// exception then leaves res null.
						copy(in, out);
					} finally {
						in.close();
					}
					// The closing boundary with trailing "--" ends the multipart body; without it
					// the server cannot find the end of the part.
					out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
					out.close();
					res = read(conn, UploadRes.class);
				} catch (Exception e) {
					LogPrinter.e(TAG, "upload failed: " + url, e);
				}
				// An exception, an unparsed answer or a result code other than RESULT_OK all post
				// failWhat. Unlike call(), a -1 here is still posted.
				if (isOk(res)) {
					post(okWhat, 0, res);
				} else {
					post(failWhat, 0, message(res));
				}
			}
		});
	}

	/* ---------------------------- 网络 ---------------------------- */

	// 公共参数 os、timestamp、token、versioncode 和签名
	private JsonObject body(CommonParam param) {
		// Every field is set before Utils.getSignature is called, so the signature is computed
		// over os, timestamp, token and versioncode as they will be sent.
		param.setOs("android");
		param.setTimestamp(System.currentTimeMillis());
		param.setToken(DataManager.getInstance().getToken());
		param.setVersioncode(getVersionCode());
		param.setSign(Utils.getSignature(param));
		return gson.toJsonTree(param).getAsJsonObject();
	}

	private int getVersionCode() {
		// A failed lookup leaves 0, so the next request tries again.
		if (versionCode == 0) {
			try {
				versionCode = RuntimeInfo.context.getPackageManager()
						.getPackageInfo(RuntimeInfo.context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	/**
	 * POSTs body as JSON to path (or a full URL) off the main thread. resultCode 1000 hands the
	 * answer to ok there; anything else posts failWhat (none when -1) with arg1 and the server's
	 * message, or a network-failure text when the server could not be reached.
	 */
	private <T extends CommonRes> void call(String path, final JsonObject body, final Class<T> cls,
			final int failWhat, final int arg1, final OnOk<T> ok) {
		// The base address is read when the request is queued, not when it runs.
		final String url = path.startsWith("/") ? Consts.SELREZO_HTTP_URL + path : path;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				T res = null;
				try {
					HttpURLConnection conn = open(url, "application/json; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(gson.toJson(body).getBytes("UTF-8"));
					out.close();
					res = read(conn, cls);
				} catch (Exception e) {
					LogPrinter.e(TAG, "request failed: " + url, e);
				}
				LogPrinter.d(TAG, url + " -> " + (res != null ? res.getResultCode() + " " + res.getMessage() : null));
				if (isOk(res)) {
					// ok runs on the executor thread; failures post failWhat with arg1 unless
					// failWhat is -1.
					ok.ok(res);
				} else if (failWhat != -1) {
					post(failWhat, arg1, message(res));
				}
			}
		});
	}

	private HttpURLConnection open(String url, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Up to 10 s to connect and 20 s to read before an exception turns the request into a
		// failure.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private <T> T read(HttpURLConnection conn, Class<T> cls) throws IOException {
		try {
			// Status 400 and above reads the error stream, so a JSON error body still yields a
			// result code and message. A missing stream returns null, which callers treat as a
			// network failure.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			// The whole body is decoded as UTF-8 and parsed. disconnect() in finally runs even
			// when parsing throws.
			return gson.fromJson(out.toString("UTF-8"), cls);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Copies until read() returns -1 and closes neither stream; callers close them.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	private static boolean isOk(CommonRes res) {
		// The null check runs before the comparison, so a response without a resultCode counts as
		// a failure instead of throwing.
		return res != null && res.getResultCode() != null && res.getResultCode() == ResultCode.RESULT_OK;
	}

	private static String message(CommonRes res) {
		return res != null && res.getMessage() != null ? res.getMessage() : NET_FAIL;
	}

	private static List<BlogDTO> list(List<BlogDTO> blogs) {
		return blogs != null ? blogs : new ArrayList<BlogDTO>();
	}

	/**
	 * Messages are dropped while uiHandler is unset, that is, before start(). arg2 is always 0.
	 */
	private static void post(int what, int arg1, Object obj) {
		UIHandler handler = RuntimeInfo.uiHandler;
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, arg1, 0, obj));
		}
	}
}
