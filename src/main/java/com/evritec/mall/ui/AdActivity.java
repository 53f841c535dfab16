/*
 * Launch screen that either goes straight to the tabbed main screen or first shows a stored ad
 * image for three seconds. A launch counter kept in the private "count" preferences makes the
 * choice: findViewById reads it, and every path ends in adFinish, which raises the counter, opens
 * TabHostActivity and closes this screen.
 */
package com.evritec.mall.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.image.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

public class AdActivity extends BaseActivity {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private int count;
	private ImageView appImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		findViewById();
	}

	@Override
	protected void findViewById() {
		appImage = (ImageView) findViewById(R.id.app_image);
		preferences = getSharedPreferences("count", MODE_PRIVATE);
		count = preferences.getInt("count", 0);
		// On the very first launch (count 0) no ad is shown and adFinish stores 1. The next launch
		// shows the ad if the stored image string is non-empty, then stores 2.
		if (count == 0) {
			adFinish();
		} else {
			if (getDate("image", "image").length()!=0) {
				ImageLoader.getInstance().displayImage(
						getDate("image", "image"), appImage,
						Constants.IM_IMAGE_OPTIONS);
				load();
			}else {
				adFinish();
			}
		}
	}

	/**
	 * 启动3秒后跳转
	 */
	public void load() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				adFinish();
			}
		}, 3000);
	}

	private void adFinish() {
		editor = preferences.edit();
		editor.putInt("count", ++count);
		editor.commit();
		startActivity(new Intent(AdActivity.this, TabHostActivity.class));
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

}
