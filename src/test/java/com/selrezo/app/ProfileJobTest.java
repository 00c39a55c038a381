/*
 * Plays one long scenario on ProfileActivity for a signed-in user: loading the profile, picking
 * and cropping a gallery image to upload an avatar, choosing an address on the wheels and saving,
 * the prompt for unsaved changes, and logout back to a visitor. The test plays the gallery and
 * crop screens itself: it answers their requests with receiveResult, and crop writes the cropped
 * file. Steps build on each other, so the nickname and address checked near the end come from the
 * earlier save.
 */
package com.selrezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selrezo.app.activity.LoginActivity;
import com.selrezo.app.activity.ProfileActivity;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.user.UserData;
import com.selrezo.app.view.AddressPickerPopup;
import com.selrezo.app.view.AlertPopup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Profile nickname and address, save, unsaved-change prompt, avatar upload, logout. */
public class ProfileJobTest extends AppTestCase {

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// One touch at x 10 with both times set to now; repeated calls on one view make a single
		// gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	/** Plays the system crop screen: a centre square of the picked image, as JPEG, to the "output" Uri. */
	private void crop(Intent request) throws Exception {
		Bitmap picked;
		try (InputStream in = app.getContentResolver().openInputStream(request.getData())) {
			picked = BitmapFactory.decodeStream(in);
		}
		// Crops the centre square of the smaller side: the 80 by 60 picture gives side 60 and
		// offsets 10 and 0.
		int side = Math.min(picked.getWidth(), picked.getHeight());
		Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2, (picked.getHeight() - side) / 2, side, side);
		// Writes to the path of the output Uri that the screen put into the crop request.
		try (OutputStream out = new FileOutputStream(((Uri) request.getParcelableExtra("output")).getPath())) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void editSavePromptAvatarAndLogout() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		getToken();
		signIn();

		ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// Message 20007 carries the profile that fills the address and nickname fields.
		awaitMessage(20007);
		assertEquals("浙江 杭州", text(screen, R.id.address));
		assertEquals("用户5678", text(screen, R.id.nickname));

		// Avatar from the gallery: pick, crop, then upload; the backend serves it at the saved URL.
		screen.findViewById(R.id.avatar).performClick();
		// Item 0 of the avatar dialog starts a GET_CONTENT pick for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// An 80 by 60 PNG in the cache dir is returned as the pick result's data Uri.
		Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(30, 120, 200));
		File file = new File(app.getCacheDir(), "photo.png");
		try (OutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// A successful pick leads to a crop request; once crop has written its file, an empty
		// RESULT_OK intent completes it.
		IntentForResult cropRequest = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", cropRequest.intent.getAction());
		crop(cropRequest.intent);
		shadowOf(screen).receiveResult(cropRequest.intent, Activity.RESULT_OK, new Intent());
		// Message 80000 ends the upload: the saved portrait is under the server's /avatar/ path,
		// and the image served there is 300 by 300 although the crop was 60 by 60.
		awaitMessage(80000);
		assertEquals(screen.getString(R.string.save_succeed), toastText());
		String portrait = DataManager.getInstance().getUserData().getPortrait();
		assertTrue(portrait, portrait.startsWith(server.baseUrl() + "/avatar/"));
		try (InputStream in = new URL(portrait).openStream()) {
			Bitmap uploaded = BitmapFactory.decodeStream(in);
			assertEquals(300, uploaded.getWidth());
			assertEquals(300, uploaded.getHeight());
		}
		// Picking again keeps the avatar shown drawable until the new crop replaces it.
		screen.findViewById(R.id.avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertFalse(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.avatar)).getDrawable()).getBitmap().isRecycled());
		// The second crop request is taken off the queue and left unanswered.
		shadowOf(screen).getNextStartedActivityForResult();

		// Nickname and an address from the wheels (province wheel dragged up one item), then save.
		((EditText) screen.findViewById(R.id.nickname)).setText("新昵称");
		screen.findViewById(R.id.address).performClick();
		PopupWindow picker = shadowOf(app).getLatestPopupWindow();
		assertTrue(picker instanceof AddressPickerPopup);
		View province = picker.getContentView().findViewById(R.id.province);
		// One wheel item is 40 dp, converted to px by density; at density 1 that is 40 px, so a
		// drag from y 300 to 260 moves the province one item.
		float item = 40 * app.getResources().getDisplayMetrics().density;
		touch(province, MotionEvent.ACTION_DOWN, 300);
		touch(province, MotionEvent.ACTION_MOVE, 300 - item);
		touch(province, MotionEvent.ACTION_UP, 300 - item);
		// ok closes the picker and puts 北京 东城 into the field before any save.
		picker.getContentView().findViewById(R.id.ok).performClick();
		assertFalse(picker.isShowing());
		assertEquals("北京 东城", text(screen, R.id.address));
		screen.findViewById(R.id.save).performClick();
		// Message 20004 ends the save; the stored user then has the new nickname, province and
		// city.
		awaitMessage(20004);
		assertEquals(screen.getString(R.string.save_succeed), toastText());
		UserData user = DataManager.getInstance().getUserData();
		assertEquals("新昵称", user.getPetname());
		assertEquals("北京", user.getProvince());
		assertEquals("东城", user.getCity());

		// An unsaved change asks first; dropping it closes the screen and keeps the saved name.
		((EditText) screen.findViewById(R.id.nickname)).setText("没保存的昵称");
		screen.findViewById(R.id.back).performClick();
		PopupWindow prompt = shadowOf(app).getLatestPopupWindow();
		assertTrue(prompt instanceof AlertPopup && prompt.isShowing());
		assertFalse(screen.isFinishing());
		prompt.getContentView().findViewById(R.id.drop).performClick();
		assertTrue(screen.isFinishing());
		// The stored nickname is read from DataManager, so the dropped edit must not have reached
		// it.
		assertEquals("新昵称", DataManager.getInstance().getUserData().getPetname());

		// Reopened, it shows the saved address; logout makes this a visitor again.
		screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		assertEquals("北京 东城", text(screen, R.id.address));
		// The token is kept to show that logout replaces it; message 16 ends logout with user type
		// 6001, a new token, LoginActivity started and this screen finishing.
		String token = DataManager.getInstance().getToken();
		screen.findViewById(R.id.logout).performClick();
		awaitMessage(16);
		assertEquals(Integer.valueOf(6001), DataManager.getInstance().getUserData().getUserType());
		assertNotEquals(token, DataManager.getInstance().getToken());
		assertEquals(LoginActivity.class.getName(), className(shadowOf(app).getNextStartedActivity()));
		assertTrue(screen.isFinishing());
	}
}
