/*
 * Serializable holder for one category and its lower levels. Its four lists start empty rather
 * than null, so they can be iterated before any setter runs. Each setter stores the given list
 * object itself, so later changes a caller makes to that list show up here.
 */
package com.evritec.mall.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一级分类, 含二级分类名/id 与三级分类名/id
 */
public class CategoryUtil implements Serializable {
	/**
	 * Java serialization compares this value, so changing it stops previously serialized instances
	 * from being read back.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String type;
	private String image;
	/**
	 * Nothing in this class keeps category, childId, details and detailsId the same length or in
	 * the same order; the code that fills them must do that.
	 */
	private ArrayList<String> category = new ArrayList<String>();
	private ArrayList<String> childId = new ArrayList<String>();
	private ArrayList<ArrayList<String>> details = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<String>> detailsId = new ArrayList<ArrayList<String>>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public ArrayList<String> getCategory() {
		return category;
	}

	public void setCategory(ArrayList<String> category) {
		this.category = category;
	}

	public ArrayList<String> getChildId() {
		return childId;
	}

	public void setChildId(ArrayList<String> childId) {
		this.childId = childId;
	}

	public ArrayList<ArrayList<String>> getDetails() {
		return details;
	}

	public void setDetails(ArrayList<ArrayList<String>> details) {
		this.details = details;
	}

	public ArrayList<ArrayList<String>> getDetailsId() {
		return detailsId;
	}

	public void setDetailsId(ArrayList<ArrayList<String>> detailsId) {
		this.detailsId = detailsId;
	}
}
