package com.selrezo.app.dto.qrcode;

import com.selrezo.app.dto.common.CommonRes;

/**
 * 二维码扫描结果
 */
public class QRCodeScanRes extends CommonRes {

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
