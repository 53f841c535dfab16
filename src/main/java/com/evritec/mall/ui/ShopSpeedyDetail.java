/*
 * Shows one store's detail screen, loading its data from the server by the "storeId" value taken
 * from the bundle. Creation binds the views and checks the network; if it is available, a progress
 * dialog is shown and an async GET is sent. A response with code 0 is parsed into the goods list,
 * the comment list and infoUtil, and then the list adapter and header views are filled. The click
 * handlers read these same fields later, so the map and phone actions do nothing until infoUtil
 * has been set.
 */
package com.evritec.mall.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.ServeAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.custom.MyListView;
import com.evritec.mall.image.Constants;
import com.evritec.mall.util.CommentUtil;
import com.evritec.mall.util.ShopInfoUtil;
import com.evritec.mall.util.VoucherUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSpeedyDetail extends BaseActivity {

	private Button nameButton;// 名称
	private RatingBar gradeBar;// 等级
	private Button evaluateButton;// 评价
	private Button mapButton;// 地图按钮
	private Button phoneButton;// 电话按钮
	private Button serveButton;// 服务项目
	private TextView timeText;// 营业时间
	private ImageView imageView;
	private CustomProgressDialog progressDialog;
	/**
	 * error and code keep the fields of the most recent response; a non-zero code shows error to
	 * the user.
	 */
	private String error;
	private int code;
	private JSONArray goodsArray;//商品消息
	private JSONArray storeArray;//商铺
	private VoucherUtil voucherUtil;//商品
	private ShopInfoUtil infoUtil;//店铺
	/**
	 * Only the size of this list is used, for the evaluation label.
	 */
	private ArrayList<CommentUtil> commentUtils = new ArrayList<CommentUtil>();
	private ArrayList<VoucherUtil> voucherUtils = new ArrayList<VoucherUtil>();
	private Connection connection;//网络是否可用
	private ServeAdapter serveAdapter;//适配器
	private MyListView speedyList;
	/**
	 * Shared by the click handlers, and replaced on each image or map click.
	 */
	private Intent intent;//意图
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_speedy_detail);
		findViewById();
	}

	@Override
	protected void findViewById() {
		speedyList = (MyListView)findViewById(R.id.speedy_serve_list);
		gradeBar = (RatingBar)findViewById(R.id.shop_speedy_grade);
		imageView = (ImageView)findViewById(R.id.shop_speedy_image);
		nameButton = (Button)findViewById(R.id.shop_speedy_name);
		evaluateButton = (Button)findViewById(R.id.shop_speedy_evaluate);
		mapButton = (Button)findViewById(R.id.speedy_goto_map);
		phoneButton = (Button)findViewById(R.id.speedy_goto_phone);
		serveButton = (Button)findViewById(R.id.speedy_serve_project);
		timeText = (TextView)findViewById(R.id.speedy_business_hours);
		imageView.setOnClickListener(clickListener);
		mapButton.setOnClickListener(clickListener);
		phoneButton.setOnClickListener(clickListener);
		shop();
	}
	public void speedyBack(View view){
		finish();
	}
	/**
	 * 检查网络后加载店铺信息
	 */
	private void shop(){
		connection = new Connection();
		if (connection.isNetworkAvailable(ShopSpeedyDetail.this)) {// 网络可用
			// The dialog is only created on this path, which is why onFinish checks it for null.
			progressDialog = CustomProgressDialog.createDialog(ShopSpeedyDetail.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			shopInfo();
		}else {
			DisPlay("网络加载失败");
		}
	}
	/**
	 *商店消息
	 */
	public void shopInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.STORE_INFO;
		RequestParams params = new RequestParams();
		params.put("storeId", bundle("storeId"));// 店铺ID
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Only code 0 is treated as success; any other value shows the server's error
					// text.
					if (code == 0) {
						JSONObject object = response.getJSONObject("data");
						goodsArray = object.getJSONArray("goodsMeesage");// 商家全部的消息
						storeArray = object.getJSONArray("storeMessage");//店铺消息
						JSONArray commentArray = object.getJSONArray("commentData");//评论
						// Only each comment's id is kept, so the label shows a count, not comment
						// content.
						for (int i = 0; i < commentArray.length(); i++) {
							CommentUtil commentUtil = new CommentUtil();
							commentUtil.setId(commentArray.getJSONObject(i).getString("id"));
							commentUtils.add(commentUtil);
						}
						// Reached only if all three arrays are present; a missing key jumps to the
						// catch and leaves the views unfilled.
						json();
					} else {
						DisPlay(error);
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
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	private void json() {
		// Each item has its own try, so one malformed goods entry is skipped while the rest are
		// still listed.
		for (int i = 0; i <goodsArray.length(); i++) {
			try {
				JSONObject object = (JSONObject)goodsArray.get(i);
				voucherUtil = new VoucherUtil();
				voucherUtil.setImage(object.getString("good_listimg"));//图片
				voucherUtil.setName(object.getString("good_name"));//名字
				voucherUtil.setPrice(object.getString("price"));//价格
				voucherUtil.setId(object.getString("id"));//id
				voucherUtil.setTitle(object.getString("good_title"));//标题
				voucherUtils.add(voucherUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The adapter is built only after voucherUtils is filled, so the list first appears with
		// all parsed items.
		serveAdapter = new ServeAdapter(ShopSpeedyDetail.this, voucherUtils);
		serveAdapter.notifyDataSetChanged();
		speedyList.setAdapter(serveAdapter);
		// The item listener is attached only now, after data exists for positions to index into.
		serveClick();
		try {
			// Only the first store object is used. If the array is empty, infoUtil stays null; if
			// a later key is missing, infoUtil is left partly filled. In both cases setText()
			// still runs.
			JSONObject object = (JSONObject)storeArray.get(0);
			infoUtil = new ShopInfoUtil();
			infoUtil.setScore(object.getString("score"));//评分
			infoUtil.setStoreActivity1(object.getString("store_activity1"));
			infoUtil.setStoreActivity2(object.getString("store_activity2"));
			infoUtil.setStoreActivity3(object.getString("store_activity3"));
			infoUtil.setStoreContent(object.getString("store_content"));
			infoUtil.setStoreImage(object.getString("store_img"));
			infoUtil.setStoreLocation(object.getString("store_location"));
			infoUtil.setStoreName(object.getString("store_name"));
			infoUtil.setStorePhone(object.getString("con_tel"));
			infoUtil.setStoreSend(object.getString("store_qs"));
			infoUtil.setStoreTime(object.getString("store_open_time"));
			infoUtil.setX(object.getString("position_x"));
			infoUtil.setY(object.getString("position_y"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setText();
	}
	private void setText(){
		// The score string is parsed as a float, so "4.5" shows four and a half stars; a
		// non-numeric score throws and the labels below are left unset.
		gradeBar.setRating(Float.parseFloat(infoUtil.getScore()));
		nameButton.setText(infoUtil.getStoreName());
		if (commentUtils.size() == 0) {// 没有评论
			evaluateButton.setText("暂无评价");
		}else {
			// For example, 3 parsed comments give "3条评价".
			evaluateButton.setText(commentUtils.size()+"条评价");
		}
		timeText.setText("营业时间:"+infoUtil.getStoreTime());//商店营业时间
		ImageLoader.getInstance().displayImage(infoUtil.getStoreImage(), imageView, Constants.IM_IMAGE_OPTIONS);
		Drawable mapDrawable = getResources().getDrawable(
				R.drawable.gray_location);
		// The bounds are set to a 17dp square because setCompoundDrawables draws using the
		// drawable's existing bounds.
		mapDrawable.setBounds(0, 0, Dp2Px(ShopSpeedyDetail.this, 17),
				Dp2Px(ShopSpeedyDetail.this, 17));
		mapButton.setText(infoUtil.getStoreLocation());
		// The count equals the number of goods parsed successfully, which matches the list rows.
		serveButton.setText("服务内容("+voucherUtils.size()+")");
		mapButton.setCompoundDrawables(mapDrawable, null, null, null);
	}
	/**
	 * listview点击
	 */
	private void serveClick() {
		speedyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				// The position indexes voucherUtils, the same list the adapter shows, so the row
				// and the id match.
				bundle.putString("threeId", voucherUtils.get(position).getId());
				openActivity(ServeActivity.class, bundle);
			}
		});
	}
	/**
	 * 点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the image, map and phone views were given this listener in findViewById().
			switch (v.getId()) {
			case R.id.shop_speedy_image:// 店铺图片
				intent = new Intent(ShopSpeedyDetail.this, PhotoWall.class);
				// Uses the bundle's storeId directly, so this works even before store info has
				// loaded.
				intent.putExtra("id", bundle("storeId"));
				startActivity(intent);
				break;
			case R.id.speedy_goto_map:// 导航页面
				if (infoUtil == null) {// 店铺信息未加载
					break;
				}
				intent = new Intent(ShopSpeedyDetail.this, MapActivity.class);
				// X is sent as latitude and Y as longitude.
				intent.putExtra("lat", infoUtil.getX());// 纬度
				intent.putExtra("lng", infoUtil.getY());// 经度
				intent.putExtra("name", infoUtil.getStoreName());// 商家名称
				intent.putExtra("address", infoUtil.getStoreLocation());//商家地址
				intent.putExtra("phone", infoUtil.getStorePhone()); //电话
				startActivity(intent);
				break;
			case R.id.speedy_goto_phone:// 打电话
				if (infoUtil == null) {// 店铺信息未加载
					break;
				}
				// An empty phone string skips the call; the text is passed on exactly as the
				// server sent it.
				if (infoUtil.getStorePhone().length() != 0) {
					takePhone(infoUtil.getStorePhone());
				}
				break;
			default:
				break;
			}
		}
	};
	
}
