/*
 * EditText that shows a clear icon as its right compound drawable only while it has focus and
 * holds text. The constructor keeps an XML right drawable or falls back to a 20dp ic_error icon,
 * then hides it. onTextChanged and onFocusChanged both recompute visibility, and a touch release
 * over the icon's area empties the text.
 */
package com.evritec.mall.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.evritec.mall.R;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点击清空
 */
public class ClearEditText extends EditText {
	private Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right drawable; an XML drawable with empty bounds is given its intrinsic
		// size so it can be drawn.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.ic_error);
			// 20dp in pixels; for example density 2.0 gives 40 by 40.
			int size = (int) (20 * getResources().getDisplayMetrics().density);
			clearDrawable.setBounds(0, 0, size, size);
		} else if (clearDrawable.getBounds().isEmpty()) {
			clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
					clearDrawable.getIntrinsicHeight());
		}
		setClearIconVisible(false);
	}

	private void setClearIconVisible(boolean visible) {
		if (clearDrawable == null) {
			return;// 父类构造中回调时尚未初始化
		}
		Drawable[] ds = getCompoundDrawables();
		// The left, top and bottom drawables are passed back unchanged; only the right slot is
		// switched.
		setCompoundDrawables(ds[0], ds[1], visible ? clearDrawable : null, ds[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		setClearIconVisible(hasFocus() && text.length() > 0);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && getText().length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch must be a release while the icon is showing, with x between the start of the
		// right compound padding and the inner edge of the right padding.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			// setText("") fires onTextChanged, which hides the icon again; returning true consumes
			// the event.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
