/*
 * Mutable holder with no logic; both fields start null and getters return whatever the setters
 * last stored.
 */
package com.evritec.mall.util;

/**
 * 首页广告: 跳转类型和链接
 */
public class AddUtil {
	private String type;
	private String link;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
