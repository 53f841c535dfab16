/*
 * A list adapter with exactly one disabled row, which shows a fixed hint layout. The layout is a
 * protected field, so a subclass can swap in a different hint by assigning it in its constructor.
 * Because areAllItemsEnabled and isEnabled return false, the hint row cannot be tapped or
 * selected.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evritec.mall.R;

/**
 * 收货地址为空时的单行提示; the row is not clickable.
 */
public class NoAddAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	/** 提示行的布局 */
	protected int layout = R.layout.no_add_list;

	public NoAddAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Always one row, so the hint shows however many addresses exist elsewhere.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row has no data to bind, so a recycled view is returned unchanged and the layout is
		// inflated only the first time.
		if (convertView == null) {
			convertView = inflater.inflate(layout, null);
		}
		return convertView;
	}
}
