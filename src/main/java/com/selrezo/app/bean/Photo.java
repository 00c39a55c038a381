/*
 * Plain bean for one photo: a numeric id, an integer type, a URL string and a cache path string,
 * each held in a field with a getter and a setter.
 */
package com.selrezo.app.bean;

public class Photo {

	private long photoId;
	private int type;
	private String url;
	private String cachePath;

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}
}
