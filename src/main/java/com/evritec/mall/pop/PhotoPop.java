/*
 * Full-screen popup that pages through a list of image URLs in an ImageViewPager, each page loaded
 * by the shared ImageLoader with the IM_MAIN_ADD options. It takes any Activity, binds the given
 * list to the pager, and sets the window to fill the screen with a partly transparent black
 * background. The dismiss button closes the popup and then calls pushImageCycle on the pager.
 */
package com.evritec.mall.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.image.Constants;
import com.evritec.mall.image.ImageViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class PhotoPop extends PopupWindow {
	
	private View mAccountView;
	private Button dismissButton;
	private TextView amountText;
	private ImageViewPager viewPager;
	private ArrayList<String> images=new ArrayList<String>();
	
	
	public PhotoPop(Activity context,ArrayList<String> images) {
		super(context);
		
		this.images = images;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAccountView = inflater.inflate(R.layout.photo_pop, null);
		
		amountText = (TextView) mAccountView.findViewById(R.id.photo_amount);
		
		
		dismissButton = (Button) mAccountView.findViewById(R.id.photo_dismiss);
		// viewPager is read only when this fires, after the assignment below.
		dismissButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				viewPager.pushImageCycle();
			}
		});
		
		viewPager = (ImageViewPager) mAccountView.findViewById(R.id.photo_view);
		// The photoViewListener field is initialized before this constructor body runs, so it is
		// non-null here.
		viewPager.setImageResources(images, photoViewListener);
		
		
		setContentView(mAccountView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
	
	}
	
	private ImageViewPager.ImageViewListener photoViewListener = new ImageViewPager.ImageViewListener() {
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView, Constants.IM_MAIN_ADD);
		}

		@Override
		public void onImageClick(int i, View v) {
			
		}
	};
	
}
