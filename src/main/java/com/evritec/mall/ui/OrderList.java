/*
 * Loads the user's orders of one type from Urls.ORDER_LIST each time the screen resumes and shows
 * them in an ExpandableListView through OrderListAdapter. load checks the network and shows the
 * progress dialog, orderList sends the request, json rebuilds two index-aligned lists from the
 * data object, and show chooses between the list and the empty message. A group position indexes
 * both lists, so detail, pay and share read the same order from one index. orderClick receives the
 * adapter's actions and opens another screen, pays, shares, or asks for confirmation and calls
 * request, whose success reloads the list.
 */
package com.evritec.mall.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.adapter.OrderListAdapter;
import com.evritec.mall.alipay.Pay;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.http.Urls;
import com.evritec.mall.util.OrderListUtil;
import com.evritec.mall.util.OrderStoreUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表：按 type（"4" 全部，"0" 待付款，"1" 待使用，"2" 待评价，"3" 取消/退款）列出当前用户的订单，
 * 并处理 OrderListAdapter 的按钮（orderClick）。
 */
public class OrderList extends BaseActivity implements View.OnClickListener {

	private TextView titleText, noOrderText;
	private View noOrderLay;
	private ExpandableListView listView;
	/**
	 * Filter sent as the type parameter on every load; it is "4" when the extra is absent.
	 */
	private String type;
	/**
	 * Both hold the last list response: code 0 means data is parsed, and any other code shows
	 * error.
	 */
	private String error;
	private int code;
	private CustomProgressDialog progressDialog;
	private OrderListAdapter adapter;
	/** 两个列表按下标对应：同一下标是同一订单 */
	private ArrayList<OrderListUtil> orderListUtils = new ArrayList<OrderListUtil>();
	private ArrayList<OrderStoreUtil> storeUtils = new ArrayList<OrderStoreUtil>();
	/**
	 * Holds the WeChat pay popup most recently created by pay; each new payment replaces it.
	 */
	private PayActivity payActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		findViewById();
	}

	@Override
	protected void findViewById() {
		titleText = (TextView) findViewById(R.id.order_list_title);
		noOrderLay = findViewById(R.id.no_order_lay);
		noOrderText = (TextView) findViewById(R.id.no_order_text);
		listView = (ExpandableListView) findViewById(R.id.order_list);
		findViewById(R.id.order_list_back).setOnClickListener(this);
		// An absent type extra gives "4" and an absent title gives the all-orders title, the same
		// pair PayActivity sends when it opens this screen.
		type = bundle("type") == null ? "4" : bundle("type");
		titleText.setText(bundle("title") == null ? "全部订单" : bundle("title"));
		// 组头总是展开，点组头不收起
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		// detail takes only groupPosition, so every child row of a group opens that group's order.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				detail(groupPosition);
				return true;
			}
		});
	}

	/** 每次回到本页都重新加载（退款、评论等页面返回后状态会变） */
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this is the first load too; onCreate itself
		// never loads.
		load();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.order_list_back) {
			finish();
		}
	}

	private void load() {
		if (new Connection().isNetworkAvailable(this)) {
			// The dialog is created once and reused, so loads from onResume and from request do
			// not stack dialogs.
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setMessage("正在加载中");
			}
			progressDialog.show();
			orderList();
		} else {
			// With no network no request is sent, and the list already on screen stays.
			DisPlay("网络加载失败");
		}
	}

	public void orderList() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		params.put("type", type);
		client.get(Urls.ORDER_LIST, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// error is read before code, so a response with no error key throws here and
					// neither the message nor the data is used.
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						json(response.getJSONObject("data"));
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A failure whose body is plain text takes the same path as a JSON failure and
				// shows the same message.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the dialog closes either way.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	/** 与 WXPayEntryActivity 相同的字段；一个订单整体解析，出错则整单跳过，两个列表保持对齐 */
	private void json(JSONObject data) throws JSONException {
		// Both lists are cleared together before parsing, so a reload replaces the orders instead
		// of appending to them.
		storeUtils.clear();
		orderListUtils.clear();
		JSONArray array = data.getJSONArray("orderList");
		// Read once from data and copied into every order's store record; optString gives "" when
		// it is missing.
		String sharePoint = data.optString("fenxiangNum");
		for (int i = 0; i < array.length(); i++) {
			// Each order is built in locals and added to both lists only after its last required
			// read. A missing storeMessage, orderMessage, goodsMeesage, id, pay_money, type,
			// good_name, price or goumaiCount skips the whole order in both lists, which keeps the
			// indexes aligned.
			try {
				JSONObject json = array.getJSONObject(i);
				JSONObject store = json.getJSONObject("storeMessage");
				JSONObject order = json.getJSONObject("orderMessage");
				OrderStoreUtil s = new OrderStoreUtil();
				s.setStoreName(store.optString("store_name"));
				s.setStoreId(store.optString("market_id"));
				s.setMember_phone(store.optString("market_phone1"));
				s.setJiaji(order.optString("urgent"));
				s.setOrderId(order.getString("id"));
				s.setOrderName(order.optString("u_name"));
				s.setOrderPhone(order.optString("u_mobile"));
				s.setOrderAdd(order.optString("address"));
				s.setOrderCode(order.optString("u_orderErweima"));
				s.setOrderTrade(order.optString("trade_no"));
				s.setOrderType(order.optString("pay_type"));
				s.setOrderPwd(order.optString("u_orderPwd"));
				s.setOrderPrice(order.getString("pay_money"));
				s.setCancelTime(order.optString("cancel_time"));
				s.setAddTime(order.optString("add_time"));
				s.setType(order.getString("type"));
				s.setComment(order.optString("is_comment"));
				s.setDelivery_txt(order.optString("delivery_txt"));
				s.setDelivery_num(order.optString("delivery_no"));
				s.setDelivery_time(order.optString("delivery_time"));
				s.setDelivery_price(order.optString("delivery_price"));
				s.setPeisong_type(order.optString("peisong_type"));
				s.setRemark(order.optString("remark"));
				s.setOrderMoney(order.optString("order_amount"));
				s.setPayMoney(order.optString("pay_money"));
				s.setAll_money(order.optString("all_money"));
				s.setFapiao(order.optString("fapiao_price"));
				s.setFapiaoTitle(order.optString("fapiaotaitou"));
				s.setYufu(order.optString("yufu"));
				s.setPointPrice(order.optString("point_price"));
				s.setShare(order.optString("fenxiang"));
				s.setSharePoint(sharePoint);
				s.setRide_type(order.optString("rider_type"));
				s.setSubmitOrderTime(order.optString("add_time"));
				s.setPayTime(order.optString("pay_time"));
				s.setBusinessOrderTime(order.optString("store_time"));
				s.setDriverTime2(order.optString("rideQu_time"));
				s.setOkOrderTime(order.optString("confirm_time"));
				s.setCancelOkTime(order.optString("refund_time"));
				s.setPayState(order.optString("pay_status"));
				s.setDashang(order.optString("dashang"));
				s.setCanhefei(order.optString("packing"));
				s.setX(order.optString("x"));
				s.setY(order.optString("y"));
				s.setRider_x(order.optString("rider_x"));
				s.setRider_y(order.optString("rider_y"));
				s.setStore_x(store.optString("position_x"));
				s.setStore_y(store.optString("position_y"));
				// 店铺类型：店铺第一个分类 id（mid 逗号前）对应的 type
				s.setStoreType("");
				JSONArray types = json.optJSONArray("type");
				// mid "7,12" gives "7". An empty mid gives "", which matches only an entry whose
				// id is "". If several entries match, the last one wins.
				String mid = store.optString("mid").split(",")[0];
				for (int j = 0; types != null && j < types.length(); j++) {
					if (types.getJSONObject(j).getString("id").equals(mid)) {
						s.setStoreType(types.getJSONObject(j).getString("type"));
					}
				}

				ArrayList<String> names = new ArrayList<String>();
				ArrayList<String> contents = new ArrayList<String>();
				ArrayList<String> prices = new ArrayList<String>();
				ArrayList<String> amounts = new ArrayList<String>();
				ArrayList<String> images = new ArrayList<String>();
				ArrayList<String> ids = new ArrayList<String>();
				ArrayList<String> points = new ArrayList<String>();
				JSONArray goods = json.getJSONArray("goodsMeesage");
				for (int j = 0; j < goods.length(); j++) {
					JSONObject g = goods.getJSONObject(j);
					names.add(g.getString("good_name"));
					contents.add(g.optString("norms"));
					prices.add(g.getString("price"));
					amounts.add(g.getString("goumaiCount"));
					images.add(g.optString("good_listimg"));
					ids.add(g.optString("id"));
					// Goods without price_point get "0" rather than "".
					points.add(g.optString("price_point", "0"));
				}
				OrderListUtil o = new OrderListUtil();
				o.setGoodsName(names);
				o.setGoodsContent(contents);
				o.setGoodsPrice(prices);
				o.setGoodsAmount(amounts);
				o.setGoodsImage(images);
				o.setGoodsIds(ids);
				o.setGoodsPoint(points);

				storeUtils.add(s);
				orderListUtils.add(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// This runs even when every order was skipped, and show then displays the empty message.
		show();
	}

	private void show() {
		if (storeUtils.isEmpty()) {
			listView.setVisibility(View.GONE);
			noOrderLay.setVisibility(View.VISIBLE);
			noOrderText.setText("您还没有相关订单");
			return;
		}
		noOrderLay.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// A new adapter is built from the same two list objects on every load.
		adapter = new OrderListAdapter(this, orderListUtils, storeUtils);
		listView.setAdapter(adapter);
		// Every group is expanded here, and because onGroupClick returns true, tapping a header
		// never collapses it.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	/** 订单详情：外卖店（类型 "5"）用 NewOrderDetail，其它用 OrderDetail */
	private void detail(int position) {
		Intent intent;
		Bundle bundle = new Bundle();
		bundle.putSerializable("goods", orderListUtils.get(position));
		bundle.putSerializable("order", storeUtils.get(position));
		// Both records at this index go to the detail screen. Store type "5" also adds the order
		// id and the enCode value for NewOrderDetail.
		if ("5".equals(storeUtils.get(position).getStoreType())) {
			intent = new Intent(this, NewOrderDetail.class);
			bundle.putSerializable("orderid", storeUtils.get(position).getOrderId());
			bundle.putSerializable("idtoken", enCode());
		} else {
			intent = new Intent(this, OrderDetail.class);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * OrderListAdapter 的按钮：退款、支付、取消、评论、分享、删除、确认。
	 */
	public void orderClick(String orderId, String action, int groupPosition) {
		Intent intent;
		// Refund and cancel both open ApplyRefund with the order id; an action string not listed
		// here does nothing.
		if ("退款".equals(action) || "取消".equals(action)) {
			intent = new Intent(this, ApplyRefund.class);
			intent.putExtra("order_id", orderId);
			startActivity(intent);
		} else if ("支付".equals(action)) {
			pay(orderId, groupPosition);
		} else if ("评论".equals(action)) {
			intent = new Intent(this, BuyerComment.class);
			intent.putExtra("order_id", orderId);
			startActivity(intent);
		} else if ("分享".equals(action)) {
			share(orderId, groupPosition);
		} else if ("删除".equals(action)) {
			// Delete and confirm go through ask, so the server is only called after the positive
			// button.
			ask("确定删除该订单吗?", Urls.DELETE_ORDER, orderId, "删除成功");
		} else if ("确认".equals(action)) {
			ask("确认已收到商品吗?", Urls.SURE_ORDER, orderId, "确认成功");
		}
	}

	/** 按下单时的支付方式再付：pay_type "2" 微信，其它支付宝 */
	private void pay(String orderId, int position) {
		// The pay_money text is parsed and passed through changeDouble. A non-numeric price throws
		// NumberFormatException out of orderClick.
		String money = changeDouble(Double.parseDouble(storeUtils.get(position).getOrderPrice())) + "";
		// For pay_type "2" the popup is anchored at the bottom of the order list; because its
		// context is this OrderList, dismissing it does not finish this screen.
		if ("2".equals(storeUtils.get(position).getOrderType())) {
			payActivity = new PayActivity(this, money, orderId);
			payActivity.showAtLocation((View) findViewById(R.id.order_list), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					0);
		} else {
			new Pay(this).pay(orderId, money);
		}
	}

	/** 分享订单，并向服务器领取分享积分 */
	private void share(String orderId, int position) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, "我在" + storeUtils.get(position).getStoreName() + "下了一单，快来看看吧");
		startActivity(Intent.createChooser(send, "分享到"));
		// The points request is sent as soon as the chooser starts, whether or not a share
		// completes. The message uses the share-points text from the last list load.
		request(Urls.SHARE, orderId, "分享成功，获得" + storeUtils.get(position).getSharePoint() + "积分");
	}

	/**
	 * The negative button has no listener and only closes the dialog; done is the success text
	 * passed on to request.
	 */
	private void ask(String message, final String url, final String orderId, final String done) {
		new AlertDialog.Builder(this).setMessage(message).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request(url, orderId, done);
					}
				}).create().show();
	}

	/** 订单操作（idtoken + orderId），成功后提示并刷新列表 */
	private void request(String url, String orderId, final String done) {
		// Code 0 shows done and calls load again, which re-fetches and redraws both lists. Other
		// codes and failures show a message and leave the list unchanged.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		params.put("orderId", orderId);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getInt("code") == 0) {
						DisPlay(done);
						load();
					} else {
						DisPlay(response.getString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}
}
