/*
 * Holds one order's data as a serializable record of string fields, each read and written through
 * a matching getter and setter with no logic, checks or conversion. Being Serializable, an
 * instance can be passed whole between screens as an Intent extra or Bundle value. Every field is
 * null until its setter runs, and setters accept null or any text.
 */
package com.evritec.mall.util;

import java.io.Serializable;

public class OrderStoreUtil implements Serializable {
	/**
	 * Fixed at 1 so the serialized form keeps matching across builds; changing it makes instances
	 * serialized under the old value fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String storeId;
	private String orderId;
	private String orderCode;
	private String storeName;
	/**
	 * Amounts such as this, payMoney, pointPrice and orderMoney are stored as text; callers must
	 * parse them before any arithmetic, and a null or non-numeric value fails that parsing.
	 */
	private String orderPrice;
	private String payMoney;
	private String pointPrice;
	/**
	 * comment and remark are distinct fields with no link between them.
	 */
	private String comment;
	private String type;
	private String orderTrade;
	private String orderName;
	private String orderPhone;
	private String orderAdd;
	private String orderType;
	private String orderPwd;
	/**
	 * Times are plain strings too; no format is enforced, so comparing or sorting them needs
	 * parsing by the caller.
	 */
	private String payTime;
	private String cancelTime;
	private String addTime;
	/**
	 * Names with underscores keep them in their accessors, so the getter is getDelivery_txt, not
	 * getDeliveryTxt.
	 */
	private String delivery_txt;
	private String delivery_num;
	private String delivery_time;
	private String delivery_price;
	private String peisong_type;
	private String remark;
	private String orderMoney;
	private String yufu;
	private String ride_type;
	/**
	 * The times from here through cancelOkTime are each set independently, and any of them may
	 * stay null.
	 */
	private String submitOrderTime;
	private String payOrderTime;
	private String driverTime1;
	private String driverTime2;
	private String okOrderTime;
	private String businessOrderTime;
	private String cancelOkTime;
	private String payState;
	private String fapiao;
	/**
	 * Separate from orderPhone; neither is validated.
	 */
	private String member_phone;
	private String share;
	private String sharePoint;
	private String fapiaoTitle;
	/**
	 * Three coordinate pairs follow, each half its own string; every setter changes one half only,
	 * so both halves of a pair should be set together to stay consistent.
	 */
	private String store_x;
	private String store_y;
	private String x;
	private String y;
	private String rider_x;
	private String rider_y;
	private String all_money;
	private String canhefei;
	private String dashang;
	private String jiaji;
	private String storeType;

	/**
	 * Returns the stored reference; Strings are immutable, so callers cannot change the record
	 * through it.
	 */
	public String getStore_x() {
		return store_x;
	}

	public void setStore_x(String store_x) {
		this.store_x = store_x;
	}

	public String getStore_y() {
		return store_y;
	}

