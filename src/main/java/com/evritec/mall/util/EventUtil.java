/*
 * Mutable holder for one activity's image, title, types and link; every field is a string that
 * starts null and is returned as stored, with no checks.
 */
package com.evritec.mall.util;

/**
 * 活动
 */
public class EventUtil {
	private String image;
	private String title;
	private String types;
	private String link;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
