/*
 * Registers the device with JPush under an alias cut from the stored token. setAlias posts the
 * alias to a handler, which calls setAliasAndTags. The callback reposts the same message a minute
 * later on result code 6002 while connected.
 */
package com.evritec.mall.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.jpush.ExampleUtil;

import java.util.Set;

public class JpushAlias {
	public static final String TAG = BaseActivity.class.getSimpleName();
	private static final int MSG_SET_ALIAS = 1001;

	Context context;
	private SharedPreferences preferences;

	public JpushAlias(Context c) {
		this.context = c;
	}

	/**
	 * Created with no Looper argument, the handler binds to the constructing thread's looper, so a
	 * JpushAlias must be built on a thread that has one.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(context, (String) msg.obj, null,
						mAliasCallback);
				break;
			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}

	};

	public void setAlias() {
		preferences = context.getSharedPreferences("mall", Context.MODE_PRIVATE);
		if (preferences.getString("idToken", "").length() != 0) {
			// The alias is the part of the token before the first '|'
			String alias = preferences.getString("idToken", "").split("\\|")[0];
			// A token with no '|' is used whole, since split then returns it as the sole element.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
		}
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Any other code ends here with no retry.
			switch (code) {
			case 6002:
				// Retry after a minute if the network is available
				if (ExampleUtil.isConnected(context)) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				break;
			}
		}
	};

}
