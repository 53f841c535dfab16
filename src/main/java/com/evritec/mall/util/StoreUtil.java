/*
 * Mutable list-item bean for a store, holding identity, contact, rating, sales, distance, opening
 * data, several pricing strings and the paotui_* group, each as a String. Each accessor only
 * stores or returns its field, with no parsing or checks, so numbers and flags reach the reader as
 * the text that was set, and fields never set stay null. Because nothing is converted here, all
 * formatting and comparison happens in the code that uses these objects.
 */
package com.evritec.mall.util;

/**
 * 店铺列表项
 */
public class StoreUtil {
	private String id;
	private String name;
	private String image;
	private String address;
	private String phone;
	private String score;
	private String commentCount;
	/**
	 * sales and distance are text, so sorting stores by them needs parsing first; plain string
	 * order puts "10" before "9".
	 */
	private String sales;
	private String distance;
	/**
	 * open and openTime are independent, and setting one does not update the other.
	 */
	private String open;
	private String openTime;
	private String send;
	private String hot;
	/**
	 * Stored exactly as given, so an empty string and null are both possible values and are not
	 * the same.
	 */
	private String sendPrice;
	private String qisong;
	private String tuijian;
	private String ticket;
	private String reserve;
	private String rob;
	/**
	 * Coordinates are Strings and must be parsed to numbers before any arithmetic.
	 */
	private String lat;
	private String lng;
	private String paotuiDoc;
	/**
	 * The four paotui_* values are separate strings, and no relation between them is enforced.
	 */
	private String paotui_time;
	private String paotui_km;
	private String paotui_add;
	private String paotui_price;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public void setSend(String send) {
		this.send = send;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public void setSendPrice(String sendPrice) {
		this.sendPrice = sendPrice;
	}

	public String getQisong() {
		return qisong;
	}

	public void setQisong(String qisong) {
		this.qisong = qisong;
	}

	public String getTuijian() {
		return tuijian;
	}

	public void setTuijian(String tuijian) {
		this.tuijian = tuijian;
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

	public String getPaotuiDoc() {
		return paotuiDoc;
	}

	public void setPaotuiDoc(String paotuiDoc) {
		this.paotuiDoc = paotuiDoc;
	}

	public String getPaotui_time() {
		return paotui_time;
	}

	public void setPaotui_time(String paotui_time) {
		this.paotui_time = paotui_time;
	}

	public String getPaotui_km() {
		return paotui_km;
	}

	public void setPaotui_km(String paotui_km) {
		this.paotui_km = paotui_km;
	}

	public String getPaotui_add() {
		return paotui_add;
	}

	public void setPaotui_add(String paotui_add) {
		this.paotui_add = paotui_add;
	}

	public String getPaotui_price() {
		return paotui_price;
	}

	public void setPaotui_price(String paotui_price) {
		this.paotui_price = paotui_price;
	}
}
