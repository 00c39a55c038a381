/*
 * Receives callbacks from the SDK: onCreate and onNewIntent pass the incoming intent to the API
 * object held by MainAction, which calls back onReq or onResp on this activity as the handler. A
 * successful authorization response carries a code that is forwarded to MainAction to fetch a
 * token, and then the activity closes.
 */
package com.selrezo.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selrezo.app.MainAction;
import com.selrezo.app.log.LogPrinter;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private static final String TAG = "WXEntryActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("WXEntryActivity onCreate...");
		Intent i = getIntent();
		if(i!=null){
			i.getExtras();
			System.out.println(i.getExtras());
		}
		MainAction.getInstance().getWeixinApi().handleIntent(i, this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the latest intent rather than the one that first created the
		// activity.
		setIntent(intent);
		MainAction.getInstance().getWeixinApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		LogPrinter.d(TAG, "onReq baseReq: "
				+ "openid = " + "" + " transaction = "
				+ baseReq.transaction);
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("onResp======");
		if (resp != null) {
			int errCode = resp.errCode;
			LogPrinter.d(TAG, "errCode = " +errCode);
			switch (errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// Successful responses of other types skip the token request but still close the
				// activity.
				if (resp instanceof SendAuth.Resp) {
					SendAuth.Resp authResp = (SendAuth.Resp) resp;
					String code = authResp.code;
					LogPrinter.d(TAG, "auth code received");
					MainAction.getInstance().getWexinToken(code);
				}
				// Only ERR_OK reaches finish, so any other error code leaves the activity open.
				finish();
				break;
	        default:
	            break;
			}
		}
	}

}
