// Stand-in for the Alipay SDK's PayTask, a billing service: no payment is made; pay() answers "cancelled" unless a
// test called setNextPaid(true) first, which makes the next call (only) answer "paid".
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean nextPaid;

	public PayTask(Activity activity) {
	}

	/** Makes the next pay() answer paid (9000) instead of cancelled (6001). */
	public static synchronized void setNextPaid(boolean paid) {
		nextPaid = paid;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return answer(orderInfo);
	}

	private static synchronized String answer(String orderInfo) {
		boolean paid = nextPaid;
		nextPaid = false;
		if (paid) {
			return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
		}
		return "resultStatus={6001};result={};memo={用户取消}";
	}
}
