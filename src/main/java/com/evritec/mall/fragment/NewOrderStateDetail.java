/*
 * Shows the progress of one order as a list of timestamped steps, built from the order object
 * passed in the host activity's intent and kept current by polling the order-list endpoint.
 * onCreateView reads that order through getStore and getDate into the time, phone and rider
 * fields, then setData turns the order's type code into rows in states, which StateAdapter
 * displays. A static Timer posts to dataHandler every five seconds after a ten-second delay; each
 * tick calls orderList, whose response json() parses, re-selects the current order by the
 * "orderid" extra and rebuilds the rows. For type "7" with a known rider position a map footer
 * with the rider marker is added once and redrawn on every refresh, while any other type hides it
 * and stops the timer.
 */
package com.evritec.mall.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.StateAdapter;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.lietener.ClickListener;
import com.evritec.mall.ui.CopyOfMapActivity;
import com.evritec.mall.util.OrderStoreUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row clicks from StateAdapter through ClickListener.click, and acts as the map's
 * location source by forwarding AMap fixes to the listener the map hands over in activate.
 */
public class NewOrderStateDetail extends Fragment implements ClickListener,
		LocationSource, AMapLocationListener {

	ListView state_list;
	private JSONArray array;
	private JSONObject jsonObject;
	StateAdapter stateAdapter;
	private Connection connection;
	/**
	 * Rows for the adapter: each map holds "state", "time", "rember" and "phone", and normal rows
	 * also carry "rider_x" and "rider_y". Cleared before every rebuild so rows never pile up
	 * across refreshes.
	 */
	ArrayList<HashMap<String, String>> states = new ArrayList<HashMap<String, String>>();
	TextView refresh;
	View footview;

	String submitOrderTime = "";
	String payOrderTime = "";
	String businessOrderTime = "";
	String riderOrderTime1 = "";
	String riderOrderTime2 = "";
	String okOrderTime = "";
	String riderPhone = "";
	String storePhone = "";
	String cancelTime = "";
	String cancelOkTime = "";
	/**
	 * Parallel to titles: slot i holds the time shown for titles[i], filled by getDate from the
	 * order's submit, pay, store, two rider and confirm times.
	 */
	String times[] = new String[6];

	String titles[] = { "订单已提交", "支付成功", "商家已接单", "骑手正赶往商家", "骑手已取货",
			"已送达" };
	/**
	 * describe and phone line up with titles; only slots 1 and 3 get a number, the store's and the
	 * rider's, which are the two positions click() handles.
	 */
	String describe[] = { "", "请耐心等待商家确认,商家电话", "", "骑手电话", "请等待配送", "" };
	String phone[] = new String[6];
	String driver_type = "";
	String orderState = "";
	/**
	 * The five-step refund track used for types "3", "4" and "6"; cancelTimes slot 3 is always set
	 * to an empty string by getDate.
	 */
	String cancelTitles[] = { "订单已提交", "支付成功", "申请退款", "正在退款中", "退款成功" };
	String cancelTimes[] = new String[5];
	String canceldesctibe[] = { "", "请耐心等待商家确认", "", "",
			"原路返回(银行卡支付需3-5个工作日到账)请注意查收" };
	private AlertDialog.Builder builder;
	String error;
	private int code;
	private CustomProgressDialog progressDialog;
	HashMap<String, String> hashMap;
	View rootView;
	MapView mapView;
	TextView textView;
	String payState = ""; // 0未付款，1已付款
	/**
	 * Kept as strings and parsed with Double.parseDouble as the first and second LatLng arguments;
	 * for type "2" getDate fills them from the order's x and y instead of the rider fields.
	 */
	String rider_x = "";
	String rider_y = "";
	String rider_name = "";
	String orderid;

	AMap aMap;
	private OnLocationChangedListener mListener;

	private LocationManagerProxy aMapManager;

	private OrderStoreUtil storeUtil;
	String id;
	private ArrayList<OrderStoreUtil> storeUtils = new ArrayList<OrderStoreUtil>();

	/**
	 * Poll period in milliseconds; every schedule call pairs it with a 10000 ms first delay.
	 */
	private static int TIMER = 5000;

	/**
	 * Becomes true once footview is added to the list, so addFooterView runs at most once per
	 * view.
	 */
	boolean havemap = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The field list outlives the view, so it is emptied before this view adds its rows.
		if (states != null) {
			states.clear();
		}
		// A new view has no map footer yet.
		havemap = false;
		// Id of the order to show; json() matches each parsed entry against the same extra.
		orderid = (String) getActivity().getIntent().getSerializableExtra(
				"orderid");
		// Must run before storeUtil or the rider fields are used below, since it loads the order
		// and copies its fields.
		getStore();
		rootView = inflater.inflate(R.layout.new_order_detail_statefragment,
				null);
		footview = inflater
				.inflate(R.layout.map_item, null);
		mapView = (MapView) footview.findViewById(R.id.mymap);
		textView = (TextView) footview.findViewById(R.id.map_btn);
		// MapView needs the host lifecycle forwarded: onCreate here, and onResume, onPause,
		// onDestroy and onSaveInstanceState further down.
		mapView.onCreate(savedInstanceState);
		// Opens the full map screen with the current rider position, rider name and order id.
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						CopyOfMapActivity.class);
				intent.putExtra("rider_x", rider_x);
				intent.putExtra("rider_y", rider_y);
				intent.putExtra("rider_name", rider_name);
				intent.putExtra("order_id", getActivity().getIntent()
						.getSerializableExtra("orderid"));
				startActivity(intent);
			}
		});



		state_list = (ListView) rootView.findViewById(R.id.state_list);
		refresh = (TextView) rootView.findViewById(R.id.refresh);
		// Manual refresh requests the list at once, then restarts the timer so the next automatic
		// tick is a full ten seconds away.
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Toast.makeText(getActivity(), "正在刷新订单状态", Toast.LENGTH_SHORT)
						.show();

				orderList();
				closeTimer();
				if (timer == null) {
					timer = new Timer();
					timer.schedule(new MyTask(), 10000, TIMER);
				}
			}
		});
		// an order handed over without the rider's position (WXPayEntryActivity) gets its map from the list
		if (storeUtil.getType().equals("7") && !havemap && !TextUtils.isEmpty(storeUtil.getRider_x())) {
			state_list.addFooterView(footview);
			footview.setVisibility(View.VISIBLE);
			havemap = true;
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new MyTask(), 10000, TIMER);
			}
			aMap = mapView.getMap();
			aMap.setTrafficEnabled(true);// 显示实时交通状况
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 地图模式
			// Centres on the rider at zoom 17; setUpMap then calls zoomTo(14), which keeps this
			// centre but changes the zoom.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double
					.parseDouble(rider_x), Double.parseDouble(rider_y)), 17));
			setUpMap();
		}
		// Rows must exist before the adapter is created and attached; orderState was set by
		// getDate.
		setData(orderState);
		stateAdapter = new StateAdapter(getActivity(), states);
		stateAdapter.setListener(this);
		state_list.setAdapter(stateAdapter);
		// Starts polling when neither branch above did; the null check keeps a second timer from
		// being created.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new MyTask(), 10000, TIMER);
		}
		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Polling stops whenever the fragment is not visible; onResume restarts it.
		closeTimer();

	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Fetches at once on resume instead of waiting for the first timer tick.
		orderList();
		if (timer == null) {

			timer = new Timer();
			timer.schedule(new MyTask(), 10000, TIMER);
		}
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so the field is nulled and the null checks
	 * elsewhere build a fresh one.
	 */
	private void closeTimer() {
		if (timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * MyTask runs on the Timer's own thread, so it only posts message 1 here, and orderList then
	 * runs on the thread that owns this handler.
	 */
	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				orderList();

			}

			super.handleMessage(msg);
		}
	};
	/**
	 * Static, so one timer is shared by every instance of this fragment class.
	 */
	static Timer timer = null;

	class MyTask extends TimerTask {

		@Override
		public void run() {
			Message message = dataHandler.obtainMessage();
			message.what = 1;
			dataHandler.sendMessage(message);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 reloads the list behind a progress dialog.
		if (requestCode == 2)
			order();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Stops location updates and releases the location manager along with the map.
		deactivate();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		closeTimer();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Draws the user's location icon with a transparent accuracy circle, hides the built-in
	 * location and zoom buttons, and adds a red, non-draggable marker at the rider position titled
	 * with the rider's name. aMap must already be set and rider_x and rider_y must parse as
	 * numbers.
	 */
	private void setUpMap() {

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.strokeWidth(2.0f);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(true);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// Anchor 0.5/0.5 centres the icon on the rider position.
		Marker marker = aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(
						new LatLng(Double.parseDouble(rider_x), Double
								.parseDouble(rider_y))).title("配送员:" + rider_name)
				.draggable(false)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		// Opens the marker's info window at once so the title is visible without a tap.
		marker.showInfoWindow();

	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy
					.getInstance(getActivity());
			aMapManager.setGpsEnable(false);
			aMapManager.requestLocationData("lbs",
					10 * 1000, -1, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destroy();
		}
		aMapManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * 定位成功回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (mListener != null && location != null) {

			mListener.onLocationChanged(location);

		}

	}

	/**
	 * The new instance is replaced at once by the intent's "order" extra, which getDate then
	 * copies from.
	 */
	public void getStore() {
		storeUtil = new OrderStoreUtil();
		storeUtil = (OrderStoreUtil) getActivity().getIntent()
				.getSerializableExtra("order");
		getDate();
	}

	/**
	 * Copies the current order into the flat fields and the time and phone arrays; it must run
	 * every time storeUtil changes or the rows show stale values.
	 */
	public void getDate() {
		submitOrderTime = storeUtil.getSubmitOrderTime();
		payOrderTime = storeUtil.getPayTime();
		businessOrderTime = storeUtil.getBusinessOrderTime();
		riderOrderTime1 = storeUtil.getDelivery_time();
		riderOrderTime2 = storeUtil.getDriverTime2();
		okOrderTime = storeUtil.getOkOrderTime();
		riderPhone = storeUtil.getDelivery_num();
		storePhone = storeUtil.getMember_phone();
		driver_type = storeUtil.getRide_type();
		orderState = storeUtil.getType();
		cancelTime = storeUtil.getCancelTime();
		cancelOkTime = storeUtil.getCancelOkTime();
		payState = storeUtil.getPayState();
		// Type "2" takes its coordinates from x and y and stops polling; setData shows all six
		// steps for it.
		if (storeUtil.getType().equals("2")) {
			rider_x = storeUtil.getX();
			rider_y = storeUtil.getY();
			closeTimer();
		} else {
			rider_x = storeUtil.getRider_x();
			rider_y = storeUtil.getRider_y();
		}
		rider_name = storeUtil.getDelivery_txt();

		times[0] = submitOrderTime;
		times[1] = payOrderTime;
		times[2] = businessOrderTime;
		times[3] = riderOrderTime1;
		times[4] = riderOrderTime2;
		times[5] = okOrderTime;
		phone[0] = "";
		phone[1] = storePhone;
		phone[2] = "";
		phone[3] = riderPhone;
		phone[4] = "";
		phone[5] = "";
		cancelTimes[0] = submitOrderTime;
		cancelTimes[1] = payOrderTime;
		cancelTimes[2] = cancelTime;
		cancelTimes[3] = "";
		cancelTimes[4] = cancelOkTime;
	}

	/**
	 * 订单
	 */
	private void order() {
		connection = new Connection();
		if (connection.isNetworkAvailable(getActivity())) {
			progressDialog = CustomProgressDialog
					.createDialog(getActivity());
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			orderList();
		}
	}

	/**
	 * 获取交易列表
	 */
	public void orderList() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.ORDER_LIST;
		RequestParams params = new RequestParams();
		params.put("idtoken", getActivity().getIntent()
				.getSerializableExtra("idtoken"));
		params.put("type", 4);
		System.out.println(url + "解析全部订单");

		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {

						jsonObject = response.getJSONObject("data");
						array = jsonObject.getJSONArray("orderList");

						json();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();

				}

			}

			@Override
			public void onFailure(
					int statusCode,
					org.apache.http.Header[] headers,
					Throwable throwable,
					org.json.JSONObject errorResponse) {
			}

			@Override
			public void onFinish() {
				// A dialog exists only when order() started this request; polling calls leave it
				// null or already dismissed.
				if (progressDialog != null)
					progressDialog.dismiss();
				super.onFinish();
			}
		});
	}

	/**
	 * 解析数据
	 */
	private void json() {
		// The list is rebuilt from each response. An entry that lacks any field is skipped by the
		// catch below.
		storeUtils.clear();
		// storeUtil doubles as the scratch object for each parsed entry below, so the displayed
		// order is kept here and restored after the loop.
		OrderStoreUtil shown = storeUtil;
		for (int i = 0; i < array.length(); i++) {
			storeUtil = new OrderStoreUtil();
			JSONObject object = null;
			try {
				object = array.getJSONObject(i);
				JSONObject storeObject = object.getJSONObject("storeMessage");
				JSONObject orderObject = object.getJSONObject("orderMessage");
				JSONArray typeObject = object.getJSONArray("type");
				storeUtil.setStoreName(storeObject.getString("store_name"));
				storeUtil.setStoreId(storeObject.getString("market_id"));
				storeUtil.setJiaji(orderObject.getString("urgent"));
				storeUtil.setOrderId(orderObject.getString("id"));
				storeUtil.setOrderName(orderObject.getString("u_name"));
				storeUtil.setOrderPhone(orderObject.getString("u_mobile"));
				storeUtil.setOrderAdd(orderObject.getString("address"));
				storeUtil
						.setOrderCode(orderObject.getString("u_orderErweima"));
				storeUtil.setOrderTrade(orderObject.getString("trade_no"));
				storeUtil.setOrderType(orderObject.getString("pay_type"));
				storeUtil.setOrderPwd(orderObject.getString("u_orderPwd"));
				storeUtil.setOrderPrice(orderObject.getString("pay_money"));
				storeUtil.setCancelTime(orderObject.getString("cancel_time"));
				storeUtil.setAddTime(orderObject.getString("add_time"));
				storeUtil.setType(orderObject.getString("type"));
				storeUtil.setComment(orderObject.getString("is_comment"));
				storeUtil.setDelivery_txt(orderObject.getString("delivery_txt"));
				storeUtil.setDelivery_num(orderObject.getString("delivery_no"));
				storeUtil
						.setDelivery_time(orderObject.getString("delivery_time"));
				storeUtil.setDelivery_price(orderObject
						.getString("delivery_price"));
				storeUtil
						.setPeisong_type(orderObject.getString("peisong_type"));
				storeUtil.setRemark(orderObject.getString("remark"));// 备注
				storeUtil.setOrderMoney(orderObject.getString("order_amount"));// 总金额
				storeUtil.setPayMoney(orderObject.getString("pay_money"));// 实付
				storeUtil.setAll_money(orderObject.getString("all_money"));// 总计
				storeUtil.setFapiao(orderObject.getString("fapiao_price"));// 发票
				storeUtil
						.setFapiaoTitle(orderObject.getString("fapiaotaitou"));// 发票抬头
				storeUtil.setYufu(orderObject.getString("yufu"));// 预付
				storeUtil.setPointPrice(orderObject.getString("point_price"));// 积分抵消
				storeUtil.setMember_phone(storeObject.getString("market_phone1"));
				storeUtil.setShare(orderObject.getString("fenxiang"));
				// The share count comes from the response's data object, so every entry gets the
				// same value.
				storeUtil.setSharePoint(jsonObject.getString("fenxiangNum"));
				storeUtil.setRide_type(orderObject.getString("rider_type"));
				storeUtil
						.setSubmitOrderTime(orderObject.getString("add_time"));
				storeUtil.setPayTime(orderObject.getString("pay_time"));
				storeUtil.setBusinessOrderTime(orderObject
						.getString("store_time"));
				storeUtil.setDriverTime2(orderObject.getString("rideQu_time"));
				storeUtil.setOkOrderTime(orderObject.getString("confirm_time"));
				storeUtil
						.setCancelOkTime(orderObject.getString("refund_time"));
				storeUtil.setPayState(orderObject.getString("pay_status"));
				storeUtil.setDashang(orderObject.getString("dashang"));
				storeUtil.setCanhefei(orderObject.getString("packing"));
				storeUtil.setAll_money(orderObject.getString("all_money"));
				storeUtil.setRider_x(orderObject.getString("rider_x"));
				storeUtil.setRider_y(orderObject.getString("rider_y"));
				storeUtil.setX(orderObject.getString("x"));
				storeUtil.setY(orderObject.getString("y"));
				// Takes the first id from the comma-separated "mid", e.g. "12,30" gives "12", and
				// stores the type of each matching entry; if several match, the last one wins.
				for (int j = 0; j < typeObject.length(); j++) {

					String mid[] = storeObject.getString("mid").split(",");

					if (typeObject.getJSONObject(j).getString("id")
							.equals(mid[0])) {
						storeUtil.setStoreType(typeObject.getJSONObject(j)
								.getString("type"));
					}
				}

				storeUtils.add(storeUtil);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// This picks the order whose id matches the "orderid" extra, and the extra must be
		// present. If nothing matches, storeUtil keeps the order it held before.
		storeUtil = shown;
		for (int i = 0; i < storeUtils.size(); i++) {
			if (getActivity().getIntent().getSerializableExtra("orderid")
					.equals(storeUtils.get(i).getOrderId())) {
				storeUtil = new OrderStoreUtil();
				storeUtil = storeUtils.get(i);
			}
		}
		if (states != null) {
			states.clear();
		}
		// Refreshes the fields from the selected order before any footer or row decision below.
		getDate();
		System.out.println(getActivity().getIntent().getSerializableExtra(
				"orderid")
				+ "传递的订单id");
		System.out.println(storeUtil.getOrderId() + "订单id");
		System.out.println(storeUtil.getType() + "订单状态");

		// Same footer setup as in onCreateView, reached when the order turns type "7" after the
		// view was built.
		if (storeUtil.getType().equals("7") && !havemap && !TextUtils.isEmpty(rider_x)) {
			state_list.addFooterView(footview);
			footview.setVisibility(View.VISIBLE);
			havemap = true;
			aMap = mapView.getMap();
			aMap.setTrafficEnabled(true);// 显示实时交通状况
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 地图模式
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double
					.parseDouble(rider_x), Double.parseDouble(rider_y)), 17));
			setUpMap();
		}
		System.out.println("骑手经纬度" + rider_x + rider_y + "订单状态页");
		// Any other type hides the map footer and stops polling; the next refresh then happens
		// only on resume or a manual tap.
		if (!storeUtil.getType().equals("7")) {
			footview.setVisibility(View.GONE);
          	closeTimer();
		}
		// Rows were cleared above and are rebuilt for the current type before the adapter is
		// notified.
		setData(orderState);
		stateAdapter.notifyDataSetChanged();
		if (havemap) {
			// Clearing drops the previous marker so only the latest rider position is drawn, then
			// the camera and marker are set again.
			aMap.clear();
			aMap = mapView.getMap();
			aMap.setTrafficEnabled(true);// 显示实时交通状况
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 地图模式
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double
					.parseDouble(rider_x), Double.parseDouble(rider_y)), 17));
			setUpMap();
		}

	}

	/**
	 * Picks how many rows to add from the type code: e.g. "7" with driver_type "2" adds steps 0 to
	 * 4, "1" with payState "0" adds only step 0, and a type or subcode not listed adds no rows.
	 */
	public void setData(String type) {
		if ("1".equals(type)) {
			if ("0".equals(payState)) {
				initData(0);
			} else if ("1".equals(payState)) {
				for (int i = 0; i < 2; i++) {
					initData(i);
				}
			}

		} else if ("9".equals(type)) {
			for (int i = 0; i < 3; i++) {
				initData(i);
			}
		} else if ("7".equals(type)) {
			if ("1".equals(driver_type)) {
				for (int i = 0; i < 4; i++) {
					initData(i);
				}
			} else if ("2".equals(driver_type)) {
				for (int i = 0; i < 5; i++) {
					initData(i);
				}
			}

		} else if ("2".equals(type)) {
			for (int i = 0; i < 6; i++) {
				initData(i);
			}
		} else if ("3".equals(type)) {
			for (int i = 0; i < 3; i++) {
				initDataCancel(i);
			}
		} else if ("4".equals(type)) {
			for (int i = 0; i < 4; i++) {
				initDataCancel(i);
			}

		} else if ("6".equals(type)) {
			for (int i = 0; i < 5; i++) {
				initDataCancel(i);
			}

		}
	}

	/**
	 * Builds one normal row from slot i of the parallel arrays, so i must lie in 0 to 5.
	 */
	public void initData(int i) {
		hashMap = new HashMap<String, String>();
		hashMap.put("state", titles[i]);
		hashMap.put("time", times[i]);
		hashMap.put("rember", describe[i]);
		hashMap.put("phone", phone[i]);
		hashMap.put("rider_x", rider_x);
		hashMap.put("rider_y", rider_y);
		states.add(hashMap);
	}

	/**
	 * Builds one refund row from slot i, 0 to 4, with no phone, so these rows never offer a call.
	 */
	public void initDataCancel(int i) {
		hashMap = new HashMap<String, String>();
		hashMap.put("state", cancelTitles[i]);
		hashMap.put("time", cancelTimes[i]);
		hashMap.put("rember", canceldesctibe[i]);
		hashMap.put("phone", "");
		states.add(hashMap);
	}

	@Override
	public void click(int position) {
		builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton("取消", null);
		switch (position) {
		case 1:
			builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					takePhone(storePhone);

				}
			});
			builder.setMessage(storePhone);
			break;
		case 3:
			builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					takePhone(riderPhone);

				}
			});
			builder.setMessage(riderPhone);
			break;

		}
		builder.create().show();
	}

	protected void takePhone(String number) {
		// ACTION_CALL starts the call directly rather than opening the dialer, which Android
		// allows only with the CALL_PHONE permission.
		Intent phoneintent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + number));
		startActivity(phoneintent);

	}

}
