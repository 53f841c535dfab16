/*
 * Expandable list that measures to the full height of all its rows. Its height spec is replaced by
 * the largest size a MeasureSpec can hold, in AT_MOST mode, so it can sit inside a scrolling
 * parent.
 */
package com.evritec.mall.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 显示全部行的ExpandableListView，用于ScrollView中
 */
public class MyExpandableList extends ExpandableListView {

	public MyExpandableList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
