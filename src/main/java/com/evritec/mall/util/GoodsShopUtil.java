/*
 * Serializable holder for one store's settings as attached to a product: identity, contact,
 * coordinates, the send1 to send4 and invoice values, and several distance and price strings.
 * Every field is a raw String that plain accessors store and return with no validation or parsing,
 * so callers must convert numeric values themselves. The sends list is created with the object and
 * reached only through its getter, so entries are added to it in place.
 */
package com.evritec.mall.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品所属店铺与配送设置
 */
public class GoodsShopUtil implements Serializable {
	/**
	 * A fixed version number lets a stream written before a field was added or removed still be
	 * read; fields missing from the stream are left at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String location;
	private String phone;
	private String open;
	private String lat;
	private String lng;
	private String online;
	private String offline;
	private String send1;
	private String send2;
	private String send3;
	private String send4;
	private String invoice;
	private String invoicePcent;
	private String paotui;
	private String dian_ps;
	private String dianpu_km;
	private String store_km;
	private String jiajiPrice;
	private String range;
	/**
	 * Starts as an empty list rather than null, so callers can add to it straight away.
	 */
	private ArrayList<String> sends = new ArrayList<String>();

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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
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

	public void setOnline(String online) {
		this.online = online;
	}

	public void setOffline(String offline) {
		this.offline = offline;
	}

	public String getSend1() {
		return send1;
	}

	public void setSend1(String send1) {
		this.send1 = send1;
	}

	public String getSend2() {
		return send2;
	}

	public void setSend2(String send2) {
		this.send2 = send2;
	}

	public void setSend3(String send3) {
		this.send3 = send3;
	}

	public String getSend4() {
		return send4;
	}

	public void setSend4(String send4) {
		this.send4 = send4;
	}

	public String getInvoice() {
		return invoice;
	}

	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}

	public String getInvoicePcent() {
		return invoicePcent;
	}

	public void setInvoicePcent(String invoicePcent) {
		this.invoicePcent = invoicePcent;
	}

	public String getPaotui() {
		return paotui;
	}

	public void setPaotui(String paotui) {
		this.paotui = paotui;
	}

	public String getDian_ps() {
		return dian_ps;
	}

	public void setDian_ps(String dian_ps) {
		this.dian_ps = dian_ps;
	}

	public String getDianpu_km() {
		return dianpu_km;
	}

	public void setDianpu_km(String dianpu_km) {
		this.dianpu_km = dianpu_km;
	}

	public String getStore_km() {
		return store_km;
	}

	public void setStore_km(String store_km) {
		this.store_km = store_km;
	}

	public String getJiajiPrice() {
		return jiajiPrice;
	}

	public void setJiajiPrice(String jiajiPrice) {
		this.jiajiPrice = jiajiPrice;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	/**
	 * Returns the live list, not a copy, so anything a caller adds or removes changes this object.
	 */
	public ArrayList<String> getSends() {
		return sends;
	}
}
