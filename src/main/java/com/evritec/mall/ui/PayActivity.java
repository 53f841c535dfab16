package com.evritec.mall.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 微信支付弹窗（PopupWindow）：显示金额，点“微信支付”后向服务器取预支付单，交给微信 SDK 支付。
 * 支付结果由 wxapi.WXPayEntryActivity 接收。
 */
public class PayActivity extends PopupWindow implements View.OnClickListener {

	/** 与 WXPayEntryActivity 相同的微信 AppID */
	public static final String APP_ID = "YOUR_WX_APP_ID";
	/** 生成微信预支付单 */
	public static final String WX_PREPAY = Urls.BASE + "wxPay?";

	private Activity context;
	private String money;
	private String orderId;
	private IWXAPI api;
	private View payButton;

	public PayActivity(Activity context, String money, String orderId) {
		super(context);
		this.context = context;
		this.money = money;
		this.orderId = orderId;
		View view = LayoutInflater.from(context).inflate(R.layout.pay, null);
		((TextView) view.findViewById(R.id.pay_pop_money)).setText("￥" + money);
		payButton = view.findViewById(R.id.appay_btn);
		payButton.setOnClickListener(this);
		view.findViewById(R.id.pay_pop_cancel).setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setAnimationStyle(R.style.mypopwindow_anim_style);
		api = WXAPIFactory.createWXAPI(context, APP_ID);
		api.registerApp(APP_ID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appay_btn:
			payButton.setEnabled(false);
			prepay();
			break;
		case R.id.pay_pop_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/** 服务器按订单生成预支付单：appid, partnerid, prepayid, noncestr, timestamp, package, sign */
	private void prepay() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		if (context instanceof BaseActivity) {
			params.put("idtoken", ((BaseActivity) context).enCode());
		}
		params.put("orderId", orderId);
		params.put("money", money);
		client.get(WX_PREPAY, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getInt("code") == 0) {
						JSONObject data = response.getJSONObject("data");
						PayReq req = new PayReq();
						req.appId = data.optString("appid", APP_ID);
						req.partnerId = data.getString("partnerid");
						req.prepayId = data.getString("prepayid");
						req.nonceStr = data.getString("noncestr");
						req.timeStamp = data.getString("timestamp");
						req.packageValue = data.getString("package");
						req.sign = data.getString("sign");
						req.extData = orderId;
						api.sendReq(req);
						dismiss();
					} else {
						toast(response.getString("error"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast("支付失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				toast("网络加载失败");
			}

			@Override
			public void onFinish() {
				payButton.setEnabled(true);
				super.onFinish();
			}
		});
	}

	private void toast(String msg) {
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
