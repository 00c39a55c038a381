/*
 * Upload response: the common result code and message, plus one string field.
 */
package com.selrezo.app.dto.upload;

import com.selrezo.app.dto.common.CommonRes;

public class UploadRes extends CommonRes {

	private String original; // 上传后的图片地址

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}
}
