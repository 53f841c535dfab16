/*
 * Bean for one recommendation section: id, title and amount as Strings, plus three lists, images,
 * links and types. Nothing here keeps the lists the same length, so code that reads entry i from
 * each must fill all three together.
 */
package com.evritec.mall.util;

import java.util.ArrayList;

/**
 * 首页推荐栏目
 */
public class RecommendUtil {
	private String id;
	private String title;
	/**
	 * Text only; nothing checks it against the size of the lists below.
	 */
	private String amount;
	private ArrayList<String> images = new ArrayList<String>();
	private ArrayList<String> links = new ArrayList<String>();
	private ArrayList<String> types = new ArrayList<String>();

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

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public ArrayList<String> getLinks() {
		return links;
	}

	public void setLinks(ArrayList<String> links) {
		this.links = links;
	}

	public ArrayList<String> getTypes() {
		return types;
	}

	public void setTypes(ArrayList<String> types) {
		this.types = types;
	}
}
