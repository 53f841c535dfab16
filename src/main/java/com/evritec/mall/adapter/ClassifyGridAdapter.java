/*
 * Drives the grid of second-level category buttons for DetailCategory. It shows at most four
 * buttons until display() lifts that cap. A list of flags, kept alongside the entries, marks the
 * one selected button, which is drawn in a red tone; the first entry starts selected. Tapping a
 * button passes its category id to DetailCategory.gridClick and then moves the selection to that
 * button.
 */
package com.evritec.mall.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.ui.DetailCategory;
import com.evritec.mall.util.SecondCategoryUtil;

import java.util.ArrayList;

public class ClassifyGridAdapter extends BaseAdapter {
	DetailCategory context;
	private LayoutInflater inflater;
	private ArrayList<SecondCategoryUtil> secondUtils = new ArrayList<SecondCategoryUtil>();
	/**
	 * Holds one flag per entry in secondUtils and is filled once by setArray in the constructor.
	 * getView reads it by position, so it must stay as long as the list.
	 */
	private ArrayList<Boolean> check = new ArrayList<Boolean>();
	/**
	 * While this is false, getCount shows at most four cells; display() sets it.
	 */
	private boolean click = false;

	public ClassifyGridAdapter(DetailCategory context,
			ArrayList<SecondCategoryUtil> secondUtils) {
		super();
		this.context = context;
		this.secondUtils = secondUtils;
		inflater = LayoutInflater.from(context);
		setArray();
	}

	@Override
	public int getCount() {
		// For example, with 10 entries this returns 4 before display() and 10 after it; a list of
		// four or fewer entries always shows in full.
		return secondUtils.size() <= 4 ? secondUtils.size() : (click ? secondUtils
				.size() : 4);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.classify_grid_item, null);
			holder = new Holder();
			holder.classifyText = (Button) convertView
					.findViewById(R.id.grid_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.classifyText.setText(secondUtils.get(position).getName());
		// The category id is stored on the button's tag, and Click reads it back from the tapped
		// view.
		holder.classifyText.setTag(secondUtils.get(position).getId());
		if (check.get(position)) {
			holder.classifyText.setTextColor(Color.rgb(164, 40, 40));
		} else {
			holder.classifyText.setTextColor(context.getResources().getColor(
					R.color.textgray));
		}
		holder.classifyText.setOnClickListener(new Click(holder.classifyText,
				position));
		return convertView;
	}

	public class Click implements android.view.View.OnClickListener {
		TextView classifyText;
		int position;

		public Click(TextView classifyText, int position) {
			this.classifyText = classifyText;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			String tag = String.valueOf(v.getTag());
			context.gridClick(tag);
			handleArray(position);
		}

	}

	public static class Holder {
		private Button classifyText;
	}
	
	/**
	 * Marks only index 0 as selected. An empty list gets no flags, so nothing is selected.
	 */
	public void setArray() {
		for (int i = 0; i < secondUtils.size(); i++) {
			if (i == 0) {
				check.add(true);
			} else {
				check.add(false);
			}
		}
	}

	/**
	 * Leaves exactly one true flag, at position. For example, [true,false,false] with position 2
	 * becomes [false,false,true]. Each flag is replaced by a remove and then an insert at the same
	 * index, so the list length stays the same.
	 */
	public void handleArray(int position) {
		for (int i = 0; i < check.size(); i++) {
			if (position == i) {
				check.remove(i);
				check.add(i, true);
			} else {
				if (check.get(i)) {
					check.remove(i);
					check.add(i, false);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * notifyDataSetChanged makes the grid call getCount again, which now returns the full count.
	 */
	public void display(){
		click = true;
		notifyDataSetChanged();
	}

}
