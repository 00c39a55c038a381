/*
 * Lets the user send feedback text. onCreate draws a round official avatar, hides the unused
 * header parts, asks MainAction for the existing feedback and registers for UI messages. Tapping
 * publish with non-empty text shows the text at once in a reply area next to the user's round
 * avatar, sends it through MainAction.feedback and toggles the soft keyboard. The server's answer
 * comes back through onRefresh, where a 50000 reply shows a toast and clears the input.
 */
package com.selrezo.app.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.infc.OnUIRefresh;
import com.selrezo.app.utils.ImageUtils;
import com.selrezo.app.utils.StringUtils;
import com.selrezo.app.utils.Utils;

import java.util.List;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity  extends Activity implements View.OnClickListener,OnUIRefresh{
	
	private View back;
	
	private ImageView publishImage;
	private EditText feedbackInput;
	
	private View feedbackReply;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		ImageView officalAvatar=(ImageView)findViewById(R.id.offical_avatar);
        
        // The cast requires the resource to be a bitmap drawable. Its bitmap is drawn as a 98x98
        // circle.
        BitmapDrawable bd = (BitmapDrawable)this.getResources().getDrawable(R.drawable.offical_avatar);
        ImageUtils.setCircleImage(bd.getBitmap(),officalAvatar, 98, 98);
		
        feedbackReply=findViewById(R.id.feedback_prompt);
        
        /**
         * 设置标题
         */
        back=findViewById(R.id.head_left);
        ((ImageView)findViewById(R.id.head_left_image)).setImageResource(R.drawable.back_darkgray);
        back.setOnClickListener(this);
        
        TextView feedbackView=(TextView)findViewById(R.id.header_title);
        feedbackView.setText(R.string.setting_feedback);
        feedbackView.setTextColor(getResources().getColor(R.color.black));
        
        findViewById(R.id.head_center).setVisibility(View.GONE);
        findViewById(R.id.head_right).setVisibility(View.GONE);    
        
        publishImage=(ImageView)findViewById(R.id.publish);
        feedbackInput=(EditText)findViewById(R.id.feedback_input);
        
        publishImage.setOnClickListener(this);
        MainAction.getInstance().getFeedback();
        Utils.registerUIHandler(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v==publishImage){
			// Empty text does nothing at all: no reply area, no request and no keyboard change.
			String feedbackTxt=feedbackInput.getEditableText().toString();
			
			if(!StringUtils.isEmpty(feedbackTxt)){
				// The typed text is shown before any reply arrives, so it appears even if sending
				// later fails.
				feedbackReply.setVisibility(View.VISIBLE);
				ImageView avatarView=(ImageView)feedbackReply.findViewById(R.id.avatar);

				ImageUtils.loadCircleImage(avatarView, 98, 98);

				TextView feedbackReplyView=(TextView)findViewById(R.id.feedback_reply);
				feedbackReplyView.setText(feedbackTxt);
				MainAction.getInstance().feedback(feedbackTxt);
				
				// toggleSoftInput flips the keyboard's state. Since the keyboard is normally open
				// after typing, this usually hides it.
				InputMethodManager imm = (InputMethodManager) feedbackInput.getContext().getSystemService(INPUT_METHOD_SERVICE);  
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);  
				
			}
		}else if(v==back){			
			finish();
			
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters so that replies arriving after the screen closes are not sent to this
		// activity.
		Utils.unRegisterUIHandler(this);
		super.onDestroy();
	}
	
	@Override
	public void onRefresh(Object obj) {
		if(obj instanceof Message){
			Message msg=(Message)obj;
			//提交反馈成功
			if(50000==msg.what){
				Utils.Toast("反馈成功！", true);
				feedbackInput.setText("");
			}
			else if(50001==msg.what){
				List feedBackList=(List)msg.obj;
			}
		}
	}
}
