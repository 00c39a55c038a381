/*
 * Request parameter adding a blog id, a count, a category id and a place name to the common
 * fields; all are boxed, so any left unset stays null.
 */
package com.selrezo.app.dto.blog;

import com.selrezo.app.dto.common.CommonParam;

public class BlogListParam extends CommonParam {

	private Long blogid; // 博文id
	/**
	 * No bounds are applied to count here; zero or negative values pass through unchanged.
	 */
	private Integer count;
	private Long categoryid;
	private String placename;

	public Long getBlogid() {
		return blogid;
	}

	public void setBlogid(Long blogid) {
		this.blogid = blogid;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Long getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(Long categoryid) {
		this.categoryid = categoryid;
	}

	public String getPlacename() {
		return placename;
	}

	public void setPlacename(String placename) {
		this.placename = placename;
	}
}
