/*
 * Adapts delivery-way names to popup rows, one TextView per row cached in a Holder tag. Each bind
 * sets the name at that position. The count is the list's size, so the list must not be null.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.mall.R;

import java.util.ArrayList;

/**
 * 配送方式列表: one row per delivery way name.
 */
public class SendPopAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<String> sendWay = new ArrayList<String>();

	public SendPopAdapter(Context context, ArrayList<String> sendWay) {
		super();
		this.context = context;
		// The caller's list is held by reference; a null list makes getCount throw.
		this.sendWay = sendWay;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return sendWay.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when none can be recycled; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.send_way_pop_item, null);
			holder = new Holder();
			holder.wayText = (TextView) convertView.findViewById(R.id.send_way_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.wayText.setText(sendWay.get(position));
		return convertView;
	}

	public static class Holder {
		private TextView wayText;
	}
}
