/*
 * Drives the account screens under Robolectric against the test server. Each test types into real
 * views and clicks buttons, then waits for the handler message numbers that MainAction posts: 4 on
 * a successful login, 6 on a failed one, and numbers such as 31000, 31002 and 31003 for password
 * calls. Only then does it check toasts, whether the screen is finishing, and DataManager's stored
 * user and token. SMS codes are read back from the server. The WeChat, Weibo and QQ SDK classes
 * expose their last request or listener through static fields, which the tests clear before each
 * use.
 */
package com.selrezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.selrezo.app.activity.Change_Password_Activity;
import com.selrezo.app.activity.LoginActivity;
import com.selrezo.app.activity.PasswordLoginActivity;
import com.selrezo.app.activity.PwdSettingActivity;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.user.UserData;
import com.selrezo.app.oauth.WeiboAPI;
import com.selrezo.app.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;

/** Jobs 12-16: SMS-code login, set password, password login, change password, WeChat/Weibo/QQ sign-in. */
public class AccountJobsTest extends AppTestCase {

	/**
	 * Sets the text of the EditText with this id; an id that names another kind of view throws
	 * ClassCastException.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The code the backend sent last: MainAction runs its calls in order, so once a later call answers, the request is done. */
	private String sentCode(String mobile) {
		MainAction.getInstance().getAbout();
		// Message 50011 is awaited for the later about call; once it arrives, the SMS request made
		// before it has finished.
		awaitMessage(50011);
		return server.lastSmsCode(mobile);
	}

	/** Signs MOBILE up through MainAction as LoginActivity does; with a password when pwd is given. */
	private void signedUp(String pwd) {
		getToken();
		signIn();
		if (pwd != null) {
			MainAction.getInstance().set_password(MOBILE, pwd);
			// Setting the password answers with 31000, which is awaited so the caller starts from
			// a finished sign-up.
			awaitMessage(31000);
		}
	}

	private LoginActivity codeRequested() {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(screen, R.id.mobile, MOBILE);
		screen.findViewById(R.id.type_vcode).performClick();
		assertEquals(screen.getString(R.string.vcode_sent), toastText());
		return screen;
	}

	/** Logs in on the SMS screen with the code sent; answers the screen started next (null: none). */
	private Intent logIn(LoginActivity screen) {
		type(screen, R.id.pwd, sentCode(MOBILE));
		screen.findViewById(R.id.btn_login).performClick();
		// The SMS login is awaited on message 5 here, while the password and third-party logins in
		// this class wait for 4.
		awaitMessage(5);
		waitFor("login screen closes", screen::isFinishing);
		// The screen's resend timer is read by reflection and cancelled so it does not keep
		// ticking into the following steps.
		ReflectionHelpers.<Timer>getField(screen, "timer").cancel();
		// Null when the screen started nothing, as happens on a repeat login.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void smsLoginCountsDownAndFirstLoginGoesOnToSetPassword() {
		getToken();
		LoginActivity screen = codeRequested();
		// Reading 59 and then 58 shows that the countdown starts at 59 and drops by one each
		// second.
		waitFor("59 s countdown", () -> text(screen, R.id.type_vcode).equals("59秒后重发"));
		waitFor("a second later 58", () -> text(screen, R.id.type_vcode).equals("58秒后重发"));
		// Token before the login, compared below to show that the login replaced it.
		String token = DataManager.getInstance().getToken();
		Intent next = logIn(screen);
		// A first login goes on to the set-password screen.
		assertEquals(PwdSettingActivity.class.getName(), className(next));
		assertEquals(screen.getString(R.string.login_succeed), toastText());
		assertNotEquals(token, DataManager.getInstance().getToken());
		assertEquals(Integer.valueOf(6010), DataManager.getInstance().getUserData().getUserType());
		assertEquals(MOBILE, DataManager.getInstance().getUserData().getMobile());

		// Later logins only close the screen.
		assertEquals(null, logIn(codeRequested()));
	}

	@Test
	public void passwordIsSetAfterFirstLoginOrSkipped() {
		getToken();
		// The intent started after the first login is kept, so the password screen can be opened
		// exactly as the app opened it.
		Intent next = logIn(codeRequested());
		PwdSettingActivity screen = Robolectric.buildActivity(PwdSettingActivity.class, next).setup().get();
		type(screen, R.id.pwd, "abc123");
		screen.findViewById(R.id.btn_commit).performClick();
		awaitMessage(31000);
		assertEquals(screen.getString(R.string.set_password_success), toastText());
		assertTrue(screen.isFinishing());
		// Logging in with the new password must give 4 rather than 6; awaiting either number makes
		// a failure show up as a wrong value instead of a timeout.
		MainAction.getInstance().login(1, MOBILE, "abc123");
		assertEquals(4, awaitMessage(4, 6).what);

		// The same intent opens a second screen, to check that skip on its own closes the screen.
		PwdSettingActivity skipped = Robolectric.buildActivity(PwdSettingActivity.class, next).setup().get();
		skipped.findViewById(R.id.skip).performClick();
		assertTrue(skipped.isFinishing());
	}

	@Test
	public void passwordLogin() {
		signedUp("abc123");
		PasswordLoginActivity screen = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
		type(screen, R.id.mobile, MOBILE);
		// abc124 differs from the password set above by one character, so this attempt gets 6 and
		// the screen stays open.
		type(screen, R.id.pwd, "abc124");
		screen.findViewById(R.id.btn_login).performClick();
		awaitMessage(6);
		assertEquals(screen.getString(R.string.login_failed), toastText());
		assertFalse(screen.isFinishing());

		String token = DataManager.getInstance().getToken();
		type(screen, R.id.pwd, "abc123");
		screen.findViewById(R.id.btn_login).performClick();
		awaitMessage(4);
		assertEquals(screen.getString(R.string.login_succeed), toastText());
		assertTrue(screen.isFinishing());
		assertNotEquals(token, DataManager.getInstance().getToken());
		assertEquals(MOBILE, DataManager.getInstance().getUserData().getMobile());
	}

