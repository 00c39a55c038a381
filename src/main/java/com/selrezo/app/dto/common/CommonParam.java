/*
 * Bean holding five values, each with a getter and a setter: the system name, a millisecond
 * timestamp, the token, the version code and the signature. All of them are boxed or String types,
 * so a field that is never set stays null rather than zero.
 */
package com.selrezo.app.dto.common;

/**
 * 公共请求参数（签名见 Utils.getSignature）
 */
public class CommonParam {

	private String os; // 系统（android）
	private Long timestamp; // 时间戳（毫秒）
	private String token;
	private Integer versioncode; // 版本号
	private String sign; // 签名

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Integer getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(Integer versioncode) {
		this.versioncode = versioncode;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
