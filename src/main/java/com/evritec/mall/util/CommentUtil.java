/*
 * Mutable holder for one comment. Its scalar fields are strings that start null, and the image
 * list starts empty. setCommentImgs stores the given list itself rather than a copy.
 */
package com.evritec.mall.util;

import java.util.ArrayList;

/**
 * 评论
 */
public class CommentUtil {
	private String id;
	private String storeId;
	private String name;
	private String grade;
	private String comment;
	private String time;
	/**
	 * Starts as an empty list, so a comment without images can be iterated without a null check
	 * until a setter passes null.
	 */
	private ArrayList<String> commentImgs = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public ArrayList<String> getCommentImgs() {
		return commentImgs;
	}

	public void setCommentImgs(ArrayList<String> commentImgs) {
		this.commentImgs = commentImgs;
	}
}
