/*
 * Shows a grid of comment thumbnails, one for each image URL string in the list. Each cell's
 * ImageView is cached in a Holder tag. Universal Image Loader loads the URL into the cell with the
 * shared Constants.IM_IMAGE_OPTIONS.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evritec.mall.R;
import com.evritec.mall.image.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 评论图片网格: one thumbnail per image URL.
 */
public class CommentGridAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<String> images = new ArrayList<String>();

	public CommentGridAdapter(Context context, ArrayList<String> images) {
		super();
		this.context = context;
		this.images = images;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null image list counts as zero cells.
		return images == null ? 0 : images.size();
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
		// A fresh cell is inflated only when there is none to recycle, and its ImageView is stored
		// in the tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_grid_item, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.friend_grid_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// displayImage is called on every bind, recycled cells included, so the ImageView is
		// pointed at the URL for the current position.
		ImageLoader.getInstance().displayImage(images.get(position), holder.image,
				Constants.IM_IMAGE_OPTIONS);
		return convertView;
	}

	public static class Holder {
		private ImageView image;
	}
}
