/*
 * Mutable holder for one store review, with the reviewer, grade, time, text and store reply kept
 * as strings that start null. The image list starts empty, and setImages stores the given list
 * itself rather than a copy.
 */
package com.evritec.mall.util;

import java.util.ArrayList;

/**
 * 店铺评价
 */
public class FriendUtil {
	private String id;
	private String name;
	private String grade;
	private String time;
	private String commnet;
	private String storeReply;
	/**
	 * Starts empty, so a review without images can be iterated without a null check unless
	 * setImages is given null.
	 */
	private ArrayList<String> images = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCommnet() {
		return commnet;
	}

	public void setCommnet(String commnet) {
		this.commnet = commnet;
	}

	public String getStoreReply() {
		return storeReply;
	}

	public void setStoreReply(String storeReply) {
		this.storeReply = storeReply;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
}
