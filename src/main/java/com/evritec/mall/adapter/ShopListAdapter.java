/*
 * Binds a list of StoreUtil records to store-list rows, one row per record, and reuses row views
 * through a ViewHolder kept as each row's tag. For each row, getView loads the image and shows the
 * name and address. It derives an average rating from the score and comment count, toggles three
 * optional promotion badges from underscore-separated strings, marks the store as open or closed,
 * and formats the distance in metres or kilometres. The list is held by reference, so getCount and
 * getView always read the caller's current contents.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.image.Constants;
import com.evritec.mall.util.StoreUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ShopListAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater mInflater;
	private ArrayList<StoreUtil> storeUtils = new ArrayList<StoreUtil>();

	public ShopListAdapter(Context context, ArrayList<StoreUtil> storeUtils) {
		this.context = context;
		// The list is stored by reference, not copied, so later changes the caller makes to it are
		// what the next layout pass shows.
		this.storeUtils = storeUtils;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return storeUtils.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// its tag. Every view property set below is therefore set on both sides of each branch, so
		// a reused row never keeps the previous store's state.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.shop_list_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.main_list_images);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.main_list_name);
			holder.locationText = (TextView) convertView
					.findViewById(R.id.main_list_address);
			holder.distanceText = (TextView) convertView
					.findViewById(R.id.main_list_distance);
			holder.businessText = (TextView) convertView
					.findViewById(R.id.business);
			holder.sendText = (TextView) convertView
					.findViewById(R.id.main_list_send);
			holder.recommendImage = (ImageView) convertView
					.findViewById(R.id.main_list_recommend);

			holder.presellText = (TextView) convertView
					.findViewById(R.id.presell);
			holder.voucherText = (TextView) convertView
					.findViewById(R.id.voucher);
			holder.saleText = (TextView) convertView
					.findViewById(R.id.limited_sale);
			
			holder.presellInfo = (TextView) convertView
					.findViewById(R.id.presell_text);
			holder.voucherInfo = (TextView) convertView
					.findViewById(R.id.voucher_text);
			holder.saleInfo = (TextView) convertView
					.findViewById(R.id.limited_sale_text);
			
			holder.scoreText = (TextView) convertView
					.findViewById(R.id.shop_list_score);
			holder.ratingBar=(RatingBar) convertView
					.findViewById(R.id.shop_list_grade);
			
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.shop_list_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader
				.getInstance()
				.displayImage(storeUtils.get(position).getImage(),
						holder.imageView, Constants.IM_IMAGE_OPTIONS);
		holder.nameText.setText(storeUtils.get(position).getName());
		holder.locationText.setText(storeUtils.get(position).getAddress());
		// The comment count arrives as a string and is tested for zero by its text, so the
		// averages below never divide by a zero count.
		if (storeUtils.get(position).getCommentCount().equals("0")) {
			// No comments yet: no rating
			holder.ratingBar.setRating(0);
			holder.scoreText.setText("暂无评分");
		} else {
		// The star rating is the total score divided by the comment count in float arithmetic:
		// score "9" with count "2" gives 4.5 stars.
		holder.ratingBar.setRating((Float.parseFloat(storeUtils.get(position).getScore())/
				((Integer.parseInt(storeUtils.get(position).getCommentCount())))));
		
		// The same average as a double, rounded to one decimal by changeDouble and followed by the
		// score unit: score "13" with count "3" gives 4.333…, shown as 4.3.
		holder.scoreText.setText(changeDouble(
				(Double.parseDouble(storeUtils.get(position).getScore())/Integer.parseInt(storeUtils.get(position).getCommentCount())))+"分");
		}
		
		// Each promotion string is empty when absent. Otherwise it must hold at least one
		// underscore, and the text after the first one is shown beside the badge. Splitting with
		// limit -1 keeps trailing empty parts, so "a_" still yields parts[1] as an empty string.
		if (storeUtils.get(position).getTicket().length() != 0) {
			holder.voucherText.setVisibility(View.VISIBLE);
			holder.voucherInfo.setVisibility(View.VISIBLE);
			holder.voucherText.setBackgroundColor(Color.rgb(227, 79, 79));
			holder.voucherText.setText("惠");
			String[] parts = storeUtils.get(position).getTicket()
					.split("_", -1);
			holder.voucherInfo.setText(parts[1]);
		} else {
			// Hiding both views here matters because the row may be recycled from a store that had
			// this badge.
			holder.voucherText.setVisibility(View.GONE);
			holder.voucherInfo.setVisibility(View.GONE);
		}
		if (storeUtils.get(position).getReserve().length() != 0) {
			holder.presellText.setVisibility(View.VISIBLE);
			holder.presellInfo.setVisibility(View.VISIBLE);
			holder.presellText.setBackgroundColor(Color.rgb(241, 136, 33));
			holder.presellText.setText("预");
			String[] parts = storeUtils.get(position).getReserve()
					.split("_", -1);
			holder.presellInfo.setText(parts[1]);
		} else {
			holder.presellText.setVisibility(View.GONE);
			holder.presellInfo.setVisibility(View.GONE);
		}
		if (storeUtils.get(position).getRob().length() != 0) {
			holder.saleText.setVisibility(View.VISIBLE);
			holder.saleInfo.setVisibility(View.VISIBLE);
			holder.saleText.setBackgroundColor(Color.rgb(10, 176, 183));
			holder.saleText.setText("抢");
			String[] parts = storeUtils.get(position).getRob()
					.split("_", -1);
			holder.saleInfo.setText(parts[1]);
		} else {
			holder.saleText.setVisibility(View.GONE);
			holder.saleInfo.setVisibility(View.GONE);
		}

		// Only the open flag "0" gives the white background and the open badge; any other value,
		// including an unexpected one, gives the grey background and the closed badge.
		if (storeUtils.get(position).getOpen().equals("0")) {
			holder.layout.setBackgroundColor(Color.argb(255, 255, 255, 255));
			holder.businessText.setBackgroundResource(R.drawable.button_shape_darkorange3);
			holder.businessText.setText("营");
		} else {
			holder.layout.setBackgroundColor(Color.argb(250, 240, 240, 240));
			holder.businessText.setBackgroundResource(R.drawable.button_shape_darkgray);
			holder.businessText.setText("休");
		}
		// Pattern 0.0 uses the default locale's symbols here, so the decimal separator can differ
		// by device locale.
		NumberFormat nf = new DecimalFormat("0.0");
		// Distance is in metres. Below 1000 it is shown as an upper bound in metres (350 gives
		// "<350.0m"), above 10000 as ">10km", and from 1000 to 10000 inclusive in kilometres (2500
		// gives "2.5km", 10000 gives "10.0km").
		if (Double.parseDouble(storeUtils.get(position).getDistance()) < 1000) {
			holder.distanceText.setText("<"
					+ nf.format(Double.parseDouble(storeUtils
							.get(position).getDistance()))
					+ "m");
		} else if (Double.parseDouble(storeUtils.get(position).getDistance()) > 10000) {
			holder.distanceText.setText(">10km");
		} else {
			holder.distanceText.setText(nf.format(Double
					.parseDouble(storeUtils.get(position).getDistance()) / 1000)
					+ "km");
		}
		holder.sendText.setText(storeUtils.get(position).getPaotuiDoc());
		// Only the exact string "1" shows the recommend marker.
		if (storeUtils.get(position).getTuijian().equals("1")) {
			holder.recommendImage.setVisibility(View.VISIBLE);
		} else {
			holder.recommendImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Rounds to one decimal by formatting with US symbols, so the separator is always a dot that
	 * parseDouble accepts, then parsing back. The trailing space in the pattern is dropped because
	 * Double.parseDouble ignores surrounding whitespace. DecimalFormat rounds half-even by
	 * default, so 4.25 becomes 4.2, and a whole value such as 4 is shown as 4.0 once concatenated.
	 */
	private double changeDouble(Double dou) {
		NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));
		return Double.parseDouble(nf.format(dou));
	}

	/**
	 * Caches a row's child views so that findViewById runs only once per inflated row.
	 */
	public static class ViewHolder {
		ImageView imageView;
		TextView nameText;// 商家名称
		TextView locationText;// 商家地址
		TextView distanceText;// 商家距离
		TextView sendText;// 商家配送
		LinearLayout layout;// 布局
		TextView presellText;
		TextView voucherText;
		TextView saleText;
		TextView businessText;
		TextView presellInfo;
		TextView voucherInfo;
		TextView saleInfo;
		TextView scoreText;
		RatingBar ratingBar;
		ImageView recommendImage;
	}

}
