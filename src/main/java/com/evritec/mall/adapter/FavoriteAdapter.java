/*
 * Binds the user's favourited goods for MyFavorite, one recycled row per entry. Each row shows the
 * product image, name, title and a price rounded to one decimal place. Rows reuse their child
 * views through a Holder kept in the view's tag.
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
import com.evritec.mall.ui.MyFavorite;
import com.evritec.mall.util.FavoriteUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FavoriteAdapter extends BaseAdapter {
	MyFavorite context;
	private LayoutInflater inflater;
	private ArrayList<FavoriteUtil> favoriteUtils = new ArrayList<FavoriteUtil>();

	public FavoriteAdapter(MyFavorite context,
			ArrayList<FavoriteUtil> favoriteUtils) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.favoriteUtils = favoriteUtils;
	}

	@Override
	public int getCount() {

		return favoriteUtils.size();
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
		// The Holder is created and attached only when a new view is inflated; recycled views
		// return their existing Holder from getTag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.my_favorite_item, null);
			holder.goodsImage = (ImageView) convertView
					.findViewById(R.id.my_favorite_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.my_favorite_name);
			holder.introText = (TextView) convertView
					.findViewById(R.id.my_favorite_intro);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.my_favorite_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The image loads through Universal Image Loader with the shared display options, so the
		// URL must be in a form that library accepts.
		ImageLoader.getInstance().displayImage(
				favoriteUtils.get(position).getGoodsImage(),
				holder.goodsImage, Constants.IM_IMAGE_OPTIONS);
		holder.nameText.setText(favoriteUtils.get(position).getGoodsName());
		holder.introText.setText(favoriteUtils.get(position).getGoodsTitle());
		// getGoodsPrice must parse as a number; otherwise Double.parseDouble throws and the row
		// cannot be bound.
		holder.priceText.setText("￥"
				+ changeDouble(Double.parseDouble(favoriteUtils.get(position)
						.getGoodsPrice())));
		return convertView;
	}

	public static class Holder {
		private ImageView goodsImage;
		private TextView nameText;
		private TextView introText;
		private TextView priceText;
	}

	protected double changeDouble(Double dou) {
		// Formats to one decimal place with a '.' separator, then parses the text back to a
		// double. For example, 9.96 becomes "10.0" and returns 10.0, and 3 returns 3.0, which
		// prints with its ".0".
		NumberFormat nf = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		return Double.parseDouble(nf.format(dou));
	}

}
