/*
 * Adapts sort-option strings to rows in a popup list, with the text of the row at selectedPosition
 * in red and the rest in gray. The row's TextView is cached in a Holder tag. setSelectedPosition
 * stores the new index and calls notifyDataSetChanged, so the list rebinds and moves the red text.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.mall.R;

import java.util.ArrayList;

/**
 * 排序弹窗列表: one row per sort text; the selected row has red text.
 */
public class PopListAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<String> text = new ArrayList<String>();
	/**
	 * Defaults to 0, so the first option shows as chosen until setSelectedPosition is called.
	 */
	private int selectedPosition = 0;

	public PopListAdapter(Context context, ArrayList<String> text) {
		super();
		this.context = context;
		this.text = text;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return text.size();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.filter_popwindow_item, null);
			holder = new Holder();
			holder.textView = (TextView) convertView.findViewById(R.id.main_pop_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.textView.setText(text.get(position));
		// Color is set in both branches so a recycled row does not keep red from the position it
		// showed before.
		if (selectedPosition == position) {
			holder.textView.setTextColor(Color.RED);
		} else {
			holder.textView.setTextColor(Color.GRAY);
		}
		return convertView;
	}

	public static class Holder {
		private TextView textView;
	}

	/**
	 * Any int is accepted; a position with no matching row simply leaves every row gray.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}
}
