/*
 * Binds a list of CommentUtil records to comment rows, each with a rating bar, the commenter's
 * name, the comment text and a nested grid of the comment's images. Each bind parses the grade
 * into the rating bar and builds a new CommentGridAdapter for that comment's image list. Recycled
 * rows keep their views in a Holder stored in the view's tag.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.util.CommentUtil;

import java.util.ArrayList;

public class ShopCommentAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	private ArrayList<CommentUtil> commentUtils = new ArrayList<CommentUtil>();

	public ShopCommentAdapter(Context context, ArrayList<CommentUtil> commentUtils) {

		this.context = context;

		this.commentUtils = commentUtils;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return commentUtils.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the CommentUtil.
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

			holder = new Holder();
			convertView = inflater.inflate(R.layout.comment_list_item, null);
			holder.gradeBar = (RatingBar) convertView.findViewById(R.id.comment_bar);
			holder.nameText = (TextView) convertView.findViewById(R.id.comment_name);
			holder.contentText = (TextView) convertView.findViewById(R.id.comment_content);
			holder.commentGrid = (GridView) convertView.findViewById(R.id.goods_comment_grid);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// getGrade must hold a number; "4.5", for example, becomes rating 4.5f, while an empty or
		// non-numeric string throws NumberFormatException.
		holder.gradeBar.setRating(Float.parseFloat(commentUtils.get(position).getGrade()));
		holder.nameText.setText(commentUtils.get(position).getName());
		holder.contentText.setText(commentUtils.get(position).getComment());
		// A new grid adapter replaces the holder's previous one on each bind, so a recycled row
		// shows this comment's images and not those of the row it last displayed.
		holder.gridAdapter = new CommentGridAdapter(context, commentUtils.get(position).getCommentImgs());
		holder.gridAdapter.notifyDataSetChanged();
		holder.commentGrid.setAdapter(holder.gridAdapter);
		
		
		return convertView;
	}

	public static class Holder {
		public RatingBar gradeBar;
		public TextView nameText;
		public TextView contentText;
		public GridView commentGrid;
		public CommentGridAdapter gridAdapter;
	}
}
