/*
 * Shows a shopping cart as an expandable list: each group is a shop header, and its children are
 * the goods in that shop's cart entry, each with a checkbox, a quantity and plus and minus
 * buttons. Groups are counted from shopUtils, but children are read from cartUtils and amounts at
 * the same group index, so the three lists must stay parallel. Checked states live in a static
 * list of per-group maps, which initDate fills with all goods unchecked and which the ShoppingCart
 * activity can read or replace through the static accessors. Clicks change that state or the
 * amounts list in place, then report to the activity through callBack or goodsAmount.
 */
package com.evritec.mall.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.image.Constants;
import com.evritec.mall.ui.ShopDetailActivity;
import com.evritec.mall.ui.ShoppingCart;
import com.evritec.mall.util.GoodsShopUtil;
import com.evritec.mall.util.ShoppingCartUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ShoppingCartAdapter extends BaseExpandableListAdapter {
	private ArrayList<ShoppingCartUtil> cartUtils = new ArrayList<ShoppingCartUtil>();
	private ArrayList<GoodsShopUtil> shopUtils = new ArrayList<GoodsShopUtil>();
	/**
	 * One map per group, keyed by child index and holding that child's checked flag. Being static,
	 * it is shared by every instance of this adapter until a constructor replaces it.
	 */
	private static ArrayList<HashMap<Integer, Boolean>> isSelecteds;
	/**
	 * Points at the map most recently built by initDate, so after initDate finishes it holds the
	 * last group's map.
	 */
	private static HashMap<Integer, Boolean> goodsSelected;
	/**
	 * Quantity per good, indexed like the goods lists. It is held by reference, so plus and minus
	 * clicks change the caller's lists too.
	 */
	private ArrayList<ArrayList<Integer>> amounts;
	private LayoutInflater inflater;
	ShoppingCart context;
	private Intent intent;

	@SuppressLint("UseSparseArrays")
	public ShoppingCartAdapter(ShoppingCart context,
			ArrayList<ShoppingCartUtil> cartUtils,
			ArrayList<ArrayList<Integer>> amounts,
			ArrayList<GoodsShopUtil> shopUtils) {
		this.context = context;
		this.cartUtils = cartUtils;
		this.shopUtils = shopUtils;
		this.amounts = amounts;
		isSelecteds = new ArrayList<HashMap<Integer, Boolean>>();
		inflater = LayoutInflater.from(context);
		initDate();
	}

	@SuppressLint("UseSparseArrays")
	public  void initDate() {
		getIsSelected().clear();
		for (int i = 0; i < cartUtils.size(); i++) {
			goodsSelected = new HashMap<Integer, Boolean>();
			for (int j = 0; j < cartUtils.get(i).getGoodsName().size(); j++) {
				getGoodsSelected().put(j, false);// 给每个item一个初始状态
			}
			getIsSelected().add(goodsSelected);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the group's whole cart entry; a single child's data is reached by indexing its
		// lists with childPosition.
		return cartUtils.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		BodyHolder bodyHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shopping_cart_item, null);
			bodyHolder = new BodyHolder();
			bodyHolder.cartBox = (CheckBox) convertView
					.findViewById(R.id.cart_good_check);
			bodyHolder.goodImage = (ImageView) convertView
					.findViewById(R.id.cart_good_image);
			bodyHolder.nameText = (TextView) convertView
					.findViewById(R.id.cart_good_name);
			bodyHolder.introText = (TextView) convertView
					.findViewById(R.id.cart_good_intro);
			bodyHolder.priceText = (TextView) convertView
					.findViewById(R.id.cart_good_price);
			bodyHolder.amountText = (TextView) convertView
					.findViewById(R.id.cart_good_amount);
			bodyHolder.addButton = (Button) convertView
					.findViewById(R.id.cart_add_button);
			bodyHolder.subButton = (Button) convertView
					.findViewById(R.id.cart_sub_button);
			convertView.setTag(bodyHolder);
		} else {
			bodyHolder = (BodyHolder) convertView.getTag();
		}

		// The image, name, content and price are parallel lists inside the group's cart entry, all
		// read at childPosition.
		ImageLoader.getInstance().displayImage(
				cartUtils.get(groupPosition).getGoodsImage().get(childPosition),
				bodyHolder.goodImage, Constants.IM_IMAGE_OPTIONS);

		bodyHolder.nameText.setText(cartUtils.get(groupPosition)
				.getGoodsName().get(childPosition));
		bodyHolder.introText.setText(cartUtils.get(groupPosition)
				.getGoodsContent().get(childPosition));
		// The price string is parsed and rounded to one decimal: "12.345" shows as ￥12.3, and "12"
		// as ￥12.0.
		bodyHolder.priceText.setText("￥"+
				changeDouble(Double.parseDouble(cartUtils.get(groupPosition).getGoodsPrice().get(childPosition)))
				+ "");
		bodyHolder.amountText.setText(""
				+ amounts.get(groupPosition).get(childPosition));

		bodyHolder.cartBox.setChecked(getIsSelected().get(groupPosition).get(
				childPosition));// 根据每个HashMap中key所对应的booleanvalue去设置每个item是否被选中
		// New listeners are attached on every bind, so a recycled row's controls act on the group
		// and child it now shows.
		bodyHolder.cartBox.setOnClickListener(new Click(groupPosition,
				childPosition));
		bodyHolder.addButton.setOnClickListener(new Click(groupPosition,
				childPosition));
		bodyHolder.subButton.setOnClickListener(new Click(groupPosition,
				childPosition));
		return convertView;
	}

	/**
	 * A single listener class serves the checkbox and both buttons; it remembers the row's group
	 * and child index and dispatches on the clicked view's id.
	 */
	public class Click implements View.OnClickListener {
		private int groupPosition;
		private int childPosition;
		public Click(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cart_good_check:
				// Flips the stored flag and passes the new state to the activity.
				if (getIsSelected().get(groupPosition).get(childPosition)) {
					getIsSelected().get(groupPosition).put(childPosition, false);
					// 设置boolean值变化
					context.callBack(false, groupPosition, childPosition);
					// 回调
				} else {
					getIsSelected().get(groupPosition).put(childPosition, true);
					context.callBack(true, groupPosition, childPosition);
				}
				break;
			case R.id.cart_sub_button:
				num = amounts.get(groupPosition).get(childPosition);
				// Minus stops at 1, so the quantity never drops below one here, and no callback
				// fires at 1. The value is replaced by removing and re-inserting at the same
				// index; remove receives an int, so it removes by position rather than by value.
				if (num > 1) {
					amounts.get(groupPosition).remove(childPosition);
					amounts.get(groupPosition).add(childPosition,num - 1);
					context.goodsAmount("sub", groupPosition, childPosition);
					// Redraws the list so the amount text shows the new quantity.
					notifyDataSetChanged();
				}
				break;
			case R.id.cart_add_button:
				// Plus has no upper limit.
				num = amounts.get(groupPosition).get(childPosition);
				amounts.get(groupPosition).remove(childPosition);
				amounts.get(groupPosition).add(childPosition,num + 1);
				context.goodsAmount("add", groupPosition, childPosition);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Scratch holder for the quantity being changed, read only within a single click.
	 */
	private int num;

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count comes from the cart entry's goods-name list, so the other goods lists
		// and amounts must be at least that long.
		return cartUtils.get(groupPosition).getGoodsName().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return shopUtils.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return shopUtils.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		HeadHolder headHolder;
		if (convertView == null) {
			headHolder = new HeadHolder();
			convertView = inflater.inflate(R.layout.shopping_cart_head_item,
					null);
			headHolder.titleText = (TextView) convertView
					.findViewById(R.id.shop_cart_title);
			headHolder.shopButton=(Button) convertView
					.findViewById(R.id.cart_look_shop);
			convertView.setTag(headHolder);
			// One shared listener is attached when the header is inflated; it learns which shop to
			// open from the button's tag.
			headHolder.shopButton.setOnClickListener(headClickListener);
		} else {
			headHolder = (HeadHolder) convertView.getTag();
		}
		// recycled headers must point at the group they now show
		headHolder.shopButton.setTag(groupPosition);
		headHolder.titleText.setText(shopUtils.get(groupPosition).getName());
		return convertView;
	}
	
	View.OnClickListener headClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the group index, and converting it through String.valueOf and parseInt
			// yields it as an int. The click opens the shop detail screen with that shop's id
			// under "storeId".
			int index=Integer.parseInt(String.valueOf(v.getTag()));
			intent=new Intent(context, ShopDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("storeId", shopUtils.get(index).getId());
			context.startActivity(intent);
		}
	};

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public static class BodyHolder {
		private CheckBox cartBox;
		private ImageView goodImage;
		private TextView nameText;
		private TextView introText;
		private TextView priceText;
		private TextView amountText;
		private Button addButton;
		private Button subButton;
	}

	public static class HeadHolder {
		private TextView titleText;
		private Button shopButton;
	}

	public static HashMap<Integer, Boolean> getGoodsSelected() {
		return goodsSelected;
	}

	public static ArrayList<HashMap<Integer, Boolean>> getIsSelected() {
		return isSelecteds;
	}

	/**
	 * Replaces the shared checked-state list; later getChildView calls and checkbox clicks read
	 * the new list.
	 */
	public static void setIsSelected(ArrayList<HashMap<Integer, Boolean>> list) {
		isSelecteds = list;
	}

	/**
	 * Same one-decimal rounding as in the price display: format with US symbols so the separator
	 * is a dot that parseDouble accepts, then parse back.
	 */
	private double changeDouble(Double dou) {
		NumberFormat nf = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		return Double.parseDouble(nf.format(dou));
	}
	
}
