/*
 * Response for a user's card: a QR code value, an invitation code and a share URL, added to the
 * CommonRes fields.
 */
package com.selrezo.app.dto.user;

import com.selrezo.app.dto.common.CommonRes;

public class UserCardRes extends CommonRes {
	private String QRCode;
	private String invitedCode;
	private String shareUrl;
	public String getQRCode() {
		return QRCode;
	}
	/**
	 * The parameter differs from the field only in case, so the bare assignment writes the field.
	 */
	public void setQRCode(String qRCode) {
		QRCode = qRCode;
	}
	public String getInvitedCode() {
		return invitedCode;
	}
	public void setInvitedCode(String invitedCode) {
		this.invitedCode = invitedCode;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	
}
