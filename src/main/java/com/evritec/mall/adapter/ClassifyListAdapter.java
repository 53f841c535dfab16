/*
 * Binds the third-level category goods list for DetailCategory. Each row is recycled through a
 * Holder and shows the product image, name, title, price, buyer count and an optional points line.
 * changeDouble rounds prices to one decimal place. addNewData appends another batch to the list
 * the caller passed in and refreshes the view. onClick opens GoodsActivity for the entry whose
 * index is stored as text in the clicked view's tag.
 */
package com.evritec.mall.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.image.Constants;
import com.evritec.mall.ui.DetailCategory;
import com.evritec.mall.ui.GoodsActivity;
import com.evritec.mall.util.ThreeCategoryUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ClassifyListAdapter extends BaseAdapter implements View.OnClickListener {
	DetailCategory context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this with the caller's list, so addNewData adds entries to that
	 * same list object.
	 */
	private ArrayList<ThreeCategoryUtil> threeUtils = new ArrayList<ThreeCategoryUtil>();

	public ClassifyListAdapter(DetailCategory context,
			ArrayList<ThreeCategoryUtil> threeUtils) {
		super();
		this.context = context;
		this.threeUtils = threeUtils;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return threeUtils.size();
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
		// A row is inflated only when no recycled view is available. The Holder stored in the tag
		// avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.classify_list_item, null);
			holder = new Holder();
			holder.classifyImage = (ImageView) convertView
					.findViewById(R.id.classify_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.classify_name);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.classify_title);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.classify_price);
			holder.amounText = (TextView) convertView
					.findViewById(R.id.classify_amount);
			holder.integralText = (TextView) convertView
					.findViewById(R.id.classify_integral);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				threeUtils.get(position).getImage(), holder.classifyImage,
				Constants.IM_IMAGE_OPTIONS);
		holder.nameText.setText(threeUtils.get(position).getName());
		holder.titleText.setText(threeUtils.get(position).getTitle());
		// getPrice must parse as a number or Double.parseDouble throws; for example, "12.34" shows
		// as ￥12.3.
		holder.priceText.setText("￥"
				+ changeDouble(Double.parseDouble(threeUtils.get(position)
						.getPrice())));
		holder.amounText.setText(threeUtils.get(position).getAmount() + "人购买");
		// Only the exact text "0" hides the points line; any other value, even "0.0", shows it
		// with a leading minus. The else branch is needed because a recycled row may still have
		// the line visible.
		if (!threeUtils.get(position).getPoint().equals("0")) {
			holder.integralText.setVisibility(View.VISIBLE);
			holder.integralText.setText("-" + threeUtils.get(position).getPoint()+"积分");
		} else {
			holder.integralText.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class Holder {
		private ImageView classifyImage;
		private TextView nameText;
		private TextView titleText;
		private TextView priceText;
		private TextView amounText;
		private TextView integralText;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, GoodsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The tag must hold the row index as text. It is parsed back to select the entry whose id
		// is sent as threeId.
		intent.putExtra("threeId",
				threeUtils.get(Integer.parseInt(String.valueOf(v.getTag())))
						.getId());
		context.startActivity(intent);
	}

	public void addNewData(ArrayList<ThreeCategoryUtil> array) {
		threeUtils.addAll(array);
		notifyDataSetChanged();
	}
	
	protected double changeDouble(Double dou) {
		// Locale.US makes the decimal separator '.', which Double.parseDouble requires. The
		// trailing space in the pattern becomes a literal suffix, and parseDouble trims it. For
		// example, 12.34 formats as "12.3 " and returns 12.3.
		NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));
		return Double.parseDouble(nf.format(dou));
	}

}
