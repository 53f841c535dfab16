/*
 * Plain mutable list-item bean for a shop: name, image, address, score, comment count and the
 * ticket, reserve, rob, open, distance, paotuiDoc and tuijian values, each held as a String. It
 * has no logic, so each getter returns exactly what its setter last stored, or null if it was
 * never set. Numeric-looking values are not parsed here, so display code must format or parse them
 * itself.
 */
package com.evritec.mall.util;

/**
 * 店铺列表项 (旧)
 */
public class ModelShop {
	private String name;
	private String image;
	private String address;
	/**
	 * Kept as text, so a value such as "4.5" is shown as received and must be parsed before it is
	 * compared or sorted.
	 */
	private String score;
	private String commentCount;
	private String ticket;
	private String reserve;
	private String rob;
	private String open;
	private String distance;
	private String paotuiDoc;
	private String tuijian;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getReserve() {
		return reserve;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	public String getRob() {
		return rob;
	}

	public void setRob(String rob) {
		this.rob = rob;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPaotuiDoc() {
		return paotuiDoc;
	}

	public void setPaotuiDoc(String paotuiDoc) {
		this.paotuiDoc = paotuiDoc;
	}

	public String getTuijian() {
		return tuijian;
	}

	public void setTuijian(String tuijian) {
		this.tuijian = tuijian;
	}
}
