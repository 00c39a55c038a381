/*
 * Response body that carries a list of feedback entries on top of the shared CommonRes fields.
 */
package com.selrezo.app.dto.feedback;

import com.selrezo.app.dto.common.CommonRes;

import java.util.List;

/**
 * 描述:留言列表返回
 */
public class FeedBackListRes extends CommonRes {
	private List<FeedBackDTO> feedBackList;

	public List<FeedBackDTO> getFeedBackList() {
		return feedBackList;
	}

	public void setFeedBackList(List<FeedBackDTO> feedBackList) {
		this.feedBackList = feedBackList;
	}
	
}
