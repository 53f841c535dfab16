/*
 * Button that centers its left icon (or, if there is none, its right icon) together with its text.
 * onDraw measures the text width plus icon width and padding, sets gravity to that side, and
 * shifts the canvas toward the middle by half of the leftover width.
 */
package com.evritec.mall.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * 左（或右）侧图标与文字一起居中显示的按钮
 */
public class DrawableCenterButton extends Button {

	public DrawableCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] ds = getCompoundDrawables();
		// The left drawable takes priority; with neither drawable the button draws as an ordinary
		// Button.
		Drawable d = ds[0] != null ? ds[0] : ds[2];
		if (d != null) {
			float body = getPaint().measureText(getText().toString())
					+ d.getBounds().width() + getCompoundDrawablePadding();
			// For example a 200px-wide button with 10px padding each side, 60px text, a 20px icon
			// and 10px drawable padding gives body 90 and dx (180 - 90) / 2 = 45.
			float dx = (getWidth() - getPaddingLeft() - getPaddingRight() - body) / 2;
			setGravity(Gravity.CENTER_VERTICAL | (ds[0] != null ? Gravity.LEFT : Gravity.RIGHT));
			// A left icon moves the content right by dx and a right icon moves it left, so the
			// icon and text sit together in the middle.
			canvas.translate(ds[0] != null ? dx : -dx, 0);
		}
		super.onDraw(canvas);
	}
}
