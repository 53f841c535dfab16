package com.evritec.mall;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritec.mall.ui.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does: the mall server of stubs/, a device position, the launcher activity, the splash
 * to the tab host. Prints the screen's texts and saves target/start.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Ui.server();
		System.out.println("server: " + System.getProperty("mall.base"));
		Activity splash = Robolectric.buildActivity(AdActivity.class).setup().get();
		Activity screen = Ui.open(shadowOf(splash).getNextStartedActivity());
		Activity tab = screen instanceof TabActivity ? Ui.tab((TabActivity) screen) : screen;
		View root = screen.getWindow().getDecorView();
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			// laid out at the screenshot's size, so that the rows it shows load their images too
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Thread.sleep(100);
		}
		System.out.println("screen: " + screen.getClass().getName() + " showing " + tab.getClass().getName());
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("texts:" + texts);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
