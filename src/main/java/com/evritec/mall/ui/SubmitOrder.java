/*
 * Runs the checkout screen: it loads the order's shops and goods from the server, prices them with
 * delivery, meal box fee, tier or new-user reductions, tip and urgent surcharge, then places the
 * order and starts payment. onCreate binds the views, and initData sends a first check with a zero
 * distance per store. That check's response flows through json into setText, which ends with
 * changPriceText. Choosing an address computes real distances and repeats the check, while the
 * tip, urgent and delivery-way handlers recompute through the same totals fields. The buttons need
 * a successful check first (showAddress set), and the submit path runs reminderDialog, subOrder,
 * submit and submitOrder, whose success deletes the goods from the local cart and calls payOrder.
 */
package com.evritec.mall.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.SubmitOrderAdapter;
import com.evritec.mall.alipay.Pay;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.custom.MyExpandableList;
import com.evritec.mall.db.DatabaseHelper;
import com.evritec.mall.db.NewDatabaseHelper;
import com.evritec.mall.pop.SendWayPop;
import com.evritec.mall.util.Distance;
import com.evritec.mall.util.GoodsShopUtil;
import com.evritec.mall.util.OrderListUtil;
import com.evritec.mall.util.OrderStoreUtil;
import com.evritec.mall.util.ShoppingCartUtil;
import com.amap.api.services.core.LatLonPoint;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the change listener of the urgent delivery checkbox, through onCheckedChanged.
 */
