/*
 * Mutable bean for a store's detail page: name, image, content, location, phone, time, open state,
 * send value, three activity strings, score, comment count and licence, each a String. No method
 * does more than store or return a field, so values leave exactly as they were set, and anything
 * never set is null. Numbers such as the score stay as text, and the reader must parse them.
 */
package com.evritec.mall.util;

/**
 * 店铺详情
 */
public class ShopInfoUtil {
	private String storeName;
	private String storeImage;
	private String storeContent;
	private String storeLocation;
	private String storePhone;
	private String storeTime;
	private String storeOpen;
	private String storeSend;
	/**
	 * Three fixed activity slots rather than a list, so at most three activities can be held, and
	 * an unused slot stays null.
	 */
	private String storeActivity1;
	private String storeActivity2;
	private String storeActivity3;
	/**
	 * score and commentCount are Strings; a reader must parse them before any arithmetic or
	 * comparison.
	 */
	private String score;
	private String commentCount;
	private String x;
	private String y;
	private String x1;
	private String y1;
	private String licence;

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreImage() {
		return storeImage;
	}

	public void setStoreImage(String storeImage) {
		this.storeImage = storeImage;
	}

	public void setStoreContent(String storeContent) {
		this.storeContent = storeContent;
	}

	public String getStoreLocation() {
		return storeLocation;
	}

	public void setStoreLocation(String storeLocation) {
		this.storeLocation = storeLocation;
	}

	public String getStorePhone() {
		return storePhone;
	}

	public void setStorePhone(String storePhone) {
		this.storePhone = storePhone;
	}

	public String getStoreTime() {
		return storeTime;
	}

	public void setStoreTime(String storeTime) {
		this.storeTime = storeTime;
	}

	public String getStoreOpen() {
		return storeOpen;
	}

	public void setStoreOpen(String storeOpen) {
		this.storeOpen = storeOpen;
	}

	public void setStoreSend(String storeSend) {
		this.storeSend = storeSend;
	}

	public String getStoreActivity1() {
		return storeActivity1;
	}

	public void setStoreActivity1(String storeActivity1) {
		this.storeActivity1 = storeActivity1;
	}

	public String getStoreActivity2() {
		return storeActivity2;
	}

	public void setStoreActivity2(String storeActivity2) {
		this.storeActivity2 = storeActivity2;
	}

	public String getStoreActivity3() {
		return storeActivity3;
	}

	public void setStoreActivity3(String storeActivity3) {
		this.storeActivity3 = storeActivity3;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getX1() {
		return x1;
	}

	public void setX1(String x1) {
		this.x1 = x1;
	}

	public String getY1() {
		return y1;
	}

	public void setY1(String y1) {
		this.y1 = y1;
	}

	public String getLicence() {
		return licence;
	}

	public void setLicence(String licence) {
		this.licence = licence;
	}
}
