/*
 * Lists events, each row showing an EventUtil's image and title. A row is inflated once, and its
 * ImageView and TextView are cached in a Holder tag. Every bind loads getImage() through Universal
 * Image Loader with Constants.IM_IMAGE_OPTIONS and sets getTitle() as the text.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.image.Constants;
import com.evritec.mall.util.EventUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 活动列表: one row per event, its image and its text.
 */
public class EventAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<EventUtil> eventUtils = new ArrayList<EventUtil>();

	public EventAdapter(Context context, ArrayList<EventUtil> eventUtils) {
		super();
		this.context = context;
		// The list is held by reference; getCount has no null check, so the caller must pass a
		// non-null list.
		this.eventUtils = eventUtils;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return eventUtils.size();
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
		// Both views are looked up once, when the row is inflated, and kept in the tag for later
		// binds.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.event_item, null);
			holder = new Holder();
			holder.eventImage = (ImageView) convertView.findViewById(R.id.event_image);
			holder.eventText = (TextView) convertView.findViewById(R.id.event_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both the image and the title are set on every bind, so a recycled row shows nothing left
		// over from the event it showed before.
		ImageLoader.getInstance().displayImage(eventUtils.get(position).getImage(),
				holder.eventImage, Constants.IM_IMAGE_OPTIONS);
		holder.eventText.setText(eventUtils.get(position).getTitle());
		return convertView;
	}

	public static class Holder {
		private ImageView eventImage;
		private TextView eventText;
	}
}
