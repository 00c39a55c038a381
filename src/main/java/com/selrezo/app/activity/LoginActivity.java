/*
 * Login screen for a mobile number with a password or a verification code, plus WeChat, Weibo and
 * QQ sign-in through the oauth helpers. Text watchers show each field's clear button and turn the
 * commit button blue only when both fields hold text. Login requests go through MainAction, and
 * once the activity is registered with Utils.registerUIHandler the results come back to onRefresh
 * as Message codes. The success codes show a toast and finish the screen. The verification-code
 * button starts a Timer whose ticks pass through handler to updateTime, which counts down the
 * button label and resets the countdown state at 0.
 */
package com.selrezo.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import com.selrezo.app.dto.login.LoginRes;
import com.selrezo.app.infc.OnUIRefresh;
import com.selrezo.app.log.LogPrinter;
import com.selrezo.app.oauth.TencentAPI;
import com.selrezo.app.oauth.WeiboAPI;
import com.selrezo.app.oauth.WeixinAPI;
import com.selrezo.app.utils.ImageUtils;
import com.selrezo.app.utils.StringUtils;
import com.selrezo.app.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户登陆以及第三方登陆
 *
 */
public class LoginActivity extends Activity implements OnUIRefresh,View.OnClickListener{
	
	private TextView weixinView;
	private TextView weiboView;
	private TextView qqView;
	private EditText mobileEditor;
	private EditText pwdEditor;
	private View delMobileView;
	private View delPwdView;
	private View commitView;
	private View loginTypePwdView;
	private View loginTypeVcodeView;
	private View loginBtnView;
	private TextView vCodeView;
	private Timer timer;
	private TextView set_password_login;
	/**
	 * isWaiting blocks new code requests while a countdown runs. leftSecond is decremented on the
	 * Timer thread and set back to 59 by updateTime on the main thread.
	 */
	private boolean isWaiting=false;
	private int leftSecond=59;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        
        weixinView=(TextView)findViewById(R.id.weixin);
        weiboView=(TextView)findViewById(R.id.weibo);
        qqView=(TextView)findViewById(R.id.qq);
        mobileEditor=(EditText)findViewById(R.id.mobile);
        pwdEditor=(EditText)findViewById(R.id.pwd);
        delMobileView=findViewById(R.id.delete_mobile);
        delPwdView=findViewById(R.id.delete_pwd);
        // commitView and loginBtnView both look up R.id.btn_login, so they are the same view; its
        // clicks are handled in the loginBtnView branch.
        commitView=findViewById(R.id.btn_login);
        loginTypePwdView=findViewById(R.id.type_pwd);
        loginTypeVcodeView=findViewById(R.id.type_vcode);
        loginBtnView=findViewById(R.id.btn_login);
        // Same id as loginTypeVcodeView, so both fields refer to the verification-code button.
        vCodeView=(TextView)findViewById(R.id.type_vcode);
        set_password_login = (TextView) findViewById(R.id.set_password_login);
        
        weixinView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        delMobileView.setOnClickListener(this);
        delPwdView.setOnClickListener(this);
        commitView.setOnClickListener(this);
        loginTypePwdView.setOnClickListener(this);
        loginTypeVcodeView.setOnClickListener(this);
        loginBtnView.setOnClickListener(this);
        vCodeView.setOnClickListener(this);
        set_password_login.setOnClickListener(this);
        
