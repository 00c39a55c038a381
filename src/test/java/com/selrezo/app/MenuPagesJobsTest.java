/*
 * Exercises side menu screens reached from MainActivity against the test backend: portrait images
 * after sign-in, sending and listing feedback, the version dot, popup and apk download, the about
 * page, and the invite screen with its QR image and five share channels. Web pages are checked by
 * building WebViewActivity from the started intent and reading its title and last loaded url.
 * Share checks read the last request that WXAPIFactory, Tencent and WeiboShareSDK keep in static
 * fields, each cleared before its share so an old request cannot satisfy the check.
 */
package com.selrezo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrezo.app.activity.FeedbackActivity;
import com.selrezo.app.activity.MainActivity;
import com.selrezo.app.activity.MarketActivity;
import com.selrezo.app.activity.WebViewActivity;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.feedback.FeedBackDTO;
import com.selrezo.app.dto.invite.InviteCodeRes;
import com.selrezo.app.view.NewVersionPopup;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import backend.BackendServer;

/** Jobs 18-21 and 23: avatar, feedback, version check, about and invite, from the side menu. */
public class MenuPagesJobsTest extends AppTestCase {

	private static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static int bitmapWidth(View screen, int id) {
		// Width of the bitmap an ImageView shows; a drawable that is not a BitmapDrawable fails
		// the test with a ClassCastException.
		return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	/** The next started screen is the web page with this title, and it loads this url. */
	private void assertWebPage(String title, String url) {
		// Takes the next started intent off the queue, so calls must follow the order in which
		// screens were started.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), className(intent));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void signedInPortraitInHeaderAndSideMenu() {
		getToken();
		signIn();
		MainActivity main = startMain();
		// Message 80002 brings the portrait bitmap; the side menu avatar is expected 204 px wide
		// and the header image 98 px.
		assertTrue(awaitMessage(80002).obj instanceof Bitmap);
		View screen = main.getWindow().getDecorView();
		assertEquals(204, bitmapWidth(screen, R.id.setting_avatar));
		assertEquals(98, bitmapWidth(screen, R.id.head_left_image));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void feedbackSentThenListed() {
		getToken();
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText input = (EditText) screen.findViewById(R.id.feedback_input);
		input.setText("希望增加夜间模式");
		screen.findViewById(R.id.publish).performClick();
		// Right after publish, before any answer, the prompt is visible and the sent text is
		// echoed back.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.feedback_prompt).getVisibility());
		assertEquals("希望增加夜间模式", ((TextView) screen.findViewById(R.id.feedback_reply)).getText().toString());
		// Message 50000 ends the send with the success toast and an emptied input.
		awaitMessage(50000);
		assertEquals("反馈成功！", toastText());
		assertEquals("", input.getText().toString());

		// A new feedback screen asks for the list; message 50001 carries it, and its first entry
		// is the text just sent.
		Robolectric.buildActivity(FeedbackActivity.class).setup();
		List<FeedBackDTO> list = (List<FeedBackDTO>) awaitMessage(50001).obj;
		assertEquals("希望增加夜间模式", list.get(0).getContent());
	}

	@Test
	public void versionDotWeeklyPopupMenuAndDownload() throws Exception {
		getToken();
		MainActivity main = startMain();
		// On the first start message 20008 shows the dot and a NewVersionPopup, and the show time
		// is stored within the last minute.
		awaitMessage(20008);
		assertEquals(View.VISIBLE, main.findViewById(R.id.version_status).getVisibility());
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup instanceof NewVersionPopup && popup.isShowing());
		assertTrue(System.currentTimeMillis() - DataManager.getInstance().lastShowUpdateTime() < 60000);
		popup.dismiss();

		// Started again within the week: the dot, but no popup.
		startMain();
		awaitMessage(20008);
		assertSame(popup, shadowOf(app).getLatestPopupWindow());

		// The menu's version entry still opens the popup inside the week.
		main.findViewById(R.id.checkversion_layout).performClick();
		popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup instanceof NewVersionPopup && popup.isShowing());
		popup.getContentView().findViewById(R.id.update).performClick();
		assertEquals("已经开始后台下载...", toastText());
		byte[] shipped;
		// The expected bytes are the backend resource that the server offers for download.
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend/file/selrezo-2.apk")) {
			shipped = in.readAllBytes();
		}
		File apk = new File(Environment.getExternalStorageDirectory(), "selrezo/selrezo.apk");
		// Polls on length first, so the byte comparison runs only once the whole file is written.
		waitFor("downloaded file", () -> apk.length() == shipped.length);
		assertArrayEquals(shipped, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aboutOpensTheServersPage() {
		getToken();
		startMain().findViewById(R.id.about_layout).performClick();
		awaitMessage(50011);
		assertWebPage("关于我们", server.baseUrl() + "/page/about.html");
	}

	private static void share(MarketActivity market, int channel) {
		market.findViewById(R.id.share).performClick();
		// sharePopup is private, so it is read by reflection after the share click has set it.
		PopupWindow popup = ReflectionHelpers.getField(market, "sharePopup");
		popup.getContentView().findViewById(channel).performClick();
	}

	@Test
	public void inviteQrImageAndSharesWithLabfrom() {
		getToken();
		signIn();
		startMain().findViewById(R.id.marketing_layout).performClick();
		// Message 50008 comes before MarketActivity starts; the intent carries an InviteCodeRes
		// whose share url every channel extends.
		awaitMessage(50008);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MarketActivity.class.getName(), className(intent));
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class, intent).setup().get();
		View qr = market.findViewById(R.id.qr_code);
		// The QR image arrives later as the view's background, so it is polled, then checked at
		// 300 px wide.
		waitFor("invite QR image", () -> qr.getBackground() instanceof BitmapDrawable);
		assertEquals(300, ((BitmapDrawable) qr.getBackground()).getBitmap().getWidth());

		String url = ((InviteCodeRes) intent.getSerializableExtra("inviteCodeRes")).getShareUrl();
		WXAPIFactory.lastReq = null;
		share(market, R.id.weixin);
		waitFor("WeChat share", () -> WXAPIFactory.lastReq != null);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		// Each channel appends its own labfrom value; WeChat goes to the session scene and moments
		// to the timeline scene.
		assertEquals(url + "&labfrom=wechat", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

		WXAPIFactory.lastReq = null;
		share(market, R.id.friends);
		waitFor("moments share", () -> WXAPIFactory.lastReq != null);
		req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(url + "&labfrom=wechatcircle", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

		Tencent.lastQQShare = null;
		Tencent.lastQzoneShare = null;
		share(market, R.id.qq);
		// The QQ and Qzone requests are read without waiting, so those shares must record them
		// before performClick returns.
		assertEquals(url + "&labfrom=qq", Tencent.lastQQShare.getString("targetUrl"));
		share(market, R.id.qzone);
		assertEquals(url + "&labfrom=qqspace", Tencent.lastQzoneShare.getString("targetUrl"));

		WeiboShareSDK.lastRequest = null;
		share(market, R.id.sina);
		// Weibo, like WeChat, records its request later, so it is polled.
		waitFor("Weibo share", () -> WeiboShareSDK.lastRequest != null);
		assertEquals(url + "&labfrom=sina", WeiboShareSDK.lastRequest.multiMessage.mediaObject.actionUrl);
	}
}
