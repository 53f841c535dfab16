/*
 * Same sliding, auto-cycling image pager as ImageViewPager, except that each page crops its image
 * to fill the view rather than fitting it whole.
 */
package com.evritec.mall.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 广告轮播：自动循环切换的图片，铺满显示，底部圆点指示当前页
 */
public class ImageCycleView extends ImageViewPager {

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleType = ImageView.ScaleType.CENTER_CROP;
	}

	public interface ImageCycleViewListener extends ImageViewListener {
	}
}
