/*
 * Shows one delivery order on a 2D AMap as three markers: the store, the customer and the rider.
 * The flow is as follows. onCreate reads the rider position and order id from the intent and
 * centres the camera. order() then calls orderList(), which fetches the order list. json() picks
 * the matching order, builds the point arrays, and init() redraws the markers. While the list is
 * non-empty, a static Timer posts message 1 to dataHandler so the fetch repeats on the main
 * thread. The activity also acts as the map's location source, forwarding AMap location fixes to
 * the map's own location layer.
 */
package com.evritec.mall.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.util.OrderStoreUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfMapActivity extends BaseActivity implements
		LocationSource, AMapLocationListener {
	
	private OrderStoreUtil storeUtil;
	private Connection connection;
	/**
	 * Result code from the last response; only 0 lets the data be read.
	 */
	private int code;
	private JSONObject  jsonObject;
	private JSONArray array;
	/**
	 * Rebuilt from scratch by json() on every successful response.
	 */
	private ArrayList<OrderStoreUtil> storeUtils=new ArrayList<OrderStoreUtil>();
	String error;
	String id;
	private MapView mapView;
	private AMap aMap;
	private CustomProgressDialog progressDialog;
	/**
	 * x and y receive the device latitude and longitude in onLocationChanged(AMapLocation).
	 */
	double x;
	double y;
	String rider_name;
	String store_name;
	double store_x, store_y;
	double rider_x, rider_y;
	/**
	 * These arrays run in parallel by index (0 store, 1 customer, 2 rider). setUpMap also indexes
	 * a three-entry icon array with the same index, so they must not grow past three.
	 */
	double x_point[];
	double y_point[];
	String z_point[];
	MarkerOptions option;
	ArrayList<MarkerOptions> list;
	MarkerOptions markerOptions;
	
	/**
	 * Static, so the timer is shared by every instance of this activity. Null means no polling is
	 * running, and orderList checks it so only one timer is ever scheduled at a time.
	 */
	static Timer timer=null;
	/**
	 * Repeat period in milliseconds; the first run waits 10000 ms.
	 */
	private static int TIMER=5000;
	
	Intent intent;

	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy aMapManager;
	MyLocationStyle myLocationStyle;
	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler() {

		// Timer tasks run on a background thread, so MyTask sends message 1 here to run orderList
		// on the thread that created the handler.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 定时刷新订单
				orderList();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copyofmap);
		mapView = (MapView) findViewById(R.id.copyofmapView);
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		findViewById();

	}
	@Override
	protected void findViewById() {
		// Double.parseDouble throws if the extra is missing (null) or not numeric, which would
		// stop onCreate.
		rider_x=Double.parseDouble(getIntent().getStringExtra("rider_x"));
		rider_y=Double.parseDouble(getIntent().getStringExtra("rider_y"));
		rider_name=getIntent().getStringExtra("rider_name");
		id=getIntent().getStringExtra("order_id");
		// The camera is centred only when the map is first obtained. LatLng takes latitude first,
		// so rider_x is used as latitude.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(rider_x, rider_y), 15));
		}
		order();
		
	}

	/**
	 * 返回
	 */
	public void mapFinish(View view){
		intent = new Intent();
		// Result code 2 with an empty intent, the same as the back-key path.
		setResult(2, intent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before super handles the key, since the default back handling finishes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			intent = new Intent();
			setResult(2, intent);
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap != null) {
			// Clearing first keeps each refresh from stacking new markers on the old ones.
			aMap.clear();
		}
		setUpMap();
	}

	/**
	 * 设置amap属性
	 */
	private void setUpMap() {
		// Marker hues follow the point order: 240 for the store, 330 for the customer, 180 for the
		// rider.
		BitmapDescriptor bitmap[] = { BitmapDescriptorFactory
				.defaultMarker(240.0f),
				BitmapDescriptorFactory
						.defaultMarker(330.0f),
				BitmapDescriptorFactory
						.defaultMarker(180.0f) };

		list = new ArrayList<MarkerOptions>();
		for (int i = 0; i < x_point.length; i++) {
			option = new MarkerOptions();
			option.position(new LatLng(x_point[i], y_point[i]));
			option.title(z_point[i]);
			option.icon(bitmap[i]);
			list.add(option);

		}

		myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.strokeWidth(2.0f);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		aMap.getUiSettings().setZoomControlsEnabled(true);

		for (int i = 0; i < list.size(); i++) {
			markerOptions = list.get(i);

			aMap.addMarker(markerOptions).showInfoWindow();
		}

	}

	/**
	 * Copies the info_bubble drawable onto a new ARGB_8888 bitmap of the same width and height.
	 */
	private Bitmap drawbitmap() {
		Bitmap photo = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.info_bubble);

		int photoWidth = photo.getWidth();
		int photoHight = photo.getHeight();

		Bitmap newb = Bitmap.createBitmap(photoWidth, photoHight,
				Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
		Canvas cv = new Canvas(newb);

		Paint photoPaint = new Paint();
		cv.drawBitmap(photo, 0, 0, photoPaint);
		cv.save(Canvas.ALL_SAVE_FLAG);

		cv.restore();

		return newb;
	}

	/**
	 * Copies bitmap3 one-to-one (src and dst are the same size) and draws info in bold black 20px
	 * text with its baseline at (23, 32).
	 */
	private Bitmap drawtext(Bitmap bitmap3, String info) {
		int photoWidth = bitmap3.getWidth();
		int photoHight = bitmap3.getHeight();
		Bitmap icon = Bitmap.createBitmap(photoWidth, photoHight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		Paint photoPaint = new Paint();
		photoPaint.setDither(true); // 获取跟清晰的图像采样
		photoPaint.setFilterBitmap(true);// 过滤一些
		Rect src = new Rect(0, 0, bitmap3.getWidth(), bitmap3.getHeight());// 从原图切
																			// 创建位图
		Rect dst = new Rect(0, 0, photoWidth, photoHight);// 在画布上中显示
		canvas.drawBitmap(bitmap3, src, dst, photoPaint);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		paint.setTextSize(20);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setColor(Color.BLACK);
		canvas.drawText(info, 23, 32, paint);

		canvas.save(Canvas.ALL_SAVE_FLAG);

		canvas.restore();

		return icon;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop on pause; the map calls activate again to rebuild the proxy when
		// it needs one.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The timer is static, so it would keep posting refreshes after this activity is gone
		// unless stopped here.
		closeTimer();

	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// Only one proxy is created. Network ("lbs") fixes are requested every 10000 ms with GPS
		// off and a distance filter of -1.
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(this);
			aMapManager.setGpsEnable(false);// 禁用gps
			aMapManager.requestLocationData("lbs", 10000, -1, this);
			// 参数依次为定位provider、时间间隔（毫秒）、距离间隔（米）、定位监听者
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (aMapManager != null) {
			// The proxy is removed, destroyed and nulled so that activate can create a fresh one
			// later.
			aMapManager.removeUpdates(this);
			aMapManager.destroy();
		}
		aMapManager = null;
	}

	/**
	 * 地图定位使用监听器
	 */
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
	 * 地图定位使用监听器
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// mListener is null after deactivate, so late fixes are ignored.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点

			x = aLocation.getLatitude();
			y = aLocation.getLongitude();

		}
	}

	private void order() {
		connection = new Connection();
		// Without a network, no dialog is shown and no request is sent, so the map stays centred
		// on the intent position with no markers.
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			orderList();
		}
	}

	public void orderList() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.ORDER_LIST;

		RequestParams params = new RequestParams();
		// The token comes from enCode().
		params.put("idtoken", enCode());
		params.put("type", 4);

		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				try {

					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						
						jsonObject = response.getJSONObject("data");
						// 正确获取
						array = jsonObject.getJSONArray("orderList");
						// A non-empty list starts polling if it is not already running, and an
						// empty list stops it. json() runs either way.
						if (array.length() != 0) {
							if(timer==null)
							{
								timer=new Timer();
								timer.schedule(new MyTask(), 10000, TIMER);
								
							}
						} else {
							closeTimer();
						}
						json();
					}
				} catch (JSONException e) {
					e.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the dialog closes either way.
				// Timer refreshes reuse the dialog created by order().
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}

		});
	}
	private void closeTimer() {
		// Resetting to null lets the next non-empty response schedule a new timer.
		if(timer!=null)
		{
			timer.purge();
			timer.cancel();
			timer=null;
		}
		
	}
	class MyTask extends TimerTask {

		public void run() {

			// obtainMessage takes a pooled Message instead of allocating a new one each tick.
			Message message = dataHandler.obtainMessage();
			message.what = 1;
			dataHandler.sendMessage(message);
		}
	}
	private void json() {
		// Cleared first so orders missing from this response are not matched.
		storeUtils.clear();
		// Keeps the previously shown order, so a response without the requested id leaves the same
		// order on the map.
		OrderStoreUtil shown = storeUtil;
		for (int i = 0; i < array.length(); i++) {
			storeUtil = new OrderStoreUtil();
			try {

				JSONObject obj = array.getJSONObject(i);
				JSONObject objOrder = obj.getJSONObject("orderMessage");

				JSONObject objStore = obj.getJSONObject("storeMessage");

				storeUtil.setOrderId(objOrder.getString("id"));
				storeUtil.setType(objOrder.getString("type"));
				storeUtil.setRider_x(objOrder.getString("rider_x"));
				storeUtil.setRider_y(objOrder.getString("rider_y"));
				storeUtil.setX(objOrder.getString("x"));
				storeUtil.setY(objOrder.getString("y"));

				storeUtil.setDelivery_txt(objOrder.getString("delivery_txt"));
				storeUtil.setStore_x(objStore.getString("position_x"));
				storeUtil.setStore_y(objStore.getString("position_y"));
				storeUtil.setStoreName(objStore.getString("store_name"));

				storeUtils.add(storeUtil);

			} catch (JSONException e) {
				System.out.println("-----获取订单信息错误");
				e.printStackTrace();
			}
		}
		// the order asked for, else the one shown before (none before the first answer that has it)
		storeUtil = shown;
		for(int i=0;i<storeUtils.size();i++)
		{
			// If the id appears more than once, the last match wins.
			if(storeUtils.get(i).getOrderId().equals(id))
			{
				storeUtil=new OrderStoreUtil();
				storeUtil=storeUtils.get(i);
			}
		}
		// storeUtil is still null here until the first response that contains the requested order,
		// so nothing is drawn before then.
		if (storeUtil == null) {
			return;
		}
		//显示骑行的配送员位置
		if(storeUtil.getType().equals("2"))
		{
			closeTimer();
			rider_x=Double.parseDouble(storeUtil.getX());
			rider_y=Double.parseDouble(storeUtil.getY());
		}else
		{
			rider_x=Double.parseDouble(storeUtil.getRider_x());
			rider_y=Double.parseDouble(storeUtil.getRider_y());
		}
		rider_name=storeUtil.getDelivery_txt();
		store_name = storeUtil.getStoreName();
		store_x = Double.parseDouble(storeUtil.getStore_x());
		store_y = Double.parseDouble(storeUtil.getStore_y());
		// Index 0 is the store, 1 the customer and 2 the rider. For example, store (30.1, 120.2)
		// lands in x_point[0] = 30.1 and y_point[0] = 120.2.
		x_point = new double[] { store_x, Double.parseDouble(storeUtil.getX()), rider_x };
		y_point = new double[] { store_y, Double.parseDouble(storeUtil.getY()), rider_y};
		z_point = new String[] { store_name, "用户",
				"配送员：" + rider_name };

		// Redraws all three markers from the arrays just built.
		init();
	}
}
