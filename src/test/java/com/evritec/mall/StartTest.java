/*
 * Drives the launch and the home tab under Robolectric against a mall server started once for the
 * class: the splash screen, the login gate on the cart and personal tabs, the home page answer
 * stored into prefs, the update check, press-back-twice to exit, and the fallback to the cached
 * page. Server behaviour is switched through `MallServer.BROKEN`, the `mall.release` system
 * property and `offline()`; the first two are reset in `finally` blocks, because every test uses
 * the same server.
 */
package com.evritec.mall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.mall.server.MallServer;
import com.evritec.mall.ui.AdActivity;
import com.evritec.mall.ui.InputLoginActivity;
import com.evritec.mall.ui.MainActivity;
import com.evritec.mall.ui.TabHostActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.evritec.mall.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the home tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Runs once before any test of the class, so all tests share one server and the prefs it leads
	 * the app to write.
	 */
	@BeforeClass
	public static void startServer() {
		server();
	}

	@Test
	public void firstLaunchGoesToTabsLaterLaunchShowsStoredAd() throws Exception {
		// With no stored splash image, the splash starts the tab host at once.
		AdActivity first = open(AdActivity.class, null);
		assertEquals(TabHostActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		// Once an image URL is stored, the splash shows it and starts nothing straight away; the
		// sleep lets the real time pass that the splash waits before it moves on to the tab host.
		prefs("image").edit().putString("image", System.getProperty("mall.base") + "img/splash.jpg").commit();
		final AdActivity later = open(AdActivity.class, null);
		assertNull(shadowOf(later).getNextStartedActivity());
		Thread.sleep(3200);
		assertEquals(TabHostActivity.class.getName(), started(later).getComponent().getClassName());
	}

	@Test
	public void loggedOutCartAndPersonalTabsAskForLogin() throws Exception {
		TabHostActivity host = open(TabHostActivity.class, null);
		for (int tab : new int[] {R.id.shopping_cart_page, R.id.personal_center_page}) {
			click(host, tab);
			assertEquals(InputLoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
			assertEquals("首页", host.getTabHost().getCurrentTabTag());
		}
	}

	@Test
	public void homeTabShowsServerPageForPositionAndDefaultAddress() throws Exception {
		logIn("1|13800000001");
		TabHostActivity host = open(TabHostActivity.class, null);
		MainActivity home = (MainActivity) tab(host);
		final ListView list = (ListView) host.findViewById(R.id.main_list);
		// Waits for more than two home items and a stored default address, since both come from
		// separate answers after the tab opens.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 2
						&& prefs("address").getString("location", "").length() > 0;
			}
		});
		assertEquals("天安门", ((android.widget.Button) host.findViewById(R.id.address_btn)).getText().toString());
		// The device position is stored as latitude and longitude joined by `_`.
		assertEquals("39.9087_116.3975", prefs("location").getString("latLng", ""));
		assertEquals("北京市东城区王府井大街1号", prefs("address").getString("location", ""));
		assertFalse(prefs("image").getString("image", "").isEmpty());
		// the splash ad and a banner the app was handed answer the server's placeholder images
		assertEquals("PNG", new String(bytes(prefs("image").getString("image", ""), "image/png"), 1, 3, "US-ASCII"));
		String banner = new org.json.JSONObject(prefs("cache").getString("data", "")).getJSONArray("ad").getJSONObject(0).getString("app_img");
		assertEquals("PNG", new String(bytes(banner, "image/png"), 1, 3, "US-ASCII"));
		assertTrue(prefs("cache").getString("data", "").contains("超市便利"));
		assertNull("the update check answers no update", ShadowAlertDialog.getLatestAlertDialog());

		// a newer published release asks to update, and 立即更新 opens its download; the installed version asks nothing
		String apk = System.getProperty("mall.base") + "mall-2.apk";
		// The property is version, tip text and download URL separated by `|`. Version 2 asks to
		// update, while version 1, the installed one, asks nothing.
		System.setProperty("mall.release", "2|修复若干问题|" + apk);
		try {
			MainActivity newer = open(MainActivity.class, null);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("修复若干问题", ((TextView) ask.findViewById(R.id.tv_tip)).getText().toString());
			dialogButton(DialogInterface.BUTTON_POSITIVE);
			Intent download = shadowOf(newer).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + " " + apk, download.getAction() + " " + download.getDataString());
			// The reset clears the dialog from the first check, so the `assertNull` below sees
			// only what the second `MainActivity` opens.
			ShadowAlertDialog.reset();
			System.setProperty("mall.release", "1|当前版本|" + apk);
			open(MainActivity.class, null);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			System.clearProperty("mall.release");
		}

		// back asks once more; two seconds later it asks again, every time
		for (int i = 0; i < 2; i++) {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(home.isFinishing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			assertFalse((Boolean) field(home, "isExit"));
		}
	}

	@Test
	public void firstLaunchWithFailedRequestDropsSpinner() throws Exception {
		// Clearing the cache makes this a first launch with no page to fall back on; the failed
		// `main_V3` request must still dismiss the progress dialog.
		prefs("cache").edit().clear().commit();
		MallServer.BROKEN.add("main_V3");
		try {
			MainActivity home = open(MainActivity.class, null);
			final Dialog spinner = (Dialog) field(home, "progressDialog");
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !spinner.isShowing();
				}
			});
		} finally {
			MallServer.BROKEN.remove("main_V3");
		}
	}

	@Test
	public void withoutNetworkHomeShowsCachedPage() throws Exception {
		// The first open fills the `cache` prefs, and this new `MainActivity`, opened after
		// `offline()`, must show that cached page with a failure toast.
		tab(open(TabHostActivity.class, null));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prefs("cache").getString("data", "").length() > 0;
			}
		});
		offline();
		Activity home = open(MainActivity.class, null);
		assertEquals("网络加载失败", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) home.findViewById(R.id.main_list);
		assertTrue(list.getAdapter().getCount() > 2);
	}
}
