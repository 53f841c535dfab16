/*
 * Scrolls the parent ViewGroup vertically with the finger, between 0 and the height of its first
 * child, before passing each event to ViewPager. A down caches the parent, the raw Y and that
 * height; later events scroll the parent by the change in raw Y since lastY. Interception takes
 * every down, and takes moves while the parent's scroll is at most 234.
 */
package com.norsavan.shoppingcart.shoppingcartdemo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.norsavan.shoppingcart.shoppingcartdemo.assistant.onMoveListener;

public class ReViewPager extends ViewPager {
	/**
	 * ScrollY
	 */
	private float scrollY;
	/**
	 * 上一次手指的Y坐标
	 */
	private int lastY;
	/**
	 * content可折叠的最大高度
	 */
	private int canScrollDistance;
	/**
	 * 滑动的ViewGroup(即头部和底部的Parent)
	 */
	private ViewGroup view;

	onMoveListener moveListener;

	public void setMoveListener(onMoveListener moveListener) {
		this.moveListener = moveListener;
	}

	public ReViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public ReViewPager(Context context) {
		super(context);
		init();
	}

	private void init() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int currentY=(int) ev.getRawY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN){
			view = (ViewGroup) getParent();
			lastY=(int) ev.getRawY();
			canScrollDistance=((ViewGroup)getParent()).getChildAt(0).getHeight();
			return super.onTouchEvent(ev);
		}else if(currentY<lastY){
			if(view.getScrollY() < canScrollDistance){
				// A finger moving up scrolls the parent down by the same distance, clamped just
				// below so it never passes the header height.
				view.scrollBy(0, lastY-currentY);
				if(view.getScrollY()>canScrollDistance){
					view.scrollTo(0, canScrollDistance);
				}
				lastY=currentY;
				return super.onTouchEvent(ev);
			}
		}else if(currentY>=lastY ){
			if( view.getScrollY()<=0){
				// With the parent already at or above the top, a downward finger only pins it to
				// 0.
				view.scrollTo(0, 0);
				if(view.getScrollY()>0){
					view.scrollBy(0, lastY-currentY);
				}
				lastY=currentY;
				return super.onTouchEvent(ev);
			}
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			System.out.println("---进入down");
			lastY=(int) ev.getRawY();
			canScrollDistance=((ViewGroup)getParent()).getChildAt(0).getHeight();
			return true;
		case MotionEvent.ACTION_MOVE:
			currentY=(int) ev.getRawY();
			// Reached when neither branch above returned; scrollY predicts the parent's new
			// position, e.g. scroll 100, lastY 600 and currentY 640 give 60, which is not below 0,
			// so the parent scrolls by -40.
			scrollY = view.getScrollY() + lastY - currentY;
			System.out.println("scrollY:" + scrollY + "lastY:" + lastY
					+ "currentY:" + currentY);
			//上滑
			if (lastY < currentY) {
				if (scrollY < 0) {
					// 滑到顶部
					view.scrollTo(0, 0);
				} else {
					view.scrollBy(0, lastY - currentY);
				}
			} else if (lastY > currentY) {// 下滑
				if (scrollY > canScrollDistance) {
					view.scrollTo(0, canScrollDistance);
				} else {
					view.scrollBy(0, lastY - currentY);
				}
			}
			lastY = currentY;
			return super.onTouchEvent(ev);
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			System.out.println("进入拦截down---");
			if (view == null) {
				view = (ViewGroup) getParent();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			System.out.println(view.getScrollY() + "进入拦截move---");
			// A move past this scroll value falls through to default and is not intercepted.
			if (view.getScrollY() <= 234) {

				return true;
			}
		default:
			break;
		}
		return false;

	}

}
