/*
 * Shows an invite QR code and lets the user share an invite link to WeChat, WeChat Moments, QQ,
 * Qzone or Weibo. The screen needs an InviteCodeRes passed as the Serializable extra
 * "inviteCodeRes". Without it, the activity finishes before any view is built. The share button
 * opens a SharePopup wired to the shared click listener. That listener tags the link with the
 * chosen channel and hands it to the matching platform API, then drops the popup. The QR image is
 * loaded asynchronously and set as the ImageView background once it arrives.
 */
package com.selrezo.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrezo.app.R;
import com.selrezo.app.dto.invite.InviteCodeRes;
import com.selrezo.app.infc.ICallback;
import com.selrezo.app.oauth.TencentAPI;
import com.selrezo.app.oauth.WeiboAPI;
import com.selrezo.app.oauth.WeixinAPI;
import com.selrezo.app.utils.ImageUtils;
import com.selrezo.app.utils.StringUtils;
import com.selrezo.app.view.SharePopup;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.HashMap;
import java.util.Map;

public class MarketActivity extends Activity{
	
	private ImageView qrCodeView;
	private SharePopup sharePopup ;
	
	/**
	 * Set once in onCreate and read by the click listener and the QR loader, so it is non-null
	 * whenever either runs.
	 */
	private InviteCodeRes inviteCodeRes;
	/**
	 * Kept as a field because the popup needs an anchor view to be shown against.
	 */
	private View layout;
	
	/**
	 * Shared by every button in the SharePopup; the clicked view's id selects the channel.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {		
			String url = inviteCodeRes.getShareUrl();
			String imageUrl = inviteCodeRes.getShareImg();
			// A new map is built on each click, so the link carries exactly one labfrom value. For
			// example, the QQ button passes {labfrom: qq} to StringUtils.appendParameters.
			Map<String, String> parameters = new HashMap<String, String>();
			String fromKey = "labfrom";
			if (v.getId() == R.id.weixin) {
				parameters.put(fromKey, "wechat");
				url = StringUtils.appendParameters(url, parameters);
				// The weixin button passes true as isFriend and the friends button passes false;
				// shareToWeixin forwards this flag unchanged to WeixinAPI.wechatShare.
				shareToWeixin(url, imageUrl, true,inviteCodeRes.getShareTitle(),inviteCodeRes.getShareDescription());
			} else if (v.getId() == R.id.friends) {
				parameters.put(fromKey, "wechatcircle");
				url = StringUtils.appendParameters(url, parameters);
				shareToWeixin(url, imageUrl, false,inviteCodeRes.getShareTitle(),inviteCodeRes.getShareDescription());
			} else if (v.getId() == R.id.qq) {
				parameters.put(fromKey, "qq");
				url = StringUtils.appendParameters(url, parameters);
				TencentAPI.shareQQ(MarketActivity.this, inviteCodeRes.getShareTitle(), inviteCodeRes.getShareDescription(), url, imageUrl);
			} else if (v.getId() == R.id.qzone) {
				parameters.put(fromKey, "qqspace");
				url = StringUtils.appendParameters(url, parameters);
				TencentAPI.shareToQzone(MarketActivity.this, inviteCodeRes.getShareTitle(), inviteCodeRes.getShareDescription(), url, imageUrl);
			} else if (v.getId() == R.id.sina) {
				parameters.put(fromKey, "sina");
				url = StringUtils.appendParameters(url, parameters);
				WeiboAPI.share(MarketActivity.this, WeiboAPI.getWeiboShareAPI(MarketActivity.this), inviteCodeRes.getShareTitle(), inviteCodeRes.getShareDescription(), url, imageUrl);
			}
			// Closes the popup after any button, even one with no branch above; a later share
			// click builds a fresh popup.
			if( sharePopup != null){
				sharePopup.dismiss();
				sharePopup = null;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Finishing and returning before setContentView keeps the listeners from ever running with
		// a null inviteCodeRes.
		if(intent == null || !intent.hasExtra("inviteCodeRes")){
			finish();
			return ;
		}
		inviteCodeRes = (InviteCodeRes)intent.getSerializableExtra("inviteCodeRes");
		if(inviteCodeRes == null){
			finish();
			return;
		}
		layout = RelativeLayout.inflate(this,R.layout.marketing,null);
		setContentView(layout);
		qrCodeView = (ImageView)findViewById(R.id.qr_code);
		findViewById(R.id.head_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MarketActivity.this.finish();	
			}
		});
		
		findViewById(R.id.share).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sharePopup = new SharePopup(MarketActivity.this, listener);
				// Anchored on the root layout, horizontally centred, with a fixed 1600-pixel y
				// offset.
				sharePopup.showAtLocation(layout, Gravity.CENTER_HORIZONTAL, 0, 1600);
			}
		});
		
		// The QR code is only fetched when the response has one; the failure callback is empty, so
		// on error the view keeps its layout background.
		if(inviteCodeRes.getQRCode() != null){
			ImageUtils.loadImage(inviteCodeRes.getQRCode(), new ICallback() {
				
				@Override
				public void exceptionHandler(Object obj) {
					
				}
				
				@Override
				public void callback(Object obj) {
					if(obj != null){
						Bitmap bmap = (Bitmap)obj;
						// Used as a background, the bitmap is stretched to the view's bounds
						// rather than keeping its own size.
						Drawable qrCodeDrawable = new BitmapDrawable(bmap);
						qrCodeView.setBackground(qrCodeDrawable);
					}
				}
			});
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restyles the shared header on every resume: white bar, dark back arrow, market logo in
		// the centre.
		findViewById(R.id.header).setBackgroundColor(getResources().getColor(R.color.white));
		((ImageView)findViewById(R.id.head_left_image)).setImageResource(R.drawable.back_darkgray);
		findViewById(R.id.head_center);
		((ImageView) findViewById(R.id.header_center_logo)).setImageResource(R.drawable.market_logo);
	}
	
	
	/**
	 * Shares with a thumbnail when possible and without one otherwise. A failed image load, or a
	 * null imageUrl, still shares with a null bitmap. The thumbnail is produced by
	 * ThumbnailUtils.extractThumbnail, which scales and centre-crops to 200x200.
	 */
	private void shareToWeixin(final String url,String imageUrl,final boolean isFriend,final String title,final String description){
		if(imageUrl != null){
			ImageUtils.loadImage(imageUrl, new ICallback() {
				
				@Override
				public void exceptionHandler(Object obj) {
					FailReason fail = (FailReason)obj;
					WeixinAPI.wechatShare(title, description, url, null, isFriend);

				}
				
				@Override
				public void callback(Object obj) {
					Bitmap bitm = (Bitmap)obj;
					Bitmap bitmap = ThumbnailUtils.extractThumbnail(bitm, 200, 200);
					WeixinAPI.wechatShare(title, description, url, bitmap, isFriend);

				}
			});
		}else{
			WeixinAPI.wechatShare(title, description, url, null, isFriend);
		}
	}
	
}
