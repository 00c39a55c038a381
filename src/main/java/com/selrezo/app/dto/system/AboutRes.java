/*
 * Response bean that adds a page title and a URL to the common code and message; ActivityRes and
 * QRCodeScanRes reuse it unchanged.
 */
package com.selrezo.app.dto.system;

import com.selrezo.app.dto.common.CommonRes;

/**
 * 关于我们
 */
public class AboutRes extends CommonRes {

	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
