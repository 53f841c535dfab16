/*
 * Horizontal scroll view that polls its scroll offset every 100 ms after startScrollerTask. Once
 * the offset is unchanged between two checks, it tells the listener the scroll stopped and whether
 * it rests at the left edge, the right edge or in between.
 */
package com.evritec.mall.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 可通知滚动停止位置（左端、中间、右端）的横向ScrollView
 */
public class ScrollViewCustom extends HorizontalScrollView {
	private static final int CHECK_DELAY = 100;
	private OnScrollStopListner onScrollStopListner;
	private int lastScrollX;

	private Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			if (lastScrollX != getScrollX()) {
				lastScrollX = getScrollX();
				postDelayed(scrollerTask, CHECK_DELAY);
				return;
			}
			if (onScrollStopListner == null) {
				return;
			}
			onScrollStopListner.onScrollStoped();
			View child = getChildAt(0);
			if (lastScrollX <= 0) {
				onScrollStopListner.onScrollToLeftEdge();
			} else if (child != null
					&& lastScrollX + getWidth() - getPaddingLeft() - getPaddingRight() >= child.getWidth()) {
				onScrollStopListner.onScrollToRightEdge();
			} else {
				onScrollStopListner.onScrollToMiddle();
			}
		}
	};

	public ScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 手指抬起后调用，滚动停止时通知监听 */
	public void startScrollerTask() {
		lastScrollX = getScrollX();
		// Removing first keeps a single poll chain running.
		removeCallbacks(scrollerTask);
		postDelayed(scrollerTask, CHECK_DELAY);
	}

	public void setOnScrollStopListner(OnScrollStopListner listner) {
		onScrollStopListner = listner;
	}

	public interface OnScrollStopListner {
		void onScrollToRightEdge();

		void onScrollToMiddle();

		void onScrollToLeftEdge();

		void onScrollStoped();
	}
}