public class SubmitOrder extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/** 提交订单列表 * */
	private MyExpandableList submitList;

	/** 地址列表 * */
	private LinearLayout addressLayout;

	/** 支付方式选择 * */
	private RadioGroup payGroup;

	/** 合计金额 * */
	private TextView summation;

	/** 优惠减免 * */
	private TextView jian_price;

	/** 餐盒费布局 * */
	private LinearLayout mealsfeeContent;

	/** 餐盒费 * */
	private TextView mealsfeeText;

	/** 配送 * */
	private TextView peisongfei_km;

	/** 配送费 * */
	private TextView peisongfei_price;

	/** 打赏金额 文本 * */
	private TextView tipEdit;

	/** 打赏布局 * */
	private RelativeLayout tipLayout;

	/** 加急配送 复选框 * */
	private CheckBox jiajiCheckBox;

	/** 加急配送 布局 * */
	private RelativeLayout rel_jiaji;

	/** 收货布局 * */
	private RelativeLayout showLayout;

	/** 收货人，地址，电话 * */
	private TextView nameText, addressText, phoneText;

	/** 提醒配送距离 * */
	private TextView rangeText;

	/** 选择地址按钮，提交按钮 * */
	private Button addressButton, submitButton;

	/** 实付款 * */
	private TextView priceText;

	/** 地址名称，地址，电话 * */
	private String userName, userAdd, userPhone;

	/** 打赏 文本 * */
	private TextView dashang_text;

	/**
	 * Shown in place of rel when the order comes with the waimai extra and the check's type is 1;
	 * setText switches the pair.
	 */
	private TextView rember;

	RelativeLayout rel;

	/**
	 * Server flag from checkOrder: "1" means a delivery address is required and its block is
	 * shown. It stays null until a check succeeds, which the click and checkbox handlers test.
	 */
	private String showAddress;

	/** Adapter * */
	private SubmitOrderAdapter orderAdapter;

	/** 页面跳转 * */
	private Intent intent;

	/** 店铺经纬度列表 * */
	private ArrayList<String> latlngs;

	/** 纬度，经度，商品参数 * */
	private String lat, lng, goodsIdArray = "";

	/** 发票类型，备注，配送方式 * */
	private String invoiceType, remarkType, sendType = "", noKm = "";

	/** 配送费用，发票费用，合计费用 * */
	private double totalSend, storePrice, totalInvoice, invoice, totalPrice, dian_mian = 0.00;

	/** 满减金额 * */
	private double jian_money = 0.00, man = 0.00;

	/** 区分新用户 * */
	private String shouPrice = "0";

	/** 进度条 * */
	private CustomProgressDialog progressDialog;

	/** 判断选择配送方式方法标记 * */
	private boolean flag;
	/** 区分 支付选择 * */
	private String payType;

	/** 数据库对象 **/
	private SQLiteDatabase db = null;

	/** 已提交商品id，用于删除购物车 * */
	private String goodsId;

	/** 店铺集合 * */
	private ArrayList<GoodsShopUtil> shopUtils = new ArrayList<GoodsShopUtil>();
	/**
	 * Last shop built by json; the address button passes its store distance and coordinates, so
	 * with several shops the last one in the response is used.
	 */
	private GoodsShopUtil shopUtil;

	/** 商品集合 * */
	private ShoppingCartUtil cartUtil;
	/**
	 * One entry per shop, in the same order as shopUtils. The adapter holds these same two list
	 * objects, so json clears and refills them in place rather than replacing them.
	 */
	private ArrayList<ShoppingCartUtil> cartUtils = new ArrayList<ShoppingCartUtil>();
	/**
	 * Per-shop scratch lists that json creates anew for each shop and hands to that shop's
	 * ShoppingCartUtil.
	 */
	private ArrayList<String> goodsNames, goodsPrices, goodsContents, goodsImages, goodsAmounts, goodsIds, goodsPoints;
	/**
	 * Per-order scratch lists that orderJson creates anew for each order.
	 */
	private ArrayList<String> names, prices, contents, amounts, images, ids, points;
	/**
	 * Shared by two responses: submitOrder stores the placed order's data here for payOrder, and
	 * orderList stores the order-list data, from which json1 reads fenxiangNum.
	 */
	private JSONObject jsonObject;

	/** 数据库 * */
	private DatabaseHelper database;

	/** 联网 * */
	private Connection connection;

	/** 反馈值 * */
	private String error;
	/**
	 * Result code of the latest response, written by every handler; 0 means success.
	 */
	int code;

	/** 收货地址 * */
	private String address;
	/** 配送距离 **/
	private String distance = "0.0";

	/** 餐盒费 **/
	private double mealsfee = 0.00;

	/** 判断是否来自外卖--餐盒费 **/
	private boolean isFromWaimai = false;

	/**
	 * Read by count in its new-user branch; changPriceText has a parameter of the same name that
	 * hides this field.
	 */
	double tip = 0;
	// 打赏
	private String tip_money = "¥0.0";
	/**
	 * Shop entries from checkOrder, the goods array of the current order, and the orders from
	 * orderList.
	 */
	private JSONArray jsonArray, goodsArray, array;
	// 加急配送价格
	private String jiajiPrice = "0.0";
	// 0普通配送，1加急配送
	private int jiajiType = 0;
	// 加急选择判断
	private boolean isFirst = false;
	/**
	 * Server type from checkOrder; with the waimai extra, 1 hides rel and shows rember.
	 */
	private int type = 0;
	private ArrayList<OrderListUtil> orderListUtils = new ArrayList<OrderListUtil>();;
	private OrderListUtil orderListUtil;
	/**
	 * Filled by json1 from the order list, while orderListUtils is filled from the same array by
	 * orderJson.
	 */
	private ArrayList<OrderStoreUtil> storeUtils = new ArrayList<OrderStoreUtil>();
	private OrderStoreUtil storeUtil;
	/**
	 * Goods amount without the meal box fee, less any tier reduction. changPriceText sets it and
	 * submitOrder sends it as order_amount.
	 */
	private double goodprice = 0;
	// 满减活动
	private double man1 = 0, man2 = 0, man3 = 0, jian1 = 0, jian2 = 0, jian3 = 0;
	/**
	 * Totals sent as all_money and pay_money; every changPriceText call rewrites both.
	 */
	private double all_price = 0;
	private double pay_price = 0;

	/**
	 * The meal box fee, rounded to cents, and the waimai flag are read before the views are bound,
	 * because every total computed later uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_order);
		mealsfee = changeDouble(this.getIntent().getDoubleExtra("mealsfee", 0));
		isFromWaimai = this.getIntent().getBooleanExtra("style", false);
		findViewById();
	}

	@Override
	protected void findViewById() {

		payGroup = (RadioGroup) findViewById(R.id.pay_mode_group);

		addressLayout = (LinearLayout) findViewById(R.id.submit_address_layout);
		showLayout = (RelativeLayout) findViewById(R.id.address_layout);

		priceText = (TextView) findViewById(R.id.submit_order_money);
		nameText = (TextView) findViewById(R.id.submit_address_name);
		addressText = (TextView) findViewById(R.id.submit_address_add);
		phoneText = (TextView) findViewById(R.id.submit_address_phone);
		rangeText = (TextView) findViewById(R.id.range_reminder);

		addressButton = (Button) findViewById(R.id.goto_address);
		submitButton = (Button) findViewById(R.id.submit_order_btn);
		submitList = (MyExpandableList) findViewById(R.id.submit_order_list);

		mealsfeeContent = (LinearLayout) findViewById(R.id.submit_order_mealsfeeContent);
		mealsfeeText = (TextView) findViewById(R.id.submit_order_mealsfee);
		peisongfei_km = (TextView) findViewById(R.id.peisongfei_km);
		peisongfei_price = (TextView) findViewById(R.id.peisongfei_price);
		tipEdit = (TextView) findViewById(R.id.submit_order_tip);
		tipLayout = (RelativeLayout) findViewById(R.id.submit_order_tipContent);
		jiajiCheckBox = (CheckBox) findViewById(R.id.submit_order_jiajisong);
		rel = (RelativeLayout) findViewById(R.id.rel);
		rember = (TextView) findViewById(R.id.rember);
		rel_jiaji = (RelativeLayout) findViewById(R.id.rel_jiaji);

		dashang_text = (TextView) findViewById(R.id.dashang_text);

		summation = (TextView) findViewById(R.id.summation);

		jian_price = (TextView) findViewById(R.id.jian_price);

		youhui = (TextView) findViewById(R.id.youhui_money);

		addressButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		payGroup.setOnCheckedChangeListener(changeListener);
		tipLayout.setOnClickListener(clickListener);
		jiajiCheckBox.setOnCheckedChangeListener(this);

		// Local cart store for ordinary orders; del_cart uses it when the waimai flag is off.
		database = new DatabaseHelper(this, null, null, 1);

		// The address button gets its empty look before the first check can fill anything else.
		defaultAdd();

		initData();
	}

	private TextView youhui;

	private void initData() {

		// One decimal with a dot separator, used for the distances sent to the server; for
		// example, 2.26 becomes "2.3".
		decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

		/** 单个商店id, 购物车相关信息 * */
		orderAdapter = new SubmitOrderAdapter(this, cartUtils, shopUtils);
		// Both lists are still empty at this point; the view fills in when json refills them and
		// setText refreshes the adapter.
		submitList.setAdapter(orderAdapter);

		// Each entry describes one store, with its coordinates after a '-' (see onActivityResult);
		// here only the count matters.
		latlngs = this.getIntent().getExtras().getStringArrayList("latlng");
		// 计算虚拟距离
		for (int i = 0; i < latlngs.size(); i++) {
			// Adds one "0" per store, so three stores give "0,0,0" once the trailing comma is cut.
			// The list needs at least one entry, or the substring below throws.
			noKm = noKm + "0,";
		}
		noKm = noKm.substring(0, (noKm.length() - 1));
		// Starts the order-list and order-check requests with zero distances, before any address
		// is known.
		orderInfo(noKm);

		// 加载进度条
		progressDialog = CustomProgressDialog.createDialog(SubmitOrder.this);
		progressDialog.setMessage("努力加载中");
		// Shown after the requests start: their callbacks arrive later on the main thread, and
		// onFinish dismisses this dialog.
		progressDialog.show();

	}

	public void submitBack(View view) {
		finish();
	}

	private void subOrder() {

		// 构造商品
		goodsIdArray = "";
		goodsId = "";
		// Shop i and cart i come from the same json entry, so index i pairs goods with their shop.
		// For example, shop 5 with goods 3×2 and 7×1 gives "3_5_2,7_5_1," and goodsId "3,7,".
		for (int i = 0; i < cartUtils.size(); i++) {
			shopUtils.get(i).getId();
			for (int j = 0; j < cartUtils.get(i).getGoodsId().size(); j++) {
				cartUtils.get(i).getGoodsId().get(j);
				String amount = cartUtils.get(i).getGoodsAmount().get(j);
				goodsIdArray += cartUtils.get(i).getGoodsId().get(j) + "_" + shopUtils.get(i).getId() + "_"
						+ cartUtils.get(i).getGoodsAmount().get(j) + ",";
				goodsId += cartUtils.get(i).getGoodsId().get(j) + ",";
			}
		}
		// Cuts the trailing comma; with no goods the string is empty and substring throws.
		goodsIdArray = goodsIdArray.substring(0, goodsIdArray.length() - 1);
		// Rebuilt from the adapter as shopId_way pairs only when empty. setData empties it after a
		// delivery choice; otherwise the value from an earlier attempt is kept.
		if (sendType.length() == 0) {
			sendType = "";
			for (int i = 0; i < shopUtils.size(); i++) {
				sendType += shopUtils.get(i).getId() + "_" + orderAdapter.getSendWay().get(i) + ",";
			}
		}
		// 发票类型
		invoiceType = "";
		// One entry per shop index in the adapter's checkbox map. A ticked box gives shopId_1_
		// followed by the adapter's edit text for that shop, and an unticked one gives shopId_0_.
		Iterator<Map.Entry<Integer, Boolean>> iterator = orderAdapter.boxSelected().entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iterator.next();
			if (entry.getValue()) {
				invoiceType += shopUtils.get(entry.getKey()).getId() + "_" + "1" + "_"
						+ orderAdapter.edit().get(entry.getKey()) + ",";
				orderAdapter.edit().get(entry.getKey()).length();
			} else {
				invoiceType += shopUtils.get(entry.getKey()).getId() + "_" + "0" + "_" + ",";
			}
		}
		// 备注
		remarkType = "";
		// One shopId_remark pair for each remark the adapter holds, paired with shopUtils by
		// index.
		for (int i = 0; i < orderAdapter.remark().size(); i++) {
			remarkType += shopUtils.get(i).getId() + "_" + orderAdapter.remark().get(i) + ",";
		}
		// 选择了地址
		if (nameText.getText().toString().length() != 0) {
			userName = nameText.getText().toString();
			userAdd = addressText.getText().toString();
			userPhone = phoneText.getText().toString();
			submit();
		} else {
			// 有地址选择情况
			if (showAddress.equals("1")) {
				DisPlay("请选择收货地址");
			} else {
				// No address is required, so the order goes out with userName, userAdd and
				// userPhone as they are, which is null if none was ever chosen.
				submit();
			}
		}

	}

	/**
	 * Gives the address button its label, a 30dp map icon on the left and an 11x17dp arrow on the
	 * right. setCompoundDrawables draws with the bounds, so they are set first.
	 */
	private void defaultAdd() {
		Drawable right = getResources().getDrawable(R.drawable.right_index);

		Drawable left = getResources().getDrawable(R.drawable.goto_map);
		right.setBounds(0, 0, Dp2Px(this, 11), Dp2Px(this, 17));
		left.setBounds(0, 0, Dp2Px(this, 30), Dp2Px(this, 30));
		addressButton.setText(getResources().getText(R.string.choose_address));
		addressButton.setCompoundDrawables(left, null, right, null);

	}

	/**
	 * Recomputes every amount from the shops and goods json just parsed, and refreshes the list,
	 * address block, fee texts and payment options.
	 */
	private void setText() {
		// Decided from the urgent price json just parsed, before the uncheck below can reset
		// jiajiPrice to "0.0".
		if (Double.parseDouble(jiajiPrice) - 0.00 == 0) {
			rel_jiaji.setVisibility(View.GONE);
		} else {
			rel_jiaji.setVisibility(View.VISIBLE);
		}
		orderAdapter.setData();
		orderAdapter.notifyDataSetChanged();
		// Expands every shop group so all goods are listed.
		for (int i = 0; i < orderAdapter.getGroupCount(); i++) {
			submitList.expandGroup(i);
		}
		if (showAddress.equals("1")) {
			showLayout.setVisibility(View.VISIBLE);
		} else {
			showLayout.setVisibility(View.GONE);
		}
		// Clears any urgent choice; if the box was ticked, onCheckedChanged runs now and drops the
		// surcharge.
		jiajiCheckBox.setChecked(false);
		totalPrice = 0.00;
		// With no waiver threshold (dian_mian 0), the store's delivery price is charged. Otherwise
		// the charge starts at 0 and is added below only while the total stays under the
		// threshold.
		if (dian_mian - 0.00 == 0) {
			totalSend = storePrice;
		} else {
			totalSend = 0;
		}

		dashang_text.setBackgroundColor(Color.rgb(255, 0, 0));
		dashang_text.setText("打赏");
		for (int i = 0; i < cartUtils.size(); i++) {
			for (int j = 0; j < cartUtils.get(i).getGoodsPrice().size(); j++) {
				// Each line is price × amount rounded to cents; for example, "12.5" × 3 gives
				// 37.5.
				double pri = Double.parseDouble(cartUtils.get(i).getGoodsPrice().get(j));
				totalPrice += changeDouble(Integer.parseInt(cartUtils.get(i).getGoodsAmount().get(j)) * pri);
			}
		}

		if (isFromWaimai) {
			if (type == 1) {
				rel.setVisibility(View.GONE);
				rember.setVisibility(View.VISIBLE);
			} else {
				rel.setVisibility(View.VISIBLE);
				rember.setVisibility(View.GONE);
			}
			totalPrice += mealsfee;
			mealsfeeContent.setVisibility(View.VISIBLE);
			mealsfeeText.setText("¥ " + changeDouble(mealsfee));
			// A total that reaches dian_mian waives delivery by zeroing every shop's dian_ps.
			// Below it, the first shop's dian_ps is added once; for example, a threshold of 30, a
			// total of 25.5 and dian_ps "4" add 4 to totalSend.
			if (changeDouble(totalPrice) - changeDouble(dian_mian) > 0
					|| changeDouble(totalPrice) - changeDouble(dian_mian) == 0) {
				changPriceText(0);
				for (int i = 0; i < shopUtils.size(); i++) {
					shopUtils.get(i).setDian_ps("0");
				}
			} else {
				totalSend += changeDouble(Double.parseDouble(shopUtils.get(0).getDian_ps()));
				changPriceText(Double.parseDouble(shopUtils.get(0).getDian_ps()));
			}
			peisongfei_km.setText("配送费:直线距离" + distance + "KM");
		} else {
			mealsfeeContent.setVisibility(View.GONE);
		}

		// Adds each nonzero per-shop fee the adapter holds.
		for (int i = 0; i < orderAdapter.getSendArray().size(); i++) {
			if (!orderAdapter.getSendArray().get(i).equals("0")) {
				totalSend += changeDouble(Double.parseDouble(orderAdapter.getSendArray().get(i)));
			}
		}
		// Both branches show the same totalSend; they differ only in what they pass on, and later
		// calls overwrite that.
		if (changeDouble(totalPrice) + changeDouble(storePrice) - changeDouble(dian_mian) > 0
				|| changeDouble(totalPrice) + changeDouble(storePrice) - changeDouble(dian_mian) == 0) {
			peisongfei_price.setText("¥" + totalSend);
			changPriceText(changeDouble(storePrice));
		} else {
			peisongfei_price.setText("¥" + totalSend);
			changPriceText(0);
		}

		// The delivery point lies beyond the first shop's range (distance greater than its
		// dianpu_km), so a dialog states the distance and fee.
		if (Double.parseDouble(distance) - Double.parseDouble(shopUtils.get(0).getDianpu_km()) > 0) {
			reminder();
			changPriceText(0);
		}

		// Each changPriceText call rewrites the same texts and amounts, so what remains is this
		// last call, made with the current tip. The tip text is cut to its whole part: "¥3.0"
		// gives 3 and "¥10.0" gives 10.
		changPriceText(Double.parseDouble(tip_money.substring(1, tip_money.length() - 2)));

		// Any delivery charge shows the first shop's warning text beside a 20dp icon.
		if (totalSend > 0) {
			rangeText.setVisibility(View.VISIBLE);
			Drawable warning = getResources().getDrawable(R.drawable.warning);
			warning.setBounds(0, 0, Dp2Px(this, 20), Dp2Px(this, 20));
			rangeText.setCompoundDrawables(warning, null, null, null);
			rangeText.setText(shopUtils.get(0).getRange());
		} else {
			rangeText.setVisibility(View.GONE);
		}

		// flag turns true at the first shop whose send1 or send4 is not "0". A shop with both at
		// "0" sets it false only when its send2 is not "0"; other shops leave the value from
		// before, including from an earlier call.
		for (int i = 0; i < shopUtils.size(); i++) {
			if (shopUtils.get(i).getSend1().equals("0") && shopUtils.get(i).getSend4().equals("0")) {
				if (!shopUtils.get(i).getSend2().equals("0")) {
					flag = false;
				}
			} else {
				flag = true;
				break;
			}
		}
		// When true, Alipay and WeChat are shown with Alipay checked. Otherwise the cash option is
		// shown and chosen unless Alipay is already checked. Checking a radio button also fires
		// changeListener.
		if (flag) {
			findViewById(R.id.alipay).setVisibility(View.VISIBLE);
			findViewById(R.id.weixin_rll).setVisibility(View.VISIBLE);

			findViewById(R.id.alipay_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.weixin_btn).setVisibility(View.VISIBLE);
			((CompoundButton) findViewById(R.id.alipay_btn)).setChecked(true);
			payType = "1";
		} else {
			findViewById(R.id.cash_rll).setVisibility(View.VISIBLE);
			findViewById(R.id.balance_btn).setVisibility(View.VISIBLE);
			if (!((CompoundButton) findViewById(R.id.alipay_btn)).isChecked()) {
				((CompoundButton) findViewById(R.id.balance_btn)).setChecked(true);
				payType = "0";
			}
		}

	}

	/**
	 * Writes the delivery text, subtotal and amount to pay. tip is the extra on top of goods and
	 * delivery, which callers pass as the reward plus the urgent fee when that is chosen.
	 */
	public void changPriceText(double tip) {
		// This first part only picks the delivery text, and the condition holds exactly when
		// totalPrice is below dian_mian. For example, distance "4.5" against dianpu_km "3" shows
		// 1.5 KM over the range, with totalSend less storePrice as the extra.
		if (!(totalPrice - dian_mian > 0) && totalPrice - dian_mian != 0) {
			if (Double.parseDouble(distance) - Double.parseDouble(shopUtils.get(0).getDianpu_km()) > 0) {
				double km = Double.parseDouble(distance) - Double.parseDouble(shopUtils.get(0).getDianpu_km());
				peisongfei_km.setText("配送费" + storePrice + "元，超出配送距离" + changeDouble(km) + "KM+"
						+ changeDouble(totalSend - storePrice) + "元");
			} else {
				peisongfei_km.setText("配送费:直线距离" + distance + "KM");
			}
		} else {
			// The total reached the threshold. With no threshold the extra is again totalSend less
			// storePrice; with a threshold the whole totalSend is shown as the extra.
			if (Double.parseDouble(distance) - Double.parseDouble(shopUtils.get(0).getDianpu_km()) > 0) {
				double km = Double.parseDouble(distance) - Double.parseDouble(shopUtils.get(0).getDianpu_km());
				if (dian_mian - 0.00 == 0) {
					peisongfei_km.setText("配送费" + storePrice + "元，超出配送距离" + changeDouble(km) + "KM+"
							+ changeDouble(totalSend - storePrice) + "元");
				} else {
					peisongfei_km.setText("配送费:超出配送距离" + changeDouble(km) + "KM+" + changeDouble(totalSend) + "元");
				}
			} else {
				peisongfei_km.setText("配送费:直线距离" + distance + "KM");
			}
		}
		// Reductions apply to goods only, so the meal box fee is taken out here and added back
		// into the amount to pay.
		goodprice = totalPrice - mealsfee;
		// shouPrice "0" means no new-user reduction, so the tier reductions are tried; otherwise
		// only the new-user amount is subtracted.
		if (shouPrice.equals("0")) {
			summation.setText("小计:" + "￥" + changeDouble(totalPrice + totalSend + tip));

			all_price = changeDouble(totalPrice + totalSend + tip);
			// Tiers come from the last shop parsed, and a man value of 0 marks that tier and all
			// higher ones as absent. The highest tier reached wins: with 20/5 and 50/15, goods at
			// 60 pay 45 plus fees, goods at 30 pay 25, and goods at 15 pay in full.
			if (man1 == 0) {
				priceText.setText("实付款:" + "￥" + changeDouble(totalPrice + totalSend + tip));

				pay_price = changeDouble(totalPrice + totalSend + tip);
			} else {
				if (man2 == 0) {
					if (goodprice - man1 > 0 || goodprice - man1 == 0) {
						goodprice = goodprice - jian1;
						priceText.setText("实付款:" + "￥" + changeDouble(goodprice + mealsfee + totalSend + tip));
						youhui.setText("(已减免" + "¥" + jian1 + ")");
						jian_money = jian1;
						man = man1;
						pay_price = changeDouble(goodprice + mealsfee + totalSend + tip);
					} else {
						priceText.setText("实付款:" + "￥" + changeDouble(totalPrice + totalSend + tip));
						pay_price = changeDouble(totalPrice + totalSend + tip);
					}
				} else {
					if (man3 == 0) {
						if (goodprice - man2 > 0 || goodprice - man2 == 0) {
							goodprice = goodprice - jian2;
							priceText.setText("实付款:" + "￥" + changeDouble(goodprice + mealsfee + totalSend + tip));
							youhui.setText("(已减免" + "¥" + jian2 + ")");
							jian_money = jian2;
							man = man2;
							pay_price = changeDouble(goodprice + mealsfee + totalSend + tip);
						} else {
							if (goodprice - man1 > 0 || goodprice - man1 == 0) {
								goodprice = goodprice - jian1;
								priceText.setText("实付款:" + "￥" + changeDouble(goodprice + mealsfee + totalSend + tip));
								youhui.setText("(已减免" + "¥" + jian1 + ")");
								pay_price = changeDouble(goodprice + mealsfee + totalSend + tip);
							} else {
								priceText.setText("实付款:" + "￥" + changeDouble(totalPrice + totalSend + tip));
								pay_price = changeDouble(totalPrice + totalSend + tip);
							}
						}
					} else {
						if (goodprice - man3 > 0 || goodprice - man3 == 0) {
							goodprice = goodprice - jian3;
							priceText.setText("实付款:" + "￥" + changeDouble(goodprice + mealsfee + totalSend + tip));
							youhui.setText("(已减免" + "¥" + jian3 + ")");
							jian_money = jian3;
							man = man3;
							pay_price = changeDouble(goodprice + mealsfee + totalSend + tip);
						} else {
							if (goodprice - man2 > 0 || goodprice - man2 == 0) {
								goodprice = goodprice - jian2;
								priceText.setText("实付款:" + "￥" + changeDouble(goodprice + mealsfee + totalSend + tip));
								youhui.setText("(已减免" + "¥" + jian2 + ")");
								jian_money = jian2;
								man = man2;
								pay_price = changeDouble(goodprice + mealsfee + totalSend + tip);
							} else {
								if (goodprice - man1 > 0 || goodprice - man1 == 0) {
									goodprice = goodprice - jian1;
									priceText.setText("实付款:" + "￥"
											+ changeDouble(goodprice + mealsfee + totalSend + tip));
									youhui.setText("(已减免" + "¥" + jian1 + ")");
									jian_money = jian1;
									man = man1;
									pay_price = changeDouble(goodprice + mealsfee + totalSend + tip);
								} else {
									priceText.setText("实付款:" + "￥" + changeDouble(totalPrice + totalSend + tip));
									pay_price = changeDouble(totalPrice + totalSend + tip);
								}
							}
						}
					}
				}
			}
			// The label shows jian_money and man as last written; neither is reset when no tier
			// applies.
			if (jian_money == 0) {
				jian_price.setVisibility(View.GONE);
			} else {
				jian_price.setVisibility(View.VISIBLE);
				jian_price.setText("满" + man + "减免¥" + jian_money);
			}

		} else {
			summation.setText("小计:" + "￥" + changeDouble(totalPrice + totalSend + tip));

			all_price = changeDouble(totalPrice + totalSend + tip);

			// The new-user amount comes off everything, fees and tip included, with 0.01 as the
			// floor; for example, a total of 8.5 against 10 gives 0.01.
			shoujianhou = changeDouble(totalPrice + totalSend + tip - Double.parseDouble(shouPrice));
			if (shoujianhou < 0 || shoujianhou - 0.00 == 0) {
				shoujianhou = 0.01;
			}
			priceText.setText("实付款:" + "￥" + shoujianhou + "    新用户减免 ￥" + Double.parseDouble(shouPrice));

			pay_price = shoujianhou;
		}
	}

	/** 提交订单 * */
	private void submit() {
		// Replaces the progressDialog field with a new dialog, which submitOrder's onFinish then
		// dismisses.
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			// 加载进度条
			progressDialog = CustomProgressDialog.createDialog(SubmitOrder.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			submitOrder();
		} else {
			DisPlay("网络加载失败");
		}

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// the check has not answered (no network, a refused or failed request): no shops, no order yet
			if (showAddress == null) {
				DisPlay("订单信息加载失败");
				return;
			}
			switch (v.getId()) {
			case R.id.goto_address:
				// Uses request code 0; the chosen address comes back through onActivityResult,
				// with shopUtil's store distance and coordinates passed along.
				intent = new Intent(SubmitOrder.this, ManageAddActivity.class);
				intent.putExtra("mark", "SubmitOrder");
				intent.putExtra("km_store", shopUtil.getStore_km());
				intent.putExtra("x_store", shopUtil.getLat());
				intent.putExtra("y_store", shopUtil.getLng());
				startActivityForResult(intent, 0);
				break;
			case R.id.submit_order_tipContent:
				dashang();
				break;
			case R.id.submit_order_btn:
				reminderDialog();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Keeps payType in step with the radio buttons, including when setText checks one in code: "1"
	 * for Alipay, "2" for WeChat and "0" for balance_btn.
	 */
	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.alipay_btn:// 支付宝
				payType = "1";
				break;
			case R.id.weixin_btn:// 微信
				payType = "2";
				break;
			case R.id.balance_btn:// 货到付款
				payType = "0";
				break;
			}
		}
	};

	/** 提交服务器获取费用 * */
	public void orderInfo(String km) {
			// The two requests run side by side. Each onFinish dismisses the same progressDialog,
			// so whichever ends first closes it.
			connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			orderList();
			checkOrder(km);
		} else {
			DisPlay("网络加载失败");
		}

	}

	/** 提交订单接口 * */
	public void submitOrder() {
		// Sends the order with the lists subOrder built and the amounts changPriceText left, so it
		// has to follow subOrder in the same submit.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.PLACE_ORDER;
		String map_len = "0";
		try {
			// The formatted distance to the last store, which stays "0.0" until an address is
			// chosen.
			map_len = distance;
		} catch (Exception e) {

		}

		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		params.put("u_name", userName);
		params.put("u_mobile", userPhone);
		params.put("address", userAdd);
		params.put("x", lat);
		params.put("y", lng);
		params.put("payType", payType);
		params.put("goodsId", goodsIdArray);
		params.put("peisong_type", sendType);
		params.put("fapiao_type", invoiceType);
		params.put("beizhu", remarkType);
		params.put("km", map_len);
		// Sends the reward as its whole number; for example, "¥5.0" sends "5".
		params.put("dashang", tip_money.substring(1, tip_money.length() - 2));
		params.put("jiaji", jiajiType);
		params.put("all_money", all_price);
		params.put("pay_money", pay_price);
		params.put("order_amount", goodprice);

		System.out.println(url + "提交订单");

		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Success removes the submitted goods from the local cart before payment
					// starts, using the ids subOrder collected in goodsId.
					if (code == 0) {
						jsonObject = response.getJSONObject("data");
						del_cart(goodsId);
						payOrder();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			}

			public void onFinish() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}

		});
	}

	/** 订单支付信息 **/
	private String orderId, orderMoney, orderType;
	private PayActivity payActivity;

	/**
	 * Reads id, amount and type from the placed order's data. A missing key leaves the field at
	 * its previous value, which is null before any order.
	 */
	private void payOrder() {
		try {
			orderId = jsonObject.getString("orderId");
			orderMoney = jsonObject.getString("payMoney");
			orderType = jsonObject.getString("payType");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// After Alipay's pay call, control goes on to the order list as it does for cash ("0");
		// only the WeChat popup returns early.
		if (orderType.equals("1")) {// 支付宝
			new Pay(this).pay(orderId, changeDouble(Double.parseDouble(orderMoney)) + "");
		} else if (orderType.equals("2")) {// 微信
			payActivity = new PayActivity(SubmitOrder.this, orderMoney, orderId);
			payActivity.showAtLocation((View) findViewById(R.id.submit_scroll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
					0, 0);
			// the popup stays until the user chooses, then goes on (PayActivity)
			return;
		}

		// Opens the order list with type "4", the same type orderList asks for, and finishes
		// checkout so going back does not return here.
		intent = new Intent(SubmitOrder.this, OrderList.class);
		intent.putExtra("title", "全部订单");
		intent.putExtra("type", "4");
		startActivity(intent);
		finish();
	}

	/** 获取订单信息 * */
	public void checkOrder(String km) {
		// Asks the server to price the goods from the bundle's goodId for the given per-store
		// distances, such as "0,0" at first or "1.2,3.4" after an address is chosen.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SUBMIT_ORDER;
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		params.put("goodsId", bundle("goodId"));
		params.put("km", km);
		Log.e("check", url);
		System.out.println(url + "获取订单信息");
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						Log.e("response", response + "");
						JSONObject jsonObject = response.getJSONObject("data");
						jsonArray = jsonObject.getJSONArray("storeMessage");
						// address and privilege set showAddress and shouPrice, which setText and
						// changPriceText read; setting showAddress also unlocks the buttons.
						showAddress = jsonObject.getString("address");
						shouPrice = jsonObject.getString("privilege");
						type = jsonObject.getInt("type");
						json();
					} else if (code == 10) {
						finish();
						DisPlay(error);
					} else {
						DisPlay(error);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			}

			public void onFinish() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}

		});
	}

	/** 解析店铺与商品信息 * */
	private void json() {
		// Refills the shared lists in place for the adapter. A JSONException stops parsing
		// partway, and setText still runs on the shops read so far.
		shopUtils.clear();
		cartUtils.clear();

		try {
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				shopUtil = new GoodsShopUtil();
				jsonObject = jsonArray.getJSONObject(i);
				JSONObject json1 = jsonObject.getJSONObject("storeMessage");
				shopUtil.setId(json1.getString("market_id"));
				shopUtil.setName(json1.getString("store_name"));
				shopUtil.setOnline(json1.getString("online_pay"));
				shopUtil.setOffline(json1.getString("offline_pay"));
				shopUtil.setSend1(json1.getString("peisong1"));
				shopUtil.setSend2(json1.getString("peisong2"));
				shopUtil.setSend3(json1.getString("peisong3"));
				shopUtil.setSend4(json1.getString("peisong4"));
				shopUtil.setInvoice(json1.getString("fapiao"));
				shopUtil.setPaotui(json1.getString("paotui_ps"));
				// paotui_price feeds both the shop's dian_ps here and storePrice below.
				shopUtil.setDian_ps(json1.getString("paotui_price"));
				shopUtil.setInvoicePcent(json1.getString("fapiao_pcent"));
				shopUtil.setDianpu_km(json1.getString("paotui_km"));
				shopUtil.setLat(json1.getString("position_x"));
				shopUtil.setLng(json1.getString("position_y"));
				shopUtil.setStore_km(json1.getString("store_km"));
				// jiajiPrice, the tier values, dian_mian and storePrice are single fields, so each
				// shop overwrites them and the last shop's values are used.
				jiajiPrice = json1.getString("urgent");
				shopUtil.setJiajiPrice(json1.getString("urgent"));
				shopUtil.setRange(jsonObject.getString("warning"));
				// 满减活动
				man1 = Double.parseDouble(json1.getString("man_type1"));
				man2 = Double.parseDouble(json1.getString("man_type2"));
				man3 = Double.parseDouble(json1.getString("man_type3"));
				jian1 = Double.parseDouble(json1.getString("jian_type1"));
				jian2 = Double.parseDouble(json1.getString("jian_type2"));
				jian3 = Double.parseDouble(json1.getString("jian_type3"));
				shopUtils.add(shopUtil);
				dian_mian = changeDouble(Double.parseDouble(json1.getString("paotui_mian")));
				storePrice = changeDouble(Double.parseDouble(json1.getString("paotui_price")));
				goodsNames = new ArrayList<String>();
				goodsPrices = new ArrayList<String>();
				goodsContents = new ArrayList<String>();
				goodsImages = new ArrayList<String>();
				goodsAmounts = new ArrayList<String>();
				goodsIds = new ArrayList<String>();
				goodsPoints = new ArrayList<String>();
				cartUtil = new ShoppingCartUtil();
				JSONArray jsonArray2 = jsonObject.getJSONArray("goodsMeesage");
				for (int j = 0; j < jsonArray2.length(); j++) {
					// jsonObject is reused for each goods item; the shop's own object was fully
					// read before this loop.
					jsonObject = jsonArray2.getJSONObject(j);
					goodsNames.add(jsonObject.getString("good_name"));
					goodsPrices.add(jsonObject.getString("price"));
					goodsContents.add(jsonObject.getString("norms"));
					goodsImages.add(jsonObject.getString("good_listimg"));
					goodsAmounts.add(jsonObject.getString("goumaiCount"));
					goodsIds.add(jsonObject.getString("id"));
					goodsPoints.add(jsonObject.getString("price_point"));
				}
				cartUtil.setGoodsName(goodsNames);
				cartUtil.setGoodsContent(goodsContents);
				cartUtil.setGoodsPrice(goodsPrices);
				cartUtil.setGoodsAmount(goodsAmounts);
				cartUtil.setGoodsImage(goodsImages);
				cartUtil.setGoodsId(goodsIds);
				cartUtil.setGoodsPoint(goodsPoints);
				cartUtils.add(cartUtil);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setText();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch goes by result code, not request code: 0 is the address screen's answer and 1
		// is SendWayPop's answer.
		if (resultCode == 0) {
			addressLayout.setVisibility(View.VISIBLE);
			Drawable pic = getResources().getDrawable(R.drawable.right_index);
			pic.setBounds(0, 0, Dp2Px(this, 11), Dp2Px(this, 17));
			addressButton.setText(getResources().getText(R.string.choose_address));
			addressButton.setCompoundDrawables(null, null, pic, null);
			// Once an address is shown, the button keeps only its arrow.
			addressButton.setText("");
			nameText.setText(data.getStringExtra("name"));
			addressText.setText(data.getStringExtra("address"));
			phoneText.setText(data.getStringExtra("phone"));
			lat = data.getStringExtra("x");
			lng = data.getStringExtra("y");
			address = data.getStringExtra("address");

			// 计算直线距离
			ArrayList<LatLonPoint> startPoints = new ArrayList<LatLonPoint>();
			ArrayList<LatLonPoint> endPoints = new ArrayList<LatLonPoint>();
			// one distance per store, in the order of the stores, as the first check sends one "0" each
			String kms = "";

			for (int i = 0; i < latlngs.size(); i++) {
				// The chosen point's x and y strings must parse as numbers, or parseDouble throws.
				startPoint = new LatLonPoint(Double.parseDouble(lat), Double.parseDouble(lng));
				String latlngStr = latlngs.get(i);
				// The part after the first '-' is split at '_'; for example, "<x>-30.5_114.3"
				// gives the point (30.5, 114.3).
				String[] strings = latlngStr.split("-");
				String latlngEnd = strings[1];
				String[] coords = latlngEnd.split("_");
				endPoint = new LatLonPoint(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));
				startPoints.add(startPoint);
				endPoints.add(endPoint);
				kms += decimalFormat.format(Distance.getDistance(startPoint, endPoint)) + ",";
			}
			// startPoint and endPoint still hold the last store's points, so the distance used by
			// the fee texts is the last store's, formatted like the kms entries.
			distance = decimalFormat.format(Distance.getDistance(startPoint, endPoint));
			// Repeats both requests with the real distances; the new check response runs json and
			// setText again.
			orderInfo(kms.substring(0, kms.length() - 1));
			// 加载进度条
			progressDialog = CustomProgressDialog.createDialog(SubmitOrder.this);
			progressDialog.setMessage("努力加载中");
			progressDialog.show();
		} else if (resultCode == 1) {
			setData(data);
		}
	}

	private DecimalFormat decimalFormat;

	private void setData(Intent data) {
		// SendWayPop's choice for the shop at position: its way, its fee in the totals
		String way = data.getStringExtra("way");
		String price = data.getStringExtra("price");
		// The first shown label maps to code "0", the second to "1", and any other label to "3".
		orderAdapter.getSendWay().set(position, way.equals("到店消费") ? "0" : way.equals("货到付款") ? "1" : "3");
		orderAdapter.getSendType().set(position, way);
		// Swaps this shop's old fee for the new one; for example, totalSend 8 with an old fee of
		// "5" and a new one of "3" gives 6.
		totalSend = changeDouble(totalSend - Double.parseDouble(orderAdapter.getSendArray().get(position))
				+ Double.parseDouble(price));
		orderAdapter.getSendArray().set(position, price);
		// Emptied so that subOrder rebuilds the way list from the adapter.
		sendType = "";
		peisongfei_price.setText("¥" + totalSend);
		// Passes the tip plus the urgent fee when chosen, as dashang and onCheckedChanged do.
		changPriceText(Double.parseDouble(tip_money.substring(1, tip_money.length() - 2))
				+ (jiajiType == 1 ? Double.parseDouble(jiajiPrice) : 0));
		orderAdapter.notifyDataSetChanged();
	}

	/**
	 * Last start and end points of the distance loop, read again once the loop has ended.
	 */
	private LatLonPoint startPoint, endPoint;
	/** 新用户减免后的实付款 * */
	private double shoujianhou;

	/**
	 * 计算发票手续费并刷新实付款
	 * 
	 * */
	public void count() {
		// For each ticked shop, the invoice fee is its goods sum × invoicePcent / 100, rounded to
		// cents; for example, 2 × 15.5 at 3 gives 0.93. The fee is shown in brackets and is not
		// added to the amount.
		totalInvoice = 0;
		Iterator<Map.Entry<Integer, Boolean>> iterator = orderAdapter.boxSelected().entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iterator.next();
			invoice = 0;
			if (entry.getValue()) {
				for (int i = 0; i < cartUtils.get(entry.getKey()).getGoodsPrice().size(); i++) {
					invoice += Double.parseDouble(cartUtils.get(entry.getKey()).getGoodsPrice().get(i))
							* Integer.parseInt(cartUtils.get(entry.getKey()).getGoodsAmount().get(i));
				}
				totalInvoice += changeDouble(
						(Double.parseDouble(shopUtils.get(entry.getKey()).getInvoicePcent()) / 100) * invoice);
			}
		}

		// Unlike changPriceText, the new-user amount here has a floor of 0, and the amount shown
		// leaves out the tip.
		if (shouPrice.equals("0")) {
			priceText.setText("实付款:" + "￥" + changeDouble(totalPrice + totalSend) + "(￥" + totalInvoice + "发票手续费)");
		} else {
			shoujianhou = changeDouble(totalPrice + totalSend + tip - Double.parseDouble(shouPrice));
			if (shoujianhou < 0) {
				shoujianhou = 0;
			}
			priceText.setText("实付款:" + "￥" + shoujianhou + "新用户减免 ￥" + Double.parseDouble(shouPrice));
		}

		orderAdapter.notifyDataSetChanged();
	}

	/**
	 * Shop index saved by openSendWay and read by setData when SendWayPop answers.
	 */
	int position;

	/**
	 * Starts SendWayPop for one shop with request code 1. GoodsShopUtil goes in as an extra, so it
	 * has to be Serializable or Parcelable.
	 */
	public void openSendWay(int position) {
		this.position = position;
		intent = new Intent(SubmitOrder.this, SendWayPop.class);
		intent.putExtra("shop", shopUtils.get(position));
		startActivityForResult(intent, 1);
	}

	/**
	 * pid is subOrder's goodsId, such as "3,7,", which split turns into "3" and "7" because
	 * trailing empty strings are dropped.
	 */
	public void del_cart(String pid) {
		String[] pids = pid.split(",");
		// this user's cart rows only: another account on the device keeps its own
		String uid = getDate("mall", "idToken").split("\\|")[0];
		// Waimai carts live in the newcar table keyed by userid, and others in the cart table
		// keyed by uid. The uid is the idToken part before '|', so "42|x" gives "42".
		if (isFromWaimai) {
			NewDatabaseHelper helper = new NewDatabaseHelper(this);
			db = helper.getReadableDatabase();
			for (int i = 0; i < pids.length; i++) {
				// One delete per id, with the values bound as arguments.
				String sql = "delete from newcar  where pid=? and userid=?";
				db.execSQL(sql, new Object[] { pids[i], uid });
			}
		} else {
			db = database.getReadableDatabase();
			for (int i = 0; i < pids.length; i++) {
				String sql = "delete from cart  where pid=? and uid=?";
				db.execSQL(sql, new Object[] { pids[i], uid });
			}
		}
	}

	/** 提示对话框 * */
	AlertDialog.Builder builder;

	/**
	 * When an address is required, the user confirms it first. Confirming goes on only if a name
	 * is filled, so with no address the dialog just asks for one; without that requirement,
	 * subOrder runs at once.
	 */
	public void reminderDialog() {
		// 有地址选择情况
		if (showAddress.equals("1")) {
			builder = new AlertDialog.Builder(SubmitOrder.this);
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (nameText.getText().toString().length() != 0) {
						subOrder();
					}
				}
			});
			builder.setTitle("确认收货地址");
			if (nameText.getText().toString().length() != 0) {
				builder.setMessage(address);
			} else {
				builder.setMessage("请选择收货地址");
			}
			builder.create().show();
		} else {
			subOrder();
		}

	}

	/** 提示配送距离 * */
	private void reminder() {
		// Warns that the address lies beyond the range, showing the distance and the delivery fee
		// then in totalSend.
		builder = new AlertDialog.Builder(SubmitOrder.this);
		builder.setPositiveButton("确定", null);
		builder.setTitle("提示");
		builder.setMessage("配送距离:" + distance + "km,需要配送费" + totalSend + "元");
		builder.create().show();
	}

	/**
	 * Rounds to two decimals by formatting and parsing back. US symbols keep '.' as the separator
	 * so parseDouble can read the text in any locale; for example, 3.14159 gives 3.14.
	 */
	public double changeDouble(Double dou) {
		NumberFormat nf = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		return Double.parseDouble(nf.format(dou));
	}

	/**
	 * Shown right after ticking urgent delivery, with the first shop's urgent price.
	 */
	private void jiaji() {
		builder = new AlertDialog.Builder(SubmitOrder.this);
		builder.setPositiveButton("确定", null);
		builder.setTitle("提示");
		builder.setMessage("该店铺的加急配送费用为:¥" + jiajiPrice);
		builder.create().show();
	}

	/**
	 * Offers rewards from ¥0.0 to ¥10.0 in steps of 1, each in the form "¥N.0" so that cutting the
	 * first and last two characters yields N.
	 */
	private void dashang() {
		builder = new AlertDialog.Builder(SubmitOrder.this);
		final String[] moneys = new String[] { "¥0.0", "¥1.0", "¥2.0", "¥3.0", "¥4.0", "¥5.0", "¥6.0", "¥7.0", "¥8.0",
				"¥9.0", "¥10.0" };
		builder.setSingleChoiceItems(moneys, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// A tap stores the amount at once, so it stays in tip_money even if the dialog is
				// then cancelled; confirming shows it and recomputes.
				tip_money = moneys[arg1];
			}
		});
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				tipEdit.setText(tip_money);
				// Keeps the urgent fee in the extra when it is chosen.
				if (jiajiType == 1) {
					changPriceText(Double.parseDouble(jiajiPrice)
							+ Double.parseDouble(tip_money.substring(1, tip_money.length() - 2)));
				} else {
					changPriceText(Double.parseDouble(tip_money.substring(1, tip_money.length() - 2)));
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		builder.setCancelable(true);
		builder.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// as for the buttons: without the check's shops there is no urgent fee to add
		if (isChecked && showAddress == null) {
			DisPlay("订单信息加载失败");
			buttonView.setChecked(false);
			return;
		}
		// Ticking takes the first shop's urgent price and adds it with the tip. isFirst records
		// that the surcharge is included, so unticking knows to take it out.
		if (isChecked) {
			jiajiType = 1;
			jiajiPrice = shopUtils.get(0).getJiajiPrice();
			changPriceText(Double.parseDouble(jiajiPrice)
					+ Double.parseDouble(tip_money.substring(1, tip_money.length() - 2)));
			isFirst = true;
			jiaji();
		}
		// Unticking, by the user or by setText, resets the urgent type and price and recomputes
		// with the tip alone.
		if (!isChecked) {
			if (isFirst) {
				jiajiType = 0;
				jiajiPrice = "0.0";
				changPriceText(Double.parseDouble(tip_money.substring(1, tip_money.length() - 2)));
				isFirst = false;
			}
		}
	}

	/**
	 * Fetches the user's orders of type 4 and parses them into storeUtils and orderListUtils.
	 */
	public void orderList() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.ORDER_LIST;
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		params.put("type", 4);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						// Kept in the shared jsonObject because json1 reads fenxiangNum from it.
						jsonObject = response.getJSONObject("data");
						array = jsonObject.getJSONArray("orderList");
						json1();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			}

			public void onFinish() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}

		});
	}

	/**
	 * Builds one OrderStoreUtil per order; a JSONException skips only that order.
	 */
	private void json1() {
		storeUtils.clear();
		for (int i = 0; i < array.length(); i++) {
			storeUtil = new OrderStoreUtil();
			try {
				JSONObject jsonObject = array.getJSONObject(i);
				JSONObject jsonObject2 = jsonObject.getJSONObject("storeMessage");
				JSONObject jsonObject4 = jsonObject.getJSONObject("orderMessage");
				JSONArray jsonArray3 = jsonObject.getJSONArray("type");
				storeUtil.setStoreName(jsonObject2.getString("store_name"));
				storeUtil.setStoreId(jsonObject2.getString("market_id"));
				storeUtil.setJiaji(jsonObject4.getString("urgent"));
				storeUtil.setOrderId(jsonObject4.getString("id"));
				storeUtil.setOrderName(jsonObject4.getString("u_name"));
				storeUtil.setOrderPhone(jsonObject4.getString("u_mobile"));
				storeUtil.setOrderAdd(jsonObject4.getString("address"));
				storeUtil.setOrderCode(jsonObject4.getString("u_orderErweima"));
				storeUtil.setOrderTrade(jsonObject4.getString("trade_no"));
				storeUtil.setOrderType(jsonObject4.getString("pay_type"));
				storeUtil.setOrderPwd(jsonObject4.getString("u_orderPwd"));
				storeUtil.setOrderPrice(jsonObject4.getString("pay_money"));
				storeUtil.setCancelTime(jsonObject4.getString("cancel_time"));
				storeUtil.setAddTime(jsonObject4.getString("add_time"));
				storeUtil.setType(jsonObject4.getString("type"));
				storeUtil.setComment(jsonObject4.getString("is_comment"));
				storeUtil.setDelivery_txt(jsonObject4.getString("delivery_txt"));
				storeUtil.setDelivery_num(jsonObject4.getString("delivery_no"));
				storeUtil.setDelivery_time(jsonObject4.getString("delivery_time"));
				storeUtil.setDelivery_price(jsonObject4.getString("delivery_price"));
				storeUtil.setPeisong_type(jsonObject4.getString("peisong_type"));
				storeUtil.setRemark(jsonObject4.getString("remark"));
				storeUtil.setOrderMoney(jsonObject4.getString("order_amount"));
				storeUtil.setPayMoney(jsonObject4.getString("pay_money"));
				storeUtil.setAll_money(jsonObject4.getString("all_money"));
				storeUtil.setFapiao(jsonObject4.getString("fapiao_price"));
				storeUtil.setFapiaoTitle(jsonObject4.getString("fapiaotaitou"));
				storeUtil.setYufu(jsonObject4.getString("yufu"));
				storeUtil.setPointPrice(jsonObject4.getString("point_price"));
				storeUtil.setMember_phone(jsonObject2.getString("market_phone1"));
				storeUtil.setShare(jsonObject4.getString("fenxiang"));
				storeUtil.setSharePoint(this.jsonObject.getString("fenxiangNum"));
				storeUtil.setRide_type(jsonObject4.getString("rider_type"));
				storeUtil.setSubmitOrderTime(jsonObject4.getString("add_time"));
				storeUtil.setPayTime(jsonObject4.getString("pay_time"));
				storeUtil.setBusinessOrderTime(jsonObject4.getString("store_time"));
				storeUtil.setDriverTime2(jsonObject4.getString("rideQu_time"));
				storeUtil.setOkOrderTime(jsonObject4.getString("confirm_time"));
				storeUtil.setCancelOkTime(jsonObject4.getString("refund_time"));
				storeUtil.setPayState(jsonObject4.getString("pay_status"));
				storeUtil.setDashang(jsonObject4.getString("dashang"));
				storeUtil.setCanhefei(jsonObject4.getString("packing"));
				for (int j = 0; j < jsonArray3.length(); j++) {
					String mid = jsonObject2.getString("mid");
					String id = jsonArray3.getJSONObject(j).getString("id");
					// The type id plus a comma must equal the store's mid; for example, id "3"
					// matches mid "3,".
					if ((id + ",").equals(mid)) {
						storeUtil.setStoreType(jsonArray3.getJSONObject(j).getString("type"));
					}
				}
				storeUtils.add(storeUtil);
			} catch (JSONException e) {
				System.out.println("-----获取订单信息错误");
				e.printStackTrace();
			}
		}
		orderJson();
	}

	/**
	 * Reads the goods of each order from the same array. A failing order is skipped, so positions
	 * match storeUtils only when no order failed in either pass.
	 */
	private void orderJson() {
		orderListUtils.clear();
		for (int i = 0; i < array.length(); i++) {
			orderListUtil = new OrderListUtil();
			names = new ArrayList<String>();
			contents = new ArrayList<String>();
			prices = new ArrayList<String>();
			amounts = new ArrayList<String>();
			images = new ArrayList<String>();
			ids = new ArrayList<String>();
			points = new ArrayList<String>();
			try {
				JSONObject jsonObject = array.getJSONObject(i);
				goodsArray = jsonObject.getJSONArray("goodsMeesage");
				for (int j = 0; j < goodsArray.length(); j++) {
					JSONObject jsonObject3 = goodsArray.getJSONObject(j);
					names.add(jsonObject3.getString("good_name"));
					contents.add(jsonObject3.getString("norms"));
					prices.add(jsonObject3.getString("price"));
					amounts.add(jsonObject3.getString("goumaiCount"));
					images.add(jsonObject3.getString("good_listimg"));
					ids.add(jsonObject3.getString("id"));
					points.add(jsonObject3.getString("price_point"));
				}
				orderListUtil.setGoodsName(names);
				orderListUtil.setGoodsContent(contents);
				orderListUtil.setGoodsPrice(prices);
				orderListUtil.setGoodsAmount(amounts);
				orderListUtil.setGoodsImage(images);
				orderListUtil.setGoodsIds(ids);
				orderListUtil.setGoodsPoint(points);
				orderListUtils.add(orderListUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
