/*
 * Starts an Alipay payment and shows its outcome. pay builds a quoted key="value" order string
 * from the order ID and amount, runs the SDK's PayTask on a new thread, and posts the raw result
 * string to a main-looper Handler. show pulls resultStatus out of that string with value and maps
 * it to a Toast message.
 */
package com.evritec.mall.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：把订单信息交给支付宝 SDK（在后台线程里），再在主线程提示支付结果。
 */
public class Pay {

	/** 商户 PID 与收款账号 */
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	public static final String SELLER = "YOUR_ALIPAY_SELLER";

	private Activity activity;
	/**
	 * Bound to the main looper, so show runs on the UI thread whichever thread calls pay.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public Pay(Activity activity) {
		this.activity = activity;
	}

	/** money 为元，如 "12.5" */
	public void pay(String orderId, String money) {
		// The amount goes in as given; for example "12.5" ends up as total_fee="12.5".
		final String orderInfo = getOrderInfo(orderId, money);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay 会阻塞，不能在主线程调用
				final String result = new PayTask(activity).pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						show(result);
					}
				});
			}
		}).start();
	}

	private String getOrderInfo(String orderId, String money) {
		// orderId is used as out_trade_no and also inside subject and body, with no escaping, so a
		// value containing a double quote would break the quoting.
		return "partner=\"" + PARTNER + "\"" + "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + orderId + "\"" + "&subject=\"订单" + orderId + "\""
				+ "&body=\"订单" + orderId + "\"" + "&total_fee=\"" + money + "\""
				+ "&service=\"mobile.securitypay.pay\"" + "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}

	/** resultStatus: 9000 成功，8000 处理中，6001 用户取消，其它失败 */
	private void show(String result) {
		String status = value(result, "resultStatus");
		String msg;
		if ("9000".equals(status)) {
			msg = "支付成功";
		} else if ("8000".equals(status)) {
			msg = "支付结果确认中";
		} else if ("6001".equals(status)) {
			msg = "支付已取消";
		} else {
			msg = "支付失败";
		}
		Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/** 取出 key={...} 中的值 */
	private static String value(String result, String key) {
		String start = key + "={";
		int i = result == null ? -1 : result.indexOf(start);
		if (i < 0) {
			return "";
		}
		i += start.length();
		int j = result.indexOf("}", i);
		return j < 0 ? "" : result.substring(i, j);
	}
}
