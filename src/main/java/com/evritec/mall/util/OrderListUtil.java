/*
 * Serializable order-goods holder with two shapes: parallel lists (goodsIds, goodsName,
 * goodsContent, goodsPrice, goodsAmount, goodsImage, goodsPoint) for an order with several items,
 * and single id, name, content, price and image fields for one item. Nothing in the class ties the
 * lists together, so callers must keep them the same length and make index i of each describe the
 * same item. Every list starts empty rather than null, and each setter swaps in the caller's own
 * list instead of copying it.
 */
package com.evritec.mall.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单商品: 每个订单一组商品列表 (goodsAmount 项为 "x_数量"), 或单件商品
 */
public class OrderListUtil implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<String> goodsIds = new ArrayList<String>();
	private ArrayList<String> goodsName = new ArrayList<String>();
	private ArrayList<String> goodsContent = new ArrayList<String>();
	private ArrayList<String> goodsPrice = new ArrayList<String>();
	/**
	 * Entries are Strings, so a quantity must be split out of each entry and parsed by whoever
	 * reads it.
	 */
	private ArrayList<String> goodsAmount = new ArrayList<String>();
	private ArrayList<String> goodsImage = new ArrayList<String>();
	private ArrayList<String> goodsPoint = new ArrayList<String>();
	/**
	 * Single-item fields, separate from the lists above; setting them adds nothing to the lists.
	 */
	private String id;
	private String name;
	private String content;
	private String price;
	private String image;

	public void setGoodsIds(ArrayList<String> goodsIds) {
		this.goodsIds = goodsIds;
	}

	public ArrayList<String> getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(ArrayList<String> goodsName) {
		this.goodsName = goodsName;
	}

	public ArrayList<String> getGoodsContent() {
		return goodsContent;
	}

	public void setGoodsContent(ArrayList<String> goodsContent) {
		this.goodsContent = goodsContent;
	}

	public ArrayList<String> getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(ArrayList<String> goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public ArrayList<String> getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(ArrayList<String> goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public ArrayList<String> getGoodsImage() {
		return goodsImage;
	}

	public void setGoodsImage(ArrayList<String> goodsImage) {
		this.goodsImage = goodsImage;
	}

	public ArrayList<String> getGoodsPoint() {
		return goodsPoint;
	}

	public void setGoodsPoint(ArrayList<String> goodsPoint) {
		this.goodsPoint = goodsPoint;
	}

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

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
