/*
 * Stand-in for the Weibo SDK's WeiboMultiMessage (not served by any registry): what a share sends.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public WebpageObject mediaObject;
	public ImageObject imageObject;
}