	public void setStore_y(String store_y) {
		this.store_y = store_y;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getRider_x() {
		return rider_x;
	}

	public void setRider_x(String rider_x) {
		this.rider_x = rider_x;
	}

	public String getRider_y() {
		return rider_y;
	}

	public void setRider_y(String rider_y) {
		this.rider_y = rider_y;
	}

	public String getAll_money() {
		return all_money;
	}

	/**
	 * Kept apart from orderMoney, payMoney and orderPrice; nothing here derives one from another,
	 * so each must be set on its own.
	 */
	public void setAll_money(String all_money) {
		this.all_money = all_money;
	}

	public String getCanhefei() {
		return canhefei;
	}

	public void setCanhefei(String canhefei) {
		this.canhefei = canhefei;
	}

	public String getDashang() {
		return dashang;
	}

	public void setDashang(String dashang) {
		this.dashang = dashang;
	}

	public String getJiaji() {
		return jiaji;
	}

	public void setJiaji(String jiaji) {
		this.jiaji = jiaji;
	}

	public String getStoreType() {
		return storeType;
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}

	public String getFapiaoTitle() {
		return fapiaoTitle;
	}

	public void setFapiaoTitle(String fapiaoTitle) {
		this.fapiaoTitle = fapiaoTitle;
	}

	public String getSharePoint() {
		return sharePoint;
	}

	public void setSharePoint(String sharePoint) {
		this.sharePoint = sharePoint;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	/**
	 * fapiao and fapiaoTitle are separate fields; setting one leaves the other unchanged.
	 */
	public String getFapiao() {
		return fapiao;
	}

	public void setFapiao(String fapiao) {
		this.fapiao = fapiao;
	}

	public String getMember_phone() {
		return member_phone;
	}

	public void setMember_phone(String member_phone) {
		this.member_phone = member_phone;
	}

	public String getDelivery_txt() {
		return delivery_txt;
	}

	public void setDelivery_txt(String delivery_txt) {
		this.delivery_txt = delivery_txt;
	}

	public String getDelivery_num() {
		return delivery_num;
	}

	public void setDelivery_num(String delivery_num) {
		this.delivery_num = delivery_num;
	}

	public String getDelivery_time() {
		return delivery_time;
	}

	public void setDelivery_time(String delivery_time) {
		this.delivery_time = delivery_time;
	}

	public String getDelivery_price() {
		return delivery_price;
	}

	public void setDelivery_price(String delivery_price) {
		this.delivery_price = delivery_price;
	}

	/**
	 * One of several type strings alongside type, orderType, storeType and ride_type; none is
	 * restricted to a set of values here.
	 */
	public String getPeisong_type() {
		return peisong_type;
	}

	public void setPeisong_type(String peisong_type) {
		this.peisong_type = peisong_type;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}

	public String getYufu() {
		return yufu;
	}

	public void setYufu(String yufu) {
		this.yufu = yufu;
	}

	public String getPointPrice() {
		return pointPrice;
	}

	public void setPointPrice(String pointPrice) {
		this.pointPrice = pointPrice;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOrderTrade() {
		return orderTrade;
	}

	public void setOrderTrade(String orderTrade) {
		this.orderTrade = orderTrade;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderPhone() {
		return orderPhone;
	}

	public void setOrderPhone(String orderPhone) {
		this.orderPhone = orderPhone;
	}

	public String getOrderAdd() {
		return orderAdd;
	}

	public void setOrderAdd(String orderAdd) {
		this.orderAdd = orderAdd;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderPwd() {
		return orderPwd;
	}

	public void setOrderPwd(String orderPwd) {
		this.orderPwd = orderPwd;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(String cancelTime) {
		this.cancelTime = cancelTime;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getRide_type() {
		return ride_type;
	}

	public void setRide_type(String ride_type) {
		this.ride_type = ride_type;
	}

	public String getSubmitOrderTime() {
		return submitOrderTime;
	}

	public void setSubmitOrderTime(String submitOrderTime) {
		this.submitOrderTime = submitOrderTime;
	}

	public String getPayOrderTime() {
		return payOrderTime;
	}

	public void setPayOrderTime(String payOrderTime) {
		this.payOrderTime = payOrderTime;
	}

	/**
	 * driverTime1 and driverTime2 are independent; setting one does not touch the other.
	 */
	public String getDriverTime1() {
		return driverTime1;
	}

	public void setDriverTime1(String driverTime1) {
		this.driverTime1 = driverTime1;
	}

	public String getDriverTime2() {
		return driverTime2;
	}

	public void setDriverTime2(String driverTime2) {
		this.driverTime2 = driverTime2;
	}

	public String getOkOrderTime() {
		return okOrderTime;
	}

	public void setOkOrderTime(String okOrderTime) {
		this.okOrderTime = okOrderTime;
	}

	public String getBusinessOrderTime() {
		return businessOrderTime;
	}

	public void setBusinessOrderTime(String businessOrderTime) {
		this.businessOrderTime = businessOrderTime;
	}

	public String getCancelOkTime() {
		return cancelOkTime;
	}

	public void setCancelOkTime(String cancelOkTime) {
		this.cancelOkTime = cancelOkTime;
	}

	/**
	 * Like every getter here, returns null until the matching setter has run.
	 */
	public String getPayState() {
		return payState;
	}

	/**
	 * Accepts any text; no state values are checked here.
	 */
	public void setPayState(String payState) {
		this.payState = payState;
	}
}
