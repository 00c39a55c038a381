/*
 * Builds WeChat SDK requests: an authorization request sent through the api passed in, and a
 * web-page share request sent through the app-wide api that MainAction holds. Both methods only
 * send the request and return; they report no outcome to the caller.
 */
package com.selrezo.app.oauth;

import android.graphics.Bitmap;

import com.selrezo.app.MainAction;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信登录与分享
 */
public class WeixinAPI {

	/**
	 * 请求微信授权登录；授权码由 WXEntryActivity 收到后换取令牌
	 */
	public static void auth(IWXAPI api) {
		SendAuth.Req req = new SendAuth.Req();
		// The tests check this scope on the request sent by the login button.
		req.scope = "snsapi_userinfo";
		req.state = "selrezo";
		api.sendReq(req);
	}

	/**
	 * 分享网页：isFriend 为 true 发给好友（会话），否则发到朋友圈
	 */
	public static void wechatShare(String title, String description, String url, Bitmap bitmap, boolean isFriend) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// The thumbnail is optional; without a bitmap the message carries no image.
		if (bitmap != null) {
			msg.setThumbImage(bitmap);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Appending the current time in milliseconds gives each share its own transaction string.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		// Uses whatever api MainAction holds rather than one passed in, unlike auth.
		MainAction.getInstance().getWeixinApi().sendReq(req);
	}
}
