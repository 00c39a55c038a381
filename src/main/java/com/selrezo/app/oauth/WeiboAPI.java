/*
 * Signs in with Weibo and shares to it. auth uses the cached SsoHandler to authorize and parses
 * the returned token. For a valid session it loads the user's profile, posts an SnsAccountParam of
 * type "sinaweibo" to MainAction with what 10, and saves the Weibo token in DataManager. share
 * builds a WeiboMultiMessage around a webpage object and may first load the image and attach a
 * 100x100 thumbnail. It then calls sendMultiMessage, which sends straight to an installed Weibo
 * client or otherwise through an authorized request carrying the saved token. ssoHandler and
 * ssoActivity are static state shared by every call.
 */
package com.selrezo.app.oauth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selrezo.app.Consts;
import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.login.SnsAccountParam;
import com.selrezo.app.infc.ICallback;
import com.selrezo.app.log.LogPrinter;
import com.selrezo.app.utils.ImageUtils;
import com.selrezo.app.utils.Utils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.utils.Utility;

import org.json.JSONObject;

public class WeiboAPI {
    private final static String TAG = "WeiboAPI";
    /** 微博实例 **/
    private static SsoHandler ssoHandler;
    /** The activity ssoHandler was built with. */
    private static Activity ssoActivity;

    /**
     * The handler is cached statically for the activity it was built with, so that activity's
     * onActivityResult reaches the handler that started the login. Another activity gets a new
     * handler in its place.
     */
    public static SsoHandler getSsoHandler(Activity activity)
    {
        // Activities are compared by identity, so a fresh instance of the same activity class also
        // gets a rebuilt handler.
        if (ssoHandler == null || ssoActivity != activity)
        {
            AuthInfo mAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://www.sample-site.example",
                    Consts.WEIBO_SCOPE);
            ssoHandler = new SsoHandler(activity, mAuthInfo);
            ssoActivity = activity;
        }

