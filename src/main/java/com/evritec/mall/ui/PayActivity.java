/*
 * A bottom popup that shows the amount and, when the pay button is pressed, builds a PayReq from
 * the order id and amount and sends it through an IWXAPI registered in the constructor. Either
 * button dismisses the popup, and onDismiss then decides what happens to the opening activity. An
 * OrderList is left as it is. Any other activity is finished, and an all-orders OrderList is
 * started first if no request was sent. The sent flag carries the outcome from onClick to
 * onDismiss.
 */
package com.evritec.mall.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.mall.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付弹窗（PopupWindow）：显示金额，点“微信支付”把订单交给微信 SDK，结果由 wxapi.WXPayEntryActivity 接收。
 * 弹窗关闭后，下单的界面（不是订单列表）结束；没有去支付时先打开订单列表。
 */
public class PayActivity extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

	/** 与 WXPayEntryActivity 相同的微信 AppID */
	public static final String APP_ID = "YOUR_WX_APP_ID";

	private Activity context;
	private String money;
	private String orderId;
	private IWXAPI api;
	/**
	 * Stays false until sendReq returns true, so a cancel tap or a touch outside the popup leaves
	 * it false.
	 */
	private boolean sent;

	public PayActivity(Activity context, String money, String orderId) {
		super(context);
		this.context = context;
		this.money = money;
		this.orderId = orderId;
		View view = LayoutInflater.from(context).inflate(R.layout.pay, null);
		((TextView) view.findViewById(R.id.pay_pop_money)).setText("￥" + money);
		view.findViewById(R.id.appay_btn).setOnClickListener(this);
		view.findViewById(R.id.pay_pop_cancel).setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setAnimationStyle(R.style.mypopwindow_anim_style);
		setOnDismissListener(this);
		api = WXAPIFactory.createWXAPI(context, APP_ID);
		api.registerApp(APP_ID);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.appay_btn) {
			PayReq req = new PayReq();
			req.appId = APP_ID;
			req.prepayId = orderId;
			req.packageValue = "Sign=WXPay";
			req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			// The order id and the amount are joined with an underscore; for example, order 1001
			// with money 12.50 gives "1001_12.50".
			req.extData = orderId + "_" + money;
			sent = api.sendReq(req);
		}
		dismiss();
	}

	@Override
	public void onDismiss() {
		if (context instanceof OrderList) {
			return;
		}
		if (!sent) {
			Intent intent = new Intent(context, OrderList.class);
			intent.putExtra("title", "全部订单");
			intent.putExtra("type", "4");
			context.startActivity(intent);
		}
		context.finish();
	}
}
