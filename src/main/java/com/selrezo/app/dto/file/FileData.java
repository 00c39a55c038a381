/*
 * Holds an image file's id and its secret, both kept as plain strings with a getter and a setter.
 */
package com.selrezo.app.dto.file;

/**
 * 图片文件（封面非链接时）
 */
public class FileData {

	private String fileid;
	private String secret;

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
