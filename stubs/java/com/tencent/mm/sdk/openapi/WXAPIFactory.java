/*
 * Stand-in for the WeChat SDK's WXAPIFactory (not served by any registry): the IWXAPI it creates
 * plays a WeChat that signs nobody in and shares nothing. sendReq() keeps the request (lastReq)
 * so a test can read it; a test answers a sign-in by starting WXEntryActivity with the auth code
 * in the extra "code", which handleIntent() hands to the handler as a SendAuth.Resp with ERR_OK.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	/** The request of the last sendReq() call. */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.code = intent.getStringExtra("code");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
