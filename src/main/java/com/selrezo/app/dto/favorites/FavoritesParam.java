/*
 * Request parameter with a blog id and an update time, both boxed Longs that stay null when unset.
 */
package com.selrezo.app.dto.favorites;

import com.selrezo.app.dto.common.CommonParam;

public class FavoritesParam extends CommonParam {

	private Long blogid;
	private Long updatetime;

	public Long getBlogid() {
		return blogid;
	}

	public void setBlogid(Long blogid) {
		this.blogid = blogid;
	}

	public Long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Long updatetime) {
		this.updatetime = updatetime;
	}
}
