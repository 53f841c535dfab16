/*
 * Holds one store's cart as a serializable record: a storeId plus parallel string lists for ids,
 * names, content, prices, amounts, images, points and coordinates. Nothing ties the lists' lengths
 * together, so index i describes one item only if callers fill every list in step.
 */
package com.evritec.mall.util;

import java.io.Serializable;
import java.util.ArrayList;

public class ShoppingCartUtil implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * All lists start null; each setter stores the caller's list reference, so later changes to
	 * that list show through the getter.
	 */
	private ArrayList<String> goodsId, lats, lngs, goodsPoint;
	private String storeId;

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	
	public ArrayList<String> getGoodsPoint() {
		return goodsPoint;
	}

	public void setGoodsPoint(ArrayList<String> goodsPoint) {
		this.goodsPoint = goodsPoint;
	}
	
	/**
	 * lats and lngs are separate lists, so the i-th coordinate needs the same index in both.
	 */
	public ArrayList<String> getLats() {
		return lats;
	}

	public void setLats(ArrayList<String> lats) {
		this.lats = lats;
	}

	public ArrayList<String> getLngs() {
		return lngs;
	}

	public void setLngs(ArrayList<String> lngs) {
		this.lngs = lngs;
	}

	public ArrayList<String> getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(ArrayList<String> goodsId) {
		this.goodsId = goodsId;
	}

	/**
	 * Fields declared between accessors still belong to the serialized state like those above.
	 */
	private ArrayList<String> goodsName;

	public ArrayList<String> getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(ArrayList<String> goodsName) {
		this.goodsName = goodsName;
	}

	private ArrayList<String> goodsContent;

	public ArrayList<String> getGoodsContent() {
		return goodsContent;
	}

	public void setGoodsContent(ArrayList<String> goodsContent) {
		this.goodsContent = goodsContent;
	}

	private ArrayList<String> goodsPrice;

	public ArrayList<String> getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(ArrayList<String> goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	private ArrayList<String> goodsAmount;

	public ArrayList<String> getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(ArrayList<String> goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	private ArrayList<String> goodsImage;

	public ArrayList<String> getGoodsImage() {
		return goodsImage;
	}

	public void setGoodsImage(ArrayList<String> goodsImage) {
		this.goodsImage = goodsImage;
	}

}
