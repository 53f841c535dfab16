/*
 * Binds the caller's list directly, without copying it. Changes the owner makes appear after
 * notifyDataSetChanged, and the number edits made here land in the owner's own objects. Rows are
 * recycled through a Holder kept in the view's tag, and click listeners are reattached on every
 * bind so they act on the product now at that position.
 */
package com.norsavan.shoppingcart.shoppingcartdemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.mall.R;
import com.norsavan.shoppingcart.shoppingcartdemo.assistant.ShopToDetailListener;
import com.norsavan.shoppingcart.shoppingcartdemo.mode.ShopProduct;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 外卖购物车列表: one row per cart product with its name, line total and a -/+ counter.
 * The counter changes the product's number and reports it to the listener, which stores it.
 */
public class ShopAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private List<ShopProduct> shopProducts;
	private ShopToDetailListener shopToDetailListener;

	public ShopAdapter(Context context, List<ShopProduct> shopProducts) {
		super();
		this.context = context;
		this.shopProducts = shopProducts;
		inflater = LayoutInflater.from(context);
	}

	public void setShopToDetailListener(ShopToDetailListener shopToDetailListener) {
		this.shopToDetailListener = shopToDetailListener;
	}

	@Override
	public int getCount() {
		return shopProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return shopProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id is not stable once an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.trade_widget, null);
			holder = new Holder();
			holder.nameText = (TextView) convertView.findViewById(R.id.commodityName);
			holder.priseText = (TextView) convertView.findViewById(R.id.commodityPrise);
			holder.numText = (TextView) convertView.findViewById(R.id.commodityNum);
			holder.reduceText = (TextView) convertView.findViewById(R.id.reduce);
			holder.increaseText = (TextView) convertView.findViewById(R.id.increase);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ShopProduct product = shopProducts.get(position);
		holder.nameText.setText(product.getGoods());
		// Line total is number times unit price, formatted to two decimals: 3 of "2.5" gives
		// "¥7.50". A price that is not a number throws NumberFormatException here.
		holder.priseText.setText("¥" + new DecimalFormat("0.00").format(
				product.getNumber() * Double.parseDouble(product.getPrice())));
		holder.numText.setText(product.getNumber() + "");
		holder.increaseText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is changed before the listener runs, so the listener receives the new
				// value; "1" marks an increase.
				product.setNumber(product.getNumber() + 1);
				if (shopToDetailListener != null) {
					shopToDetailListener.onUpdateDetailList(product, "1");
				}
				// Rebinding shows the new count and total at once, even if the listener does not
				// redraw.
				notifyDataSetChanged();
			}
		});
		holder.reduceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At 1 the product leaves the cart with number 0.
				product.setNumber(product.getNumber() - 1);
				// "2" marks a decrease. When the number reaches 0, the listener is asked to remove
				// the product instead, and that call must take it out of the list this adapter
				// reads.
				if (shopToDetailListener != null) {
					if (product.getNumber() > 0) {
						shopToDetailListener.onUpdateDetailList(product, "2");
					} else {
						shopToDetailListener.onRemovePriduct(product);
					}
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Caches the five row views so findViewById runs only when a row is first inflated.
	 */
	public static class Holder {
		private TextView nameText;
		private TextView priseText;
		private TextView numText;
		private TextView reduceText;
		private TextView increaseText;
	}
}
