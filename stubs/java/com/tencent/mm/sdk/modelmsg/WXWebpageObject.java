/*
 * Stand-in for the WeChat SDK's WXWebpageObject (not served by any registry): the web page a share
 * links to.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
