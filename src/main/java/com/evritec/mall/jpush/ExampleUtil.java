/*
 * Reports network availability by delegating to a new Connection instance.
 */
package com.evritec.mall.jpush;

import android.content.Context;

import com.evritec.mall.base.Connection;

public class ExampleUtil {

	public static boolean isConnected(Context context) {
		return new Connection().isNetworkAvailable(context);
	}
}
