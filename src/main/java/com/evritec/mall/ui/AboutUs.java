/*
 * Shows the app's version name. It reads the name through Constants and initializes Constants on
 * first use; if the name is still missing, only the label is shown.
 */
package com.evritec.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.image.Constants;

/**
 * 关于我们：显示当前版本
 */
public class AboutUs extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		findViewById();
	}

	@Override
	protected void findViewById() {
		if (Constants.versionName == null) {
			Constants.initVersion(this);
		}
		((TextView) findViewById(R.id.app_version)).setText("当前版本："
				+ (Constants.versionName == null ? "" : Constants.versionName));
	}

	public void aboutBack(View v) {
		finish();
	}
}
