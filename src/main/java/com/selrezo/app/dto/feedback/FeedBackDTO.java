/*
 * Bean for one feedback entry: its id, the author's user id, the text and a creation time. The ids
 * and the time are boxed Longs, so each one stays null until it is set.
 */
package com.selrezo.app.dto.feedback;

/**
 * 留言
 */
public class FeedBackDTO {

	private Long feedbackid;
	private Long userid;
	private String content;
	private Long createtime;

	public Long getFeedbackid() {
		return feedbackid;
	}

	public void setFeedbackid(Long feedbackid) {
		this.feedbackid = feedbackid;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Long createtime) {
		this.createtime = createtime;
	}
}
