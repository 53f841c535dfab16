/*
 * Shows one image full screen. The URL comes from the "phone_url" intent extra, ImageLoader loads
 * it into the ImageView with Constants.IM_IMAGE_OPTIONS, and tapping either the back button or the
 * surrounding layout closes the screen.
 */
package com.evritec.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.image.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Photo_for_shop extends BaseActivity implements View.OnClickListener {
	Intent intent;
	Button photo_back;
	ImageView photo;
	RelativeLayout lin_photo;
	String phone_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_for_shop);
		intent=getIntent();
		// Read here before findViewById runs, because that method passes phone_url straight to
		// ImageLoader.
		phone_url=intent.getStringExtra("phone_url");
		findViewById();
	}

	@Override
	protected void findViewById() {
		photo_back=(Button)findViewById(R.id.photo_back);
		photo=(ImageView)findViewById(R.id.photo);
		lin_photo=(RelativeLayout)findViewById(R.id.lin_phone);
		ImageLoader.getInstance().displayImage(phone_url, photo, Constants.IM_IMAGE_OPTIONS);
		photo_back.setOnClickListener(this);
		lin_photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both ids only call finish, so a tap anywhere on lin_phone dismisses the image just as
		// the back button does.
		switch (v.getId()) {
		case R.id.photo_back:
			finish();
			break;
			case R.id.lin_phone:
				finish();
				break;
		default:
			break;
		}
	}

}
