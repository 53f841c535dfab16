/*
 * Shows an order grouped by shop in an expandable list: each group is a shop from shopUtils with a
 * title row, and its children are the goods of the matching entry in cartUtils. The last child of
 * a group also carries the shop's delivery, remark and invoice controls. setData must run before
 * any row is bound, because binding reads the per-shop entries of the lists and maps it fills.
 * User input flows back into these per-shop collections, keyed or indexed by group position, and
 * the SubmitOrder activity reads them through the getters and is told to count again when an
 * invoice box changes.
 */
package com.evritec.mall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.image.Constants;
import com.evritec.mall.ui.SubmitOrder;
import com.evritec.mall.util.GoodsShopUtil;
import com.evritec.mall.util.ShoppingCartUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 提交订单的适配器
 */
@SuppressLint("UseSparseArrays")
public class SubmitOrderAdapter extends BaseExpandableListAdapter {

	/**
	 * The constructor replaces both lists with the caller's own lists, so group i of shopUtils and
	 * entry i of cartUtils must describe the same shop.
	 */
	private ArrayList<GoodsShopUtil> shopUtils = new ArrayList<GoodsShopUtil>();
	private ArrayList<ShoppingCartUtil> cartUtils = new ArrayList<ShoppingCartUtil>();
	private LayoutInflater inflater;
	/**
	 * Invoice check state per group position. Being static, it is one map shared by all instances,
	 * and each setData call replaces it.
	 */
	private static HashMap<Integer, Boolean> goodsSelected;
	/**
	 * prices, sendType and sendway run in parallel: entry i holds the delivery fee, label and code
	 * for group i.
	 */
	private ArrayList<String> prices = new ArrayList<String>();
	private ArrayList<String> sendType = new ArrayList<String>();
	private ArrayList<String> sendway = new ArrayList<String>();
	private ArrayList<String> edit = new ArrayList<String>(); // 发票抬头
	/**
	 * Remark text per group position, written by editClick as the user types.
	 */
	HashMap<Integer, String> remark = new HashMap<Integer, String>();
	
	SubmitOrder context;

	public SubmitOrderAdapter(SubmitOrder context,
			ArrayList<ShoppingCartUtil> cartUtils,
			ArrayList<GoodsShopUtil> shopUtils) {
		this.context = context;
		this.cartUtils = cartUtils;
		this.shopUtils = shopUtils;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 加载数据
	 */
	@SuppressLint("UseSparseArrays")
	public void setData() {
		// Delivery is chosen per shop with priority send4, then send2, then send1. Only send4
		// carries a fee, which is paotui rounded to two decimals. If all three are "0", the shop
		// still gets its entry in each list: fee "0" and no way.
		goodsSelected = new HashMap<Integer, Boolean>();
		prices.clear();
		// every check fills all three lists anew, so a way chosen before it cannot keep the default's fee
		sendType.clear();
		sendway.clear();
		for (int i = 0; i < shopUtils.size(); i++) {
			if (!shopUtils.get(i).getSend4().equals("0")) {
				prices.add(String.valueOf(changeDouble(Double.parseDouble(shopUtils.get(i)
						.getPaotui()))));
				sendType.add("51本地通专送");
				sendway.add("3");
			} else {
				if (!shopUtils.get(i).getSend2().equals("0")) {
					prices.add("0");
					sendType.add("货到付款");
					sendway.add("1");
				} else {
					if (!shopUtils.get(i).getSend1().equals("0")) {
						prices.add("0");
						sendType.add("到店消费");
						sendway.add("0");
					} else {
						prices.add("0");
						sendType.add("");
						sendway.add("");
					}
				}
			}

			// The map was just recreated, so this puts false for every group, and each setData
			// leaves all invoice boxes unchecked.
			if (!goodsSelected.containsKey(i)) {
				goodsSelected.put(i, false);
			}
			// edit and remark are not cleared here, so earlier invoice titles and remarks survive
			// a reload; the list only grows until index i exists.
			if (edit.size() <= i) {
				edit.add("");
			}
			if (!remark.containsKey(i)) {
				remark.put(i, "");
			}
		}

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole cart entry of the group; childPosition is not used.
		return cartUtils.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		BodyHolder bodyHolder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.submit_order_item, null);
			bodyHolder = new BodyHolder();
			bodyHolder.submitLayout = (LinearLayout) convertView
					.findViewById(R.id.submit_layout);

			// 商品信息
			bodyHolder.invoiceLayout = (RelativeLayout) convertView
					.findViewById(R.id.invoice_lay);
			bodyHolder.goodImage = (ImageView) convertView
					.findViewById(R.id.submit_order_image);
			bodyHolder.nameText = (TextView) convertView
					.findViewById(R.id.submit_order_name);
			bodyHolder.introText = (TextView) convertView
					.findViewById(R.id.submit_order_intro);
			bodyHolder.priceText = (TextView) convertView
					.findViewById(R.id.submit_order_price);
			bodyHolder.amountText = (TextView) convertView
					.findViewById(R.id.submit_order_amount);
			bodyHolder.sendText = (TextView) convertView
					.findViewById(R.id.submit_order_send);

			// 备注
			bodyHolder.remarkEdit = (EditText) convertView
					.findViewById(R.id.submit_remark);

			// 开发票
			bodyHolder.invoiceEdit = (EditText) convertView
					.findViewById(R.id.invoice_edit);
			bodyHolder.invoiceBox = (CheckBox) convertView
					.findViewById(R.id.invoice_check);

			// 配送方式
			bodyHolder.sendButton = (Button) convertView
					.findViewById(R.id.submit_send_way);

			// 一件商品的总价
			bodyHolder.moneryText = (TextView) convertView
					.findViewById(R.id.submit_order_monery);

			convertView.setTag(bodyHolder);

		} else {
			bodyHolder = (BodyHolder) convertView.getTag();
		}

