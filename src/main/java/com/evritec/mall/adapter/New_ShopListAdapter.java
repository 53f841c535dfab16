/*
 * Binds one row per store in a list: store image, a badge with the count of that store's items in
 * the locally stored cart, name, address, average rating, monthly sales, up to three promotion
 * tags, open or closed styling, distance from the user, delivery time, minimum order and delivery
 * fee. The constructor opens a readable database that each getView call queries. The user position
 * comes from setLat and setLng, which must be called before the list draws rows because getView
 * parses both strings. Rows are recycled through a ViewHolder kept in the view tag, so each branch
 * below sets visibility both ways to clear what a previous store left behind.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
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
import com.evritec.mall.db.NewDatabaseHelper;
import com.evritec.mall.image.Constants;
import com.evritec.mall.util.Distance;
import com.evritec.mall.util.StoreUtil;
import com.amap.api.services.core.LatLonPoint;
import com.norsavan.shoppingcart.shoppingcartdemo.mode.ShopProduct;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class New_ShopListAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater mInflater;
	NewDatabaseHelper newDatabaseHelper;
	SQLiteDatabase db;

	private ArrayList<StoreUtil> storeUtils = new ArrayList<StoreUtil>();
	/**
	 * User latitude and longitude as text, parsed on every getView; a null or non-numeric value
	 * makes Double.parseDouble throw.
	 */
	private String lat;
	private String lng;
	/**
	 * Scratch state overwritten for each row: startPoint is the store, endPoint the user, and
	 * distance holds the result reused for the delivery time, the label, the far marker and the
	 * fee.
	 */
	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	double distance;
	/**
	 * Fee inputs: d1 is the distance rounded to two decimals, d2 the free range from getPaotui_km,
	 * and d3 the whole units charged beyond it.
	 */
	double d1;
	double d2;
	double d3;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	/**
	 * Cart lines of the row being drawn, replaced on each getView call.
	 */
	private List<ShopProduct> productList;

	public New_ShopListAdapter(Context context, ArrayList<StoreUtil> storeUtils) {
		this.context = context;
		this.storeUtils = storeUtils;
		mInflater = LayoutInflater.from(context);
		newDatabaseHelper = new NewDatabaseHelper(context);
		// The handle is kept for the adapter's lifetime and reused by every cart lookup in
		// getView.
		db = newDatabaseHelper.getReadableDatabase();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means no recycled row, so the layout is inflated and its child views
		// cached in a ViewHolder; later binds skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_shop_list_item, null);
			holder = new ViewHolder();
			holder.new_imageView = (ImageView) convertView.findViewById(R.id.new_main_list_images);
			holder.store_number = (TextView) convertView.findViewById(R.id.store_number);
			holder.new_nameText = (TextView) convertView.findViewById(R.id.new_main_list_name);
			holder.new_locationText = (TextView) convertView.findViewById(R.id.new_main_list_address);
			holder.new_distanceText = (TextView) convertView.findViewById(R.id.new_main_list_distance);
			holder.new_businessText = (TextView) convertView.findViewById(R.id.new_business);
			holder.new_sendText = (TextView) convertView.findViewById(R.id.new_main_list_send);
			holder.new_recommendImage = (ImageView) convertView.findViewById(R.id.new_main_list_recommend);
			holder.new_presellText = (TextView) convertView.findViewById(R.id.new_presell);
			holder.new_voucherText = (TextView) convertView.findViewById(R.id.new_voucher);
			holder.new_saleText = (TextView) convertView.findViewById(R.id.new_limited_sale);
			holder.new_presellInfo = (TextView) convertView.findViewById(R.id.new_presell_text);
			holder.new_voucherInfo = (TextView) convertView.findViewById(R.id.new_voucher_text);
			holder.new_saleInfo = (TextView) convertView.findViewById(R.id.new_limited_sale_text);
			holder.new_scoreText = (TextView) convertView.findViewById(R.id.new_shop_list_score);
			holder.new_ratingBar = (RatingBar) convertView.findViewById(R.id.new_shop_list_grade);
			holder.new_layout = (LinearLayout) convertView.findViewById(R.id.new_shop_list_layout);
			holder.qisong = (TextView) convertView.findViewById(R.id.qisong);
			holder.new_long = (TextView) convertView.findViewById(R.id.new_long);
			holder.peisong_time = (TextView) convertView.findViewById(R.id.peisong_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(storeUtils.get(position).getImage(), holder.new_imageView,
				Constants.IM_IMAGE_OPTIONS);

		productList = new ArrayList<ShopProduct>();

		// Cart lines are looked up by store name and their quantities summed, so lines of 2 and 3
		// show a badge of 5; an empty result hides the badge.
		productList = newDatabaseHelper.selectCarByUserId(db, storeUtils.get(position).getName());
		if (productList.size() != 0) {
			holder.store_number.setVisibility(View.VISIBLE);
			int shopnumber = 0;
			for (int i = 0; i < productList.size(); i++) {
				shopnumber += productList.get(i).getNumber();
			}
			holder.store_number.setText(shopnumber + "");
		} else {
			holder.store_number.setVisibility(View.GONE);
		}

		holder.new_nameText.setText(storeUtils.get(position).getName());
		holder.new_locationText.setText(storeUtils.get(position).getAddress());
		// The rating is the score total divided by the comment count, e.g. 45 over 10 gives 4.5
		// stars; both fields must be numeric text.
		holder.new_ratingBar
				.setRating(Float.parseFloat(storeUtils.get(position).getScore()) / Integer.parseInt(storeUtils.get(position).getCommentCount()));
		holder.new_scoreText.setText("月销" + storeUtils.get(position).getSales() + "单");

		// Each promotion field is shown only when non-empty, and then only the text after its
		// first '_' is displayed, so a non-empty value needs at least one '_' or split()[1]
		// throws.
		if (storeUtils.get(position).getTicket().length() != 0) {
			holder.new_voucherText.setVisibility(View.VISIBLE);
			holder.new_voucherInfo.setVisibility(View.VISIBLE);
			holder.new_voucherText.setBackgroundColor(Color.rgb(227, 79, 79));
			holder.new_voucherText.setText("惠");
			holder.new_voucherInfo.setText(storeUtils.get(position).getTicket().split("_")[1]);
		} else {
			holder.new_voucherText.setVisibility(View.GONE);
			holder.new_voucherInfo.setVisibility(View.GONE);
		}
		if (storeUtils.get(position).getReserve().length() != 0) {
			holder.new_presellText.setVisibility(View.VISIBLE);
			holder.new_presellInfo.setVisibility(View.VISIBLE);
			holder.new_presellText.setBackgroundColor(Color.rgb(241, 136, 33));
			holder.new_presellText.setText("免");
			holder.new_presellInfo.setText(storeUtils.get(position).getReserve().split("_")[1]);
		} else {
			holder.new_presellText.setVisibility(View.GONE);
			holder.new_presellInfo.setVisibility(View.GONE);
		}
		if (storeUtils.get(position).getRob().length() != 0) {
			holder.new_saleText.setVisibility(View.VISIBLE);
			holder.new_saleInfo.setVisibility(View.VISIBLE);
			holder.new_saleText.setBackgroundColor(Color.rgb(10, 176, 183));
			holder.new_saleText.setText("新");
			holder.new_saleInfo.setText(storeUtils.get(position).getRob().split("_")[1]);
		} else {
			holder.new_saleText.setVisibility(View.GONE);
			holder.new_saleInfo.setVisibility(View.GONE);
		}

		// Store coordinates come from the row's data; all four values must parse as doubles.
		startPoint = new LatLonPoint(Double.parseDouble(storeUtils.get(position).getLat()),
				Double.parseDouble(storeUtils.get(position).getLng()));
		endPoint = new LatLonPoint(Double.parseDouble(lat), Double.parseDouble(lng));
		distance = Distance.getDistance(startPoint, endPoint);

		// 这里要判断是否营业
		if (storeUtils.get(position).getOpen().equals("0")) {
			holder.new_layout.setBackgroundColor(Color.argb(255, 255, 255, 255));
			holder.new_businessText.setBackgroundResource(R.drawable.button_shape_darkorange3);
			holder.new_businessText.setText("营");
			holder.peisong_time.setVisibility(View.VISIBLE);
			// Delivery minutes are the distance rounded up to a whole unit times the store's
			// per-unit time, e.g. 2.3 with 10 gives ceil(2.3) = 3, so 30 minutes.
			holder.peisong_time.setText((int) (Math.ceil(distance) * Double.parseDouble((storeUtils.get(position).getPaotui_time()))) + "分钟");
		} else {
			// Closed stores get a grey, slightly translucent background and the grey badge; the
			// open branch restores opaque white because the row may be recycled.
			holder.new_layout.setBackgroundColor(Color.argb(250, 240, 240, 240));
			holder.new_businessText.setBackgroundResource(R.drawable.button_shape_darkgray);
			holder.new_businessText.setText("休");
			holder.peisong_time.setVisibility(View.GONE);
		}
		NumberFormat format = new DecimalFormat("0.00");

		System.out.println(Distance.getDistance(startPoint, endPoint) + "距离");
		// Shown with two decimals, e.g. 3.456 becomes 3.46km.
		holder.new_distanceText.setText(format.format(distance) + "km");
		// Marks the store as far when the distance exceeds its delivery range from getPaotui_km.
		if (distance > Double.parseDouble(storeUtils.get(position).getPaotui_km())) {
			holder.new_long.setVisibility(View.VISIBLE);
			holder.new_long.setBackgroundResource(R.drawable.button_shape_darkgray);
			holder.new_long.setText("远");
		} else {
			holder.new_long.setVisibility(View.GONE);
		}

		holder.qisong.setText("起送¥" + storeUtils.get(position).getQisong());
		// The Locale.US symbols keep '.' as the decimal separator so the formatted distance parses
		// back into d1 on any device locale.
		DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		d1 = Double.parseDouble(df.format(distance));
		d2 = Double.parseDouble(storeUtils.get(position).getPaotui_km());
		// Beyond the range each started unit adds getPaotui_add to the base getPaotui_price: with
		// d1 3.46, d2 2, add 1.5 and price 5, d3 is ceil(1.46) = 2 and the fee is 1.5 * 2 + 5 =
		// 8.0. Within range only the base price is shown.
		if (d1 - d2 > 0) {
			d3 = Math.ceil(d1 - d2);
			holder.new_sendText.setText("配送费¥"
					+ changeDouble(Double.parseDouble(storeUtils.get(position).getPaotui_add()) * d3
							+ Double.parseDouble(storeUtils.get(position).getPaotui_price())));
		} else {
			holder.new_sendText.setText("配送费¥" + changeDouble(Double.parseDouble(storeUtils.get(position).getPaotui_price())));

		}

		// The recommend marker shows only for the exact text "1".
		if (storeUtils.get(position).getTuijian().equals("1")) {
			holder.new_recommendImage.setVisibility(View.VISIBLE);
		} else {
			holder.new_recommendImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Rounds to one decimal using DecimalFormat's default half-even mode, so 8.25 becomes 8.2. The
	 * text is parsed back, so it is written with '.' whatever the device locale.
	 */
	private double changeDouble(Double dou) {
		NumberFormat nf = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		return Double.parseDouble(nf.format(dou));
	}

	/**
	 * Cached child views of one row, stored as the row's tag so recycled rows reuse them.
	 */
	public static class ViewHolder {
		ImageView new_imageView;
		TextView store_number;
		TextView new_nameText;
		TextView new_locationText;
		TextView new_distanceText;
		TextView new_businessText;
		TextView new_sendText;
		ImageView new_recommendImage;
		TextView new_presellText;
		TextView new_voucherText;
		TextView new_saleText;
		TextView new_presellInfo;
		TextView new_voucherInfo;
		TextView new_saleInfo;
		TextView new_scoreText;
		RatingBar new_ratingBar;
		LinearLayout new_layout;
		TextView qisong;
		TextView new_long;
		TextView peisong_time;
	}
}
