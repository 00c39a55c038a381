/*
 * Password reset form that takes a mobile number, a 4-character verification code and a new
 * password. Tapping type_vcode asks MainAction for a code and starts a one-second Timer countdown.
 * The Timer thread posts each remaining second to handler, which runs updateTime on the UI thread,
 * and isWaiting blocks further requests until the 0 message arrives. The commit button checks the
 * fields locally and then sends all three values to MainAction.change_password. Replies reach
 * onRefresh through Utils.registerUIHandler: 31002 shows success and closes the screen, and 31003
 * shows the server's text.
 */
package com.selrezo.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.infc.OnUIRefresh;
import com.selrezo.app.utils.StringUtils;
import com.selrezo.app.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class Change_Password_Activity extends Activity implements
		View.OnClickListener, OnUIRefresh {

	private EditText mobileEditor;
	private EditText verificationEditor;
	private EditText pwdEditor;
	private TextView btn_commit;
	private TextView type_vcode;

	private ImageView delete_phone;
	private ImageView delete_verification;
	private ImageView delete_pwd;

	/**
	 * True from a code request until updateTime(0). While it is true, further taps on type_vcode
	 * do nothing.
	 */
	private boolean isWaiting = false;

	private ImageButton back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_pwd);

		mobileEditor = (EditText) findViewById(R.id.phone);
		verificationEditor = (EditText) findViewById(R.id.verification);
		pwdEditor = (EditText) findViewById(R.id.pwd);

		btn_commit = (TextView) findViewById(R.id.btn_commit);
		type_vcode = (TextView) findViewById(R.id.type_vcode);

		delete_phone = (ImageView) findViewById(R.id.delete_phone);
		delete_verification = (ImageView) findViewById(R.id.delete_verification);
		delete_pwd = (ImageView) findViewById(R.id.delete_pwd);
		back = (ImageButton) findViewById(R.id.back);

		back.setOnClickListener(this);
		delete_phone.setOnClickListener(this);
		delete_verification.setOnClickListener(this);
		delete_pwd.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		type_vcode.setOnClickListener(this);

		Utils.registerUIHandler(this);

		mobileEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String mobile = s.toString();
				// Each watcher shows its clear icon while its field has text. It also sets the
				// commit background from that one field: gray when the field empties, blue when it
				// has text. The other fields are not checked here; onClick does the real
				// validation.
				if (StringUtils.isEmpty(mobile)) {
					delete_phone.setVisibility(View.GONE);
					btn_commit.setBackgroundResource(R.drawable.commit_gray);
				} else {
					delete_phone.setVisibility(View.VISIBLE);
					if (!StringUtils.isEmpty(mobileEditor.getText().toString()))
						btn_commit
								.setBackgroundResource(R.drawable.commit_blue);
				}
			}
		});

		verificationEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String code = s.toString();
				if (StringUtils.isEmpty(code)) {
					delete_verification.setVisibility(View.GONE);
					btn_commit.setBackgroundResource(R.drawable.commit_gray);
				} else {
					delete_verification.setVisibility(View.VISIBLE);
					if (!StringUtils.isEmpty(verificationEditor.getText()
							.toString()))
						btn_commit
								.setBackgroundResource(R.drawable.commit_blue);
				}
			}
		});

		pwdEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String pwd = s.toString();
				if (StringUtils.isEmpty(pwd)) {
					delete_pwd.setVisibility(View.GONE);
					btn_commit.setBackgroundResource(R.drawable.commit_gray);
				} else {
					delete_pwd.setVisibility(View.VISIBLE);
					if (!StringUtils.isEmpty(pwdEditor.getText().toString()))
						btn_commit
								.setBackgroundResource(R.drawable.commit_blue);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == btn_commit) {
			// The submit rules are a mobile that passes StringUtils.isMobile, a code of exactly 4
			// characters, and a password of 6 to 20 characters inclusive. A 5-character password
			// is rejected and a 20-character one is accepted.
			if (!StringUtils.isMobile(mobileEditor.getText().toString())
					|| verificationEditor.getText().length() != 4
					|| pwdEditor.getText().length() > 20
					|| pwdEditor.getText().length() < 6) {
				Utils.Toast(getResources().getString(R.string.input_error), true);
			} else {
				MainAction.getInstance().change_password(mobileEditor.getText().toString(), verificationEditor.getText().toString(), pwdEditor.getText().toString());
			}
		} else if (v == type_vcode) {
			if (!isWaiting) {
				if (!StringUtils.isMobile(mobileEditor.getText().toString())) {
					Utils.Toast(
							getResources().getString(R.string.invalid_mobile),
							false);
				} else {
					Utils.Toast(
							getResources().getString(R.string.vcode_sent), true);

					MainAction.getInstance().getValidateCode(this,
							mobileEditor.getText().toString());

					isWaiting = true;
					// Drops any earlier timer so only one countdown ever posts messages.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}

					// counts down once per second until the code can be requested again
					timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// Post-decrement, so the first tick sends 59 and leaves leftSecond at
							// 58.
							int second = leftSecond--;

							// The messages go 59 down to 0, 60 in total, one per second. The timer
							// is cancelled before 0 is sent, so updateTime's reset of leftSecond
							// cannot come between the count and this check.
							if (leftSecond < 0) {
								timer.cancel();
							}
							// The Timer runs on its own thread, so the value is posted to handler
							// for the view updates.
							handler.sendEmptyMessage(second);
						}

					}, 0, 1000);
				}
			}
		} else if (v == delete_phone) {
			delete_phone.setVisibility(View.GONE);
			mobileEditor.setText(null);
		} else if (v == delete_verification) {
			delete_verification.setVisibility(View.GONE);
			verificationEditor.setText(null);
		} else if (v == delete_pwd) {
			delete_pwd.setVisibility(View.GONE);
			pwdEditor.setText(null);
		} else if (v == back) {
			finish();
		}
	}

	/**
	 * The countdown start; updateTime puts it back to 59 when 0 is handled, ready for the next
	 * request.
	 */
	private int leftSecond = 59;
	private Timer timer;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			updateTime(msg.what);
		}
	};

	@Override
	protected void onDestroy() {
		Utils.unRegisterUIHandler(this);
		// Stops the ticks so no more messages are posted after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh(Object obj) {
		if (obj != null && obj instanceof Message) {
			Message msg = (Message) obj;
			int what = msg.what;
			if (what == 31002) {
				Utils.Toast(RuntimeInfo.context.getResources().getString(
						R.string.change_password_success), true);
				finish();
			} else if (what == 31003) {
				// Assumes the failure message carries a String.
				String str = (String) msg.obj;
				// The message object is shown as the error text.
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void updateTime(int second) {
		// 0 restores the clickable look and label. Any other value shows the resend text formatted
		// with the seconds left, e.g. 42.
		if (second == 0) {
			isWaiting = false;
			leftSecond = 59;
			type_vcode.setBackgroundResource(R.drawable.vcode_bg);
			type_vcode.setText(getResources().getString(R.string.get_validatecode));
			type_vcode.setTextColor(getResources().getColor(R.color.white));
		} else {
			type_vcode.setBackgroundResource(R.drawable.vcode_bg_gray);
			type_vcode.setText(String.format(getResources().getString(R.string.resend), second));
			type_vcode.setTextColor(getResources().getColor(R.color.text_gray));
		}
	}
}