        return ssoHandler;
    }

    /**
     * 创建微博分享接口实例
     *
     * @return
     */
    public static IWeiboShareAPI getWeiboShareAPI(Activity activity)
    {
        // 创建微博分享接口实例
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");

        // 注册第三方应用到微博客户端
        mWeiboShareAPI.registerApp();

        // Unlike the SSO handler, a new share API object is created and registered on every call;
        // nothing is cached here.
        return mWeiboShareAPI;
    }

    /**
     * sso认证
     *
     * @param activity
     */
    public static void auth(final Activity activity)
    {
        LogPrinter.d(TAG, "WeiboAPI auth...");
        // authorize returns immediately and the result arrives later on this listener, through the
        // cached handler's link to the calling activity.
        WeiboAPI.getSsoHandler(activity).authorize(new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                LogPrinter.d(TAG, "WeiboAPI sso auth onWeiboException..." + e.toString());
                System.out.println("onWeiboException:" + e.toString());
            }

            @Override
            public void onComplete(Bundle values) {
                LogPrinter.d(TAG, "WeiboAPI sso auth onComplete...");
                try {
                    // The profile lookup below runs only if isSessionValid is true. Otherwise the
                    // failure toast is shown.
                    final Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                    System.out.println("uid:" + accessToken.getUid());
                    System.out.println("expire:" + accessToken.getExpiresTime());
                    if (accessToken.isSessionValid())
                    {
                        // 获取当前授权用户信息
                        UsersAPI usersAPI = new UsersAPI(activity, "YOUR_WEIBO_APP_KEY", accessToken);
                        // The uid string is parsed to a long. A non-numeric uid throws into the
                        // outer catch, which also skips the cookie clearing below.
                        usersAPI.show(Long.parseLong(accessToken.getUid()), new RequestListener() {

                            @Override
                            public void onWeiboException(WeiboException e) {
                                // A failed profile request is only logged. No message is posted
                                // and no token is saved.
                                LogPrinter.d(TAG, "RequestListener onWeiboException:" + e.toString());
                            }

                            @Override
                            public void onComplete(String resp) {
                                LogPrinter.d(TAG, "RequestListener onComplete:" + resp);
                                try {
                                    JSONObject jsonObject = new JSONObject(resp);
                                    // name and avatar_hd are preferred, with screen_name and
                                    // avatar_large as fallbacks. For a response holding only
                                    // screen_name "abc" and avatar_large, nickname is "abc" and
                                    // portraint comes from avatar_large. A field with neither key
                                    // stays null and is sent as null.
                                    String nickname = null;
                                    String portraint = null;
                                    if (jsonObject.has("name")) {
                                        nickname = jsonObject.getString("name");
                                    }
                                    if (jsonObject.has("avatar_hd")) {
                                        portraint = jsonObject.getString("avatar_hd");
                                    }
                                    if ((nickname == null) && (jsonObject.has("screen_name"))) {
                                        nickname = jsonObject.getString("screen_name");
                                    }
                                    if ((portraint == null) && (jsonObject.has("avatar_large"))) {
                                        portraint = jsonObject.getString("avatar_large");
                                    }
                                    // Built the same way as the QQ flow, but with the Weibo uid,
                                    // token and expiry and the type "sinaweibo".
                                    SnsAccountParam param = new SnsAccountParam();
                                    param.setSnsUid(accessToken.getUid());
                                    param.setSnsPetname(nickname);
                                    param.setSnsPortrait(portraint);
                                    param.setSnsToken(accessToken.getToken());
                                    param.setSnsExpireTime(accessToken.getExpiresTime());
                                    param.setSnsType("sinaweibo");
                                    param.setToken(DataManager.getInstance().getToken());

                                    Message msg = Message.obtain();
                                    msg.what = 10;
                                    msg.obj = param;
                                    MainAction.getInstance().sendMessage(msg);
                                    // The token is saved after the message is posted.
                                    // sendMultiMessage later reads it back through getSinaToken
                                    // when no Weibo client is installed.
                                    DataManager.getInstance().saveSinaToken(accessToken.getToken());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else
                    {
                        String code = values.getString("code");
                        // An invalid session shows the login_failed toast, and no profile request
                        // is made.
                        Utils.Toast(activity.getString(R.string.login_failed), false);
                    }
                    // 授权完成后清除 cookie
                    CookieSyncManager.createInstance(activity);
                    // Runs on both the valid and the invalid path, without waiting for the
                    // asynchronous profile request. createInstance comes first because older
                    // Android releases need the sync manager to exist before CookieManager is
                    // used.
                    CookieManager.getInstance().removeAllCookie();
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancel() {
                // Cancelling the authorization is only logged.
                LogPrinter.d(TAG, "WeiboAPI sso auth onCanel...");
            }
        });
    }

    /**
     * 发送分享消息：已安装微博客户端时直接发送，否则带授权信息发送
     *
     * @param weiboMessage
     * @param mWeiboShareAPI
     */
    private static void sendMultiMessage(final Activity activity, WeiboMultiMessage weiboMessage,
                                         IWeiboShareAPI mWeiboShareAPI)
    {

        // 1. 初始化微博的分享消息
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        // The request carries the same WeiboMultiMessage the caller built, so whatever media and
        // image were set on it before this call are what Weibo receives.
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
        // With the client installed the request goes straight to it, and no token or listener is
        // involved.
        if (isInstalledWeibo)
        {
            mWeiboShareAPI.sendRequest(activity, request);
        }
        else
        {
            // The AuthInfo is built from the same arguments as in getSsoHandler, and the request
            // is sent with the token auth saved earlier.
            AuthInfo mAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://www.sample-site.example",
                    Consts.WEIBO_SCOPE);
            String token = DataManager.getInstance().getSinaToken();
            // This listener handles an authorization the request may trigger. It only logs, and
            // the profile it fetches is neither stored nor posted.
            mWeiboShareAPI.sendRequest(activity, request, mAuthInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException e) {
                    LogPrinter.d(TAG, "sendMultiMessage onWeiboException:" + e.toString());
                }

                @Override
                public void onComplete(Bundle bundle) {
                    LogPrinter.d(TAG, "sendMultiMessage onComplete");
                    final Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                    // 获取当前授权用户信息
                    UsersAPI usersAPI = new UsersAPI(activity, "YOUR_WEIBO_APP_KEY", accessToken);
                    // The uid is parsed to a long here with no surrounding try, unlike in auth.
                    usersAPI.show(Long.parseLong(accessToken.getUid()), new RequestListener() {

                        @Override
                        public void onWeiboException(WeiboException e) {
                            LogPrinter.d(TAG, "sendMultiMessage usersAPI.show onWeiboException:" + e.toString());
                        }

                        @Override
                        public void onComplete(String resp) {
                            LogPrinter.d(TAG, "sendMultiMessage usersAPI.show onComplete:" + resp.toString());
                            // A non-empty profile response is logged; nothing else is done with
                            // it.
                            if (!TextUtils.isEmpty(resp))
                            {
                                LogPrinter.d(TAG, "isInstalledWeibo = false:" + resp);
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * The message is sent straight away when imageUrl is null, and otherwise from the image-load
     * callback. share itself returns before an image load finishes.
     */
    public static void share(final Activity activity, IWeiboShareAPI mWeiboShareAPI, String title, String summary,
                             String targetUrl, final String imageUrl)
    {
        LogPrinter.d(TAG, "weibo share imageUrl:" + imageUrl);
        // 2. 初始化微博对象
        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The webpage object is attached first, so it goes out whether or not an image is added
        // later.
        weiboMessage.mediaObject = getWebpageObj(activity, title, summary, targetUrl);

        // Only null skips the image load. An empty string is still passed to ImageUtils.
        if (imageUrl == null)
        {
            WeiboAPI.sendMultiMessage(activity, weiboMessage, mWeiboShareAPI);
        }
        else
        {
            ImageUtils.loadImage(imageUrl, new ICallback() {
                @Override
                public void callback(Object result)
                {
                    try {
                        // 压缩为 100x100 的缩略图
                        Bitmap oldbitmap = (Bitmap) result;
                        // extractThumbnail center-crops to the target aspect and then scales. A
                        // 400x200 source keeps its central 200x200 region, which is scaled down to
                        // 100x100.
                        Bitmap bitmap = ThumbnailUtils.extractThumbnail(oldbitmap, 100, 100);

                        // 初始化 微博的图片对象
                        final ImageObject imageObject = new ImageObject();
                        imageObject.setImageObject(bitmap);
                        weiboMessage.imageObject = imageObject;
                        LogPrinter.d(TAG, "weibo share load image size:" + getBitmapsize(bitmap));
                        WeiboAPI.sendMultiMessage(activity, weiboMessage, mWeiboShareAPI);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogPrinter.d(TAG, "weibo share bitmap decode error:" + e.toString());
                        // If the cast or the thumbnail fails, imageObject is still unset and the
                        // message goes out with only the webpage. A failure after the assignment
                        // leaves the image attached.
                        WeiboAPI.sendMultiMessage(activity, weiboMessage, mWeiboShareAPI);
                    }
                }

                @Override
                public void exceptionHandler(Object result)
                {
                    // Sending comes before logging, so a null result that makes toString throw
                    // cannot stop the share.
                    WeiboAPI.sendMultiMessage(activity, weiboMessage, mWeiboShareAPI);
                    LogPrinter.d(TAG, "weibo share exceptionHandler:" + result.toString());
                }

            });
        }
    }

    /**
     * 计算bitmap 的大小
     *
     * @param bitmap
     * @return
     */
    private static long getBitmapsize(Bitmap bitmap)
    {
        // API 12之后可以使用bitmap 提供的包裹大小
        if (Build.VERSION.SDK_INT >= 12)
        {
            // Both branches give the pixel buffer size. For a 100x100 ARGB_8888 bitmap, rowBytes
            // 400 times height 100 gives 40000 bytes, the same as getByteCount.
            return bitmap.getByteCount();
        }
        // 得到当前bitmap 的大小
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private static WebpageObject getWebpageObj(Context context, String title, String summary, String targetUrl)
    {
        WebpageObject mediaObject = new WebpageObject();
        // generateGUID gives each webpage object its own identifier, one per share call.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = summary;
        // 设置缩略图

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        // The thumbnail is always the app icon, decoded again on each call, and does not depend on
        // the shared image.
        mediaObject.setThumbImage(bitmap);
        // Opening the shared card leads to targetUrl.
        mediaObject.actionUrl = targetUrl;
        return mediaObject;
    }

}
