/*
 * Radio group that places its buttons in wrapping rows. It measures them itself and hands
 * positioning to FlowViewGroup.flow, with 8dp spacing between buttons and between rows.
 */
package com.evritec.mall.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.evritec.mall.custom.FlowViewGroup;

/**
 * 自动换行的RadioGroup：按钮一行放不下时排到下一行
 */
public class RadioGroupAuto extends RadioGroup {
	private int spacing;

	public RadioGroupAuto(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				// Measured with margins, because flow adds each child's margins to its size and
				// offset.
				measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
			}
		}
		// An UNSPECIFIED width turns wrapping off and gives a single row.
		int[] size = FlowViewGroup.flow(this, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(),
				spacing, spacing, MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED, false);
		setMeasuredDimension(
				resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout always wraps at the width actually given, between the paddings.
		FlowViewGroup.flow(this, r - l - getPaddingLeft() - getPaddingRight(), spacing, spacing, true, true);
	}
}
