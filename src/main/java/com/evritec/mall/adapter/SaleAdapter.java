/*
 * Lists a goods item's promotions, taking row titles from getGoodsSales() and detail text from
 * getSalesInfo() at the same index. The row count comes from the titles list alone. A missing
 * detail is shown as empty text.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.util.GoodsMessageUtil;

/**
 * 促销列表: one row per promotion of the goods, its name and its detail text.
 */
public class SaleAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private GoodsMessageUtil messageUtil;

	public SaleAdapter(Context context, GoodsMessageUtil messageUtil) {
		super();
		this.context = context;
		this.messageUtil = messageUtil;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count follows the titles list, so a detail list of a different length neither adds
		// nor removes rows.
		return messageUtil.getGoodsSales().size();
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
			convertView = inflater.inflate(R.layout.sale_pop_item, null);
			holder = new Holder();
			holder.titleText = (TextView) convertView.findViewById(R.id.sale_title);
			holder.infoText = (TextView) convertView.findViewById(R.id.sale_info);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both lists are read fresh from messageUtil on every bind rather than copied in the
		// constructor.
		holder.titleText.setText(messageUtil.getGoodsSales().get(position));
		// Empty entries are skipped separately in both lists, so an info may be missing.
		if (position < messageUtil.getSalesInfo().size()) {
			holder.infoText.setText(messageUtil.getSalesInfo().get(position));
		} else {
			// The detail is cleared explicitly so a recycled row never shows another promotion's
			// text.
			holder.infoText.setText("");
		}
		return convertView;
	}

	public static class Holder {
		private TextView titleText;
		private TextView infoText;
	}
}
