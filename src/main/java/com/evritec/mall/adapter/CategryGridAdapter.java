/*
 * Fills a grid with one text cell per child category name. Each cell is inflated once and keeps
 * its TextView in a Holder tag for reuse. The cell is rebound with categorys.get(position) on
 * every call.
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
 * 二级分类网格: one cell per child category name.
 */
public class CategryGridAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<String> categorys = new ArrayList<String>();

	public CategryGridAdapter(Context context, ArrayList<String> categorys) {
		super();
		this.context = context;
		// The caller's list is kept by reference, so the grid only shows later changes after the
		// adapter is told to refresh.
		this.categorys = categorys;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the grid shows no cells instead of throwing.
		return categorys == null ? 0 : categorys.size();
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
		// A null convertView means no recycled cell is available, so one is inflated and its
		// TextView is cached in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_grid_item, null);
			holder = new Holder();
			holder.infoText = (TextView) convertView.findViewById(R.id.category_info);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.infoText.setText(categorys.get(position));
		return convertView;
	}

	public static class Holder {
		private TextView infoText;
	}
}
