/*
 * Version-check answer: the common result code and message, plus whether a newer build exists, a
 * description of it and where to download it, each reached through a getter and a setter.
 */
package com.selrezo.app.bean;

import com.selrezo.app.dto.common.CommonRes;

/**
 * 版本检查结果
 */
public class CheckVersion extends CommonRes {

	private boolean isNew;
	private String description;
	private String dowloadUrl;

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDowloadUrl() {
		return dowloadUrl;
	}

	public void setDowloadUrl(String dowloadUrl) {
		this.dowloadUrl = dowloadUrl;
	}
}
