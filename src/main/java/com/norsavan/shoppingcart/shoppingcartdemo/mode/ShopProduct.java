/*
 * Mutable cart product: the name kept in goods, unit price and mealfee as text, an int quantity,
 * and the shop name, sid, lat and lng that tie it to a store. Only number is numeric; price and
 * mealfee are parsed with Double.parseDouble wherever totals are computed, so they must hold valid
 * numbers. specifications starts as an empty list, and its setter swaps in the caller's list.
 */
package com.norsavan.shoppingcart.shoppingcartdemo.mode;

import com.evritec.mall.util.SpecificationModel;
import java.util.ArrayList;

/**
 * 购物车中的商品 (也由 Gson 从 JSON 读出, 字段名即 JSON 键)
 */
public class ShopProduct {
	private String id;
	private String goods;
	private String price;
	/**
	 * Starts at 0. MerchantActivity sets it to 1 when the product is first added and removes the
	 * row when it would fall to 0.
	 */
	private int number;
	private String shopName;
	/**
	 * Per-unit fee: setPrise multiplies it by number, so 2 units at "1" add 2.00.
	 */
	private String mealfee;
	private String sid;
	private String lat;
	private String lng;
	private String picture;
	private String sales;
	private ArrayList<SpecificationModel> specifications = new ArrayList<SpecificationModel>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoods() {
		return goods;
	}

	public void setGoods(String goods) {
		this.goods = goods;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getMealfee() {
		return mealfee;
	}

	public void setMealfee(String mealfee) {
		this.mealfee = mealfee;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public ArrayList<SpecificationModel> getSpecifications() {
		return specifications;
	}

	public void setSpecifications(ArrayList<SpecificationModel> specifications) {
		this.specifications = specifications;
	}
}
