/*
 * Fills an ExpandableListView with a single empty-state group header and no children. The group
 * view sets its text from type: "5" gives the empty-cart message, and any other value, null
 * included, gives the no-orders message. getChildrenCount is always 0 and no child is selectable,
 * so the list never expands into rows.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evritec.mall.R;

/**
 * 空列表提示 for an ExpandableListView: one group with no children. Type "5" is the shopping cart.
 */
public class NoOrderAdapter extends BaseExpandableListAdapter {
	Context context;
	private LayoutInflater inflater;
	private String type;

	public NoOrderAdapter(Context context, String type) {
		super();
		this.context = context;
		// type only decides which message getGroupView shows; getGroup returns it as is.
		this.type = type;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With zero children getChildView should not be reached; it only returns a plain View as a
		// fallback.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return type;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.no_order_title, null);
		}
		// The text is looked up and set on every call instead of being cached, so a recycled
		// header always matches the current type.
		TextView titleText = (TextView) convertView.findViewById(R.id.no_order_title);
		if ("5".equals(type)) {
			titleText.setText("购物车还是空的，快去逛逛吧");
		} else {
			titleText.setText("暂无相关订单");
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(context);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
