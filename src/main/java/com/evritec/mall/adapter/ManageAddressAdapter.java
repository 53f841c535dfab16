/*
 * Shows saved addresses, each with name, address and phone, and colours each row by whether it is
 * the default and whether it carries a notice text. Rows are recycled through the Hodler cache, so
 * each bind resets every colour and visibility that a reused row would otherwise keep. The sign
 * button opens SignAddActivity with the row's fields as extras, and its result returns to the
 * owning ManageAddActivity.
 */
package com.evritec.mall.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.ui.ManageAddActivity;
import com.evritec.mall.ui.SignAddActivity;
import com.evritec.mall.util.AddressUtil;

import java.util.ArrayList;

public class ManageAddressAdapter extends BaseAdapter {
	ManageAddActivity context;
	private LayoutInflater layoutInflater;
	/**
	 * Shared by all rows and rebuilt on each sign click, so it holds only the latest request.
	 */
	private Intent intent;
	private ArrayList<AddressUtil> addressUtils = new ArrayList<AddressUtil>();

	public ManageAddressAdapter(ManageAddActivity context, ArrayList<AddressUtil> addressUtils) {
		this.context = context;
		this.addressUtils = addressUtils;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return addressUtils.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hodler hodler;
		// Inflation and view lookup run only when no recycled row is given, and the holder is kept
		// as the view's tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.address_manage_item, null);
			hodler = new Hodler();
			hodler.personView = (TextView) convertView.findViewById(R.id.person_name_text);
			hodler.addressView = (TextView) convertView.findViewById(R.id.full_ads_text);
			hodler.phoneView = (TextView) convertView.findViewById(R.id.phone_text);
			hodler.signButton = (Button) convertView.findViewById(R.id.sign_address);
			hodler.addLayout = (LinearLayout) convertView.findViewById(R.id.address_ll);
			hodler.julitishi = (TextView) convertView.findViewById(R.id.julitishi);
			hodler.addRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.address_rrl);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}
		
		hodler.addLayout.setBackgroundResource(R.color.white);
		hodler.personView.setText(addressUtils.get(position).getName());
		hodler.addressView.setText(addressUtils.get(position).getAddress());
		hodler.phoneView.setText(addressUtils.get(position).getPhones());
		// A def of "1" gives a navy background with white text, and any other value gives a white
		// background with dark gray text. Both branches set every colour so a recycled row drops
		// the previous row's look.
		if (addressUtils.get(position).getDef().equals("1")) {
			hodler.addRelativeLayout.setBackgroundColor(context.getResources().getColor(R.color.navy));
			hodler.personView.setTextColor(Color.WHITE);
			hodler.phoneView.setTextColor(Color.WHITE);
			hodler.addressView.setTextColor(Color.WHITE);
		}else {
			hodler.addRelativeLayout.setBackgroundColor(Color.WHITE);
			hodler.personView.setTextColor(context.getResources().getColor(R.color.darkgray));
			hodler.phoneView.setTextColor(context.getResources().getColor(R.color.darkgray));
			hodler.addressView.setTextColor(context.getResources().getColor(R.color.darkgray));
		}
		// Must follow the default colouring, because a non-empty tishi hides the sign button,
		// shows the notice and overrides the background with gainsboro. An empty string shows the
		// button.
		if (!addressUtils.get(position).getTishi().equals("")) {
			hodler.julitishi.setVisibility(View.VISIBLE);
			hodler.signButton.setVisibility(View.GONE);
			hodler.addRelativeLayout.setBackgroundResource(R.color.gainsboro);
		} else {
			hodler.signButton.setVisibility(View.VISIBLE);
			hodler.julitishi.setVisibility(View.GONE);
		}
		hodler.signButton.setTag(position);
		hodler.signButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//签到
				intent = new Intent();
				intent.setClass(context, SignAddActivity.class);
				// addressUtils is read at click time, so the extras come from whatever entry sits
				// at the bound position when tapped. Latitude goes under key x and longitude under
				// key y.
				intent.putExtra("name", addressUtils.get(position).getName());
				intent.putExtra("phone", addressUtils.get(position).getPhones());
				intent.putExtra("address", addressUtils.get(position).getAddress());
				intent.putExtra("id", addressUtils.get(position).getIds());
				intent.putExtra("x", addressUtils.get(position).getLat());
				intent.putExtra("y", addressUtils.get(position).getLng());
				intent.putExtra("def", addressUtils.get(position).getDef());
				// The result comes back to ManageAddActivity with request code 1.
				context.startActivityForResult(intent, 1);
			}
		});

		return convertView;
	}

	public static class Hodler {
		public TextView personView;
		public TextView addressView;
		public TextView phoneView;
		public Button signButton;
		public LinearLayout addLayout;
		public RelativeLayout addRelativeLayout;
		public TextView julitishi;

	}

}
