package com.selrezo.app.dto.activity;

import com.selrezo.app.dto.common.CommonRes;

/**
 * 当前活动
 */
public class ActivityRes extends CommonRes {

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
