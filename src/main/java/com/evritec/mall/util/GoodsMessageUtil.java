/*
 * Mutable holder for one item's details. Prices, points, counts and times are kept as strings,
 * with no parsing or checking. Scalar fields start null, and the four lists start empty rather
 * than null. Setters store values and list objects exactly as given. Some fields have only a
 * setter and one list has only a getter, so the members that can be read and written differ from
 * field to field.
 */
package com.evritec.mall.util;

import java.util.ArrayList;

/**
 * 商品信息
 */
public class GoodsMessageUtil {
	private String goodsId;
	private String goodsName;
	private String goodsTitle;
	/**
	 * Price and point values are kept as text, so any arithmetic needs parsing first, which throws
	 * on empty or non-numeric values.
	 */
	private String goodsPrice;
	private String goodsSend;
	private String goodsNum;
	private String goodsNorms;
	private String daofu;
	private String sales;
	private String del;
	private String goodsPoint;
	private String pricePoint;
	private String normsImage;
	private String phone;
	private String time;
	private String address;
	/**
	 * setGoodsImages, setGoodsSales and setSalesInfo store the caller's list object, so later
	 * changes to that list show up here too.
	 */
	private ArrayList<String> goodsImages = new ArrayList<String>();
	private ArrayList<String> goodsSales = new ArrayList<String>();
	private ArrayList<String> salesInfo = new ArrayList<String>();
	private ArrayList<String> imageList = new ArrayList<String>();

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsTitle() {
		return goodsTitle;
	}

	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public void setGoodsSend(String goodsSend) {
		this.goodsSend = goodsSend;
	}

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public String getGoodsNorms() {
		return goodsNorms;
	}

	public void setGoodsNorms(String goodsNorms) {
		this.goodsNorms = goodsNorms;
	}

	public void setDaofu(String daofu) {
		this.daofu = daofu;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public void setDel(String del) {
		this.del = del;
	}

	public String getGoodsPoint() {
		return goodsPoint;
	}

	public void setGoodsPoint(String goodsPoint) {
		this.goodsPoint = goodsPoint;
	}

	public String getPricePoint() {
		return pricePoint;
	}

	public void setPricePoint(String pricePoint) {
		this.pricePoint = pricePoint;
	}

	public String getNormsImage() {
		return normsImage;
	}

	public void setNormsImage(String normsImage) {
		this.normsImage = normsImage;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public ArrayList<String> getGoodsImages() {
		return goodsImages;
	}

	public void setGoodsImages(ArrayList<String> goodsImages) {
		this.goodsImages = goodsImages;
	}

	public ArrayList<String> getGoodsSales() {
		return goodsSales;
	}

	public void setGoodsSales(ArrayList<String> goodsSales) {
		this.goodsSales = goodsSales;
	}

	public ArrayList<String> getSalesInfo() {
		return salesInfo;
	}

	public void setSalesInfo(ArrayList<String> salesInfo) {
		this.salesInfo = salesInfo;
	}

	/**
	 * imageList has no setter, so its contents change only through the list object this getter
	 * returns, and it can never be null.
	 */
	public ArrayList<String> getImageList() {
		return imageList;
	}
}
