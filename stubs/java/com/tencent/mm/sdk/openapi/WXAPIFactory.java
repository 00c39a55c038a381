/*
 * Stand-in for the WeChat SDK's WXAPIFactory (not served by any registry): the IWXAPI it creates
 * plays an installed WeChat that signs nobody in and shares nothing. sendReq() keeps the request
 * (lastReq) so a test can read it; a test answers as WeChat would by starting WXEntryActivity with
 * the intent WeChat would send, which handleIntent() turns into a SendAuth.Resp for the handler:
 * extras "_wxapi_command_type" (int, 1 = sign-in), "_wxapi_sendauth_resp_token" (the auth code),
 * "_wxapi_sendauth_resp_state" and "_wxapi_baseresp_errcode" (int, 0 = ERR_OK).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	private static final int COMMAND_SENDAUTH = 1;

	/** The request of the last sendReq() call. */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != COMMAND_SENDAUTH) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
				resp.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
