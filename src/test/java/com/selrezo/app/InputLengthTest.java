/*
 * Checks that the login and password screens refuse input that is too short, or a bad mobile, with
 * only a toast. submit fills the fields, clears earlier toasts and clicks the given button. A null
 * mobile leaves that field untouched, for screens that take only a password.
 */
package com.selrezo.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.selrezo.app.activity.LoginActivity;
import com.selrezo.app.activity.PasswordLoginActivity;
import com.selrezo.app.activity.PwdSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Too short (or a bad mobile) only toasts. */
public class InputLengthTest extends AppTestCase {

	private Activity screen;

	private void submit(String mobile, String pwd, int button) {
		if (mobile != null) {
			((EditText) screen.findViewById(R.id.mobile)).setText(mobile);
		}
		((EditText) screen.findViewById(R.id.pwd)).setText(pwd);
		// Reset so that toastText reads only the toast from this click, not one from screen setup.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
	}

	@Test
	public void smsLoginNeedsMobileAndFourCharacterCode() {
		screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String prompt = screen.getString(R.string.pls_input_login);
		// Ten digits with a 4 character code, then eleven digits with a 3 character code, so each
		// attempt breaks exactly one rule.
		submit("1381234567", "1234", R.id.btn_login);
		assertEquals(prompt, toastText());
		submit("13812345678", "123", R.id.btn_login);
		assertEquals(prompt, toastText());
	}

	@Test
	public void passwordLoginNeedsSixCharacters() {
		screen = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
		// A 5 character password is one short of the 6 required.
		submit("13812345678", "12345", R.id.btn_login);
		assertEquals(screen.getString(R.string.pls_input_login), toastText());
	}

	@Test
	public void settingPasswordNeedsSixCharacters() {
		screen = Robolectric.buildActivity(PwdSettingActivity.class).setup().get();
		submit(null, "12345", R.id.btn_commit);
		assertEquals(screen.getString(R.string.input_password), toastText());
	}
}
