/*
 * Base class of the response beans: every subclass inherits the result code and message with their
 * accessors, and the code is a boxed Integer, so it is null until set.
 */
package com.selrezo.app.dto.common;

/**
 * 公共返回：resultCode（1000 成功）和 message
 */
public class CommonRes {

	private Integer resultCode;
	private String message;

	public Integer getResultCode() {
		return resultCode;
	}

	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
