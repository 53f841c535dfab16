/*
 * Lists vouchers with an image, name, price rounded to one decimal, sales count and title. When
 * there are more than two vouchers it shows at most num rows. display changes that limit and
 * refreshes the list, so callers can expand or fold it.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class VoucherAdapter extends BaseAdapter {

	private ArrayList<VoucherUtil> voucherUtils = new ArrayList<VoucherUtil>();
	private LayoutInflater inflater;
	/**
	 * Row limit, used only when the list holds more than two vouchers; it starts at 2.
	 */
	private int num = 2;

	Context context;

	public VoucherAdapter(Context context, ArrayList<VoucherUtil> voucherUtils) {
		this.context = context;
		this.voucherUtils = voucherUtils;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// With 5 vouchers the list shows 2 rows until display(5) is called. With 1 or 2 vouchers
		// it shows them all, whatever num is.
		return (voucherUtils.size() > 2) ? num : voucherUtils.size();
	}

	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		Holder holder = null;

		if (convertView == null) {

			holder = new Holder();
			convertView = inflater.inflate(R.layout.voucher_list_item, null);

			holder.voucherImage = (ImageView) convertView
					.findViewById(R.id.voucher_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.voucher_name);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.voucher_price);
			holder.amountText = (TextView) convertView
					.findViewById(R.id.voucher_amount);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.voucher_title);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 商品图片
		ImageLoader.getInstance().displayImage(
				voucherUtils.get(index).getImage(), holder.voucherImage,
				Constants.IM_IMAGE_OPTIONS);

		// 商品名称
		holder.nameText.setText(voucherUtils.get(index).getName());

		// 商品价格
		holder.priceText.setText("￥"
				+ changeDouble(Double.parseDouble(voucherUtils.get(index)
						.getPrice())));

		// 销量
		holder.amountText.setText("销量"
				+ voucherUtils.get(index).getAmount());

		// 购物券名称
		holder.titleText.setText(voucherUtils.get(index).getTitle());
		return convertView;
	}

	/**
	 * 保留一位小数
	 * 
	 * @param dou 价格
	 */

	protected double changeDouble(Double dou) {
		// The pattern ends in a literal space, which parseDouble ignores, so 12.34 formats to
		// "12.3 " and parses back to 12.3. The US symbols keep '.' as the decimal point.
		NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));
		return Double.parseDouble(nf.format(dou));

	}

	public void display(int num) {
		this.num = num;
		// Notifying makes the list call getCount again with the new limit.
		notifyDataSetChanged();
	}

	public static class Holder {

		public ImageView voucherImage;
		public TextView nameText;
		public TextView priceText;
		public TextView amountText;
		public TextView titleText;
	}
}
