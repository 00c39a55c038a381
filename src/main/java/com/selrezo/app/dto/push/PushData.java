/*
 * Push message holding a title, the message text and a URL; PushReceiver fills it from the JSON
 * payload with Gson.
 */
package com.selrezo.app.dto.push;

/**
 * 推送消息
 */
public class PushData {

	private String title;
	private String msgtxt;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsgtxt() {
		return msgtxt;
	}

	public void setMsgtxt(String msgtxt) {
		this.msgtxt = msgtxt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
