/*
 * Shows an order's details as a fixed list of rows in an Android list, reading every value from an
 * OrderStoreUtil. Positions 0 to 7 use a two-text layout for fee lines and the amount paid.
 * Positions 8 onward use a single-text layout for the order number, password, time, payment method
 * and remark, plus delivery time, courier and phone when the order type is "7". getView reuses
 * recycled rows through tag holders, so each branch resets the visibility and colour it may
 * change. Tapping the phone row opens a dialog that can start a call.
 */
package com.evritec.mall.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.util.OrderStoreUtil;

public class OrderDetailInfoAdapter extends BaseAdapter {
	private static final int TYPE_1 = 0;
	private static final int TYPE_2 = 1;
	private static final int VIEW_TYPE = 2;
	Context context;
	private OrderStoreUtil storeUtil;
	private LayoutInflater inflater;
	private AlertDialog.Builder builder;
	private Intent intent;
	private SpannableString remarkString;

	public OrderDetailInfoAdapter(Context context, OrderStoreUtil storeUtil) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.storeUtil = storeUtil;
	}

	@Override
	public int getItemViewType(int position) {
		// Rows 0 to 7 take layout type 0 and the rest take type 1. This keeps every returned type
		// below getViewTypeCount, which the list uses to keep a recycle pool for each type.
		if (position < 8) {
			return TYPE_1;
		} else {
			return TYPE_2;
		}
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getCount() {
		// Type "7" yields 16 rows (0 to 15), including delivery time, courier and phone. Any other
		// type stops at the remark row, which is 12. getType must not return null here.
		if (storeUtil.getType().equals("7")) {
			return 16;
		} else {
			return 13;
		}
	}

	@Override
	public Object getItem(int position) {
		// Rows have no backing objects, so the position itself serves as item and id. getView
		// picks each row's content by position alone.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder1 holder1 = null;
		Holder2 holder2 = null;
		int type = getItemViewType(position);
		// The list only passes back a recycled view of the same type, so the tag cast below
		// matches the holder stored when that layout was inflated.
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = inflater.inflate(R.layout.order_detail_info_item1,
						null);
				holder1 = new Holder1();
				holder1.text = (TextView) convertView
						.findViewById(R.id.order_detail_item_text);
				holder1.infoText = (TextView) convertView
						.findViewById(R.id.order_detail_item_info);
				holder1.view = convertView
						.findViewById(R.id.order_detail_item_view);
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = inflater.inflate(R.layout.order_detail_info_item2,
						null);
				holder2 = new Holder2();
				holder2.itemText = (TextView) convertView
						.findViewById(R.id.order_detail_item);
				convertView.setTag(holder2);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder1 = (Holder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (Holder2) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_1:
			// The extra view in the first layout is shown only on row 7 and must be hidden on
			// every other row, because recycled views keep their visibility.
			if (position == 7) {
				holder1.view.setVisibility(View.VISIBLE);
			} else {
				holder1.view.setVisibility(View.GONE);
			}
			// A recycled row may have been hidden as an empty fee row; the fee rows below hide it again.
			holder1.text.setVisibility(View.VISIBLE);
			holder1.infoText.setVisibility(View.VISIBLE);
			if (position == 0) {
				// 发票
				if (storeUtil.getFapiaoTitle().length() == 0) {
					holder1.text.setText("发票手续:");
				} else {
					holder1.text.setText("发票手续:" + storeUtil.getFapiaoTitle());
				}
				holder1.infoText.setText("￥"
						+ Double.parseDouble(storeUtil.getFapiao()));
			} else if (position == 1) {
				// 配送金额
				if (storeUtil.getPeisong_type().equals("0")) {
					holder1.text.setText("配送金额:到店消费");
				} else if (storeUtil.getPeisong_type().equals("1")) {
					holder1.text.setText("配送金额:货到付款");
				} else if (storeUtil.getPeisong_type().equals("2")) {
					holder1.text.setText("配送金额:统一配送");
				} else if (storeUtil.getPeisong_type().equals("3")) {
					holder1.text.setText("配送金额:51本地通专送");
				}

				holder1.infoText.setText("￥"
						+ Double.parseDouble(storeUtil.getDelivery_price()));
			} else if (position == 2) {
				// 餐盒费
				if (Double.parseDouble(storeUtil.getCanhefei()) - 0 == 0) {
					holder1.text.setVisibility(View.GONE);
					holder1.infoText.setVisibility(View.GONE);
				} else {
					holder1.text.setVisibility(View.VISIBLE);
					holder1.infoText.setVisibility(View.VISIBLE);
					holder1.text.setText("餐盒费:");
					holder1.infoText.setText("￥"
							+ Double.parseDouble(storeUtil.getCanhefei()));
				}
			} else if (position == 3) {
				// 打赏
				if (storeUtil.getDashang().length() == 0
						|| storeUtil.getDashang().equals("0")) {
					holder1.text.setVisibility(View.GONE);
					holder1.infoText.setVisibility(View.GONE);
				} else {
					holder1.text.setVisibility(View.VISIBLE);
					holder1.infoText.setVisibility(View.VISIBLE);
					holder1.text.setText("打赏:");
					holder1.infoText.setText("￥" + storeUtil.getDashang());
				}
			} else if (position == 4) {
				// 加急
				if (Double.parseDouble(storeUtil.getJiaji()) - 0 == 0) {
					holder1.text.setVisibility(View.GONE);
					holder1.infoText.setVisibility(View.GONE);
				} else {
					holder1.text.setVisibility(View.VISIBLE);
					holder1.infoText.setVisibility(View.VISIBLE);
					holder1.text.setText("加急:");
					holder1.infoText.setText("￥" + storeUtil.getJiaji());
				}
			} else if (position == 5) {
				// 所有费用
				holder1.text.setText("合计:");
				holder1.infoText.setText("￥"
						+ Double.parseDouble(storeUtil.getAll_money()));
			} else if (position == 6) {
				// 使用积分
				if (Double.parseDouble(storeUtil.getPointPrice()) == 0) {
					holder1.text.setVisibility(View.GONE);
					holder1.infoText.setVisibility(View.GONE);
				} else {
					holder1.text.setVisibility(View.VISIBLE);
					holder1.infoText.setVisibility(View.VISIBLE);
					holder1.text.setText("使用积分：");
					holder1.infoText.setText(storeUtil.getPointPrice());
				}
			} else if (position == 7) {
				holder1.text.setText("实付款:");
				// The reduction is the total minus the amount paid. For a total of "30" and a
				// payment of "25" it is 5.0, and the row reads "(减免¥5.0)￥25.0元". A zero or
				// negative difference shows only the paid amount.
				double jianmian = Double.parseDouble(storeUtil.getAll_money())
						- Double.parseDouble(storeUtil.getPayMoney());
				if (jianmian > 0) {
					holder1.infoText.setText("(减免¥" + jianmian + ")￥"
							+ Double.parseDouble(storeUtil.getPayMoney())
							+ "元");
				} else {
					holder1.infoText.setText("￥"
							+ Double.parseDouble(storeUtil.getPayMoney())
							+ "元");
				}
			}
			break;
		case TYPE_2:
			// A recycled row may have been hidden as row 8 or 9.
			holder2.itemText.setVisibility(View.VISIBLE);
			// Order number and password are hidden for types "3", "4" and "6". The reset above
			// makes them visible again for every other type and row.
			if (position == 8 || position == 9) {
				if (storeUtil.getType().equals("3")
						|| storeUtil.getType().equals("4")
						|| storeUtil.getType().equals("6")) {
					holder2.itemText.setVisibility(View.GONE);
				} else {
					holder2.itemText.setVisibility(View.VISIBLE);
				}
			}
			// The colour is set on every bind because a recycled view keeps the colour of the row
			// it last showed.
			if (position == 8 || position == 9 || position == 10) {
				holder2.itemText.setTextColor(context.getResources().getColor(
						R.color.black));
			} else if (position == 12) {
				holder2.itemText.setTextColor(context.getResources().getColor(
						R.color.firebrick));
			} else if (position == 14 || position == 15) {
				holder2.itemText.setTextColor(context.getResources().getColor(
						R.color.green));
			} else {
				holder2.itemText.setTextColor(context.getResources().getColor(
						R.color.textgray));
			}
			if (position == 8) {
				holder2.itemText.setText("订单编号:" + storeUtil.getOrderId());
			} else if (position == 9) {
				holder2.itemText.setText("订单密码:" + storeUtil.getOrderPwd());
			} else if (position == 10) {
				holder2.itemText.setText("下单时间:" + storeUtil.getAddTime());
			} else if (position == 11) {
				if (storeUtil.getOrderType().equals("0")) {
					holder2.itemText.setText("支付方式:现金支付");
				} else if (storeUtil.getOrderType().equals("1")) {
					if (storeUtil.getOrderTrade().length() == 0) {
						holder2.itemText.setText("支付方式:支付宝支付(未支付)");
					} else {
						holder2.itemText.setText("支付方式:支付宝支付(已支付)");
					}
				} else if (storeUtil.getOrderType().equals("2")) {
					if (storeUtil.getOrderTrade().length() == 0) {
						holder2.itemText.setText("支付方式:微信支付(未支付)");
					} else {
						holder2.itemText.setText("支付方式:微信支付(已支付)");
					}
				}
			} else if (position == 12) {
				// The span covers the first five characters, the label "订单备注:", so the label is
				// black. The remark text keeps the firebrick colour set above.
				remarkString = new SpannableString("订单备注:"
						+ storeUtil.getRemark());
				remarkString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder2.itemText.setText(remarkString);
			} else if (position == 13) {
				holder2.itemText.setText("配送时间:" + storeUtil.getDelivery_time());
			} else if (position == 14) {
				holder2.itemText.setText("配送员:" + storeUtil.getDelivery_txt());
			} else if (position == 15) {
				holder2.itemText.setText("联系电话:" + storeUtil.getDelivery_num());
				holder2.itemText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog();
					}
				});
			}
			break;
		}
		return convertView;
	}

	public static class Holder1 {
		private TextView text;
		private TextView infoText;
		private View view;
	}

	public static class Holder2 {
		private TextView itemText;
	}

	/**
	 * A new builder is made on every tap. The title shows the courier number, and the cancel
	 * button has no listener, so it only dismisses the dialog.
	 */
	private void dialog() {
		builder = new AlertDialog.Builder(context);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL dials straight away using the "tel:" URI, which on Android needs the
				// CALL_PHONE permission. startActivity uses the adapter's context.
				intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:"
								+ storeUtil.getDelivery_num()));
				context.startActivity(intent);
			}
		});
		builder.setTitle(storeUtil.getDelivery_num());
		builder.create().show();
	}
}
