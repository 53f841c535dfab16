/*
 * Mutable holder for one favourite store's id, image, name and location. Every field is a string
 * that starts null, and the setters store values as given without validation.
 */
package com.evritec.mall.util;

/**
 * 收藏的店铺
 */
public class FavoriteStoreUtil {
	private String storeId;
	private String storeImg;
	private String storeNane;
	private String storeLocation;

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreImg() {
		return storeImg;
	}

	public void setStoreImg(String storeImg) {
		this.storeImg = storeImg;
	}

	public String getStoreNane() {
		return storeNane;
	}

	public void setStoreNane(String storeNane) {
		this.storeNane = storeNane;
	}

	public String getStoreLocation() {
		return storeLocation;
	}

	public void setStoreLocation(String storeLocation) {
		this.storeLocation = storeLocation;
	}
}
