/*
 * Mutable holder for one delivery address. All eight fields are plain strings with no parsing or
 * checking, and each starts null until its setter runs.
 */
package com.evritec.mall.util;

/**
 * 收货地址
 */
public class AddressUtil {
	private String ids;
	private String name;
	private String phones;
	private String address;
	/**
	 * Latitude and longitude are kept as text, so callers must parse them and handle empty or
	 * malformed values themselves.
	 */
	private String lat;
	private String lng;
	private String def;
	private String tishi;

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhones() {
		return phones;
	}

	public void setPhones(String phones) {
		this.phones = phones;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getDef() {
		return def;
	}

	public void setDef(String def) {
		this.def = def;
	}

	public String getTishi() {
		return tishi;
	}

	public void setTishi(String tishi) {
		this.tishi = tishi;
	}
}
