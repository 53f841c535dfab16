/*
 * Adapts a list of category names to rows for a list view. getView inflates a row once, caches its
 * TextView in a Holder tag, and restyles every row on each bind. Whichever row matches
 * selectedPosition is drawn red on white and the rest dark gray on light gray. setSelectedPosition
 * changes the highlight and redraws the list.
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
 * 分类弹窗左侧列表: one row per category name; the selected row is white with red text.
 */
public class CategoryLeftAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<String> categorys = new ArrayList<String>();
	/**
	 * Starts at 0, so the first row is highlighted before any selection is made.
	 */
	private int selectedPosition = 0;

	public CategoryLeftAdapter(Context context, ArrayList<String> categorys) {
		super();
		this.context = context;
		// The caller's list is kept rather than copied, so changes to it appear after
		// notifyDataSetChanged; a null list makes getCount throw.
		this.categorys = categorys;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return categorys.size();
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
			convertView = inflater.inflate(R.layout.categorize_item, null);
			holder = new Holder();
			holder.textView = (TextView) convertView.findViewById(R.id.mainitem_txt);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.textView.setText(categorys.get(position));
		// Both branches set text and background colors, because a recycled row may still carry the
		// highlight from its old position.
		if (selectedPosition == position) {
			holder.textView.setTextColor(Color.RED);
			holder.textView.setBackgroundColor(Color.WHITE);
		} else {
			holder.textView.setTextColor(Color.DKGRAY);
			holder.textView.setBackgroundColor(Color.rgb(240, 240, 240));
		}
		return convertView;
	}

	public static class Holder {
		private TextView textView;
	}

	/**
	 * notifyDataSetChanged makes the list call getView again, which moves the highlight to the new
	 * row.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}
}
