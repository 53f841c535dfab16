/*
 * Shows the second-level list for one CategoryUtil. Row 0 is always "全部", and the following rows
 * come from getDetails().get(dataPosition - 1); a dataPosition of 0 gives only the "全部" row. The
 * row at selectedPosition is drawn in red with its image visible, and all other rows are gray with
 * the image hidden. Both setters call notifyDataSetChanged. setDataPosition leaves
 * selectedPosition unchanged, so callers must reset the selection themselves when the list
 * changes.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.util.CategoryUtil;

public class CategoryRightAdapter extends BaseAdapter {
	Context context;
	
	private int selectedPosition = 0;
	private CategoryUtil categoryUtil;
	private LayoutInflater inflater;
	private int dataPosition = 0;

	public CategoryRightAdapter(Context context,CategoryUtil categoryUtil) {
		super();
		this.context = context;
		this.categoryUtil = categoryUtil;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// Example: if dataPosition is 2 and details entry 1 holds three names, there are four
		// rows: "全部" followed by those three names.
		return dataPosition ==0 ? 1:categoryUtil.getDetails().get(dataPosition-1).size()+1;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_right_item, null);

			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.category_right_text);
			holder.image = (ImageView) convertView
					.findViewById(R.id.category_right_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (selectedPosition == position) {
			holder.textView.setTextColor(Color.RED);
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.textView.setTextColor(Color.GRAY);
			holder.image.setVisibility(View.GONE);
		}
		// Row positions are shifted by one against the details list because "全部" occupies row 0,
		// so row 1 shows entry 0.
		if(position ==0)
			holder.textView.setText("全部");
		else
			holder.textView.setText(categoryUtil.getDetails().get(dataPosition-1).get(position-1));

		return convertView;
	}

	public static class ViewHolder {
		private TextView textView;
		private ImageView image;
	}

	public void setDataPosition(int position) {
		dataPosition = position;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public Integer getDataPosition() {
		return dataPosition;
	}
}
