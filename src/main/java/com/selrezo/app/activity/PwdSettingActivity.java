/*
 * Sets a password for the phone number stored under "phone_number" in the "config" preferences. As
 * text is typed, the delete icon and the commit button's background change to match. Commit
 * requires at least six characters and then calls MainAction.set_password. The reply arrives in
 * onRefresh as 31000 for success, which closes the screen, or 31001 for failure. Back and skip
 * simply close the screen.
 */
package com.selrezo.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.infc.OnUIRefresh;
import com.selrezo.app.utils.StringUtils;
import com.selrezo.app.utils.Utils;

/**
 * 设置密码
 *
 */
public class PwdSettingActivity extends Activity implements View.OnClickListener,OnUIRefresh{

	private View backView;
	private View delPwdView;
	private View commitView;
	private EditText mobileEditor;
	private EditText pwdEditor;
	private EditText vCodeEditor;
	private TextView skip;
	private SharedPreferences sharedPreferences;
	private String phone_number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_pwd);
		backView = findViewById(R.id.head_left);
		pwdEditor = (EditText)findViewById(R.id.pwd);
		delPwdView = findViewById(R.id.delete_pwd);
		commitView = findViewById(R.id.btn_commit);
		skip = (TextView)findViewById(R.id.skip);
		backView.setOnClickListener(this);
		delPwdView.setOnClickListener(this);
		commitView.setOnClickListener(this);
		skip.setOnClickListener(this);
		Utils.registerUIHandler(this);
		
		sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
    	// An empty string is used when nothing is stored, and it is still sent on commit.
    	phone_number = sharedPreferences.getString("phone_number", "");
    	
		pwdEditor.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String pwd = s.toString();
				if(StringUtils.isEmpty(pwd)){
					delPwdView.setVisibility(View.GONE);
					commitView.setBackgroundResource(R.drawable.commit_gray);
				}else{
					delPwdView.setVisibility(View.VISIBLE);
					commitView.setBackgroundResource(R.drawable.commit_blue);
				}
			}
		});
		
		Utils.registerUIHandler(this);
	}

	@Override
	protected void onDestroy() {
		Utils.unRegisterUIHandler(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// The shared header is restyled for this screen on every resume.
		super.onResume();
		View headerView = findViewById(R.id.header);
		headerView.setBackgroundColor(getResources().getColor(R.color.white));

		ImageView leftImageView = (ImageView) findViewById(R.id.head_left_image);
		leftImageView.setImageResource(R.drawable.back_darkgray);

		TextView titleTextView = (TextView) findViewById(R.id.header_title);
		titleTextView.setTextColor(getResources().getColor(R.color.title_black));
		titleTextView.setText(R.string.setting_pwd);
	}
	
	
	
	@Override
	public void onClick(View v) {
		if(v == backView){
			finish();
		}else if(v == delPwdView){
			delPwdView.setVisibility(View.GONE);
			pwdEditor.setText(null);
		}else if (v == commitView) {
			// Length counts raw characters with no trimming. For example, "12345" is rejected with
			// a toast and "123456" is sent.
			if (pwdEditor.getText().length() < 6) {
				Utils.Toast(RuntimeInfo.context.getResources().getString(R.string.input_password), true);
				return ;
			} else {		
				MainAction.getInstance().set_password(phone_number, pwdEditor.getText().toString());
			}
		}else if(v == skip){
			finish();
		}
	}

	@Override
	public void onRefresh(Object obj) {
		if (obj != null && obj instanceof Message) {
			Message msg = (Message) obj;
			switch(msg.what){
				// Unregisters before finishing, and onDestroy unregisters again afterwards.
				case 31000:
					Utils.Toast(RuntimeInfo.context.getResources().getString(R.string.set_password_success), true);
			    	Utils.unRegisterUIHandler(PwdSettingActivity.this);
			    	finish();
					break;
				// The screen stays open so the user can retry.
				case 31001:
					Utils.Toast(RuntimeInfo.context.getResources().getString(R.string.set_password_failed), true);
					break;
			}
		}
	}
	
}
