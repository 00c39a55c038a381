/*
 * Signs in with QQ and shares to QQ and Qzone through the Tencent instance held by MainAction.
 * login chains two asynchronous SDK calls. The login result supplies openid, access token and
 * expiry, and a user-info request then supplies nickname and portrait. Both sets are packed into
 * one SnsAccountParam of type "qq" and posted to MainAction with what 13. shareQQ and shareToQzone
 * only build a Bundle and hand it to the SDK with a listener that logs.
 */
package com.selrezo.app.oauth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.selrezo.app.MainAction;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.login.SnsAccountParam;
import com.selrezo.app.log.LogPrinter;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class TencentAPI
{
    private final static String TAG = "TencentAuth";

    /**
     * Logs in with scope "all". On success it chains a user-info request and posts an
     * SnsAccountParam to MainAction. A response without the expected fields posts 15 (QQ sign-in
     * failed) to the screens. Login errors are ignored and cancellation is only logged.
     */
    public static void login(final Activity activity)
    {
        // Held in a final local so the completion callback reads the QQToken from the same Tencent
        // object that ran the login.
        final Tencent tencent = MainAction.getInstance().getTencent();
        tencent.login(activity, "all", new IUiListener()
        {

            @Override
            public void onError(UiError e)
            {
            }

            @Override
            public void onComplete(Object values)
            {
                try
                {
                    // Assumes the SDK hands back a JSONObject. If openid, access_token or
                    // expires_in is missing, the JSONException below ends the flow before the
                    // user-info request and reports the failure.
                    final JSONObject jsons = (JSONObject) values;
                    final String openid = jsons.getString("openid");
                    final String access_token = jsons.getString("access_token");
                    final long expires_in = jsons.getLong("expires_in");

                    LogPrinter.d(TAG, "openid:" + openid);
                    LogPrinter.d(TAG, "expire_in:" + expires_in);

                    // Read inside onComplete, after login has returned, so the user-info request
                    // is built from the credentials this login just produced.
                    QQToken qqToken = tencent.getQQToken();
                    UserInfo info = new UserInfo(RuntimeInfo.context, qqToken);
                    // getUserInfo returns at once. Its result arrives in the nested listener,
                    // which still sees openid, access_token and expires_in as captured final
                    // locals.
                    info.getUserInfo(new IUiListener()
                    {

                        @Override
                        public void onComplete(Object userInfo)
                        {
                            LogPrinter.d(TAG, "userInfo:" + userInfo.toString());
                            JSONObject jobj = (JSONObject) userInfo;
                            try
                            {
                                String nickname = jobj.getString("nickname");
                                // A missing nickname or figureurl_qq_2 throws, so the whole result
                                // is reported as a failure rather than sent partly filled.
                                String portraint = jobj.getString("figureurl_qq_2");

                                SnsAccountParam param = new SnsAccountParam();
                                param.setSnsUid(openid);
                                param.setSnsPetname(nickname);
                                param.setSnsPortrait(portraint);
                                param.setSnsToken(access_token);
                                param.setSnsExpireTime(expires_in);
                                param.setSnsType("qq");
                                // The QQ credentials are sent together with the app token
                                // DataManager holds at this moment.
                                param.setToken(DataManager.getInstance().getToken());

                                // MainAction receives the filled param as msg.obj. This is the
                                // only path that sends what 13.
                                Message msg = Message.obtain();
                                msg.what = 13;
                                msg.obj = param;
                                MainAction.getInstance().sendMessage(msg);

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                RuntimeInfo.uiHandler.sendEmptyMessage(15);
                            }
                        }

                        @Override
                        public void onCancel()
                        {
                            // A cancelled or failed user-info request is only logged, so the
                            // screens receive neither 13 nor 15 in that case.
                            LogPrinter.d(TAG, "getUserInfo onCancel...");
                        }

                        @Override
                        public void onError(UiError e)
                        {
                            Log.e(TAG, "getUserInfo:" + e);
                        }
                    });

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    RuntimeInfo.uiHandler.sendEmptyMessage(15);
                }

            }

            @Override
            public void onCancel()
            {
                // Cancelling the login sends no message either. Only a malformed response reaches
                // the failure report.
                LogPrinter.d(TAG, "qq login cancel...");
            }

        });
    }

    /**
     * The four strings go into the bundle as given, with no check for null or empty values.
     */
    public static void shareQQ(Activity activity, String title, String summary, String targetUrl, String imageUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);// 标题
        params.putString("summary", summary);// 摘要
        params.putString("targetUrl", targetUrl);// 内容地址
        params.putString("imageUrl", imageUrl);// 网络图片地址;
        MainAction.getInstance().getTencent().shareToQQ(activity, params, new BaseUiListener());
    }

    /**
     * Qzone takes its image as a string list, so the single URL is wrapped in a one-element list.
     * A null imageUrl becomes a list holding one null.
     */
    public static void shareToQzone(final Activity activity, String title, String summary, String targetUrl, String imageUrl){
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        ArrayList<String> imgs = new ArrayList<String>();
        imgs.add(imageUrl);
        params.putStringArrayList("imageUrl", imgs);
        // The share result only reaches BaseUiListener's logging, so callers get no success or
        // failure signal.
        MainAction.getInstance().getTencent().shareToQzone(activity, params, new BaseUiListener());
    }

}
