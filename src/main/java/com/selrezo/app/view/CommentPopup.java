/*
 * Full-screen popup for writing a comment on the blog given by blogid. Opening the popup toggles
 * the soft keyboard on, and publishing non-empty text sends it through MainAction.comment.
 * Publishing, tapping outside the input area or pressing back closes the popup. For publishing and
 * outside taps, cancel pairs a second keyboard toggle with dismiss.
 */
package com.selrezo.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.log.LogPrinter;
import com.selrezo.app.utils.StringUtils;
import com.selrezo.app.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentPopup extends PopupWindow {

	private static final String TAG = "CommentPopup";
	private EditText commentEditor;
	
	
	public CommentPopup(final Context context, final long blogid) {

		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View mMenuView = inflater.inflate(R.layout.comment_commit, null);
		
		commentEditor = (EditText) mMenuView.findViewById(R.id.comment);
		
		// Back pressed while the editor has focus dismisses directly, without the keyboard toggle
		// that cancel performs. The key action is not checked, so both down and up events call
		// dismiss.
		commentEditor.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				LogPrinter.d(TAG, "onKey keyCode = " + keyCode);
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					handled = true;
				}
				return handled;
			}
		});
		
		
		
		InputMethodManager imm = (InputMethodManager) commentEditor.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state rather than setting it, so this call and the
		// one in cancel work as a pair.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
        //设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        this.setHeight(LayoutParams.FILL_PARENT);
        //设置弹出窗体可获得焦点
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xaa000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
           mMenuView.setOnTouchListener(new OnTouchListener() {
                   
                   public boolean onTouch(View v, MotionEvent event) {
                           
                           // Only an up event whose y lies above the top or below the bottom of
                           // the comment area closes the popup; every touch is consumed either
                           // way.
                           int top = mMenuView.findViewById(R.id.comment_outer_layout).getTop();
                           int bottom = mMenuView.findViewById(R.id.comment_outer_layout).getBottom();
                           int y=(int) event.getY();
                           if(event.getAction()==MotionEvent.ACTION_UP){
                                   if(y<top || y > bottom){
                                           cancel();
                                   }
                           }                               
                           return true;
                   }
           });
		
		
		setContentView(mMenuView);
		
		mMenuView.findViewById(R.id.publish).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String inputContent = commentEditor.getText().toString();
				// Empty input shows a prompt toast and keeps the popup open.
				if (!StringUtils.isEmpty(inputContent)) {

					LogPrinter.d(TAG, "content:"+ inputContent);
					MainAction.getInstance().comment(blogid, commentEditor.getText().toString());
					cancel();
				} else {
					Utils.Toast(context.getResources().getString(R.string.pls_input_comment), false);
				}
				
			}
		});
		
		mMenuView.setFocusable(false);
		mMenuView.setFocusableInTouchMode(false);
	}

	
	/**
	 * Toggles the keyboard a second time, undoing the toggle made at construction, and then
	 * dismisses.
	 */
	private void cancel() {
		InputMethodManager imm = (InputMethodManager) commentEditor.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS); 
		dismiss();
	}
	
	// 含有表情符号的输入会被丢弃（未设置到输入框上）
	InputFilter emojiFilter = new InputFilter() {
		// Matches a character from any of the three listed ranges; the first two are written as
		// surrogate pairs, so each matches one supplementary code point.
		Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
		        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		
		// Returning "" replaces the whole inserted chunk, so a paste containing one matching
		// symbol inserts nothing at all. Returning null keeps the input unchanged.
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};
	
}
