/*
 * Request parameter pairing a blog id with a share-way string; neither field is checked here, so
 * any string or null passes through.
 */
package com.selrezo.app.dto.behavior;

import com.selrezo.app.dto.common.CommonParam;

public class ShareParam extends CommonParam {

	private Long blogid; // 博文id
	private String shareWay; // 分享方式

	public Long getBlogid() {
		return blogid;
	}

	public void setBlogid(Long blogid) {
		this.blogid = blogid;
	}

	public String getShareWay() {
		return shareWay;
	}

	public void setShareWay(String shareWay) {
		this.shareWay = shareWay;
	}
}
