/*
 * Stand-in for the Weibo SDK's RequestListener (not served by any registry): how a Weibo open API
 * request answers (the response JSON, or an exception).
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
