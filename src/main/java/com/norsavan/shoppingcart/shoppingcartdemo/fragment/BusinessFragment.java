/*
 * Shows a store's detail panel: phone, opening hours, location, delivery note, up to three
 * promotion badges, environment photos and licence. onCreateView binds the views, reads the
 * storeId extra and, through shop(), starts an asynchronous GET to Urls.STORE_INFO when the
 * network is available. A code-0 response hands the storeMessage and imgData arrays to json().
 * json() copies the first store object into the shared ShopInfoUtil and calls setText() to fill in
 * the views and show or hide them. The click handler reads the same ShopInfoUtil to dial or to
 * open the map, photo wall, licence and complaint screens, so those actions depend on the response
 * having been parsed first.
 */
package com.norsavan.shoppingcart.shoppingcartdemo.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.image.Constants;
import com.evritec.mall.ui.MapActivity;
import com.evritec.mall.ui.Opinion;
import com.evritec.mall.ui.PhotoWall;
import com.evritec.mall.ui.Photo_for_shop;
import com.evritec.mall.util.ShopInfoUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BusinessFragment extends Fragment implements View.OnClickListener {

	private TextView shop_phone,open_time,shop_licence,report_shop,shop_peisong,shop_hui,
		shop_yu,shop_qiang,shop_qiang_text,shop_surroundings;
	private TextView shop_hui_text,shop_yu_text;
	private Button shop_map;
	private LinearLayout lin_hui;
	/**
	 * Starts as the host activity's intent, which storeInfo reads storeId from. onClick and
	 * takePhone later reassign it to each Intent they launch.
	 */
	private Intent intent;
	/**
	 * Filled from the response's storeMessage and imgData arrays; json() reads only the first
	 * element of each.
	 */
	private JSONArray store,img;
	/**
	 * Shared holder written by json() and read by setText(), myHandler and onClick.
	 */
	private ShopInfoUtil shopInfoUtil;
	private int code;
	String error;
	private String storeid;
	private Button btn_phone;
	private AlertDialog.Builder builder;
	private RelativeLayout call_phone,rel_map,rel_licence,rel_surroundings;
	private Connection connection;
	private CustomProgressDialog progressDialog;
	private ImageView img_licence;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_business, container, false);
		storeid = getActivity().getIntent().getStringExtra("storeId");
		call_phone = (RelativeLayout) view.findViewById(R.id.call_phone);
		rel_map = (RelativeLayout) view.findViewById(R.id.rel_map);
		shop_phone = (TextView) view.findViewById(R.id.shop_phone);
		open_time = (TextView) view.findViewById(R.id.open_time);
		shop_peisong = (TextView) view.findViewById(R.id.shop_send);
		shop_hui = (TextView) view.findViewById(R.id.shop_hui);
		shop_hui_text = (TextView) view.findViewById(R.id.shop_hui_text);
		shop_yu = (TextView) view.findViewById(R.id.shop_yu);
		shop_yu_text = (TextView) view.findViewById(R.id.shop_yu_text);
		shop_qiang = (TextView) view.findViewById(R.id.shop_qiang);
		shop_qiang_text = (TextView) view.findViewById(R.id.shop_qiang_text);
		btn_phone = (Button) view.findViewById(R.id.btn_phone);
		shop_map = (Button) view.findViewById(R.id.shop_map);
		report_shop = (TextView) view.findViewById(R.id.report_shop);
		shop_surroundings = (TextView) view.findViewById(R.id.shop_surroundings);
		shop_licence = (TextView) view.findViewById(R.id.shop_licence);
		img_licence = (ImageView) view.findViewById(R.id.img_licence);
		lin_hui = (LinearLayout) view.findViewById(R.id.lin_hui);
		rel_licence = (RelativeLayout) view.findViewById(R.id.rel_licence);
		rel_surroundings = (RelativeLayout) view.findViewById(R.id.rel_surroundings);
		// This must be assigned before shop() below, because storeInfo reads the storeId extra
		// from this intent.
		intent = getActivity().getIntent();
		shopInfoUtil = new ShopInfoUtil();
		shop();
		// onClick dispatches on the ids of the views registered here.
		shop_phone.setOnClickListener(this);
		shop_map.setOnClickListener(this);
		report_shop.setOnClickListener(this);
		shop_surroundings.setOnClickListener(this);
		shop_licence.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View arg0) {
		// The shop_phone and btn_phone cases fall through to the same dialog.
		switch (arg0.getId()) {
		case R.id.call_phone:
			break;
		case R.id.shop_phone:
		case R.id.btn_phone:
			// The dialog shows the stored number and dials only when the positive button is
			// pressed. The negative button's null listener just dismisses the dialog.
			builder = new AlertDialog.Builder(getActivity());
			 builder.setNegativeButton("取消", null);
				builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The phone number is read again at the moment of the press, not when
							// the dialog was built.
							takePhone(shopInfoUtil.getStorePhone());
						}
					});			
				builder.setMessage(shopInfoUtil.getStorePhone());	
				builder.create().show();
			break;
		case R.id.shop_map:
			// The position1_x and position1_y strings from the response are passed under the keys
			// lat and lng.
			intent = new Intent(getActivity(), MapActivity.class);
			intent.putExtra("lat",shopInfoUtil.getX1());
			intent.putExtra("lng",shopInfoUtil.getY1());
			intent.putExtra("name",shopInfoUtil.getStoreName());
			intent.putExtra("address",shopInfoUtil.getStoreLocation());
			intent.putExtra("phone",shopInfoUtil.getStorePhone());
			startActivity(intent);
			break;
		case R.id.shop_surroundings:
			 // storeid comes from the activity's storeId extra read in onCreateView.
			 intent=new Intent(getActivity(), PhotoWall.class);
			 intent.putExtra("id",storeid);
			 startActivity(intent);
			break;
		case R.id.shop_licence:
			// The licence URL from the response travels as the phone_url extra.
			Intent intent2=new Intent(getActivity(), Photo_for_shop.class);
			intent2.putExtra("phone_url", shopInfoUtil.getLicence());
			startActivity(intent2);
			break;
		case R.id.report_shop:
			// The complaint screen receives an empty info extra and a fixed opinion label.
			intent = new Intent(getActivity(), Opinion.class);
			intent.putExtra("info", "");
			intent.putExtra("opinion", "投诉商家");
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	 protected void takePhone(String phone_number) {
			// ACTION_CALL places the call directly without a dialer step, which Android allows
			// only when the app holds the CALL_PHONE permission.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone_number));
			startActivity(intent);
		}


	private void shop() {
		connection = new Connection();
		// Without a network nothing is requested and no message is shown, so the views keep their
		// layout defaults.
		if (connection.isNetworkAvailable(getActivity())) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			storeInfo();
		}		
	}
	  private void storeInfo() {
		AsyncHttpClient client =new AsyncHttpClient();
		String url=Urls.STORE_INFO;
		RequestParams params=new RequestParams();
		params.put("storeId", intent.getStringExtra("storeId"));
		// onFinish dismisses the progress dialog whether the request succeeded or failed.
		client.get(url , params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				try {
					
					error = response.getString("error");
					code = response.getInt("code");
					// Any exception while reading the response is caught and ignored, which leaves
					// the views as they were.
					if (code==0) {
						JSONObject object=response.getJSONObject("data");
						store = object.getJSONArray("storeMessage");
						img= object.getJSONArray("imgData");
						json();
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}
			@Override
			public void onFinish() {
				if(progressDialog!=null){
				progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
	
	/**
	 * For msg.what == 1 it copies the open time, phone and location into their views; any other
	 * value only reaches the superclass.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			
			switch (msg.what) {
			case 1:
				open_time.setText(shopInfoUtil.getStoreOpen());
				shop_phone.setText(shopInfoUtil.getStorePhone());
				shop_map.setText(shopInfoUtil.getStoreLocation());
				break;

			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	private void json() {
		try {
			// Only the first store object is used. An empty array or a missing key throws into the
			// catch below, so setText() is skipped and no view is filled.
			JSONObject object=store.getJSONObject(0);
			shopInfoUtil.setStorePhone(object.getString("con_tel"));
			shopInfoUtil.setStoreName(object.getString("store_name"));
			shopInfoUtil.setStoreLocation(object.getString("store_location"));
			shopInfoUtil.setStoreTime(object.getString("store_open_time"));
			shopInfoUtil.setStoreActivity1(object.getString("store_activity1"));
			shopInfoUtil.setStoreActivity2(object.getString("store_activity2"));
			shopInfoUtil.setStoreActivity3(object.getString("store_activity3"));
			shopInfoUtil.setX1(object.getString("position1_x"));
			shopInfoUtil.setY1(object.getString("position1_y"));
			// Only the first image is read. setText compares it with the literal text "null" to
			// decide whether the environment row stays visible.
			shopInfoUtil.setStoreImage(img.getJSONObject(0).getString("img"));
			shopInfoUtil.setLicence(object.getString("licence"));
			setText();
		} catch (Exception e) {
		}
		
	}
	private void setText() {
		open_time.setText("营业时间:"+shopInfoUtil.getStoreTime());
		shop_phone.setText(shopInfoUtil.getStorePhone());
		shop_map.setText(shopInfoUtil.getStoreLocation());
		shop_surroundings.setText("商家环境");
		shop_licence.setText("营业执照(商家登记表)");
		// The environment row is hidden only for the exact text "null"; an empty string leaves it
		// visible.
		if (shopInfoUtil.getStoreImage().equals("null")) {
			rel_surroundings.setVisibility(View.GONE);
		}
		// An empty licence hides its row. Otherwise ImageLoader loads the URL into img_licence
		// asynchronously.
		if (shopInfoUtil.getLicence().equals("")) {
			rel_licence.setVisibility(View.GONE);
		}
		else {
			ImageLoader.getInstance().displayImage(shopInfoUtil.getLicence(),img_licence,Constants.IM_IMAGE_OPTIONS);
		}
		// The suffix is appended to the label's current text rather than replacing it.
		shop_peisong.setText(shop_peisong.getText()
				+ ": 鲜达专送");
		// The non-short-circuit & evaluates all three equals calls, and the row appears when at
		// least one activity string is non-empty. For example, activity1 "" and activity2 "2_abc"
		// show only the middle badge, with text abc.
		if(!(shopInfoUtil.getStoreActivity1().equals("")&
			shopInfoUtil.getStoreActivity2().equals("")&
			shopInfoUtil.getStoreActivity3().equals(""))){
			lin_hui.setVisibility(View.VISIBLE);
				//无数据时隐藏文字控件
			if(shopInfoUtil.getStoreActivity1().equals("")){
				shop_hui.setVisibility(View.GONE);
				shop_hui_text.setVisibility(View.GONE);
			}else{
			shop_hui.setVisibility(View.VISIBLE);
			shop_hui_text.setVisibility(View.VISIBLE);
			shop_hui.setBackgroundColor(Color
					.rgb(227, 79, 79));
			shop_hui.setText("惠");
			// split("_")[1] takes the segment after the first underscore, so "1_a_b" shows a. A
			// value with no underscore throws ArrayIndexOutOfBoundsException, which is caught in
			// json() and skips the rest of setText, including the report label.
			shop_hui_text.setText(shopInfoUtil
					.getStoreActivity1().split("_")[1]);
			}
			if(shopInfoUtil.getStoreActivity2().equals("")){
				shop_yu.setVisibility(View.GONE);
				shop_yu_text.setVisibility(View.GONE);
			}else{
			shop_yu.setVisibility(View.VISIBLE);
			shop_yu_text.setVisibility(View.VISIBLE);
			shop_yu.setBackgroundColor(Color
					.rgb(241, 136, 33));
			shop_yu.setText("免");
			shop_yu_text.setText(shopInfoUtil
					.getStoreActivity2().split("_")[1]);
			}
			if(shopInfoUtil.getStoreActivity3().equals("")){
				shop_qiang.setVisibility(View.GONE);
				shop_qiang_text.setVisibility(View.GONE);
			}else{
			shop_qiang.setVisibility(View.VISIBLE);
			shop_qiang_text.setVisibility(View.VISIBLE);
			shop_qiang.setBackgroundColor(Color
					.rgb(10, 176, 183));
			shop_qiang.setText("新");
			shop_qiang_text.setText(shopInfoUtil
					.getStoreActivity3().split("_")[1]);
			}
			
		}else{
			// When all three activity strings are empty, the whole promotion row is hidden.
			lin_hui.setVisibility(View.GONE);
		}
		report_shop.setText("举报商家");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


}
