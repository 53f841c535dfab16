package com.evritec.mall.adapter;

import android.content.Context;

import com.evritec.mall.R;

/**
 * 没有商家时的单行提示; the row is not clickable.
 */
public class NoShopAdapter extends NoAddAdapter {

	public NoShopAdapter(Context context) {
		super(context);
		layout = R.layout.no_shop_list;
	}
}