		// 如果数据源中相应位置的对象为最后一个，则显示底部的布局，否则隐藏该布局

		if (isLastChild) {
			bodyHolder.submitLayout.setVisibility(View.VISIBLE);
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.right_index);

			drawable.setBounds(0, 0, Dp2Px(context, 10), Dp2Px(context, 17));
			bodyHolder.sendButton.setText("选择配送方式");
			bodyHolder.sendButton.setCompoundDrawables(null, null, drawable,
					null);
			// The tag carries the group into editClick, which reads it on every change, so a
			// recycled row writes to the group it shows now.
			bodyHolder.remarkEdit.setTag(groupPosition);
			bodyHolder.remarkEdit.addTextChangedListener(new editClick(
					bodyHolder));

			// Setting the text fires the watchers, which store the same remark back under this
			// group.
			bodyHolder.remarkEdit.setText(remark.get(groupPosition));

			if (shopUtils.get(groupPosition).getInvoice().equals("1")) {
				// The title field is editable only while the group's box is checked.
				bodyHolder.invoiceEdit.setEnabled(goodsSelected
						.get(groupPosition));
				bodyHolder.invoiceLayout.setVisibility(View.VISIBLE);
				bodyHolder.invoiceBox.setOnClickListener(new checkClcik(
						bodyHolder.invoiceBox, bodyHolder.invoiceEdit,
						groupPosition));
				bodyHolder.invoiceBox.setChecked(goodsSelected
						.get(groupPosition));

				// 勾选发票时记录发票抬头
				// a reused row first drops the watcher of the group it showed before
				bodyHolder.invoiceEdit.removeTextChangedListener(bodyHolder.invoiceWatcher);
				bodyHolder.invoiceEdit.addTextChangedListener(bodyHolder.invoiceWatcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Titles are stored only while the box is checked. Removing and then
						// adding at the same index replaces entry groupPosition, which setData
						// made sure exists.
						if (goodsSelected.get(groupPosition)) {
							edit.remove(groupPosition);
							edit.add(groupPosition, s.toString());
						}
					}
				});
			} else {
				bodyHolder.invoiceLayout.setVisibility(View.GONE);
			}

		} else {
			bodyHolder.submitLayout.setVisibility(View.GONE);
		}
		// 加载网络图片
		ImageLoader
				.getInstance()
				.displayImage(
						cartUtils.get(groupPosition).getGoodsImage()
								.get(childPosition), bodyHolder.goodImage,
						Constants.IM_IMAGE_OPTIONS);

		// 商品名称
		bodyHolder.nameText.setText(cartUtils.get(groupPosition).getGoodsName()
				.get(childPosition));

		// 商品简介
		bodyHolder.introText.setText(cartUtils.get(groupPosition)
				.getGoodsContent().get(childPosition));
		// A points value of "0" means a money price, and the line total is price times amount
		// rounded to two decimals: price "12.5" and amount "3" show ￥37.5. Otherwise the price is
		// in points and the total is points times amount, unrounded, so "100" and "2" show 200.0.
		if (cartUtils.get(groupPosition).getGoodsPoint().get(childPosition)
				.equals("0")) {
			// 商品价格
			bodyHolder.priceText.setText("￥"
					+ changeDouble(Double.parseDouble(cartUtils
							.get(groupPosition).getGoodsPrice()
							.get(childPosition))));
			bodyHolder
					.moneryText.setText("￥"
							+ changeDouble(Double.parseDouble(cartUtils
									.get(groupPosition).getGoodsPrice()
									.get(childPosition))
									* Double.parseDouble(cartUtils
											.get(groupPosition).getGoodsAmount()
											.get(childPosition))));
		} else {
			bodyHolder.priceText.setText(cartUtils.get(groupPosition)
					.getGoodsPoint().get(childPosition)
					+ "积分");
			bodyHolder
					.moneryText.setText(Double.parseDouble(cartUtils
							.get(groupPosition).getGoodsPoint()
							.get(childPosition))
							* Double.parseDouble(cartUtils.get(groupPosition)
									.getGoodsAmount().get(childPosition))
							+ "");
		}

		// 商品数量
		bodyHolder.amountText.setText("×"
				+ cartUtils.get(groupPosition).getGoodsAmount()
						.get(childPosition));

		// Shows the label setData chose for this shop, or empty text when none of its send flags
		// is set.
		bodyHolder.sendText.setText(sendType.get(groupPosition));

		bodyHolder.sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.openSendWay(groupPosition);
			}
		});

		bodyHolder.sendButton.setTag(groupPosition);
		bodyHolder.sendText.setTag(groupPosition);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the number of goods names in the group's cart entry. The image,
		// content, price, points and amount lists are read at the same child index, so each must
		// be at least that long.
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		HeadHolder headHolder;
		if (convertView == null) {

			headHolder = new HeadHolder();
			convertView = inflater.inflate(R.layout.shopping_cart_head_item,
					null);

			headHolder.titleText = (TextView) convertView
					.findViewById(R.id.shop_cart_title);

			convertView.setTag(headHolder);
		} else {
			headHolder = (HeadHolder) convertView.getTag();
		}
		headHolder.titleText.setText(shopUtils.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are the positions themselves, as getGroupId and getChildId return them.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// 返回钱数的数组
	public ArrayList<String> getSendArray() {
		// The getters return the live lists, not copies, and the next setData clears and refills
		// them.
		return prices;
	}

	public ArrayList<String> getSendWay() {
		return sendway;
	}

	public ArrayList<String> getSendType() {
		return sendType;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	private int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. At density 3, 10dp gives
		// 30.5, which becomes 30, and 17dp gives 51.5, which becomes 51.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Toggles the invoice flag of one group when its box is clicked. It keeps the title field's
	 * enabled state and hint in step and asks the activity to count again.
	 */
	class checkClcik implements View.OnClickListener {

		CheckBox checkBox;
		EditText invoiceEdit;
		int groupPosition;

		public checkClcik(CheckBox checkBox, EditText invoiceEdit,
				int groupPosition) {
			this.checkBox = checkBox;
			this.invoiceEdit = invoiceEdit;
			this.groupPosition = groupPosition;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.invoice_check:
				// The flag is cleared before setText(""), so the invoice watcher, which records
				// only while checked, does not store the empty text.
				if (goodsSelected.get(groupPosition)) {
					goodsSelected.put(groupPosition, false);
					// The hint shows invoicePcent divided by 100, rounded to two decimals, so "5"
					// gives 0.05.
					invoiceEdit.setHint("注:收取该店铺订单金额的"
							+ changeDouble(Double.parseDouble(shopUtils.get(
									groupPosition).getInvoicePcent()) / 100)
							+ "手续费");
					invoiceEdit.setText("");
					invoiceEdit.setEnabled(false);

					context.count();
				} else {
					goodsSelected.put(groupPosition, true);
					invoiceEdit.setHint("注:收取该店铺订单金额的"
							+ changeDouble(Double.parseDouble(shopUtils.get(
									groupPosition).getInvoicePcent()) / 100)
							+ "手续费");
					invoiceEdit.setEnabled(true);

					context.count();
				}

				// Rebinding the rows makes the checkbox and field match the changed flag.
				notifyDataSetChanged();

				break;

			default:
				break;
			}
		}

	}

	/**
	 * Stores each change of the remark field under the group held in the field's tag. The tag is
	 * read at change time, so the group the row shows now is the one written.
	 */
	class editClick implements TextWatcher {

		private BodyHolder holder;

		public editClick(BodyHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			remark.put((Integer) holder.remarkEdit.getTag(), s.toString());

		}

	}

	// 保留两位小数
	public double changeDouble(Double dou) {
		// The US symbols fix the decimal point as '.', so parseDouble can read the text in any
		// device locale; 3.456 formats to "3.46" and parses to 3.46.
		NumberFormat nf = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		return Double.parseDouble(nf.format(dou));

	}

	/**
	 * Returns the static map itself, so changes the caller makes reach the adapter.
	 */
	public HashMap<Integer, Boolean> boxSelected() {
		return goodsSelected;
	}

	public ArrayList<String> edit() {

		return edit;
	}

	public HashMap<Integer, String> remark() {
		return remark;
	}

	public static class HeadHolder {

		private TextView titleText;
	}

	public static class BodyHolder {

		private LinearLayout submitLayout;

		private RelativeLayout invoiceLayout;
		private ImageView goodImage;
		private TextView nameText;
		private TextView introText;
		private TextView priceText;
		private TextView amountText;
		private TextView sendText;

		private EditText remarkEdit;

		private EditText invoiceEdit;
		/**
		 * Kept so that a rebind can remove the watcher it added before adding a new one.
		 */
		private TextWatcher invoiceWatcher;
		private CheckBox invoiceBox;

		private Button sendButton;

		private TextView moneryText;
	}
}
