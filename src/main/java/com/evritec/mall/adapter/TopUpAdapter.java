/*
 * Lists point records, one row each, showing whether points were gained or used, their source, the
 * amount and a short time. Each row's texts come from the TopUpUtil at that index, and getItem and
 * getItemId just return the index.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.util.TopUpUtil;

import java.util.ArrayList;

public class TopUpAdapter extends BaseAdapter {

	private ArrayList<TopUpUtil> topUpUtils = new ArrayList<TopUpUtil>();

	private LayoutInflater inflater;

	/**
	 * Scratch value for the row being bound; it keeps no state between calls.
	 */
	private String time;
	Context context;

	public TopUpAdapter(Context context, ArrayList<TopUpUtil> topUpUtils) {
		this.context = context;
		this.topUpUtils = topUpUtils;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return topUpUtils.size();
	}

	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		Holder holder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.top_up_detail_item, null);
			holder = new Holder();

			holder.topUpText = (TextView) convertView
					.findViewById(R.id.detail_top_up);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.detail_time);
			holder.wayText = (TextView) convertView
					.findViewById(R.id.detail_way);
			holder.moneyText = (TextView) convertView
					.findViewById(R.id.detail_money);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 积分类型：0-商户赠送积分 1-本地通赠送积分 2-使用积分
		if (topUpUtils.get(index).getType().equals("0")){
			holder.topUpText.setText("获得");
			holder.wayText.setText("商户赠送积分");
		} else if (topUpUtils.get(index).getType().equals("1")) {
			holder.topUpText.setText("获得");
			holder.wayText.setText("本地通赠送积分");
		} else if (topUpUtils.get(index).getType().equals("2")) {
			holder.topUpText.setText("使用");
			holder.wayText.setText("使用积分");
		}
		
		// Type "2" is spending, so its amount is shown as given, and every other type gets a
		// leading "+".
		if (topUpUtils.get(index).getType().equals("2")) {
			holder.moneyText.setText(topUpUtils.get(index).getMoney());
		} else {
			holder.moneyText.setText("+" + topUpUtils.get(index).getMoney());
		}

		time = topUpUtils.get(index).getTime();
		// The time must be a date part and a clock part separated by a space, with '-' inside the
		// date and ':' inside the clock. Date fields 1 and 2 and clock fields 0 and 1 fill the
		// month, day, hour and minute. Too few parts throws ArrayIndexOutOfBoundsException.
		holder.timeText.setText(time.split(" ")[0].split("-")[1] + "月"
				+ time.split(" ")[0].split("-")[2] + "日 "
				+ time.split(" ")[1].split(":")[0] + "时"
				+ time.split(" ")[1].split(":")[1] + "分");

		return convertView;
	}

	public static class Holder {

		private TextView topUpText;
		private TextView timeText;
		private TextView wayText;

		private TextView moneyText;
	}
}
