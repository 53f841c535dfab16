/*
 * Mutable holder for one favourite item's id, image, name, title and price. The price stays text,
 * so callers must parse it and handle empty or malformed values. All fields start null and are
 * returned exactly as stored.
 */
package com.evritec.mall.util;

/**
 * 收藏的商品
 */
public class FavoriteUtil {
	private String goodsId;
	private String goodsImage;
	private String goodsName;
	private String goodsTitle;
	private String goodsPrice;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsImage() {
		return goodsImage;
	}

	public void setGoodsImage(String goodsImage) {
		this.goodsImage = goodsImage;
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
}
