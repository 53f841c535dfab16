/*
 * Shows one order in an expandable list: each group is a store header with its name, after-sales
 * phone and a call button, and each child is one ordered item. storeUtils and orderListUtils are
 * parallel lists read by the same group index, so orderListUtils needs at least as many entries as
 * storeUtils, which sets the group count. Within a group, the goods name, image, content, price,
 * point and amount lists are read by the same child index, and the name list sets the child count.
 * Pressing the call button opens a confirmation dialog that dials the stored number.
 */
package com.evritec.mall.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.image.Constants;
import com.evritec.mall.util.OrderListUtil;
import com.evritec.mall.util.OrderStoreUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OrderDetailAdapter extends BaseExpandableListAdapter {

	Context context;
	private LayoutInflater inflater;
	/**
	 * Per-group item data; each entry holds parallel per-item lists for one store's goods.
	 */
	private ArrayList<OrderListUtil> orderListUtils = new ArrayList<OrderListUtil>();
	private ArrayList<OrderStoreUtil> storeUtils = new ArrayList<OrderStoreUtil>();
	/**
	 * Both are reassigned on each dialog and each call and carry no state between them.
	 */
	private AlertDialog.Builder builder;
	private Intent intent;

	public OrderDetailAdapter(Context context, ArrayList<OrderListUtil> orderListUtils, ArrayList<OrderStoreUtil> storeUtils) {
		this.context = context;
		this.orderListUtils = orderListUtils;
		this.storeUtils = storeUtils;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole group's OrderListUtil whatever childPosition is; per-item values live
		// in its lists.
		return orderListUtils.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		BodyHolder bodyHolder = null;
		// Inflates and caches views only when no recycled view is offered; otherwise the tag holds
		// the BodyHolder from an earlier inflate.
		if (convertView == null) {
			bodyHolder = new BodyHolder();
			convertView = inflater.inflate(R.layout.order_detail_body_item, null);
			bodyHolder.goodImage = (ImageView) convertView.findViewById(R.id.order_body_image);
			bodyHolder.nameText = (TextView) convertView.findViewById(R.id.order_body_name);
			bodyHolder.norms = (TextView) convertView.findViewById(R.id.order_norms);
			bodyHolder.introText = (TextView) convertView.findViewById(R.id.order_body_intro);
			bodyHolder.priceText = (TextView) convertView.findViewById(R.id.order_body_price);
			bodyHolder.amountText = (TextView) convertView.findViewById(R.id.order_body_amount);
			bodyHolder.sallText = (TextView) convertView.findViewById(R.id.order_body_sall);
			convertView.setTag(bodyHolder);
		} else {
			bodyHolder = (BodyHolder) convertView.getTag();
		}
		// ==========元素赋值==========
		ImageLoader.getInstance().displayImage(orderListUtils.get(groupPosition).getGoodsImage().get(childPosition), bodyHolder.goodImage,
				Constants.IM_IMAGE_OPTIONS);
		bodyHolder.nameText.setText(orderListUtils.get(groupPosition).getGoodsName().get(childPosition));
		bodyHolder.norms.setText(orderListUtils.get(groupPosition).getGoodsContent().get(childPosition));
		bodyHolder.introText.setText("下单时间:" + storeUtils.get(groupPosition).getAddTime());

		// A goods point of "0" marks a cash item, and the quantity is the text after the first '_'
		// in the amount, so unit price 12.5 and quantity 3 show 12.5 and a total of 37.5. Only the
		// unit price passes through changeDouble before the multiplication.
		if (orderListUtils.get(groupPosition).getGoodsPoint().get(childPosition).equals("0")) {
			bodyHolder.priceText.setText("商品单价:￥"
					+ changeDouble(Double.parseDouble(orderListUtils.get(groupPosition).getGoodsPrice().get(childPosition))));
			bodyHolder.sallText.setText("商品总价:￥"
					+ changeDouble(Double.parseDouble(orderListUtils.get(groupPosition).getGoodsPrice().get(childPosition))
							* Double.parseDouble(orderListUtils.get(groupPosition).getGoodsAmount().get(childPosition).split("_")[1])));
		} else {
			// Point items show the point value as the unit line, while the total multiplies
			// goodsPrice by the quantity and adds the points suffix.
			bodyHolder.priceText.setText(orderListUtils.get(groupPosition).getGoodsPoint().get(childPosition) + "积分");
			bodyHolder.sallText.setText((Double.parseDouble(orderListUtils.get(groupPosition).getGoodsPrice().get(childPosition)))
					* Double.parseDouble(orderListUtils.get(groupPosition).getGoodsAmount().get(childPosition).split("_")[1]) + "积分");
		}

		bodyHolder.amountText.setText("×" + orderListUtils.get(groupPosition).getGoodsAmount().get(childPosition).split("_")[1]);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Child count comes from the goods name list, so the other per-item lists must be at least
		// that long.
		return orderListUtils.get(groupPosition).getGoodsName().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return storeUtils.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return storeUtils.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		HeadHolder headHolder = null;
		if (convertView == null) {
			headHolder = new HeadHolder();
			convertView = inflater.inflate(R.layout.order_detail_head_item, null);
			headHolder.titleText = (TextView) convertView.findViewById(R.id.order_head_title);
			headHolder.phoneText = (TextView) convertView.findViewById(R.id.member_phone);
			headHolder.callButton = (Button) convertView.findViewById(R.id.call_member_phone);
			convertView.setTag(headHolder);
		} else {
			headHolder = (HeadHolder) convertView.getTag();
		}
		// ========元素赋值===========
		headHolder.titleText.setText(storeUtils.get(groupPosition).getStoreName());
		headHolder.phoneText.setText("售后电话:" + storeUtils.get(groupPosition).getMember_phone());
		// The listener is set on every bind, not only at inflate, so a recycled header calls the
		// group it now shows.
		headHolder.callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog(groupPosition);

			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// 头部布局Holder
	public static class HeadHolder {
		private TextView titleText;
		private TextView phoneText;
		private Button callButton;

	}

	// 主体布局Holder
	public static class BodyHolder {
		private ImageView goodImage;
		private TextView nameText;
		private TextView norms;
		private TextView introText;
		private TextView priceText;
		private TextView amountText;
		private TextView sallText;
	}

	/**
	 * Builds a fresh dialog on each press: "取消" dismisses without action, and "呼叫" starts
	 * ACTION_CALL with a tel: URI of the group's phone, which dials directly and needs the
	 * CALL_PHONE permission.
	 */
	private void dialog(final int groupPosition) {
		builder = new AlertDialog.Builder(context);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + storeUtils.get(groupPosition).getMember_phone()));
				context.startActivity(intent);
			}
		});
		builder.setMessage(storeUtils.get(groupPosition).getMember_phone());
		builder.create().show();
	}

	/**
	 * Rounds to one decimal using half-even mode, so 8.25 becomes 8.2. The text is written with
	 * '.' whatever the device locale, so it parses back.
	 */
	protected double changeDouble(Double dou) {
		NumberFormat nf = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		return Double.parseDouble(nf.format(dou));
	}
}
