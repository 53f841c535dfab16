/*
 * Reports whether the device has an active, connected network, using ConnectivityManager.
 */
package com.evritec.mall.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检测
 */
public class Connection {

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A missing service or no active network gives false, as does a network that exists but is
		// not connected.
		return info != null && info.isConnected();
	}
}
