/*
 * Response object that adds a blog id and a share-way string to the fields inherited from
 * CommonRes, with plain getters and setters.
 */
package com.selrezo.app.dto.behavior;

import com.selrezo.app.dto.common.CommonRes;

public class BehaviorPageRes extends CommonRes {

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
