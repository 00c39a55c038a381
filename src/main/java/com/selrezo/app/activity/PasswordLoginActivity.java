/*
 * Password login screen with mobile and password fields, clear buttons, and a login button. The
 * button turns blue only while both fields hold text. WeChat, Weibo and QQ third-party login are
 * started from here. Login results arrive asynchronously through onRefresh, after the activity
 * registers itself with Utils.registerUIHandler. It unregisters on success and again in onDestroy.
 * Other links switch to the verification-code login screen or open Change_Password_Activity.
 */
package com.selrezo.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.infc.OnUIRefresh;
import com.selrezo.app.oauth.TencentAPI;
import com.selrezo.app.oauth.WeiboAPI;
import com.selrezo.app.oauth.WeixinAPI;
import com.selrezo.app.utils.StringUtils;
import com.selrezo.app.utils.Utils;

import java.util.Timer;

public class PasswordLoginActivity extends Activity implements OnUIRefresh,OnClickListener {

	private View delMobileView;
	private View delPwdView;
	private View commitView;
	private EditText mobileEditor;
	private EditText pwdEditor;
	
	private TextView weixinView;
	private TextView weiboView;
	private TextView qqView;
	private TextView vCodeView;
	
	private Timer timer;
	private boolean isWaiting = false;
	private int leftSecond = 59;
	private View loginTypeVcodeView;
	private View loginBtnView;
	private TextView verification_login;
	private TextView type_vcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwoed_login);
		
		weixinView = (TextView)findViewById(R.id.weixin);
		weiboView = (TextView)findViewById(R.id.weibo);
		qqView = (TextView)findViewById(R.id.qq);
		verification_login = (TextView)findViewById(R.id.verification_login);
		
		mobileEditor = (EditText)findViewById(R.id.mobile);
		pwdEditor = (EditText)findViewById(R.id.pwd);
		delMobileView = findViewById(R.id.delete_mobile);
		delPwdView = findViewById(R.id.delete_pwd);
		commitView = findViewById(R.id.btn_login);
		// Both commitView and loginBtnView are the btn_login view, so the colour changes from the
		// text watchers and the login check in onClick act on the same button.
		loginBtnView = findViewById(R.id.btn_login);
		
		type_vcode = (TextView) findViewById(R.id.type_vcode);
		
		weixinView.setOnClickListener(this);
		weiboView.setOnClickListener(this);
		qqView.setOnClickListener(this);
		delMobileView.setOnClickListener(this);
		delPwdView.setOnClickListener(this);
		commitView.setOnClickListener(this);
		loginBtnView.setOnClickListener(this);
		verification_login.setOnClickListener(this);
		type_vcode.setOnClickListener(this);
		
		findViewById(R.id.head_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PasswordLoginActivity.this.finish();	
			}
		});
		
		// Registration is what lets onRefresh receive login result Messages; onRefresh and
		// onDestroy both unregister.
		Utils.registerUIHandler(this);
		
		mobileEditor.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String mobile = s.toString();
				if(StringUtils.isEmpty(mobile)){
					delMobileView.setVisibility(View.GONE);
					commitView.setBackgroundResource(R.drawable.commit_gray);
				}else{
					delMobileView.setVisibility(View.VISIBLE);
					String pwd = pwdEditor.getText().toString();
					if(!StringUtils.isEmpty(pwd)){
						commitView.setBackgroundResource(R.drawable.commit_blue);
					}
				}
			}
		});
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
					String mobile = mobileEditor.getText().toString();
					if(!StringUtils.isEmpty(mobile)){
						commitView.setBackgroundResource(R.drawable.commit_blue);
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.header).setBackgroundColor(getResources().getColor(R.color.white));
		((ImageView)findViewById(R.id.head_left_image)).setImageResource(R.drawable.back_darkgray);
		TextView headerCenterView = (TextView) findViewById(R.id.header_title);
		headerCenterView.setTextColor(getResources().getColor(R.color.title_black));
		headerCenterView.setText(R.string.password_login);
	}
	
	@Override
	public void onRefresh(Object obj) {
		// Anything other than a Message is ignored.
		if(obj == null || !(obj instanceof Message)){
			return;
		}
		Message msg = (Message)obj;
		// Codes 9, 12, 15 and 6 all show the same login-failed toast and keep the screen open.
		// Only 4 counts as success: it unregisters the handler and closes the screen.
		if(msg.what == 9 
				|| msg.what == 12
				|| msg.what == 15
				){
			Utils.Toast(RuntimeInfo.context.getResources().getString(R.string.login_failed), false);
			
		}else if(msg.what == 4){
			Utils.Toast(RuntimeInfo.context.getResources().getString(R.string.login_succeed), true);
			Utils.unRegisterUIHandler(this);
			finish();
		}else if(msg.what == 6){
			Utils.Toast(RuntimeInfo.context.getResources().getString(R.string.login_failed), false);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		Utils.unRegisterUIHandler(this);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		if(v == weixinView){
			// WeChat auth uses the API instance held by the MainAction singleton rather than
			// creating one here.
			WeixinAPI.auth(MainAction.getInstance().getWeixinApi());
		}else if(v == weiboView){
			WeiboAPI.auth(this);
		}else if(v == qqView){
			TencentAPI.login(this);
		}else if(v == delMobileView){
			delMobileView.setVisibility(View.GONE);
			// setText(null) empties the field, which fires the mobile text watcher and grays the
			// login button.
			mobileEditor.setText(null);
		}
		else if(v == delPwdView){
			delPwdView.setVisibility(View.GONE);
			// As with the mobile field, clearing fires the password watcher, which hides the icon
			// and grays the button.
			pwdEditor.setText(null);
		}else if(v == loginBtnView){
			// The password must be non-empty and at least 6 characters, and both failures show the
			// same prompt. Example: "abc12" has length 5, so it is rejected before any login call
			// is made.
			if(StringUtils.isEmpty(pwdEditor.getText().toString())){
				Utils.Toast(getResources().getString(R.string.pls_input_login), false);
				return;
			}else if(pwdEditor.getText().length()<6){
				Utils.Toast(getResources().getString(R.string.pls_input_login), false);
				return;
			}
				// Only the mobile text and password are passed; the result comes back later
				// through onRefresh.
				MainAction.getInstance().login(1,mobileEditor.getText().toString(), pwdEditor.getText().toString());
		}else if(v == vCodeView){
		}else if(verification_login == v){
			// Finishing after the slide transition replaces this screen with the verification-code
			// login instead of stacking the two.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			finish();
		}else if(v==type_vcode){
			// Not finished here, so pressing back from the change-password screen returns to this
			// login form.
			Intent intent = new Intent(PasswordLoginActivity.this, Change_Password_Activity.class);
			startActivity(intent);
		}
	}
	private void updateTime(int second){
		if(second == 0){
			isWaiting = false;
			leftSecond = 59;
			vCodeView.setBackgroundResource(R.drawable.vcode_bg);
			vCodeView.setText(getResources().getString(R.string.get_validatecode));
			vCodeView.setTextColor(getResources().getColor(R.color.white));
		}else{
			vCodeView.setBackgroundResource(R.drawable.vcode_bg_gray);
			vCodeView.setText(String.format(getResources().getString(R.string.resend),second));
			vCodeView.setTextColor(getResources().getColor(R.color.text_gray));
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			updateTime(msg.what);
		}
	};
	  
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    super.onActivityResult(requestCode, resultCode, data);  
	    
	    if (WeiboAPI.getSsoHandler(this)!= null) {  
	    	WeiboAPI.getSsoHandler(this).authorizeCallBack(requestCode, resultCode, data);  
	    }  
	}  
}
