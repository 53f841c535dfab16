/*
 * Plain holder pairing a goods id with its norms text, both kept as strings with no checks.
 */
package com.evritec.mall.util;

public class GoodsSpecUtil {
	private String goodsId;
	private String goodsNorms;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsNorms() {
		return goodsNorms;
	}

	public void setGoodsNorms(String goodsNorms) {
		this.goodsNorms = goodsNorms;
	}

}
