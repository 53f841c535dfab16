/*
 * Feeds a list of recommendation rows, each a title plus image URLs, into a list view, choosing
 * one of three row layouts by how many images a row carries. getView inflates or reuses a row,
 * caches its views in the matching holder, loads each URL through the shared ImageLoader and tags
 * every image with its index. Taps go through Click, which passes the row position and that image
 * index to the owning MainActivity's recommendClick.
 */
package com.evritec.mall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.image.Constants;
import com.evritec.mall.ui.MainActivity;
import com.evritec.mall.util.RecommendUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MainListAdapter extends BaseAdapter {

	/**
	 * Typed as MainActivity rather than a plain Context because Click calls recommendClick on it.
	 */
	MainActivity context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this with the caller's list, so getCount and every bind read that
	 * list directly.
	 */
	private ArrayList<RecommendUtil> recommendUtils = new ArrayList<RecommendUtil>();

	/**
	 * Must equal the number of distinct values getItemViewType returns, 0 to 2, so the list view
	 * keeps a separate recycling pool per layout.
	 */
	private final int VIEW_TYPE = 3;
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private final int TYPE_3 = 2;

	public MainListAdapter(MainActivity context, ArrayList<RecommendUtil> recommendUtils) {
		this.context = context;
		this.recommendUtils = recommendUtils;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getItemViewType(int position) {
		// Image count picks the layout: 3 gives TYPE_1, 4 gives TYPE_2, and any other count gives
		// TYPE_3. TYPE_3 binds indices 0 to 4, so rows that reach it must hold at least five
		// images.
		return recommendUtils.get(position).getImages().size() == 3 ? TYPE_1 : (recommendUtils.get(position).getImages().size() == 4 ? TYPE_2 : TYPE_3);
	}
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getCount() {
		return recommendUtils.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the RecommendUtil at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder1 holder1 = null;
		Holder2 holder2 = null;
		Holder3 holder3 = null;
		// Computed once and used by all three switches, so the holder created or fetched always
		// matches the layout being bound.
		int type = getItemViewType(position);
		// A null convertView means no recycled row of this type is available. Inflation and view
		// lookup happen only here, and the holder is stored as the view's tag for reuse.
		if (convertView == null) {
			// 根据布局来定义viewHolder
			switch (type) {
			case TYPE_1:
				convertView = inflater.inflate(R.layout.main_list_three_item, null);
				holder1 = new Holder1();
				holder1.titleText = (TextView) convertView.findViewById(R.id.three_title);
				holder1.image1 = (ImageView) convertView.findViewById(R.id.three_1);
				holder1.image2 = (ImageView) convertView.findViewById(R.id.three_2);
				holder1.image3 = (ImageView) convertView.findViewById(R.id.three_3);
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = inflater.inflate(R.layout.main_list_four_item, null);
				holder2 = new Holder2();
				holder2.titleText = (TextView) convertView.findViewById(R.id.four_title);
				holder2.button1 = (ImageView) convertView.findViewById(R.id.four_1);
				holder2.button2 = (ImageView) convertView.findViewById(R.id.four_2);
				holder2.button3 = (ImageView) convertView.findViewById(R.id.four_3);
				holder2.button4 = (ImageView) convertView.findViewById(R.id.four_4);
				convertView.setTag(holder2);
				break;
			case TYPE_3:
				convertView = inflater.inflate(R.layout.main_list_five_item, null);
				holder3 = new Holder3();
				holder3.titleText = (TextView) convertView.findViewById(R.id.five_title);
				holder3.button1 = (ImageView) convertView.findViewById(R.id.five_1);
				holder3.button2 = (ImageView) convertView.findViewById(R.id.five_2);
				holder3.button3 = (ImageView) convertView.findViewById(R.id.five_3);
				holder3.button4 = (ImageView) convertView.findViewById(R.id.five_4);
				holder3.button5 = (ImageView) convertView.findViewById(R.id.five_5);
				convertView.setTag(holder3);
				break;
			}
		} else {
			// The list view recycles a view only into a position of the same view type, so the tag
			// is the holder class matching type and the cast holds.
			switch (type) {
			case TYPE_1:
				holder1 = (Holder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (Holder2) convertView.getTag();
				break;
			case TYPE_3:
				holder3 = (Holder3) convertView.getTag();
				break;
			}
		}
		//绑定数据到view上面
		switch (type) {
		case TYPE_1:
			holder1.titleText.setText(recommendUtils.get(position).getTitle());
			ImageLoader.getInstance().displayImage(recommendUtils.get(position).getImages().get(0), holder1.image1, Constants.IM_IMAGE_OPTIONS);
			ImageLoader.getInstance().displayImage(recommendUtils.get(position).getImages().get(1), holder1.image2, Constants.IM_IMAGE_OPTIONS);
			ImageLoader.getInstance().displayImage(recommendUtils.get(position).getImages().get(2), holder1.image3, Constants.IM_IMAGE_OPTIONS);
			// Each image's tag is its index in the row's image list. Click reads it back to tell
			// which image was tapped.
			holder1.image1.setTag(0);
			holder1.image2.setTag(1);
			holder1.image3.setTag(2);
			// A new listener is set on every bind because a recycled row may now show a different
			// position, and a kept listener would report the earlier row.
			holder1.image1.setOnClickListener(new Click(position));
			holder1.image2.setOnClickListener(new Click(position));
			holder1.image3.setOnClickListener(new Click(position));
			break;
		case TYPE_2:
			holder2.titleText.setText(recommendUtils.get(position).getTitle());
			ImageLoader.getInstance().displayImage(recommendUtils.get(position).getImages().get(0), holder2.button1, Constants.IM_IMAGE_OPTIONS);
			ImageLoader.getInstance().displayImage(recommendUtils.get(position).getImages().get(1), holder2.button2, Constants.IM_IMAGE_OPTIONS);
			ImageLoader.getInstance().displayImage(recommendUtils.get(position).getImages().get(2), holder2.button3, Constants.IM_IMAGE_OPTIONS);
			ImageLoader.getInstance().displayImage(recommendUtils.get(position).getImages().get(3), holder2.button4, Constants.IM_IMAGE_OPTIONS);
			holder2.button1.setTag(0);
			holder2.button2.setTag(1);
			holder2.button3.setTag(2);
			holder2.button4.setTag(3);
			holder2.button1.setOnClickListener(new Click(position));
			holder2.button2.setOnClickListener(new Click(position));
			holder2.button3.setOnClickListener(new Click(position));
			holder2.button4.setOnClickListener(new Click(position));
			break;
		case TYPE_3:
			holder3.titleText.setText(recommendUtils.get(position).getTitle());
			ImageLoader.getInstance().displayImage(recommendUtils.get(position).getImages().get(0), holder3.button1, Constants.IM_IMAGE_OPTIONS);
			ImageLoader.getInstance().displayImage(recommendUtils.get(position).getImages().get(1), holder3.button2, Constants.IM_IMAGE_OPTIONS);
			ImageLoader.getInstance().displayImage(recommendUtils.get(position).getImages().get(2), holder3.button3, Constants.IM_IMAGE_OPTIONS);
			ImageLoader.getInstance().displayImage(recommendUtils.get(position).getImages().get(3), holder3.button4, Constants.IM_IMAGE_OPTIONS);
			ImageLoader.getInstance().displayImage(recommendUtils.get(position).getImages().get(4), holder3.button5, Constants.IM_IMAGE_OPTIONS);
			holder3.button1.setTag(0);
			holder3.button2.setTag(1);
			holder3.button3.setTag(2);
			holder3.button4.setTag(3);
			holder3.button5.setTag(4);
			holder3.button1.setOnClickListener(new Click(position));
			holder3.button2.setOnClickListener(new Click(position));
			holder3.button3.setOnClickListener(new Click(position));
			holder3.button4.setOnClickListener(new Click(position));
			holder3.button5.setOnClickListener(new Click(position));
			break;
		}

		return convertView;
	}
	// TYPE_1,2,3 ViewHolder class
	public static class Holder1 {
		/**
		 * Keeps the row's title and image views so rebinding a recycled row skips findViewById.
		 */
		private TextView titleText;
		private ImageView image1;
		private ImageView image2;
		private ImageView image3;
	}

	public static class Holder2 {
		private TextView titleText;
		private ImageView button1;
		private ImageView button2;
		private ImageView button3;
		private ImageView button4;
	}

	public static class Holder3 {
		private TextView titleText;
		private ImageView button1;
		private ImageView button2;
		private ImageView button3;
		private ImageView button4;
		private ImageView button5;

	}

	// define a click class
	class Click implements View.OnClickListener {
		/**
		 * Row position captured at bind time. The image index comes from the clicked view's tag
		 * instead, so one class serves every image in a row.
		 */
		int titlePosition;

		public Click(int titlePosition) {
			this.titlePosition = titlePosition;
		}

		@Override
		public void onClick(View v) {
			// The tag is an Integer set in getView, and String.valueOf plus parseInt turn it into
			// the index. For example, tapping the third image of row 5 calls recommendClick(5, 2).
			context.recommendClick(titlePosition, Integer.parseInt(String.valueOf(v.getTag())));
		}
	}
}
