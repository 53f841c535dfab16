/*
 * Binds store review rows showing the rating, reviewer name, comment, time, a nested grid of
 * review photos and an optional store reply. Any name other than the fixed anonymous label is
 * partly masked. Each bind builds a new CommentGridAdapter over that entry's image list. Tapping a
 * photo starts Photo_for_shop with that photo's URL as the phone_url extra.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.ui.Photo_for_shop;
import com.evritec.mall.util.FriendUtil;

import java.util.ArrayList;

public class FriendUtilAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<FriendUtil> friendUtils = new ArrayList<FriendUtil>();

	public FriendUtilAdapter(Context context,
			ArrayList<FriendUtil> friendUtils) {
		super();
		this.context = context;
		this.friendUtils = friendUtils;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return friendUtils.size();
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
			holder = new Holder();
			convertView = inflater.inflate(R.layout.shop_comment_list_item,
					null);
			holder.gradeBar = (RatingBar) convertView
					.findViewById(R.id.shop_comment_bar);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.shop_comment_name);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.shop_comment_content);
			holder.comment_time = (TextView) convertView
					.findViewById(R.id.shop_comment_time);
			holder.commentGrid = (GridView) convertView
					.findViewById(R.id.shop_comment_grid);
			holder.store_comment = (TextView) convertView
					.findViewById(R.id.store_comment);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// getGrade must be numeric text; for example, "4" sets a rating of 4.0, while any
		// non-numeric value makes Float.parseFloat throw.
		holder.gradeBar.setRating(Float.parseFloat(friendUtils.get(position)
				.getGrade()));
		// The fixed anonymous label is shown unchanged.
		if (friendUtils.get(position).getName().equals("匿名网友")) {
			holder.nameText.setText(friendUtils.get(position).getName());
		}else{
			// Keeps the first three characters and everything from the eighth onward, with four
			// stars in between; for example, "13812345678" shows as "138****5678". A name shorter
			// than seven characters makes substring throw.
			String name = friendUtils.get(position).getName();
			holder.nameText.setText("手机用户:" + name.substring(0, 3)
					+ "****" + name.substring(7, name.length()));
		}
		holder.contentText.setText(friendUtils.get(position)
				.getCommnet());
		holder.comment_time.setText(friendUtils.get(position).getTime());
		// A new grid adapter is built on each bind so a recycled row does not show the previous
		// entry's photos.
		holder.gridAdapter = new CommentGridAdapter(context, friendUtils
				.get(position).getImages());
		holder.gridAdapter.notifyDataSetChanged();
		holder.commentGrid.setAdapter(holder.gridAdapter);
		holder.commentGrid
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					// position is the row captured when the row was bound, and index is the tapped
					// photo within that row's image list.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						Intent intent = new Intent(context,
								Photo_for_shop.class);
						intent.putExtra("phone_url", friendUtils
								.get(position).getImages().get(index));
						context.startActivity(intent);
					}
				});
		// getStoreReply must not be null. An empty reply hides the line, and setting GONE
		// explicitly clears a reply left on a recycled row.
		if (friendUtils.get(position).getStoreReply().length() != 0) {
			holder.store_comment.setVisibility(View.VISIBLE);
			holder.store_comment.setText("商家回复:"+friendUtils.get(position)
					.getStoreReply());
		} else {
			holder.store_comment.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class Holder {
		public RatingBar gradeBar;
		public TextView nameText;
		public TextView contentText;
		public TextView comment_time;
		public GridView commentGrid;
		public CommentGridAdapter gridAdapter;
		public TextView store_comment;
	}

}
