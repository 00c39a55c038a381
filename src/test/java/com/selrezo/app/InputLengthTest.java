package com.selrezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.selrezo.app.activity.LoginActivity;
import com.selrezo.app.activity.PasswordLoginActivity;
import com.selrezo.app.activity.PwdSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Too short (or a bad mobile) only toasts; the shortest accepted input sends one request. */
public class InputLengthTest extends AppTestCase {

	private Activity screen;

	private void submit(String mobile, String pwd, int button) {
		if (mobile != null) {
			((EditText) screen.findViewById(R.id.mobile)).setText(mobile);
		}
		((EditText) screen.findViewById(R.id.pwd)).setText(pwd);
		ShadowToast.reset();
		screen.findViewById(button).performClick();
	}

	/** The one reply to an accepted input; a rejected input sent nothing before it. */
	private void assertOneReply(int... whats) throws InterruptedException {
		awaitMessage(whats);
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		for (Message m : messages) {
			for (int w : whats) {
				assertTrue("second reply " + m.what, m.what != w);
			}
		}
	}

	@Test
	public void smsLoginNeedsMobileAndFourCharacterCode() throws Exception {
		getToken();
		screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String prompt = screen.getString(R.string.pls_input_login);
		submit("1381234567", "1234", R.id.btn_login);
		assertEquals(prompt, toastText());
		submit("13812345678", "123", R.id.btn_login);
		assertEquals(prompt, toastText());
		submit("13812345678", "1234", R.id.btn_login);
		assertOneReply(5, 6);
	}

	@Test
	public void passwordLoginNeedsSixCharacters() throws Exception {
		getToken();
		screen = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
		submit("13812345678", "12345", R.id.btn_login);
		assertEquals(screen.getString(R.string.pls_input_login), toastText());
		submit("13812345678", "123456", R.id.btn_login);
		assertOneReply(4, 6);
	}

	@Test
	public void settingPasswordNeedsSixCharacters() throws Exception {
		getToken();
		screen = Robolectric.buildActivity(PwdSettingActivity.class).setup().get();
		submit(null, "12345", R.id.btn_commit);
		assertEquals(screen.getString(R.string.input_password), toastText());
		submit(null, "123456", R.id.btn_commit);
		assertOneReply(31000, 31001);
	}
}
