/*
 * Mutable bean for one top-up entry: id, userId, type, money and time as Strings. money and time
 * are kept as received, so whoever displays them must parse the amount and format the time.
 */
package com.evritec.mall.util;

/**
 * 充值记录
 */
public class TopUpUtil {
	private String id;
	private String userId;
	private String type;
	private String money;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
