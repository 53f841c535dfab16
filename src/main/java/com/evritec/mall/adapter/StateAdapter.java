/*
 * Binds state maps, read by the keys "state", "time", "rember" and "phone", to rows of one layout.
 * It sizes a line view in each row so the segments of adjacent rows join into one vertical line. A
 * tap on a row's phone text reaches the listener as that row's position.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.lietener.ClickListener;
import com.evritec.mall.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class StateAdapter extends BaseAdapter{
	Context context;
	/**
	 * Full line height in pixels. It starts as 60dp and is replaced by the measured height of each
	 * newly inflated row; the first and last rows use half of it.
	 */
	int xianHeight;
	ArrayList<HashMap<String, String>> states;
	FrameLayout.LayoutParams params;
	public StateAdapter(Context context, ArrayList<HashMap<String, String>> states){
		this.context = context;
		this.states = states;
		xianHeight = DensityUtils.dp2px(context, 60);
	}
	@Override
	public int getCount() {
		return states.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.state_item, null);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.rember = (TextView) convertView.findViewById(R.id.rember);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.yuan = (ImageView) convertView.findViewById(R.id.state_yuan);
			holder.xian = convertView.findViewById(R.id.state_xian);
			// measure(0, 0) passes unspecified specs, so the row reports its natural height before
			// any parent has laid it out.
			convertView.measure(0, 0);
			xianHeight = convertView.getMeasuredHeight();
			params = (FrameLayout.LayoutParams) holder.xian.getLayoutParams();
			convertView.setTag(holder);
			holder.phone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.click((Integer) v.getTag());
					}
				}
			});
		} else{
			holder = (Holder) convertView.getTag();
		}
		holder.state.setText(states.get(position).get("state"));
		// The phone's tag is the position the row shows now, which a tap passes on.
		holder.phone.setTag(position);
		// A recycled row shows no time or phone of its earlier row.
		holder.time.setText("");
		holder.phone.setText("");
		// The literal text "null" in the map means there is no time, so the field stays empty.
		if(!"null".equals(states.get(position).get("time"))){
			holder.time.setText(states.get(position).get("time"));
		}
		holder.rember.setText(states.get(position).get("rember"));
		// A single space as the phone value means no phone is shown.
		if(!" ".equals(states.get(position).get("phone"))){
			holder.phone.setText(states.get(position).get("phone"));
		}
		// For a line height of 120px, the first row draws 60px starting 60px down and the last row
		// draws 60px from its top. Middle rows draw the full 120px, so the line starts and ends at
		// row centres. A list of one row draws no line.
		if(getCount() <= 1){
			holder.xian.setVisibility(View.GONE);
		} else{
			params = (FrameLayout.LayoutParams) holder.xian.getLayoutParams();
			if(position == 0){
				params.height = xianHeight / 2;
				params.topMargin = xianHeight / 2;
			} else if(position == getCount() - 1){
				params.height = xianHeight / 2;
				params.topMargin = 0;
			} else{
				params.height = xianHeight;
				params.topMargin = 0;
			}
			holder.xian.setLayoutParams(params);
			holder.xian.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	/**
	 * This stays null until setListener is called, and phone taps before that do nothing.
	 */
	ClickListener listener;
	public void setListener(ClickListener listener){
		this.listener = listener;
	}
	public static class Holder{
		TextView state;
		TextView time;
		TextView rember;
		TextView phone;
		ImageView yuan;
		View xian;
	}
	
}
