/*
 * Fills a photo wall where each cell shows the first photo of one PhotoUtil. The cell's ImageView
 * is cached in a Holder tag. When the entry has photos, the first URL is loaded through Universal
 * Image Loader; when it has none, a fixed empty drawable is shown.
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
import com.evritec.mall.util.PhotoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 商家相册: one cell per PhotoUtil, showing its first photo.
 */
public class PhotoAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<PhotoUtil> photoUtils = new ArrayList<PhotoUtil>();

	public PhotoAdapter(Context context, ArrayList<PhotoUtil> photoUtils) {
		super();
		this.context = context;
		this.photoUtils = photoUtils;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One cell per PhotoUtil, not per photo, so an entry with five photos still gives a single
		// cell.
		return photoUtils.size();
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
			convertView = inflater.inflate(R.layout.photo_wall_item, null);
			holder = new Holder();
			holder.wallImage = (ImageView) convertView.findViewById(R.id.wall_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// getPhotos may return null or an empty list, and both cases go to the placeholder branch.
		ArrayList<String> photos = photoUtils.get(position).getPhotos();
		if (photos != null && photos.size() != 0) {
			ImageLoader.getInstance().displayImage(photos.get(0), holder.wallImage,
					Constants.IM_IMAGE_OPTIONS);
		} else {
			// The placeholder has to be set explicitly, because a recycled cell would otherwise
			// keep the previous entry's photo.
			holder.wallImage.setImageResource(R.drawable.ic_empty);
		}
		return convertView;
	}

	public static class Holder {
		private ImageView wallImage;
	}
}
