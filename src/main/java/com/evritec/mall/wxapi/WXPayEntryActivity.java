/*
 * Receives WeChat SDK payment results and, after a cancelled or successful payment, fetches the
 * user's orders and offers to open the first one. onCreate and onNewIntent pass the intent to the
 * IWXAPI, which calls onResp; onResp sets the dialog title and calls orderInfo, which checks the
 * network and starts orderList's asynchronous request. A successful reply fills the jsonObject and
 * array fields, json1 builds storeUtils from them and calls orderJson to build orderListUtils, and
 * orderJson calls tishi to show the dialog. Each step in that chain reads fields the step before
 * it filled.
 */
package com.evritec.mall.wxapi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.application.ExitApplication;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.ui.NewOrderDetail;
import com.evritec.mall.ui.OrderDetail;
import com.evritec.mall.ui.OrderList;
import com.evritec.mall.util.OrderListUtil;
import com.evritec.mall.util.OrderStoreUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate; onNewIntent calls it too, so onCreate must run first.
	 */
	private IWXAPI api;
	private Connection connection;
	private CustomProgressDialog progressDialog;

	@Override
	protected void findViewById() {}
	
	/**
	 * Set by onResp for each payment result and later used by tishi as the dialog title; it stays
	 * empty until a payment response arrives.
	 */
	private String title="";
	private String error;
	private int code;
	AlertDialog.Builder builder;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it; handleIntent then dispatches
		// it to onReq or onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
	
	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5：微信支付回调
		if (resp.getType() == 5) {
			// Only -1 finishes at once without loading orders; -2 and every other code, 0
			// included, show a message and start the order fetch, differing only in the title.
			if(resp.errCode == -1){
				title="支付失败";
				Toast.makeText(WXPayEntryActivity.this,"支付失败,一会再来支付吧",
						Toast.LENGTH_SHORT).show();
				finish();
			}else if(resp.errCode ==-2){
				title="支付已取消";
				Toast.makeText(WXPayEntryActivity.this,"支付已取消",
						Toast.LENGTH_SHORT).show();
				orderInfo();
			}else{
				title="支付成功";
				Toast.makeText(WXPayEntryActivity.this,"支付成功",
						Toast.LENGTH_SHORT).show();
				orderInfo();
			}
		// This runs right after orderInfo returns, while the HTTP request started by orderList is
		// still pending, because AsyncHttpClient does not block.
		ExitApplication.getInstance().exit();
		}
	}
	
	Intent intent;
	private OrderListUtil orderListUtil;
	//订单列表
	private ArrayList<OrderListUtil> orderListUtils = new ArrayList<OrderListUtil>();
	//订单信息===店铺信息
	private ArrayList<OrderStoreUtil> storeUtils = new ArrayList<OrderStoreUtil>();
	/**
	 * Refilled by orderJson with new lists for each order, so each OrderListUtil keeps its own
	 * goods lists instead of sharing one.
	 */
	private ArrayList<String> names;
	private ArrayList<String> contents;
	private ArrayList<String> prices;
	private ArrayList<String> amounts;
	private ArrayList<String> images;
	private ArrayList<String> ids;
	private ArrayList<String> points;
	/**
	 * Kept as fields because json1 and orderJson read them after the callback sets them; json1
	 * also reads fenxiangNum from jsonObject, not from each order.
	 */
	private JSONObject jsonObject;
	private JSONArray array;
	private OrderStoreUtil storeUtil;
	private JSONArray goodsArray;
	
	
	/**
	 * Without a network connection, only a message is shown: no request is sent and no dialog
	 * appears.
	 */
	public void orderInfo(){
		connection = new Connection();
		if(connection.isNetworkAvailable(WXPayEntryActivity.this)){
			orderList();
		}else{
			DisPlay("网络加载失败");
		}
		
	}

	/**
	 * Builds a dialog that cannot be dismissed: OK opens the details of the first parsed order,
	 * and Cancel opens the order list with type "4", the same type value the request sends.
	 */
	public void tishi(){
		
		builder=new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage("点击查看订单详情");
		
		// No order came back (an empty list, or none parsed): no details to open, Cancel (the list) alone
		if (storeUtils.size() != 0 && orderListUtils.size() != 0) {
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// A store type of "5" opens NewOrderDetail, which also gets the order id, the idtoken
			// and type "pay". Any other type, including an unset one, opens OrderDetail with only
			// the goods and the order. Both read index 0 of the two lists.
			if ("5".equals(storeUtils.get(0).getStoreType())) {
				
				intent=new Intent(WXPayEntryActivity.this,NewOrderDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("goods", orderListUtils.get(0));
				bundle.putSerializable("order", storeUtils.get(0));
				bundle.putSerializable("orderid", storeUtils.get(0).getOrderId());
				bundle.putSerializable("idtoken", enCode());
				System.out.println(storeUtils.get(0).getOrderId()+"最新订单id");
				intent.putExtras(bundle);
				 intent.putExtra("type", "pay");
				startActivity(intent);
			}else {
				
				intent=new Intent(WXPayEntryActivity.this,OrderDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("goods", orderListUtils.get(0));
				bundle.putSerializable("order", storeUtils.get(0));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			// Finishing after starting the detail screen removes this screen from the back stack,
			// so Back does not return to the payment result.
			finish();
		}
		});
		}
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			intent=new Intent(WXPayEntryActivity.this,OrderList.class);
			intent.putExtra("title", "全部订单");
			intent.putExtra("type","4");
			startActivity(intent);
			finish();
		}
		});
		// Without this, Back could close the dialog and leave the user on this screen with neither
		// button's navigation.
		builder.setCancelable(false);
		builder.create().show();
		}
	
	
	public void orderList(){
		AsyncHttpClient ascyClient = new AsyncHttpClient();
		String url = Urls.ORDER_LIST;
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		// Asks for type 4, which Cancel in tishi also passes to OrderList.
		params.put("type", 4);
		System.out.println(url + "订单列表解析");
		ascyClient.get(url, params, new JsonHttpResponseHandler() {
			// 获取数据成功会调用这里
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					
					error = response.getString("error");
					code = response.getInt("code");
					// Only code 0 leads on to parsing; any other code shows the server's error
					// text, and no dialog is built. If a JSON key is missing here, the exception
					// is only printed and nothing is shown.
					if (code == 0) {
						
						jsonObject = response.getJSONObject("data");
						// Must be set before json1 runs, since both json1 and orderJson loop over
						// this array.
						array = jsonObject.getJSONArray("orderList");
						json1();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 当请求失败时会调用这里
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

			};

			/**
			 * 
			 * 请求结束后都是要调用的方法
			 */
			public void onFinish() {
				// Dismisses a progress dialog only if one exists, and this runs after both success
				// and failure.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			};

		});
	}

	/**
	 * getString throws JSONException when a key is missing, so one missing field drops that whole
	 * order while the loop goes on. Example: with 3 orders where the second lacks "remark",
	 * storeUtils ends with 2 entries.
	 */
	private void json1() {
		storeUtils.clear();
		for (int i = 0; i < array.length(); i++) {
			storeUtil = new OrderStoreUtil();
			try {
				JSONObject json = array.getJSONObject(i);
				JSONObject storeMessage = json.getJSONObject("storeMessage");
				JSONObject orderMessage = json.getJSONObject("orderMessage");
				JSONArray type = json.getJSONArray("type");
				storeUtil.setStoreName(storeMessage.getString("store_name"));
				// 店铺id
				storeUtil.setStoreId(storeMessage.getString("market_id"));
				storeUtil.setJiaji(orderMessage.getString("urgent"));
				// 订单id
				storeUtil.setOrderId(orderMessage.getString("id"));
				// 订单收货人名称
				storeUtil.setOrderName(orderMessage.getString("u_name"));
				// 订单收获人手机
				storeUtil.setOrderPhone(orderMessage.getString("u_mobile"));
				// 订单收货人地址
				storeUtil.setOrderAdd(orderMessage.getString("address"));
				// 订单验证码
				storeUtil.setOrderCode(orderMessage.getString("u_orderErweima"));
				// 流水号
				storeUtil.setOrderTrade(orderMessage.getString("trade_no"));
				// 支付类型
				storeUtil.setOrderType(orderMessage.getString("pay_type"));
				// 取餐密码
				storeUtil.setOrderPwd(orderMessage.getString("u_orderPwd"));
				// 订单金额
				storeUtil.setOrderPrice(orderMessage.getString("pay_money"));
				// 订单取消时间
				storeUtil.setCancelTime(orderMessage.getString("cancel_time"));
				// 下单时间
				storeUtil.setAddTime(orderMessage.getString("add_time"));
				// 订单类型
				storeUtil.setType(orderMessage.getString("type"));
				// 是否评论
				storeUtil.setComment(orderMessage.getString("is_comment"));
				//获取物流公司
				storeUtil.setDelivery_txt(orderMessage.getString("delivery_txt"));
				//获取物流单号
				storeUtil.setDelivery_num(orderMessage.getString("delivery_no"));
				//获取物流时间
				storeUtil.setDelivery_time(orderMessage.getString("delivery_time"));
				//获取物流价格
				storeUtil.setDelivery_price(orderMessage.getString("delivery_price"));
				//配送方式
				storeUtil.setPeisong_type(orderMessage.getString("peisong_type"));
				
				//用户备注
				storeUtil.setRemark(orderMessage.getString("remark"));
				
				//商品金额
				storeUtil.setOrderMoney(orderMessage.getString("order_amount"));
				//支付金额
				storeUtil.setPayMoney(orderMessage.getString("pay_money"));
				//总金额
				storeUtil.setAll_money(orderMessage.getString("all_money"));
				
				//发票
				storeUtil.setFapiao(orderMessage.getString("fapiao_price"));
				//发票抬头
				storeUtil.setFapiaoTitle(orderMessage.getString("fapiaotaitou"));
				
				//预付
				storeUtil.setYufu(orderMessage.getString("yufu"));
				
				//优惠券使用
				storeUtil.setPointPrice(orderMessage.getString("point_price"));
				//店铺电话
				storeUtil.setMember_phone(storeMessage.getString("market_phone1"));
				
				//店铺分享状态
				storeUtil.setShare(orderMessage.getString("fenxiang"));
				//共享的积分
				storeUtil.setSharePoint(jsonObject.getString("fenxiangNum"));
				//骑手类型
				storeUtil.setRide_type(orderMessage.getString("rider_type"));
				//下单时间
				storeUtil.setSubmitOrderTime(orderMessage.getString("add_time"));
				//支付时间
				storeUtil.setPayTime(orderMessage.getString("pay_time"));
				//商家接单时间
				storeUtil.setBusinessOrderTime(orderMessage.getString("store_time"));
				//骑手取餐时间
				storeUtil.setDriverTime2(orderMessage.getString("rideQu_time"));
				//确认收货时间
				storeUtil.setOkOrderTime(orderMessage.getString("confirm_time"));
				//退款时间
				storeUtil.setCancelOkTime(orderMessage.getString("refund_time"));
				//支付状态
				storeUtil.setPayState(orderMessage.getString("pay_status"));
				//打赏
				storeUtil.setDashang(orderMessage.getString("dashang"));
				//餐盒费用
				storeUtil.setCanhefei(orderMessage.getString("packing"));
				// 按店铺的第一个分类id确定店铺类型
				for (int j = 0; j < type.length(); j++) {
					// Only the first comma-separated id in mid counts. Example: mid "12,30" with
					// type [{id:"30",type:"1"},{id:"12",type:"5"}] sets store type "5". If no id
					// matches, setStoreType is never called.
					String[] mid = storeMessage.getString("mid").split(",");
					if (type.getJSONObject(j).getString("id").equals(mid[0])) {
						storeUtil.setStoreType(type.getJSONObject(j).getString("type"));
					}
				}
				storeUtils.add(storeUtil);
			} catch (JSONException e) {
				System.out.println("-----获取订单信息错误");
				e.printStackTrace();
			}
		}
		// Goods parsing starts only after every order's store data has been tried, and it walks
		// the same array again.
		orderJson();
	}

	/**
	 * Builds one OrderListUtil per order, holding parallel lists in which index j of every list
	 * describes the same good.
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
				goodsArray = array.getJSONObject(i).getJSONArray(
						"goodsMeesage");
				// An order with an empty goods array still adds an OrderListUtil, with every list
				// empty.
				for (int j = 0; j < goodsArray.length(); j++) {
					JSONObject json = goodsArray.getJSONObject(j);
					
					names.add(json.getString("good_name"));
					contents.add(json.getString("norms"));
					prices.add(json.getString("price"));
					amounts.add(json.getString("goumaiCount"));
					images.add(json.getString("good_listimg"));
					ids.add(json.getString("id"));
					points.add(json.getString("price_point"));
				}
				orderListUtil.setGoodsName(names);
				orderListUtil.setGoodsContent(contents);
				orderListUtil.setGoodsPrice(prices);
				orderListUtil.setGoodsAmount(amounts);
				orderListUtil.setGoodsImage(images);
				orderListUtil.setGoodsIds(ids);
				orderListUtil.setGoodsPoint(points);
				// A JSONException here skips this order only, so when json1 and orderJson drop
				// different orders, index 0 of the two lists can come from different orders.
				orderListUtils.add(orderListUtil);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs even when both lists are empty; tishi then shows only the Cancel button.
		tishi();
	}
}
