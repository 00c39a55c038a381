/*
 * Bean for one comment: its own id, the id of the blog it belongs to, its text, the author's user
 * id and petname, and a creation time. Every field is a boxed Long or a String, so each one can
 * hold null where a primitive would default to zero.
 */
package com.selrezo.app.dto.comment;

/**
 * 评论
 */
public class CommentData {

	private Long commentid;
	private Long blogid;
	private String content;
	private Long userid;
	private String petname;
	private Long createtime;

	public Long getCommentid() {
		return commentid;
	}

	public void setCommentid(Long commentid) {
		this.commentid = commentid;
	}

	public Long getBlogid() {
		return blogid;
	}

	public void setBlogid(Long blogid) {
		this.blogid = blogid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public String getPetname() {
		return petname;
	}

	public void setPetname(String petname) {
		this.petname = petname;
	}

	public Long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Long createtime) {
		this.createtime = createtime;
	}
}
