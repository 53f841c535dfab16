/*
 * Binds a flat list of VoucherUtil records to rows that show each record's image, loaded through
 * Universal Image Loader with the shared IM_IMAGE_OPTIONS, together with its name and title.
 * Recycled rows keep their looked-up views in a Holder stored as the view's tag.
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
import com.evritec.mall.util.VoucherUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ServeAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	private ArrayList<VoucherUtil> voucherUtils = new ArrayList<VoucherUtil>();

	public ServeAdapter(Context context, ArrayList<VoucherUtil> voucherUtils) {

		this.context = context;

		this.voucherUtils = voucherUtils;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return voucherUtils.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position as an Integer, not the VoucherUtil, so callers get the index back
		// rather than the record.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;

		// Views are inflated and looked up only for a new row; a recycled row brings its Holder in
		// the tag.
		if (convertView == null) {

			holder = new Holder();
			convertView = inflater.inflate(R.layout.serve_list_item, null);
			holder.serveImage = (ImageView) convertView.findViewById(R.id.serve_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.serve_name);
			holder.titleText = (TextView) convertView.findViewById(R.id.serve_title);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Every field is bound again on each call, so a recycled row gets this position's image
		// request, name and title.
		ImageLoader.getInstance().displayImage(voucherUtils.get(
				position).getImage(), holder.serveImage, Constants.IM_IMAGE_OPTIONS);
		holder.nameText.setText(voucherUtils.get(position).getName());
		holder.titleText.setText(voucherUtils.get(position).getTitle());
		
		return convertView;
	}

	public static class Holder {
		public ImageView serveImage;
		public TextView nameText;
		public TextView titleText;
	}
}
