/*
 * Binds StoreUtil records to store-list rows that carry call and report buttons, and reuses row
 * views through a ViewHolder kept as each row's tag. Each bind fills the image, name, address and
 * open-time text, makes the background grey unless the open flag is "0", and attaches fresh click
 * listeners that capture the row's position. The call button opens a confirm dialog whose positive
 * action starts a phone call to the store's number. The report button opens the Opinion screen
 * with a prefilled message naming the store.
 */
package com.evritec.mall.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.image.Constants;
import com.evritec.mall.ui.Opinion;
import com.evritec.mall.util.StoreUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SpeedyListAdapter extends BaseAdapter {
	
	Context context;
	private LayoutInflater mInflater;
	private ArrayList<StoreUtil> storeUtils = new ArrayList<StoreUtil>();

	public SpeedyListAdapter(Context context, ArrayList<StoreUtil> storeUtils) {
		this.context = context;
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
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.shop_speedy_list_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.speedy_item_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.speedy_item_name);
			holder.locationText = (TextView) convertView
					.findViewById(R.id.speedy_item_address);
			holder.addtime = (TextView) convertView
					.findViewById(R.id.speedy_item_time);
			holder.phoneButton = (Button) convertView
					.findViewById(R.id.speedy_item_phone);
			holder.reportButton=(Button) convertView
					.findViewById(R.id.report);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.speedy_item_layout);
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
		holder.addtime.setText(storeUtils.get(position).getOpenTime());
		// Only the open flag "0" keeps the white background; any other value gives the light grey
		// one.
		if (storeUtils.get(position).getOpen().equals("0")) {
			holder.layout.setBackgroundColor(Color.argb(255, 255, 255, 255));
		} else {
			holder.layout.setBackgroundColor(Color.argb(255, 241, 241, 241));
		}
		// Listeners are replaced on every bind, so a recycled row calls or reports the store at
		// its current position.
		holder.phoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhone(position);
			}
		});
		holder.reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent=new Intent(context, Opinion.class);
				// The message is the store name followed by a fixed report text, passed under
				// "info".
				intent.putExtra("info",storeUtils.get(position).getName()+"该信息为虚假信息");
				context.startActivity(intent);
			}
		});

		return convertView;
	}
	/**
	 * Reused by every report click, each of which overwrites it.
	 */
	private Intent intent;
	/**
	 * Shows a dialog titled with the store's phone number. Cancel only dismisses it, and the call
	 * button starts ACTION_CALL with a tel: URI, which on Android requires the CALL_PHONE
	 * permission.
	 */
	private void takePhone(final int position) {
		builder = new AlertDialog.Builder(context);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+storeUtils.get(position).getPhone()));
				context.startActivity(intent);
			}
		});
		builder.setTitle(storeUtils.get(position).getPhone());
		builder.create().show();
	}

	public static class ViewHolder {
		ImageView imageView;
		TextView nameText;// 商家名称
		TextView locationText;// 商家地址
		TextView addtime;// 营业时间
		private Button phoneButton;
		private Button reportButton;
		LinearLayout layout;// 布局
	}
	/**
	 * Replaced by a new builder on each takePhone call.
	 */
	private android.app.AlertDialog.Builder builder;
}
