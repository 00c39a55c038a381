/*
 * Request parameter carrying one blog id; it extends CommonParam and also implements Serializable.
 */
package com.selrezo.app.dto.blog;

import com.selrezo.app.dto.common.CommonParam;

import java.io.Serializable;

public class SomePraiseDTO extends CommonParam implements Serializable {

	private static final long serialVersionUID = 1848291892041929660L;

	private Long blogid;

	public Long getBlogid() {
		return blogid;
	}

	public void setBlogid(Long blogid) {
		this.blogid = blogid;
	}

}
