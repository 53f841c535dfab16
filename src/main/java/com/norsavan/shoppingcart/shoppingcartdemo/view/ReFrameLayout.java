/*
 * Reports a vertical drag's distance from its start to an onMoveListener. Each down records the
 * start Y and resets the offset, later moves are intercepted, and onTouchEvent negates the offset
 * before passing it on, so an upward drag gives a positive value.
 */
package com.norsavan.shoppingcart.shoppingcartdemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.norsavan.shoppingcart.shoppingcartdemo.assistant.onMoveListener;

public class ReFrameLayout extends FrameLayout {

	/**
	 * 按下坐标
	 */
	private int interDownY;
	/**
	 * 与第一次按下的Y差值
	 */
	private int offsetY=1;

	onMoveListener moveListener;

	public void setMoveListener(onMoveListener moveListener) {
		this.moveListener = moveListener;
	}

	public ReFrameLayout(Context context) {
		super(context);
	}

	public ReFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Start Y in this view's coordinates, kept for every move of the gesture.
			interDownY = (int) ev.getY();
			offsetY = 0;
			System.out.println("拦截-----down:" + interDownY);
			return super.onInterceptTouchEvent(ev);
		// Moves are intercepted while offsetY is below 200. offsetY is 0 again at each down, so the
		// first move is always intercepted.
		case MotionEvent.ACTION_MOVE:
			//当前展开高度小于Hearder高度时拦截
			return offsetY<200;
		default:
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// E.g. down at 500 and a move to 420 give -80, so the listener gets 80; a downward
			// drag of 200 or more ends interception of later moves.
			offsetY = (int) (event.getY() - interDownY);
			System.out.println("移动距离------++-:" + -offsetY);
			moveListener.contentMove(-offsetY);
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}



}
