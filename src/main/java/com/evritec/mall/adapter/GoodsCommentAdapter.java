/*
 * Binds goods review rows for GoodsComment, showing each rating, time, comment and optional store
 * reply. Every reviewer is shown under the same fixed anonymous label. Review photos appear in a
 * nested MyGridView through a CommentGridAdapter that is rebuilt on each bind. Tapping any photo
 * calls GoodsComment.pop with the row's position rather than the photo's index.
 */
package com.evritec.mall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.custom.MyGridView;
import com.evritec.mall.ui.GoodsComment;
import com.evritec.mall.util.FriendUtil;

import java.util.ArrayList;

public class GoodsCommentAdapter extends BaseAdapter {

	GoodsComment context;
	private LayoutInflater inflater;
	private ArrayList<FriendUtil> friendUtils = new ArrayList<FriendUtil>();

	public GoodsCommentAdapter(GoodsComment context,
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
		// Child views are looked up only once per inflated view and then cached in the Holder
		// stored in the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.goods_commnet_item, null);
			holder.gradeBar = (RatingBar) convertView
					.findViewById(R.id.friend_bar);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.friend_name);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.friend_time);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.friend_content);
			holder.replyText = (TextView) convertView
					.findViewById(R.id.friend_reply);
			holder.imageGridView = (MyGridView) convertView
					.findViewById(R.id.friend_gridview);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// getGrade must be numeric text; for example, "4" gives a rating of 4.0, while any
		// non-numeric value makes Float.parseFloat throw.
		holder.gradeBar.setRating(Float.parseFloat(friendUtils.get(position)
				.getGrade()));
		// The entry's own name is never read here; every row shows the fixed label.
		holder.nameText.setText("匿名网友");
		holder.timeText.setText(friendUtils.get(position).getTime());
		holder.contentText.setText(friendUtils.get(position).getCommnet());
		// An empty reply hides the line. Setting GONE explicitly clears a reply left over from a
		// recycled row.
		if (friendUtils.get(position).getStoreReply().length() != 0) {
			holder.replyText.setVisibility(View.VISIBLE);
			holder.replyText.setText("商家回复："
					+ friendUtils.get(position).getStoreReply());
		} else {
			holder.replyText.setVisibility(View.GONE);
		}
		// Rebuilt on each bind so a recycled grid does not keep the earlier entry's photos.
		holder.gridAdapter = new CommentGridAdapter(context, friendUtils
				.get(position).getImages());
		holder.gridAdapter.notifyDataSetChanged();
		holder.imageGridView.setAdapter(holder.gridAdapter);
		holder.imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index,
					long id) {
				// The tapped photo's index is ignored; pop receives only the review's row
				// position.
				context.pop(position);
			}
		});
		return convertView;
	}

	public static class Holder {
		public RatingBar gradeBar;
		public TextView nameText;
		public TextView timeText;
		public TextView contentText;
		public TextView replyText;
		public MyGridView imageGridView;
		public CommentGridAdapter gridAdapter;
	}

}
