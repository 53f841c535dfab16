/*
 * Base Activity that gathers shared helpers: toasts, intent extras, string SharedPreferences,
 * starting screens, phone calls and one-shot AMap location. Login state is a string in preferences
 * file "mall" under key "idToken". enCode turns it into a Base64 DES ciphertext for requests, and
 * desCode reverses that for server values. location asks for updates with this as listener; the
 * first AMapLocation callback removes them, and onDestroy releases the manager.
 */
package com.evritec.mall.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.evritec.mall.http.Key;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 所有界面的基类
 */
public abstract class BaseActivity extends Activity implements AMapLocationListener {

	private LocationManagerProxy locationManager;

	protected abstract void findViewById();

	public void DisPlay(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** 启动时传入的字符串参数 */
	public String bundle(String key) {
		return getIntent().getStringExtra(key);
	}

	public String getDate(String file, String key) {
		// Returns "" for a missing key, so callers cannot tell a stored empty string from no
		// value.
		return getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public void saveDate(String file, String key, String value) {
		// commit writes synchronously and returns only after the value is on disk.
		getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public void clearData(String file) {
		getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/** 登录后保存的 "用户ID|手机号"，空表示未登录 */
	public String token() {
		return getDate("mall", "idToken");
	}

	/** 把保存的登录信息加密成请求用的 idtoken */
	public String enCode() {
		// Flow: stored token, then platform-default bytes, then DES encryption, then Base64 with
		// no line breaks.
		return Base64.encodeToString(des(Cipher.ENCRYPT_MODE, token().getBytes()), Base64.NO_WRAP);
	}

	/** 解密服务器返回的 idtoken */
	public String desCode(String idtoken) {
		// The decrypted bytes are read with the platform default charset, the same one enCode
		// uses.
		return new String(des(Cipher.DECRYPT_MODE, Base64.decode(idtoken, Base64.NO_WRAP)));
	}

	private static byte[] des(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// Only the first 8 UTF-8 bytes of Key.KEY form the DES key, so Key.KEY must be at
			// least 8 bytes long or init fails.
			cipher.init(mode, new SecretKeySpec(Key.KEY.getBytes("UTF-8"), 0, 8, "DES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// Any crypto failure, such as a bad key, malformed Base64 ciphertext or wrong padding,
			// is rethrown unchecked, so enCode and desCode never return a partial result.
			throw new IllegalStateException(e);
		}
	}

	public int Dp2Px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to nearest; for example 10dp at density 1.5 is
		// 15.0 + 0.5 = 15.5, which truncates to 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 金额保留两位小数 */
	public double changeDouble(Double dou) {
		// Formatting with Locale.US keeps '.' as the decimal separator so parseDouble can read it
		// back; for example 3.14159 becomes "3.14", which becomes 3.14.
		return Double.parseDouble(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(dou));
	}

	public void takePhone(String phone) {
		// ACTION_CALL dials immediately, without a dialer screen, and needs the CALL_PHONE
		// permission; phoneDialog asks the user first.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}

	public void phoneDialog(final String phone) {
		new AlertDialog.Builder(this).setMessage(phone).setNegativeButton("取消", null)
				.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						takePhone(phone);
					}
				}).create().show();
	}

	/** 开始定位，结果交给 onLocationChanged(AMapLocation) */
	public void location() {
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}
		// Updates come back to this Activity as the listener, which it can do because it
		// implements AMapLocationListener.
		locationManager.requestLocationData("lbs", -1, 15, this);
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (locationManager != null) {
			// Stopping updates here makes each location() call give a single fix; a subclass that
			// overrides this must call super or updates keep coming.
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	protected void onDestroy() {
		if (locationManager != null) {
			// destroy releases the location manager; it runs before super.onDestroy and only if
			// location() was ever called.
			locationManager.destroy();
		}
		super.onDestroy();
	}
}
