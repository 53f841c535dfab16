/*
 * Lays children out in rows like text: each visible child goes to the right of the previous one
 * and starts a new row when it would pass the available width. onMeasure measures the children and
 * runs the shared static flow pass without placing them, to size the group. onLayout runs the same
 * pass again with placing on. Spacing between children comes from the FlowLayout attributes and
 * defaults to 8dp.
 */
package com.evritec.mall.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evritec.mall.R;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换行（间距见 FlowLayout 属性）
 */
public class FlowViewGroup extends ViewGroup {
	private int horizontalSpacing;
	private int verticalSpacing;

	public FlowViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default spacing of 8dp in pixels, truncated, so at density 2.0 it is 16 px.
		int def = (int) (8 * getResources().getDisplayMetrics().density);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, def);
		verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, def);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
			}
		}
		// An UNSPECIFIED width spec gives no limit to wrap at, so everything is measured as one
		// row.
		int[] size = flow(this, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(),
				horizontalSpacing, verticalSpacing, MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED, false);
		setMeasuredDimension(
				resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(this, r - l - getPaddingLeft() - getPaddingRight(), horizontalSpacing, verticalSpacing, true, true);
	}

	/**
	 * Puts the measured children of a group left to right, starting a new line where one does not fit in
	 * maxWidth (when wrap); with place, also lays them out inside the padding. Returns the {width, height} used.
	 */
	public static int[] flow(ViewGroup group, int maxWidth, int horizontalSpacing, int verticalSpacing,
			boolean wrap, boolean place) {
		// x is the next left offset in the current row, y the top of that row, and width the
		// widest row end seen, all relative to the padding box.
		int x = 0, y = 0, lineHeight = 0, width = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int left = 0, right = 0, top = 0, bottom = 0;
			if (child.getLayoutParams() instanceof MarginLayoutParams) {
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				left = lp.leftMargin;
				right = lp.rightMargin;
				top = lp.topMargin;
				bottom = lp.bottomMargin;
			}
			int w = child.getMeasuredWidth() + left + right;
			int h = child.getMeasuredHeight() + top + bottom;
			// The x > 0 test keeps a child wider than maxWidth on the row it starts, instead of
			// leaving an empty row. Example with maxWidth 300, spacing 16 and widths of 120: the
			// second child starts at 136 and ends at 256. The third would end at 392, so it wraps
			// to y = first row height + 16.
			if (x > 0 && wrap && x + w > maxWidth) {
				y += lineHeight + verticalSpacing;
				x = 0;
				lineHeight = 0;
			}
			if (place) {
				int l = group.getPaddingLeft() + x + left, t = group.getPaddingTop() + y + top;
				child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
			}
			// width stops at the child's right edge, so trailing spacing is not counted; with no
			// visible children the result is {0, 0}.
			width = Math.max(width, x + w);
			x += w + horizontalSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
		return new int[] {width, y + lineHeight};
	}
}
