/*
 * Full-screen popup that pages through a list of image URLs in an ImageViewPager, loading each
 * page through the shared ImageLoader with the IM_MAIN_ADD options. The constructor takes a
 * FragmentActivity, binds the given list to the pager and sets the window to fill the screen. The
 * dismiss button closes the popup and then calls pushImageCycle on the pager.
 */
package com.evritec.mall.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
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
public class NewPhotoPop extends PopupWindow {
	
	private View mAccountView;
	private Button dismissButton;
	private TextView amountText;
	private ImageViewPager viewPager;
	private ArrayList<String> images=new ArrayList<String>();
	
	
	public NewPhotoPop(final FragmentActivity context,ArrayList<String> images) {
		super(context);
		
		this.images = images;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAccountView = inflater.inflate(R.layout.photo_pop, null);
		
		amountText = (TextView) mAccountView.findViewById(R.id.photo_amount);
		
		
		dismissButton = (Button) mAccountView.findViewById(R.id.photo_dismiss);
		// The handler reads viewPager only when clicked, after the assignment below, so viewPager
		// is set by then.
		dismissButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				viewPager.pushImageCycle();
			}
		});
		
		viewPager = (ImageViewPager) mAccountView.findViewById(R.id.photo_view);
		// photoViewListener is a field initializer, which runs before this constructor body, so it
		// is non-null here.
		viewPager.setImageResources(images, photoViewListener);
		
		
		setContentView(mAccountView);
		setWidth(LayoutParams.MATCH_PARENT);
		// Unlike the bottom popups, no animation style is set and the height fills the screen.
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
