/*
 * Shows a two-line list of location choices, pairing each title with the message at the same index
 * in a second list. Row views are reused through a small holder kept in the view's tag.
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

public class LocationAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	/**
	 * titles sets the row count, so messages needs at least as many entries or getView throws for
	 * the missing rows.
	 */
	private ArrayList<String> titles;
	private ArrayList<String> messages;

	public LocationAdapter(Context context, ArrayList<String> titles,
			ArrayList<String> messages) {
		super();
		this.context = context;
		this.titles = titles;
		this.messages = messages;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return titles.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, while getItem returns the position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Handler handler;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.location_select_item, null);
			handler = new Handler();
			handler.titleText = (TextView) convertView
					.findViewById(R.id.search_title);
			handler.messageText = (TextView) convertView
					.findViewById(R.id.search_message);
			convertView.setTag(handler);
		} else {
			handler = (Handler) convertView.getTag();
		}
		handler.titleText.setText(titles.get(position));
		handler.messageText.setText(messages.get(position));

		return convertView;
	}

	/**
	 * A view holder for the two text views, stored in the row's tag; it has no relation to
	 * android.os.Handler.
	 */
	public static class Handler {
		private TextView titleText;
		private TextView messageText;
	}

}
