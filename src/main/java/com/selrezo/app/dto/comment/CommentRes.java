/*
 * Response that adds one CommentData object to the CommonRes fields; it stays null until set.
 */
package com.selrezo.app.dto.comment;

import com.selrezo.app.dto.common.CommonRes;

public class CommentRes extends CommonRes {

	private CommentData commentData; // 评论数据

	public CommentData getCommentData() {
		return commentData;
	}

	public void setCommentData(CommentData commentData) {
		this.commentData = commentData;
	}
}
