/*
 * Request parameter that adds only a nullable blog id to the common fields from CommonParam.
 */
package com.selrezo.app.dto.behavior;

import com.selrezo.app.dto.common.CommonParam;

public class LikeParam extends CommonParam {

	private Long blogid; // 博文id

	public Long getBlogid() {
		return blogid;
	}

	public void setBlogid(Long blogid) {
		this.blogid = blogid;
	}
}
