/*
 * Shows a set of image URLs as swipeable pages, with a row of dots at the bottom center marking
 * the current page. setImageResources copies the URLs, builds one dot per image and installs a new
 * adapter. It then starts a timer that advances one page every 3 s and wraps back to the first.
 * Touching the view pauses the timer until the finger lifts. Loading each image and handling taps
 * are left to the ImageViewListener.
 */
package com.evritec.mall.image;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evritec.mall.R;

/**
 * 图片浏览：可左右滑动、自动循环切换的图片，底部圆点指示当前页
 */
public class ImageViewPager extends FrameLayout {
	private static final int CYCLE_DELAY = 3000;
	private ViewPager pager;
	private LinearLayout dotGroup;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ImageViewListener listener;
	private Handler handler = new Handler();
	/** 图片缩放方式：浏览时完整显示 */
	protected ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	private Runnable cycleTask = new Runnable() {
		@Override
		public void run() {
			// With one image or none, the task ends without rescheduling, so cycling stops. With 3
			// images, page 2 goes to (2 + 1) % 3 = 0.
			if (imageUrls.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % imageUrls.size());
				handler.postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dotGroup = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = dp(8);
		addView(dotGroup, params);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/** 设置图片地址并开始轮播 */
	public void setImageResources(ArrayList<String> imageUrls, ImageViewListener listener) {
		// Stored as a copy, so later changes to the caller's list do not change what the adapter
		// counts.
		this.imageUrls = new ArrayList<String>(imageUrls);
		this.listener = listener;
		dotGroup.removeAllViews();
		for (int i = 0; i < this.imageUrls.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
			params.leftMargin = params.rightMargin = dp(4);
			dotGroup.addView(dot, params);
		}
		// From here on the listener is required, because the adapter calls it for every page it
		// creates and for every tap.
		pager.setAdapter(new CycleAdapter());
		selectDot(0);
		startImageCycle();
	}

	/** 停止轮播 */
	public void pushImageCycle() {
		handler.removeCallbacks(cycleTask);
	}

	private void startImageCycle() {
		// Clearing first leaves at most one pending task, so repeated starts do not speed up the
		// cycle.
		pushImageCycle();
		handler.postDelayed(cycleTask, CYCLE_DELAY);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Handled in dispatchTouchEvent so the pause sees every gesture, including those the pager
		// consumes.
		if (action == MotionEvent.ACTION_DOWN) {
			pushImageCycle();// 手指按下时暂停
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startImageCycle();
		}
		return super.dispatchTouchEvent(ev);
	}

	private void selectDot(int position) {
		for (int i = 0; i < dotGroup.getChildCount(); i++) {
			// A position with no matching dot leaves all dots gray.
			dotGroup.getChildAt(i).setBackgroundResource(i == position
					? R.drawable.button_circle_black : R.drawable.button_circle_gray);
		}
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which becomes 5.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class CycleAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			// Each page is a new ImageView; destroyItem removes it, and isViewFromObject works
			// because the view itself serves as the page key.
			imageView.setScaleType(scaleType);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(position, v);
				}
			});
			container.addView(imageView);
			listener.displayImage(imageUrls.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface ImageViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(int position, View imageView);
	}
}
