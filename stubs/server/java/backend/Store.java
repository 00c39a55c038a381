/*
 * Stand-in for the app's backend (the real one cannot be had): its data and logic. Accounts, tokens,
 * favorites, comments, feedback, invite codes and avatars live in memory; blogs and the address list
 * come from the seed under stubs/server/resources/backend. Every answer is worked out from the
 * request and this data (README.md, protocol table).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class Store {

	static final int OK = 1000, FAIL = 2000, BAD_PARAM = 3010, BAD_TOKEN = 3011, BAD_SIGN = 3012;
	static final int VISITOR = 6001, SIGNED_IN = 6010;
	static final String EMPTY = "结果集为空！";
	static final int LATEST_VERSION = 2;
	static final String LATEST_DESCRIPTION = "1. 新增邀请好友功能\n2. 资讯列表加载更快\n3. 修复已知问题";
	static final Set<String> SNS_TYPES = Set.of("wechat", "sinaweibo", "qq");
	static final Set<String> API = Set.of(Paths.TOKEN_GET, Paths.CODE_GET, Paths.LOGIN_CAPTCHA, Paths.LOGIN_PASSWORD,
			Paths.LOGIN_SNS, Paths.LOGIN_WECHAT, Paths.PASSWORD_SET, Paths.PASSWORD_CHANGE, Paths.LOGOUT, Paths.BLOG_NEW,
			Paths.BLOG_HISTORY, Paths.BLOG_SOURCE, Paths.SEARCH_BLOG, Paths.SEARCH_FAVORITES, Paths.FAVORITES_ADD,
			Paths.FAVORITES_DELETE, Paths.FAVORITES_LIST, Paths.COMMENT_ADD, Paths.FEEDBACK_ADD, Paths.FEEDBACK_LIST,
			Paths.PROFILE_UPDATE, Paths.ADDRESS_LIST, Paths.VERSION_CHECK, Paths.ABOUT, Paths.ACTIVITY, Paths.INVITE_CODE,
			Paths.QRCODE_SCAN, Paths.PUSH_BIND);
	private static final Pattern INVITE_IMAGE = Pattern.compile("^" + Pattern.quote(Paths.IMG_INVITE) + "([A-Z0-9]+)\\.png$");
	private static final Pattern SHARE_CODE = Pattern.compile("(?:^|&)code=([A-Z0-9]+)");
	private static final Pattern BLOG_PAGE = Pattern.compile("^" + Pattern.quote(Paths.PAGE_BLOG) + "(\\d+)\\.html$");

	static class User {
		long userid;
		int userType;
		String accountType = "", petname, portrait = "", mobile = "", province = "", city = "";
		String password; // MD5 of the password, null while unset
		String inviteCode, cid;
		final LinkedList<Long> favorites = new LinkedList<>(); // newest first
		final LinkedList<JsonObject> feedbacks = new LinkedList<>(); // newest first
	}

	/** One seed blog (blogs.json); placename and covers are server-side only. */
	static class Blog {
		long blogid, updatetime, categoryId, originid, viewnum, likenum, sharenum, favoritesnum;
		String title, description, categoryName, placename, originName;
		int recommendType;
		List<String> covers;
		final transient List<JsonObject> comments = new ArrayList<>();
	}

	private final String baseUrl;
	private final Random random = new SecureRandom();
	private final List<Blog> blogs; // newest first
	private final JsonArray addresses;
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<String, User> byMobile = new HashMap<>();
	private final Map<String, User> bySns = new HashMap<>();
	private final Map<String, User> byInvite = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>(); // mobile -> code still valid
	private final Map<String, String> sentCodes = new HashMap<>(); // mobile -> last code sent
	private final Map<String, byte[]> avatars = new HashMap<>();
	private long nextUserId = 10001, nextCommentId = 1, nextFeedbackId = 1;

	Store(String baseUrl) throws IOException {
		this.baseUrl = baseUrl;
		blogs = new Gson().fromJson(resource("blogs.json"), new TypeToken<List<Blog>>() {
		}.getType());
		blogs.sort((a, b) -> Long.compare(b.blogid, a.blogid));
		addresses = JsonParser.parseString(resource("address.json")).getAsJsonArray();
	}

	private static String resource(String name) throws IOException {
		try (InputStream in = Store.class.getResourceAsStream("/backend/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	synchronized String lastSmsCode(String mobile) {
		return sentCodes.get(mobile);
	}

	/** Answers an API call, or null for a path that is no API. */
	synchronized JsonObject call(String path, JsonObject req) {
		if (!API.contains(path)) {
			return null;
		}
		if (!sign(req).equals(str(req, "sign"))) {
			return answer(BAD_SIGN, "签名错误");
		}
		if (Paths.TOKEN_GET.equals(path)) {
			return session(newUser(VISITOR, "", null));
		}
		String token = str(req, "token");
		User me = tokens.get(token);
		if (me == null) {
			return answer(BAD_TOKEN, "令牌无效，请重新获取");
		}
		switch (path) {
		case Paths.CODE_GET: return sendCode(str(req, "mobile"));
		case Paths.LOGIN_CAPTCHA: return loginCaptcha(str(req, "mobile"), str(req, "captcha"));
		case Paths.LOGIN_PASSWORD: return loginPassword(str(req, "mobile"), str(req, "password"));
		case Paths.LOGIN_SNS: return loginSns(str(req, "snsType"), str(req, "snsUid"), str(req, "snsPetname"), str(req, "snsPortrait"));
		// WeChat's sign-in exchanges a code with WeChat for the user's openid, and each code works
		// only once. Here the code itself becomes the account key, with no call to WeChat, so
		// sending the same code again signs into the same account, and any new code makes a new
		// account.
		case Paths.LOGIN_WECHAT: return str(req, "code").isEmpty() ? answer(BAD_PARAM, "参数错误") : loginSns("wechat", "wx_" + str(req, "code"), "", "");
		case Paths.PASSWORD_SET: return setPassword(me, str(req, "mobile"), str(req, "password"));
		case Paths.PASSWORD_CHANGE: return changePassword(str(req, "mobile"), str(req, "captcha"), str(req, "password"));
		case Paths.LOGOUT:
			tokens.remove(token);
			return session(newUser(VISITOR, "", null));
		case Paths.BLOG_NEW: return feed(req, true);
		case Paths.BLOG_HISTORY: return feed(req, false);
		case Paths.BLOG_SOURCE:
			long originid = num(req, "originid", 0);
			return blogList(select(blogs, b -> b.originid == originid), req);
		case Paths.SEARCH_BLOG: return search(blogs, req);
		case Paths.SEARCH_FAVORITES: return search(favorites(me), req);
		case Paths.FAVORITES_LIST: return blogList(favorites(me), req);
		case Paths.FAVORITES_ADD: return addFavorite(me, num(req, "blogid", 0));
		case Paths.FAVORITES_DELETE: return deleteFavorite(me, num(req, "blogid", 0));
		case Paths.COMMENT_ADD: return comment(me, num(req, "blogid", 0), str(req, "content"));
		case Paths.FEEDBACK_ADD: return feedback(me, str(req, "content"));
		case Paths.FEEDBACK_LIST:
			if (me.feedbacks.isEmpty()) {
				return answer(FAIL, EMPTY);
			}
			JsonObject list = answer(OK, "成功");
			list.add("feedBackList", new Gson().toJsonTree(me.feedbacks));
			return list;
		case Paths.PROFILE_UPDATE: return updateProfile(me, str(req, "petname").trim(), str(req, "province"), str(req, "city"));
		case Paths.ADDRESS_LIST:
			JsonObject address = answer(OK, "成功");
			address.addProperty("addressjson", addresses.toString());
			return address;
		case Paths.VERSION_CHECK:
			JsonObject version = answer(OK, "成功");
			version.addProperty("isNew", num(req, "versioncode", 0) < LATEST_VERSION);
			version.addProperty("description", LATEST_DESCRIPTION);
			version.addProperty("dowloadUrl", baseUrl + Paths.APK);
			return version;
		case Paths.ABOUT: return aboutPage();
		case Paths.ACTIVITY: return activityPage();
		case Paths.INVITE_CODE: return invite(me);
		case Paths.QRCODE_SCAN: return scan(str(req, "content").trim());
		case Paths.PUSH_BIND:
			if (str(req, "cid").isEmpty()) {
				return answer(BAD_PARAM, "参数错误");
			}
			me.cid = str(req, "cid");
			return answer(OK, "绑定成功");
		default: throw new IllegalStateException(path);
		}
	}

	// ---- tokens and accounts ----

	/** The rule of the app's Utils.getSignature: MD5 (upper case) of the sorted, non-empty common fields. */
	static String sign(JsonObject req) {
		StringBuilder s = new StringBuilder();
		for (String key : new String[] { "os", "timestamp", "token", "versioncode" }) {
			String value = str(req, key);
			if (!value.isEmpty()) {
				s.append(s.length() > 0 ? "&" : "").append(key).append('=').append(value);
			}
		}
		return md5(s.toString());
	}

	private User newUser(int userType, String accountType, String petname) {
		User u = new User();
		u.userid = nextUserId++;
		u.userType = userType;
		u.accountType = accountType;
		String number = String.format("%04d", u.userid % 10000);
		if (userType == VISITOR) {
			u.petname = "游客" + number;
		} else {
			u.petname = petname == null || petname.isEmpty() ? "用户" + number : petname;
			u.portrait = Paths.IMG_AVATAR;
		}
		return u;
	}

	/** A new token bound to the user, answered with its userData. */
	private JsonObject session(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		JsonObject a = answer(OK, "成功");
		a.addProperty("token", token);
		a.add("userData", userData(u));
		return a;
	}

	private JsonObject login(User u, boolean first) {
		JsonObject a = session(u);
		a.addProperty("firstLogin", first ? "0" : "1");
		return a;
	}

	private JsonObject userData(User u) {
		JsonObject d = new JsonObject();
		d.addProperty("userid", u.userid);
		d.addProperty("petname", u.petname);
		d.addProperty("portrait", url(u.portrait));
		d.addProperty("userType", u.userType);
		d.addProperty("accountType", u.accountType);
		d.addProperty("mobile", u.mobile);
		d.addProperty("province", u.province);
		d.addProperty("city", u.city);
		return d;
	}

	private JsonObject sendCode(String mobile) {
		if (!mobile.matches("1\\d{10}")) {
			return answer(BAD_PARAM, "手机号格式不正确");
		}
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(mobile, code);
		sentCodes.put(mobile, code);
		// No SMS is sent: the code goes only to standard output and to sentCodes, where
		// lastSmsCode() reads it back for a test.
		System.out.println("SMS to " + mobile + ": 您的验证码是" + code);
		return answer(OK, "验证码已发送");
	}

	/** A code is good once. */
	private boolean takeCode(String mobile, String code) {
		if (code.isEmpty() || !code.equals(codes.get(mobile))) {
			return false;
		}
		codes.remove(mobile);
		return true;
	}

	private JsonObject loginCaptcha(String mobile, String captcha) {
		if (!takeCode(mobile, captcha)) {
			return answer(FAIL, "验证码错误");
		}
		User u = byMobile.get(mobile);
		boolean first = u == null;
		if (first) {
			u = newUser(SIGNED_IN, "regist", "用户" + mobile.substring(mobile.length() - 4));
			u.mobile = mobile;
			byMobile.put(mobile, u);
		}
		return login(u, first);
	}

	private JsonObject loginPassword(String mobile, String password) {
		User u = byMobile.get(mobile);
		if (u == null) {
			return answer(FAIL, "该手机号尚未注册");
		}
		if (u.password == null) {
			return answer(FAIL, "尚未设置密码，请用验证码登录");
		}
		if (!u.password.equals(md5(password))) {
			return answer(FAIL, "密码错误");
		}
		return login(u, false);
	}

	private JsonObject loginSns(String snsType, String snsUid, String petname, String portrait) {
		if (!SNS_TYPES.contains(snsType) || snsUid.isEmpty()) {
			return answer(BAD_PARAM, "参数错误");
		}
		User u = bySns.get(snsType + ":" + snsUid);
		boolean first = u == null;
		if (first) {
			u = newUser(SIGNED_IN, snsType, petname);
			if (!portrait.isEmpty()) {
				u.portrait = portrait;
			}
			bySns.put(snsType + ":" + snsUid, u);
		}
		return login(u, first);
	}

	private JsonObject setPassword(User me, String mobile, String password) {
		if (password.isEmpty()) {
			return answer(BAD_PARAM, "参数错误");
		}
		if (me != byMobile.get(mobile)) {
			return answer(FAIL, "无权设置该手机号的密码");
		}
		me.password = md5(password);
		return answer(OK, "密码设置成功");
	}

	private JsonObject changePassword(String mobile, String captcha, String password) {
		User u = byMobile.get(mobile);
		if (password.isEmpty()) {
			return answer(BAD_PARAM, "参数错误");
		}
		if (u == null) {
			return answer(FAIL, "该手机号尚未注册");
		}
		if (!takeCode(mobile, captcha)) {
			return answer(FAIL, "验证码错误");
		}
		u.password = md5(password);
		return answer(OK, "密码修改成功");
	}

	private JsonObject updateProfile(User me, String petname, String province, String city) {
		if (me.userType != SIGNED_IN) {
			return answer(FAIL, "请先登录");
		}
		if (petname.isEmpty() || !hasCity(province, city)) {
			return answer(BAD_PARAM, "昵称或地址不正确");
		}
		me.petname = petname;
		me.province = province;
		me.city = city;
		JsonObject a = answer(OK, "保存成功");
		a.add("userData", userData(me));
		return a;
	}

	private boolean hasCity(String province, String city) {
		for (JsonElement p : addresses) {
			if (province.equals(str(p.getAsJsonObject(), "name"))) {
				return p.getAsJsonObject().getAsJsonArray("cities").contains(new JsonPrimitive(city));
			}
		}
		return false;
	}

	/** Stores an uploaded portrait for the token's user; null token user answers 3011. */
	synchronized JsonObject uploadAvatar(String token, byte[] image) {
		User u = tokens.get(token);
		if (u == null) {
			return answer(BAD_TOKEN, "令牌无效，请重新获取");
		}
		if (u.userType != SIGNED_IN) {
			return answer(FAIL, "请先登录");
		}
		if (image == null || image.length == 0) {
			return answer(BAD_PARAM, "参数错误");
		}
		boolean png = image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
		String name = (avatars.size() + 1) + (png ? ".png" : ".jpg");
		avatars.put(name, image);
		u.portrait = Paths.AVATAR + name;
		JsonObject a = answer(OK, "上传成功");
		a.addProperty("original", url(u.portrait));
		return a;
	}

	// ---- blogs, favorites, comments, feedback ----

	/** /blog/new (ids > blogid, 0 = newest) and /blog/history (ids < blogid) of one feed. */
	private JsonObject feed(JsonObject req, boolean newer) {
		long blogid = num(req, "blogid", 0), category = num(req, "categoryid", 0);
		String place = str(req, "placename");
		List<Blog> list = select(blogs, b -> (category > 0 ? b.categoryId == category
				: !place.isEmpty() ? place.equals(b.placename) : b.recommendType == 1)
				&& (newer ? b.blogid > blogid : b.blogid < blogid));
		return blogList(list, req);
	}

	private JsonObject search(List<Blog> from, JsonObject req) {
		String key = str(req, "key").trim();
		if (key.isEmpty()) {
			return answer(BAD_PARAM, "请输入搜索关键字");
		}
		return blogList(select(from, b -> b.title.contains(key)), req);
	}

	/** One page (offset, count) of the list, or 结果集为空！ */
	private JsonObject blogList(List<Blog> list, JsonObject req) {
		int offset = (int) Math.max(0, num(req, "offset", 0));
		int count = (int) num(req, "count", 10);
		if (count <= 0) {
			count = 10;
		}
		if (offset >= list.size()) {
			return answer(FAIL, EMPTY);
		}
		JsonArray out = new JsonArray();
		for (Blog b : list.subList(offset, Math.min(list.size(), offset + count))) {
			out.add(blogJson(b));
		}
		JsonObject a = answer(OK, "成功");
		a.add("bloglist", out);
		return a;
	}

	private static List<Blog> select(List<Blog> from, Predicate<Blog> test) {
		List<Blog> out = new ArrayList<>();
		for (Blog b : from) {
			if (test.test(b)) {
				out.add(b);
			}
		}
		return out;
	}

	/** The app's BlogDTO: one cover shows as one image (5212), three as three images (5214). */
	private JsonObject blogJson(Blog b) {
		JsonObject j = new JsonObject();
		j.addProperty("blogid", b.blogid);
		j.addProperty("title", b.title);
		j.addProperty("description", b.description);
		j.addProperty("updatetime", b.updatetime);
		j.addProperty("blogType", 5200);
		j.addProperty("blogShowType", b.covers.size() >= 3 ? 5214 : 5212);
		j.addProperty("categoryId", b.categoryId);
		j.addProperty("categoryName", b.categoryName);
		JsonArray covers = new JsonArray();
		for (String c : b.covers) {
			covers.add(baseUrl + Paths.IMG + c);
		}
		j.add("coverList", covers);
		j.addProperty("originid", b.originid);
		j.addProperty("originName", b.originName);
		j.addProperty("originUrl", baseUrl + Paths.PAGE_BLOG + b.blogid + ".html");
		j.addProperty("recommendType", b.recommendType);
		j.addProperty("msgText", b.description);
		j.addProperty("viewnum", b.viewnum);
		j.addProperty("commentnum", b.comments.size());
		j.addProperty("likenum", b.likenum);
		j.addProperty("favoritesnum", b.favoritesnum);
		j.addProperty("sharenum", b.sharenum);
		return j;
	}

	private Blog blog(long blogid) {
		for (Blog b : blogs) {
			if (b.blogid == blogid) {
				return b;
			}
		}
		return null;
	}

	private List<Blog> favorites(User me) {
		List<Blog> out = new ArrayList<>();
		for (long id : me.favorites) {
			out.add(blog(id));
		}
		return out;
	}

	private JsonObject addFavorite(User me, long blogid) {
		Blog b = blog(blogid);
		if (b == null) {
			return answer(FAIL, "博文不存在");
		}
		if (me.favorites.contains(blogid)) {
			return answer(FAIL, "已经收藏过了");
		}
		me.favorites.addFirst(blogid);
		b.favoritesnum++;
		return answer(OK, "收藏成功");
	}

	private JsonObject deleteFavorite(User me, long blogid) {
		if (!me.favorites.remove(blogid)) {
			return answer(FAIL, "未收藏该博文");
		}
		blog(blogid).favoritesnum--;
		return answer(OK, "删除成功");
	}

	private JsonObject comment(User me, long blogid, String content) {
		Blog b = blog(blogid);
		if (b == null) {
			return answer(FAIL, "博文不存在");
		}
		if (content.trim().isEmpty()) {
			return answer(BAD_PARAM, "评论内容不能为空");
		}
		JsonObject c = new JsonObject();
		c.addProperty("commentid", nextCommentId++);
		c.addProperty("blogid", blogid);
		c.addProperty("content", content);
		c.addProperty("userid", me.userid);
		c.addProperty("petname", me.petname);
		c.addProperty("createtime", System.currentTimeMillis());
		b.comments.add(c);
		JsonObject a = answer(OK, "评论成功");
		a.add("commentData", c);
		return a;
	}

	private JsonObject feedback(User me, String content) {
		if (content.trim().isEmpty()) {
			return answer(BAD_PARAM, "反馈内容不能为空");
		}
		JsonObject f = new JsonObject();
		f.addProperty("feedbackid", nextFeedbackId++);
		f.addProperty("userid", me.userid);
		f.addProperty("content", content);
		f.addProperty("createtime", System.currentTimeMillis());
		me.feedbacks.addFirst(f);
		return answer(OK, "反馈成功");
	}

	// ---- pages, invite, QR ----

	private JsonObject page(String title, String path) {
		JsonObject a = answer(OK, "成功");
		a.addProperty("title", title);
		a.addProperty("url", baseUrl + path);
		return a;
	}

	private JsonObject aboutPage() {
		return page("关于我们", Paths.PAGE_ABOUT);
	}

	private JsonObject activityPage() {
		return page("邀请好友活动", Paths.PAGE_ACTIVITY);
	}

	private String shareUrl(String code) {
		return baseUrl + Paths.PAGE_SHARE + "?code=" + code;
	}

	private JsonObject invite(User me) {
		if (me.userType != SIGNED_IN) {
			return answer(FAIL, "请先登录");
		}
		if (me.inviteCode == null) {
			String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
			do {
				StringBuilder s = new StringBuilder();
				for (int i = 0; i < 6; i++) {
					s.append(letters.charAt(random.nextInt(letters.length())));
				}
				me.inviteCode = s.toString();
			} while (byInvite.containsKey(me.inviteCode));
			byInvite.put(me.inviteCode, me);
		}
		JsonObject a = answer(OK, "成功");
		a.addProperty("QRCode", baseUrl + Paths.IMG_INVITE + me.inviteCode + ".png");
		a.addProperty("shareUrl", shareUrl(me.inviteCode));
		a.addProperty("shareImg", baseUrl + Paths.IMG_LOGO);
		a.addProperty("shareTitle", "邀请你一起读行业资讯");
		a.addProperty("shareDescription", me.petname + "邀请你加入：医药、健康、食安、环保资讯，一手掌握。");
		return a;
	}

	/** Text this server issued (a page URL, share URL or invite code) answers its title and page. */
	private JsonObject scan(String text) {
		Matcher share = Pattern.compile("^" + Pattern.quote(baseUrl + Paths.PAGE_SHARE) + "\\?(?:.*&)?code=([A-Z0-9]+)").matcher(text);
		String code = share.find() ? share.group(1) : text;
		if (byInvite.containsKey(code)) {
			return page(byInvite.get(code).petname + "的邀请", Paths.PAGE_SHARE + "?code=" + code);
		}
		Blog b = text.startsWith(baseUrl) ? blogOfPage(text.substring(baseUrl.length())) : null;
		if (b != null) {
			return page(b.title, Paths.PAGE_BLOG + b.blogid + ".html");
		}
		if (text.equals(baseUrl + Paths.PAGE_ABOUT)) {
			return aboutPage();
		}
		if (text.equals(baseUrl + Paths.PAGE_ACTIVITY)) {
			return activityPage();
		}
		return answer(FAIL, text);
	}

	/** What this server makes for a GET (pages, invite QR images, uploaded avatars): {type, bytes} or null. */
	synchronized Object[] content(String path, String query) throws IOException {
		if (path.startsWith(Paths.AVATAR) && avatars.containsKey(path.substring(Paths.AVATAR.length()))) {
			return new Object[] { path.endsWith(".png") ? "image/png" : "image/jpeg", avatars.get(path.substring(Paths.AVATAR.length())) };
		}
		Matcher m = INVITE_IMAGE.matcher(path);
		if (m.find() && byInvite.containsKey(m.group(1))) {
			return new Object[] { "image/png", qr(shareUrl(m.group(1))) };
		}
		m = SHARE_CODE.matcher(query == null ? "" : query);
		if (path.equals(Paths.PAGE_SHARE) && m.find() && byInvite.containsKey(m.group(1))) {
			return html(byInvite.get(m.group(1)).petname + "邀请你加入", "<p>" + esc(byInvite.get(m.group(1)).petname)
					+ "邀请你一起读医药、健康、食品安全和环保行业资讯。</p><p><a href=\"" + baseUrl + Paths.APK + "\">下载客户端</a></p>");
		}
		Blog b = blogOfPage(path);
		if (b != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
			StringBuilder s = new StringBuilder("<p>" + esc(b.originName) + " " + format.format(new Date(b.updatetime)) + "</p>");
			for (String c : b.covers) {
				s.append("<img src=\"").append(baseUrl).append(Paths.IMG).append(c).append("\"> ");
			}
			s.append("<p>").append(esc(b.description)).append("</p>");
			return html(b.title, s.toString());
		}
		return null;
	}

	/** The blog whose page the path is (Paths.PAGE_BLOG + blogid + ".html"), or null. */
	private Blog blogOfPage(String path) {
		Matcher m = BLOG_PAGE.matcher(path);
		return m.find() ? blog(Long.parseLong(m.group(1))) : null;
	}

	private static Object[] html(String title, String body) {
		String page = "<!DOCTYPE html>\n<html lang=\"zh-CN\">\n<head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head>\n<body>\n<h2>" + esc(title) + "</h2>\n" + body + "\n</body>\n</html>\n";
		return new Object[] { "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8) };
	}

	private static byte[] qr(String text) throws IOException {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (WriterException e) {
			throw new IOException(e);
		}
	}

	// ---- helpers ----

	static JsonObject answer(int resultCode, String message) {
		JsonObject a = new JsonObject();
		a.addProperty("resultCode", resultCode);
		a.addProperty("message", message);
		return a;
	}

	/** The field's text as sent (a number as written in the JSON), "" when absent or null. */
	static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static long num(JsonObject o, String name, long otherwise) {
		try {
			return Long.parseLong(str(o, name).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private String url(String path) {
		return path.startsWith("/") ? baseUrl + path : path;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
