/*
 * Immutable pair of an id and a type name, both fixed by the constructor.
 */
package com.evritec.mall.util;

/**
 * 本地配置中的商品类型 (id, 名称).
 */
public class GoodsType {
	private String id;
	private String type;

	public GoodsType(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}
}