        findViewById(R.id.head_left).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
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
				// With an empty mobile field, the clear button is hidden and commit turns gray.
				// Otherwise commit turns blue only if the password field also has text. For
				// example, typing a number while the password is empty leaves the background as it
				// was.
				String mobileString=s.toString();
				if(StringUtils.isEmpty(mobileString)){
					delMobileView.setVisibility(View.GONE);
					commitView.setBackgroundResource(R.drawable.commit_gray);
				}else{
					delMobileView.setVisibility(View.VISIBLE);
					if(!StringUtils.isEmpty(pwdEditor.getText().toString())){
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
				// Mirrors the mobile watcher with the roles of the two fields swapped.
				String pwdString=s.toString();
				if(StringUtils.isEmpty(pwdString)){
					delPwdView.setVisibility(View.GONE);
					commitView.setBackgroundResource(R.drawable.commit_gray);
				}else{
					delPwdView.setVisibility(View.VISIBLE);
					if(!StringUtils.isEmpty(mobileEditor.getText().toString())){
						commitView.setBackgroundResource(R.drawable.commit_blue);
					}
				}
			}
		});
        
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// Set in onResume, so the header style and title are applied again each time the screen
		// comes back to the front.
		findViewById(R.id.header).setBackgroundColor(getResources().getColor(R.color.white));
		((ImageView)findViewById(R.id.head_left_image)).setImageResource(R.drawable.back_darkgray);
		
		TextView titleView=(TextView)findViewById(R.id.header_title);
        titleView.setTextColor(getResources().getColor(R.color.title_black));
        titleView.setText(R.string.verification_login);
		
	}
	
	@Override
	public void onRefresh(Object obj) {
		LogPrinter.d("LoginActivity", "111111111111111111111111111111111111");
		if(obj==null||!(obj instanceof Message)){
			return;
		}
		Message msg=(Message)obj;
		int what = msg.what;
		
		// 验证码登录成功
		if(what==5){
			// On verification-code success, the number currently in the field is saved under
			// "phone_number" in the private "config" preferences.
			SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
			
			SharedPreferences.Editor editor = preferences.edit();//获取编辑器
			editor.putString("phone_number", mobileEditor.getText().toString());
			editor.commit();
			
			LoginRes loginResult = (LoginRes) msg.obj;
				if(loginResult.getFirstLogin()!=null){
					String firstLogin = loginResult.getFirstLogin();
					System.out.println("~~~~~~~~~~  firstLogin = " +firstLogin);
					// Both "1" and "0" show the success toast. Only "0" also loads the avatar and
					// opens PwdSettingActivity. A null firstLogin skips the toast, but the screen
					// still finishes.
					if(firstLogin.equals("1")){
						Utils.Toast(RuntimeInfo.context.getResources().getString(R.string.login_succeed), true);
					}else if(firstLogin.equals("0")){
						Utils.Toast(RuntimeInfo.context.getResources().getString(R.string.login_succeed), true);
						Utils.unRegisterUIHandler(this);
						ImageUtils.loadAvatarBitmap();
						Intent intent = new Intent(this, PwdSettingActivity.class);
						startActivity(intent);					
					}
				}
			finish();
		}else if(what==9||what==12||what==15){      //登录错误
		  Utils.Toast(RuntimeInfo.context.getResources().getString(R.string.login_failed), false);
		}else if(msg.what==6){  //登录失败
			Utils.Toast(RuntimeInfo.context.getResources().getString(R.string.login_failed), false);
		}
		// 登录成功
		if(what==4){
			Utils.Toast(RuntimeInfo.context.getResources().getString(R.string.login_succeed), true);
			Utils.unRegisterUIHandler(this);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		Utils.unRegisterUIHandler(this);
		// Cancelling stops a running countdown from posting to handler after the activity is gone.
		if(timer!=null){
			timer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if(v==weixinView){
			WeixinAPI.auth(MainAction.getInstance().getWeixinApi());
		}else if(v==weiboView){
			WeiboAPI.auth(LoginActivity.this);
		}else if(v==qqView){
			TencentAPI.login(LoginActivity.this);
		}else if(v==delMobileView){
			delMobileView.setVisibility(View.GONE);
			mobileEditor.setText(null);
		}else if(v==delPwdView){
			delPwdView.setVisibility(View.GONE);
			pwdEditor.setText(null);
			
		}else if(v==loginBtnView){
			// The number must pass StringUtils.isMobile and the password must have at least 4
			// characters; for example, a 3-character password only shows the prompt toast. The
			// first argument passed to login is 0.
			if(!StringUtils.isMobile(mobileEditor.getText().toString())
					||StringUtils.isEmpty(pwdEditor.getText().toString())){
				Utils.Toast(getResources().getString(R.string.pls_input_login), false);
			}else if(pwdEditor.getText().length()<4){
				Utils.Toast(getResources().getString(R.string.pls_input_login), false);
			}else{
				MainAction.getInstance().login(0, mobileEditor.getText().toString(), pwdEditor.getText().toString());
			}

		}else if(v==vCodeView){
			// While a countdown is running, taps are ignored. The "sent" toast is shown before the
			// request is made.
			if(!isWaiting){
				if(!StringUtils.isMobile(mobileEditor.getText().toString())){
					Utils.Toast(getResources().getString(R.string.invalid_mobile), false);
				}else{
					Utils.Toast(getResources().getString(R.string.vcode_sent), true);
				
					MainAction.getInstance().getValidateCode(this,mobileEditor.getText().toString());
					isWaiting=true;
					
					// Drops any leftover timer so that only one countdown posts to handler.
					if(timer!=null){
						timer.cancel();
						timer=null;
					}
				
			        timer = new Timer();
			        // run() executes on the Timer thread. The seconds are sent as the message code
			        // so updateTime runs on the main thread. It sends 59 down to 0, which is 60
			        // messages one second apart. leftSecond drops to -1 and the timer cancels
			        // itself before 0 is sent, so updateTime's reset cannot come in between.
			        timer.schedule(new TimerTask() {
			            @Override
			            public void run() {
			                int second=leftSecond--;
			                if(leftSecond<0){
			                	timer.cancel();
			                	
			                }
			                handler.sendEmptyMessage(second);
			            }
			        }, 0, 1000);
				}
			}
		}else if(set_password_login == v){
			// Switches to password login with a slide animation. finish removes this screen, so
			// Back does not return to it.
			Intent intent = new Intent(this,PasswordLoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
	}
	
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * views. msg.what carries the seconds left.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		
		public void handleMessage(Message msg) {
			updateTime(msg.what);
		}
	};
	
	/**
	 * At 0 it resets isWaiting and leftSecond, so the next request counts from 59 again.
	 * Otherwise, for example, 42 shows the resend text formatted with 42 on a gray background.
	 */
	private void updateTime(int second){
		if(second==0){
			isWaiting=false;
			leftSecond=59;
			vCodeView.setBackgroundResource(R.drawable.vcode_bg);
			vCodeView.setText(getResources().getString(R.string.get_validatecode));
			vCodeView.setTextColor(getResources().getColor(R.color.white));
			
		}else{
			vCodeView.setBackgroundResource(R.drawable.vcode_bg_gray);
			vCodeView.setText(String.format(getResources().getString(R.string.resend),second));
			vCodeView.setTextColor(getResources().getColor(R.color.text_gray));
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes activity results to the Weibo single sign-on handler, which WeiboAPI.auth needs
		// in order to finish.
		super.onActivityResult(requestCode, resultCode, data);
		if(WeiboAPI.getSsoHandler(this)!=null){
			WeiboAPI.getSsoHandler(this).authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
}
