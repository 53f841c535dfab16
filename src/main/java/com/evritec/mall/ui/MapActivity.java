/*
 * Shows one store on a map view, with its name, address and phone read through bundle under the
 * keys name, address and phone, and its position under lat and lng. onCreate sets the layout,
 * passes the saved state to the MapView, then calls findViewById. That method fills the three text
 * views, gets the map, moves the camera to the parsed point and adds a marker there. Each
 * lifecycle callback calls the superclass and then the MapView method of the same name. mapPhone
 * reads the phone field, so it depends on findViewById having run.
 */
package com.evritec.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;

/**
 * 商家位置地图：标出商家，显示名称、地址和电话
 */
public class MapActivity extends BaseActivity {
	private MapView mapView;
	private AMap aMap;
	private TextView nameText, addressText, phoneText;
	private String name, address, phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		mapView = (MapView) findViewById(R.id.my_mapView);
		// This runs before findViewById, which calls getMap on this same view.
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		findViewById();
	}

	@Override
	protected void findViewById() {
		nameText = (TextView) findViewById(R.id.store_name);
		addressText = (TextView) findViewById(R.id.store_address);
		phoneText = (TextView) findViewById(R.id.store_number);
		name = text(bundle("name"));
		address = text(bundle("address"));
		phone = text(bundle("phone"));
		nameText.setText(name);
		addressText.setText("地址：" + address);
		phoneText.setText("电话：" + phone);
		aMap = mapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(true);
		// If lat or lng is absent, parseDouble throws NullPointerException; if either is not a
		// number, it throws NumberFormatException. In both cases the catch shows a message, and
		// the map keeps its default camera with no marker.
		try {
			LatLng latLng = new LatLng(Double.parseDouble(bundle("lat")),
					Double.parseDouble(bundle("lng")));
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
			aMap.addMarker(new MarkerOptions().position(latLng).title(name)
					.snippet(address)).showInfoWindow();
		} catch (Exception e) {
			DisPlay("暂无商家位置");
		}
	}

	/**
	 * Maps null to "", so the text views and the length check in mapPhone never receive null.
	 */
	private String text(String value) {
		return value == null ? "" : value;
	}

	public void mapBack(View v) {
		finish();
	}

	/** 拨打商家电话 */
	public void mapPhone(View v) {
		if (phone.length() != 0) {
			phoneDialog(phone);
		}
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
	}
}
