/*
 * Converts dp to whole pixels; for example, 10 dp at density 1.5 gives 15 + 0.5, which truncates
 * to 15.
 */
package com.evritec.mall.util;

import android.content.Context;

/**
 * dp 与像素换算.
 */
public class DensityUtils {

	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
