/*
 * Lists favourited stores for MyFavorite using the favourite-goods row layout. The store image
 * goes into the goods image view, the store name into the name view, and the location into the
 * view that FavoriteAdapter uses for the price.
 */
package com.evritec.mall.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.image.Constants;
import com.evritec.mall.ui.MyFavorite;
import com.evritec.mall.util.FavoriteStoreUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FavoriteStoreAdapter extends BaseAdapter{

	MyFavorite context;
	private LayoutInflater inflater;
	private ArrayList<FavoriteStoreUtil> storeUtils = new ArrayList<FavoriteStoreUtil>();
	
	public FavoriteStoreAdapter(MyFavorite context, ArrayList<FavoriteStoreUtil> storeUtils) {
		super();
		this.context = context;
		this.storeUtils = storeUtils;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return storeUtils.size();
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
		// A new Holder is built only for a newly inflated view; otherwise the one stored in the
		// tag is reused.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.my_favorite_item, null);
			holder.goodsImage = (ImageView) convertView
					.findViewById(R.id.my_favorite_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.my_favorite_name);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.my_favorite_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				storeUtils.get(position).getStoreImg(),
				holder.goodsImage, Constants.IM_IMAGE_OPTIONS);
		holder.nameText.setText(storeUtils.get(position).getStoreNane());
		holder.priceText.setText(storeUtils.get(position).getStoreLocation());
		// Every row sets the location text to black, so recycled rows look the same whatever
		// colour the layout gives this view.
		holder.priceText.setTextColor(Color.parseColor("#000000"));
		return convertView;
	}
	
	/**
	 * Only three views from the shared layout are looked up; the intro view that FavoriteAdapter
	 * fills is left untouched here.
	 */
	public static class Holder {
		private ImageView goodsImage;
		private TextView nameText;
		private TextView priceText;
	}

}