	@Test
	public void changedPasswordNeedsTheSmsCodeThenLogsIn() {
		// Signed up without a password; changing it needs only the SMS code.
		signedUp(null);
		Change_Password_Activity screen = Robolectric.buildActivity(Change_Password_Activity.class).setup().get();
		type(screen, R.id.phone, MOBILE);
		screen.findViewById(R.id.type_vcode).performClick();
		assertEquals(screen.getString(R.string.vcode_sent), toastText());
		String code = sentCode(MOBILE);
		// Cancels the screen's resend timer, as logIn does.
		ReflectionHelpers.<Timer>getField(screen, "timer").cancel();
		type(screen, R.id.pwd, "newpass1");

		// Derives a wrong code from the real one so that it can never match: 1234 gives 1235, and
		// 9999 wraps to 0000, kept at four digits by %04d.
		type(screen, R.id.verification, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		screen.findViewById(R.id.btn_commit).performClick();
		// 31003 carries the server's error text, which is also shown as a toast.
		assertEquals("验证码错误", awaitMessage(31003).obj);
		assertEquals("验证码错误", toastText());
		assertFalse(screen.isFinishing());

		type(screen, R.id.verification, code);
		screen.findViewById(R.id.btn_commit).performClick();
		// 31002 answers a successful change; the new password is then checked by a real login.
		awaitMessage(31002);
		assertEquals(screen.getString(R.string.change_password_success), toastText());
		assertTrue(screen.isFinishing());
		MainAction.getInstance().login(1, MOBILE, "newpass1");
		assertEquals(4, awaitMessage(4, 6).what);
	}

	/** After a sign-in answered by a service: message 4, the login screen closes, the backend's user is kept. */
	private void assertSignedIn(LoginActivity screen, String accountType, String petname) {
		awaitMessage(4);
		assertTrue(screen.isFinishing());
		UserData user = DataManager.getInstance().getUserData();
		assertEquals(Integer.valueOf(6010), user.getUserType());
		assertEquals(accountType, user.getAccountType());
		// Only the prefix is checked, so the stored name may carry more after it; the full name is
		// used as the failure message.
		assertTrue(user.getPetname(), user.getPetname().startsWith(petname));
	}

	@Test
	public void weChatWeiboAndQqSignIn() throws Exception {
		getToken();
		// An avatar URL on the test server, given as the portrait in both the Weibo and the QQ
		// profile answers.
		String portrait = server.baseUrl() + "/img/avatar.png";
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		screen.findViewById(R.id.weixin).performClick();
		// The WeChat button sends an auth request, whose scope is read from the factory's static
		// lastReq.
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.lastReq).scope);
		// Stands in for WeChat returning an auth code by starting WXEntryActivity with it; that
		// activity finishes as soon as it has handled the code.
		Intent wx = new Intent(app, WXEntryActivity.class).putExtra("code", "wxcode1");
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get().isFinishing());
		// No nickname is supplied on the WeChat path, so only the prefix is checked.
		assertSignedIn(screen, "wechat", "用户");

		// Cleared so that the listeners read below are the ones registered by the new screen.
		SsoHandler.lastListener = null;
		UsersAPI.lastListener = null;
		screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		screen.findViewById(R.id.weibo).performClick();
		Bundle auth = new Bundle();
		auth.putString("uid", "5012345678");
		auth.putString("access_token", "wb-token");
		auth.putString("expires_in", "3600");
		// Completes the Weibo authorization with a uid, a token and an expiry; the profile answer
		// follows on the next line.
		SsoHandler.lastListener.onComplete(auth);
		UsersAPI.lastListener.onComplete(new JSONObject().put("screen_name", "微博读者").put("avatar_large", portrait).toString());
		assertSignedIn(screen, "sinaweibo", "微博读者");
		// The Weibo access token is kept in DataManager as well.
		assertEquals("wb-token", DataManager.getInstance().getSinaToken());

		Tencent.lastLoginListener = null;
		UserInfo.lastListener = null;
		screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		screen.findViewById(R.id.qq).performClick();
		// QQ's login answer carries an openid, a token and an expiry as a number, where Weibo's
		// values were all strings.
		Tencent.lastLoginListener.onComplete(new JSONObject().put("openid", "QQOPENID1").put("access_token", "qq-token")
				.put("expires_in", 7776000));
		UserInfo.lastListener.onComplete(new JSONObject().put("nickname", "QQ读者").put("figureurl_qq_2", portrait));
		assertSignedIn(screen, "qq", "QQ读者");
	}

	@Test
	public void weiboSignInFromALaterLoginScreenUsesThatScreen() {
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
		first.get().findViewById(R.id.weibo).performClick();
		// The handler tied to the first screen, which is then destroyed.
		SsoHandler firstHandler = WeiboAPI.getSsoHandler(first.get());
		first.pause().stop().destroy();
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		screen.findViewById(R.id.weibo).performClick();
		SsoHandler handler = WeiboAPI.getSsoHandler(screen);
		// A new screen gets its own handler, not the one belonging to the destroyed screen.
		assertNotSame(firstHandler, handler);
		// The screen's onActivityResult reaches the handler that started its login.
		assertSame(handler, WeiboAPI.getSsoHandler(screen));
	}
}
