/*
 * Invitation response: a QR code, a share URL, a share image, a title and a description, added to
 * the common result code and message. It implements Serializable so that it can be put into an
 * Intent as an extra, and every field it declares is a String.
 */
package com.selrezo.app.dto.invite;

import com.selrezo.app.dto.common.CommonRes;

import java.io.Serializable;

/**
 * 邀请二维码与分享信息（经 Intent 传递）
 */
public class InviteCodeRes extends CommonRes implements Serializable {

	/**
	 * Fixed version stamp for Java serialization; if it changes, instances serialized under the
	 * old value no longer deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String QRCode;
	private String shareUrl;
	private String shareImg;
	private String shareTitle;
	private String shareDescription;

	public String getQRCode() {
		return QRCode;
	}

	public void setQRCode(String QRCode) {
		this.QRCode = QRCode;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareImg() {
		return shareImg;
	}

	public void setShareImg(String shareImg) {
		this.shareImg = shareImg;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareDescription() {
		return shareDescription;
	}

	public void setShareDescription(String shareDescription) {
		this.shareDescription = shareDescription;
	}
}
