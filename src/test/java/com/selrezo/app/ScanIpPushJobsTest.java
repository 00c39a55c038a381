/*
 * Drives three flows of the app under Robolectric: a QR code read by MipcaActivityCapture and
 * handed back to MainActivity, the server and picture addresses edited in IPPopup, and push
 * broadcasts turned into notifications. qrFrame draws a camera frame that the capture activity is
 * fed through its preview callback. The capture result is then passed back into MainActivity with
 * receiveResult. The tests use the fields and helpers inherited from AppTestCase (server, app,
 * getToken, awaitMessage, waitFor, restarted). The address test writes the static Consts URLs and
 * then checks what a restart loads back into them.
 */
package com.selrezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.igexin.sdk.PushConsts;
import com.selrezo.app.activity.MainActivity;
import com.selrezo.app.activity.MipcaActivityCapture;
import com.selrezo.app.activity.WebViewActivity;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.blog.BlogDTO;
import com.selrezo.app.view.IPPopup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** Jobs 24-26: QR scan, server addresses, push. */
public class ScanIpPushJobsTest extends AppTestCase {

	/** An NV21 camera frame showing the text as a QR code. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// The matrix comes back 400x400, so the preview must be at least 400 pixels in each
		// direction; a smaller frame gives a negative left or top and an index outside the array.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		// NV21 is width*height luma bytes followed by half as many interleaved chroma bytes; a
		// 640x480 preview gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 is neutral chroma, and it is filled first so that the next line can overwrite only
		// the luma plane with white.
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, width * height, (byte) 255);
		// Centres the code; for 640x480 this gives left 120 and top 40.
		int left = (width - qr.getWidth()) / 2, top = (height - qr.getHeight()) / 2;
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) {
					// Only the luma of dark modules is set to black, so the frame stays grey and
					// the chroma is untouched.
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}

	@Test
	public void scanOpensServerPageOrHttpLink() throws Exception {
		getToken();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.two_dimension_code).performClick();
		// The request intent is kept so that the capture result can be routed back to MainActivity
		// under the same request.
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), className(scan.intent));
		ActivityController<MipcaActivityCapture> capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup();
		// The frame size comes from the activity's own camera parameters, so the frame matches the
		// buffer size the preview callback expects.
		Camera camera = ReflectionHelpers.getField(capture.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(qrFrame(server.baseUrl() + "/page/about.html", size.width, size.height));
		ShadowActivity result = shadowOf(capture.get());
		// These checks run right after the callback returns, so the decode must set RESULT_OK and
		// finish the activity by then.
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		assertTrue(capture.get().isFinishing());

		shadowOf(main).receiveResult(scan.intent, result.getResultCode(), result.getResultIntent());
		awaitMessage(50004);
		// The page is read from the application's shadow, not from main's. A scanned address under
		// the server's /page/about.html is expected to open WebViewActivity with the title 关于我们.
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), className(page));
		assertEquals("关于我们", page.getStringExtra("title"));
		assertEquals(server.baseUrl() + "/page/about.html", page.getStringExtra("url"));

		// Text the server did not issue: an http link opens in the browser.
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "http://example.com/a"));
		awaitMessage(50005);
		Intent link = shadowOf(app).getNextStartedActivity();
		// This result is built by hand without the camera. Its text is not under server.baseUrl(),
		// so a VIEW intent carrying the link as its data is expected instead of WebViewActivity.
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://example.com/a", link.getDataString());
	}

	@Test
	public void ipScreenValidatesSavesAndClears() {
		getToken();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The feed must be cached first, so the empty check after a valid save shows that saving
		// cleared it.
		waitFor("cached feed", () -> !DataManager.getInstance().getBlogs(-1).isEmpty());
		main.findViewById(R.id.ip_layout).performClick();
		IPPopup popup = (IPPopup) shadowOf(app).getLatestPopupWindow();
		View form = popup.getContentView();
		EditText serverUrl = (EditText) form.findViewById(R.id.server_ip);
		EditText pictureUrl = (EditText) form.findViewById(R.id.picture_ip);
		// The popup opens prefilled, with the picture address formed as the server address plus
		// /upload/avatar.
		assertEquals(server.baseUrl(), serverUrl.getText().toString());
		assertEquals(server.baseUrl() + "/upload/avatar", pictureUrl.getText().toString());

		// An address without a scheme is refused: a toast is shown, the popup stays open and
		// Consts keeps the old server URL.
		serverUrl.setText("127.0.0.1:9");
		form.findViewById(R.id.ok).performClick();
		assertEquals("地址输入格式不正确！", toastText());
		assertTrue(popup.isShowing());
		assertEquals(server.baseUrl(), Consts.SELREZO_HTTP_URL);

		serverUrl.setText("http://127.0.0.1:9");
		pictureUrl.setText("http://127.0.0.1:9/upload/avatar");
		form.findViewById(R.id.ok).performClick();
		assertFalse(popup.isShowing());
		assertTrue(DataManager.getInstance().getBlogs(-1).isEmpty());
		// What the next start reads back.
		Consts.SELREZO_HTTP_URL = Consts.UPLOAD_AVARTA_URL = "";
		// The statics were blanked just above, so the values asserted next can only come from what
		// the save stored.
		restarted();
		assertEquals("http://127.0.0.1:9", Consts.SELREZO_HTTP_URL);
		assertEquals("http://127.0.0.1:9/upload/avatar", Consts.UPLOAD_AVARTA_URL);
		// Saving a new address also leaves no token and no user data after the restart.
		assertNull(DataManager.getInstance().getToken());
		assertNull(DataManager.getInstance().getUserData());
	}

	@Test
	public void pushNotifiesOpensBlogAndBindsClientId() throws Exception {
		getToken();
		// The newest blog supplies a real title, description and URL for the payload.
		BlogDTO blog = newestBlogs(1).get(0);
		JsonObject push = new JsonObject();
		push.addProperty("title", blog.getTitle());
		push.addProperty("msgtxt", blog.getDescription());
		push.addProperty("url", blog.getOriginUrl());
		// The broadcast mimics the push service: the action extra GET_MSG_DATA plus the JSON
		// payload as UTF-8 bytes.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.selrezo").putExtra("action", PushConsts.GET_MSG_DATA)
				.putExtra("payload", push.toString().getBytes(StandardCharsets.UTF_8)));
		// Idling the main looper lets the receiver run, so exactly one notification exists when
		// the notifications are counted.
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(blog.getTitle(), shadowOf(shown.get(0)).getContentTitle());

		// Firing the notification's PendingIntent and idling again must open WebViewActivity on
		// the blog's origin URL.
		shown.get(0).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), className(page));
		assertEquals(blog.getOriginUrl(), page.getStringExtra("url"));

		app.sendBroadcast(new Intent("com.igexin.sdk.action.selrezo").putExtra("action", PushConsts.GET_CLIENTID)
				.putExtra("clientid", "cid-0001"));
		// The binding is polled with waitFor rather than asserted at once after the client id
		// broadcast.
		waitFor("client id bound", () -> DataManager.getInstance().isCidBind());
	}
}
