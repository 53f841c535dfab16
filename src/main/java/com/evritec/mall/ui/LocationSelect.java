/*
 * Lets the user pick a location in one of two ways: by typing a keyword, which runs an AMap POI
 * search, or by requesting a new position fix. The choice is returned to the calling activity.
 * Each keystroke replaces the query and starts an asynchronous search. onPoiSearched accepts only
 * the response to the latest query and refills four parallel lists that back the ListView. Tapping
 * a row, or receiving a fix that has a POI name, finishes with result code 0 and the extras lat,
 * lng and location. The back key and the back button finish with result code 5 and no data.
 */
package com.evritec.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evritec.mall.R;
import com.evritec.mall.adapter.LocationAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.custom.ClearEditText;
import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class LocationSelect extends BaseActivity implements PoiSearch.OnPoiSearchListener{
	
	/**
	 * Page index sent with each query. It is reset to 0 on every text change, so only the first
	 * page is ever requested.
	 */
	private int currentPage = 0;
	private PoiResult poiResult;
	/**
	 * The most recent query. onPoiSearched compares each response against it and discards results
	 * from earlier keystrokes.
	 */
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	private List<PoiItem> poiItems;
	private Intent intent;
	private Button backButton,againButton;	
	private ListView locationList;
	private LocationAdapter locationAdapter;
	private String position,lat,lng;
	private ClearEditText inputText;	
	/**
	 * Parallel lists: entry i of each list describes the same POI and matches row i of the
	 * ListView, so onItemClick can index all of them with the row position.
	 */
	private ArrayList<String> 
	lats = new ArrayList<String>(),
	lngs = new ArrayList<String>(),
	titles = new ArrayList<String>(),
	messages = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_select);
		findViewById();
	}

	@Override	
	protected void findViewById() {
		inputText = (ClearEditText) findViewById(R.id.location_input);
		backButton = (Button) findViewById(R.id.location_back);
		againButton = (Button) findViewById(R.id.again_location);
		locationList = (ListView) findViewById(R.id.location_list);
		backButton.setOnClickListener(clickListener);
		againButton.setOnClickListener(clickListener);
		
		inputText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every character change, so typing a four-letter word issues four
				// searches; only the last one's answer survives the query check in onPoiSearched.
				currentPage = 0;
				query = new PoiSearch.Query(inputText.getText().toString(), "", "安顺");// 第一个参数表示关键字，第二个参数表示搜索类型，第三个参数表示城市区号或者城市名
				query.setPageSize(20);// 设置每页最多返回多少条poiitem
				query.setPageNum(currentPage);// 设置查第一页
				poiSearch = new PoiSearch(LocationSelect.this, query);
				poiSearch.setOnPoiSearchListener(LocationSelect.this);
				poiSearch.searchPOIAsyn();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {			
			}
			
			@Override
			public void afterTextChanged(Editable s) {			
			}
		});
		
		locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				intent = new Intent();
				// Coordinates are passed as strings built by concatenation, the same form
				// onLocationChanged sends.
				intent.putExtra("lat", lats.get(position));
				intent.putExtra("lng", lngs.get(position));
				intent.putExtra("location", titles.get(position));
				setResult(0, intent);
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		setResult(5);
		finish();
	}
	
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only result code 0 is processed; any other code leaves the current list untouched.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					// Clearing before filling keeps the four lists aligned. If the new search
					// returns no POIs, the lists stay empty and the existing adapter is notified,
					// so the old rows disappear.
					clear();
					poiResult = result;
					query.setPageSize(20);// 设置每页最多返回多少条poiitem
					poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					if (poiItems != null && poiItems.size() > 0) {
						for (int i = 0; i < poiItems.size(); i++) {
							lats.add(poiItems.get(i).getLatLonPoint().getLatitude()+"");
							lngs.add(poiItems.get(i).getLatLonPoint().getLongitude()+"");
							titles.add(poiItems.get(i).getTitle());
							messages.add(poiItems.get(i).getSnippet());
						}
						locationList.setVisibility(View.VISIBLE);
						// A new adapter is built over the same lists for each accepted result.
						locationAdapter = new LocationAdapter(this, titles, messages);
						locationAdapter.notifyDataSetChanged();
						locationList.setAdapter(locationAdapter);
					}
				}
			}
		}
	}

	public void clear(){
		lats.clear();
		lngs.clear();
		titles.clear();
		messages.clear();
		if (locationAdapter != null) {
			locationAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
	
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {	
		// A fix without a POI name shows a message and the activity stays open. A fix with a name
		// ends the activity the same way as tapping a row.
		if (aMapLocation !=null) {		
			position = aMapLocation.getPoiName();
			lat = aMapLocation.getLatitude() + "";
			lng = aMapLocation.getLongitude() + "";			
			if (position != null) {
				intent = new Intent();
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				intent.putExtra("location", position);
				setResult(0, intent);
				finish();
			}else{
				DisPlay("重新定位失败");
			}					
		}
	}
		
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.location_back:
				setResult(5);
				finish();
				break;
			case R.id.again_location:
				// Asks for a new position through the inherited location(); a fix that reaches
				// onLocationChanged then finishes this activity.
				location();
				break;
			default:
				break;
			}
		}
	};
}
