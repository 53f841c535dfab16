/*
 * Mutable bean for a product listed under a third-level category: id, name, image, title, price,
 * amount and point, each a String. No field is parsed or validated, so price, amount and point
 * must be converted by the reader before any arithmetic, and unset fields stay null.
 */
package com.evritec.mall.util;

/**
 * 三级分类下的商品
 */
public class ThreeCategoryUtil {
	private String id;
	private String name;
	private String image;
	private String title;
	private String price;
	private String amount;
	private String point;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}
