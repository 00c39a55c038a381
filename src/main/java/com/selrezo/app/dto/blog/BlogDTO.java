/*
 * Carries one blog entry's metadata, counters and cover images as a serializable bean. Most
 * members are plain get/set pairs over the fields. getFileData turns the stored cover strings into
 * a result whose type depends on the first entry: the raw string list when that entry begins with
 * http, otherwise a new list of FileData parsed from each entry as JSON with Gson.
 */
package com.selrezo.app.dto.blog;

import com.google.gson.Gson;
import com.selrezo.app.dto.file.FileData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 博文信息
 */
public class BlogDTO implements Serializable {

	/**
	 * Kept fixed so that instances serialized earlier still deserialize after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1848291892041929660L;

	private Long blogid; // 博文id
	private String title; // 标题
	private String description; // 摘要描述
	private Long updatetime; // 博文更新时间
	private Integer blogType; // 博文类型
	private Integer blogShowType; // 博文显示类型
	private Long categoryId; // 分类id
	private String categoryName; // 分类名称
	private List<String> coverList; // 封面图片列表
	/**
	 * Primitive long, so an unset origin id reads as 0, unlike the boxed fields that stay null.
	 */
	private long originid;	// 原始来源id
	private String originName; // 原始来源名称
	private String originUrl; // 原始来源链接
	/**
	 * Also primitive, so it reads as 0 when never set.
	 */
	private short recommendType; // 是否是推荐	
	private String msgText; // 显示文本

	/**
	 * Counters are boxed Longs, so a missing count is null rather than 0 and must be checked
	 * before unboxing.
	 */
	private Long viewnum; // 浏览次数
	private Long commentnum; // 评论数
	private Long likenum; // 点赞数
	private Long favoritesnum; // 收藏数
	private Long sharenum; // 转发数

	/**
	 * Neither flag appears in toString, and their accessors take the isShown/setShown form rather
	 * than repeating the field name.
	 */
	private boolean isShown;
	private boolean isView;

	public Long getBlogid() {
		return blogid;
	}

	public void setBlogid(Long blogid) {
		this.blogid = blogid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Long updatetime) {
		this.updatetime = updatetime;
	}

	public Integer getBlogType() {
		return blogType;
	}

	public void setBlogType(Integer blogType) {
		this.blogType = blogType;
	}

	public Integer getBlogShowType() {
		return blogShowType;
	}

	public void setBlogShowType(Integer blogShowType) {
		this.blogShowType = blogShowType;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public List<String> getCoverList() {
		return coverList;
	}

	public void setCoverList(List<String> coverList) {
		this.coverList = coverList;
	}

	public long getOriginid() {
		return originid;
	}

	public void setOriginid(long originid) {
		this.originid = originid;
	}

	public String getOriginName() {
		return originName;
	}

	public void setOriginName(String originName) {
		this.originName = originName;
	}

	public String getOriginUrl() {
		return originUrl;
	}

	public void setOriginUrl(String originUrl) {
		this.originUrl = originUrl;
	}

	public short getRecommendType() {
		return recommendType;
	}

	public void setRecommendType(short recommendType) {
		this.recommendType = recommendType;
	}

	public String getMsgText() {
		return msgText;
	}

	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}

	public Long getViewnum() {
		return viewnum;
	}

	public void setViewnum(Long viewnum) {
		this.viewnum = viewnum;
	}

	public Long getCommentnum() {
		return commentnum;
	}

	public void setCommentnum(Long commentnum) {
		this.commentnum = commentnum;
	}

	public Long getLikenum() {
		return likenum;
	}

	public void setLikenum(Long likenum) {
		this.likenum = likenum;
	}

	public Long getFavoritesnum() {
		return favoritesnum;
	}

	public void setFavoritesnum(Long favoritesnum) {
		this.favoritesnum = favoritesnum;
	}

	public Long getSharenum() {
		return sharenum;
	}

	public void setSharenum(Long sharenum) {
		this.sharenum = sharenum;
	}

	public boolean isShown() {
		return isShown;
	}

	public void setShown(boolean isShown) {
		this.isShown = isShown;
	}

	public boolean isView() {
		return isView;
	}

	public void setView(boolean isView) {
		this.isView = isView;
	}

	@Override
	public String toString() {
		// Lists every field except isShown and isView; coverList prints through List.toString.
		return "BlogDTO [blogid=" + blogid + ", title=" + title + ", description=" + description + ", updatetime=" + updatetime + ", blogType="
				+ blogType + ", blogShowType=" + blogShowType + ", categoryId=" + categoryId + ", categoryName=" + categoryName + ", coverList="
				+ coverList + ", originid=" + originid + ", originName=" + originName + ", originUrl=" + originUrl + ", recommendType="
				+ recommendType + ", msgText=" + msgText + ", viewnum=" + viewnum + ", commentnum=" + commentnum + ", likenum=" + likenum
				+ ", favoritesnum=" + favoritesnum + ", sharenum=" + sharenum + "]";
	}

	// 封面为链接时直接返回，否则将每项JSON解析为FileData
	public Object getFileData() {

		// Stays null when coverList is null or empty, so callers get null instead of an empty list
		// in those cases.
		List<FileData> returnList = null;

		if (coverList != null && coverList.size() != 0) {
			if (coverList.get(0).startsWith("http")) {
				// Returns the very list this object holds, so changes made to the result also
				// change coverList.
				return coverList;

			} else {
				returnList = new ArrayList<FileData>();
				// Each remaining entry must be JSON text; Gson throws JsonSyntaxException on
				// malformed input, which ends the call without returning a partial list.
				Gson gson = new Gson();
				for (String s : coverList) {
					returnList.add(gson.fromJson(s, FileData.class));
				}
			}
		}

		return returnList;
	}

}
