/*
 * Backs an expandable order list in which each group is one order from a store and each child is
 * one item of that order. Group data comes from storeUtils and the same order's goods from
 * orderListUtils at the same index, so both lists must stay aligned and equally long. Every child
 * row shows one item's image, name, content text, line price and quantity. The last child of a
 * group also shows the order footer: its id, total, status and whichever action buttons the
 * order's type allows. Button taps go back to the OrderList screen through its orderClick method,
 * with the order id, the button's label and the group position.
 */
package com.evritec.mall.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.image.Constants;
import com.evritec.mall.ui.OrderList;
import com.evritec.mall.ui.ShopDetailActivity;
import com.evritec.mall.util.OrderListUtil;
import com.evritec.mall.util.OrderStoreUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import shoppingcar.MerchantActivity;

public class OrderListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Typed as OrderList so that click can call orderClick on it; it also serves as the Context
	 * for inflating, reading resources and starting the store screens.
	 */
	OrderList context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces these empty defaults with the caller's own list objects, so later
	 * changes the caller makes to them show after notifyDataSetChanged.
	 */
	private ArrayList<OrderListUtil> orderListUtils = new ArrayList<OrderListUtil>();
	/**
	 * One entry per group, so its size is the group count; it must be index-aligned with
	 * orderListUtils.
	 */
	private ArrayList<OrderStoreUtil> storeUtils = new ArrayList<OrderStoreUtil>();
	
	public OrderListAdapter(OrderList context, ArrayList<OrderListUtil> orderListUtils, ArrayList<OrderStoreUtil> storeUtils) {
		
		this.context = context;
		this.orderListUtils = orderListUtils;
		this.storeUtils = storeUtils;
		
		inflater = LayoutInflater.from(context);
		
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// Returns the group's whole goods record whatever childPosition is; getChildView reads the
		// per-item values from that record's lists by index.
		return orderListUtils.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@SuppressLint("NewApi")
	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final BodyHolder bodyHolder;
		// A recycled row brings its holder in the view's tag, so findViewById runs only when a row
		// is first inflated.
		if(convertView==null){
			
			bodyHolder = new BodyHolder();
			convertView =inflater.inflate(R.layout.order_list_body_item, null);
			bodyHolder.statusLayout = (LinearLayout) convertView.findViewById(R.id.order_body_layout);
			bodyHolder.goodImage = (ImageView) convertView.findViewById(R.id.order_body_image);
			bodyHolder.nameText = (TextView) convertView.findViewById(R.id.order_body_name);
			bodyHolder.order_norms = (TextView) convertView.findViewById(R.id.order_list_norms);
			bodyHolder.priceText = (TextView) convertView.findViewById(R.id.order_body_price);
			bodyHolder.amountText = (TextView) convertView.findViewById(R.id.order_body_amount);
			bodyHolder.statusText = (TextView) convertView.findViewById(R.id.order_body_status);
			bodyHolder.totalText = (TextView) convertView.findViewById(R.id.order_body_total);
			bodyHolder.shareText = (TextView) convertView.findViewById(R.id.order_body_share);
			bodyHolder.oneText = (TextView) convertView.findViewById(R.id.order_body_one);
			bodyHolder.twoText = (TextView) convertView.findViewById(R.id.order_body_two);
			
			bodyHolder.dingdanID = (TextView) convertView.findViewById(R.id.dingdanID);
			bodyHolder.share = (TextView) convertView.findViewById(R.id.share);
			
			convertView.setTag(bodyHolder);
		} else{
			bodyHolder = (BodyHolder) convertView.getTag();
		}
		
		// Only the last child of a group carries the order footer, so the footer appears once per
		// group, below its items.
		if (isLastChild) {
			
			bodyHolder.statusLayout.setVisibility(View.VISIBLE);
			// the points prompt shows only for a completed order that can still be shared
			bodyHolder.share.setVisibility(View.GONE);
			
			// Header line of the footer: the order id after the order-number label.
			bodyHolder.dingdanID.setText("订单号:"+storeUtils.get(groupPosition).getOrderId());
			// The price string is parsed and joined back as a double, so "12" shows as "12.0", and
			// a non-numeric price throws NumberFormatException.
			SpannableString spannableString = new SpannableString("合计: ￥"+Double.parseDouble(storeUtils.get(groupPosition).getOrderPrice())+"元");
			// The span starts at index 4, the ￥ sign after the four-character "合计: " prefix, so
			// the sign, the amount and the trailing 元 take the RGB colour 253,138,9 while the
			// label keeps the default colour.
			spannableString.setSpan(new ForegroundColorSpan(Color.rgb(253, 138, 9)), 4, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			bodyHolder.totalText.setText(spannableString);

			// The type code selects the footer: each branch sets the status text and decides which
			// of oneText, twoText and shareText show, which label each carries, and the
			// "orderId,label" tag that click splits back apart.
			if (storeUtils.get(groupPosition).getType().equals("1")) {

				bodyHolder.shareText.setVisibility(View.GONE);
				bodyHolder.twoText.setVisibility(View.VISIBLE);
				// For type "1", an orderType of "0" offers cancel only; any other orderType leads
				// to the payment choices below.
				if (!storeUtils.get(groupPosition).getOrderType().equals("0")) {
					
					// A non-empty orderTrade leaves only the refund button; an empty one shows
					// both pay and cancel.
					if(storeUtils.get(groupPosition).getOrderTrade().length()>0){
						
						bodyHolder.oneText.setVisibility(View.GONE);
						bodyHolder.twoText.setText("退款");
						bodyHolder.twoText.setBackground(context.getResources().getDrawable(R.drawable.button_shape));
						bodyHolder.twoText.setTag(storeUtils.get(groupPosition).getOrderId()+","+"退款");
						bodyHolder.twoText.setOnClickListener(new click(groupPosition));
					}else{
						bodyHolder.oneText.setVisibility(View.VISIBLE);
						bodyHolder.oneText.setText("支付");
						bodyHolder.oneText.setBackground(context.getResources().getDrawable(R.drawable.button_shape_darkorange3));
						bodyHolder.oneText.setTag(storeUtils.get(groupPosition).getOrderId()+","+"支付");
						bodyHolder.oneText.setOnClickListener(new click(groupPosition));
						
						bodyHolder.twoText.setText("取消");
						bodyHolder.twoText.setBackground(context.getResources().getDrawable(R.drawable.button_shape));
						bodyHolder.twoText.setTag(storeUtils.get(groupPosition).getOrderId()+","+"取消");
						bodyHolder.twoText.setOnClickListener(new click(groupPosition));
					}
				} else {
					bodyHolder.oneText.setVisibility(View.GONE);
					bodyHolder.twoText.setText("取消");
					bodyHolder.twoText.setBackground(context.getResources().getDrawable(R.drawable.button_shape));
					bodyHolder.twoText.setTag(storeUtils.get(groupPosition).getOrderId()+","+"取消");
					bodyHolder.twoText.setOnClickListener(new click(groupPosition));
				}
				bodyHolder.statusText.setText("已提交");

			} else if (storeUtils.get(groupPosition).getType().equals("2")) {
				
				// Type "2": delete always shows, the comment button only while getComment is "0",
				// and the share button with its points prompt only while getShare is "0".
				bodyHolder.twoText.setVisibility(View.VISIBLE);
				if(storeUtils.get(groupPosition).getComment().equals("0")){
					
					bodyHolder.oneText.setVisibility(View.VISIBLE);
					bodyHolder.oneText.setText("评论");
					bodyHolder.oneText.setBackground(context.getResources().getDrawable(R.drawable.button_shape_darkorange3));
					bodyHolder.oneText.setTag(storeUtils.get(groupPosition).getOrderId()+","+"评论");
					bodyHolder.oneText.setOnClickListener(new click(groupPosition));
					
				}else{
					
					bodyHolder.oneText.setVisibility(View.GONE);
				}
				if(storeUtils.get(groupPosition).getShare().equals("0")){
					
					bodyHolder.shareText.setVisibility(View.VISIBLE);
					bodyHolder.share.setVisibility(View.VISIBLE);
					bodyHolder.shareText.setTag(storeUtils.get(groupPosition).getOrderId()+","+"分享");
					bodyHolder.shareText.setOnClickListener(new click(groupPosition));
					// The prompt embeds the order's share points; for example, sharePoint "20"
					// gives 点击分享获得20积分.
					bodyHolder.share.setText("点击分享获得"+storeUtils.get(groupPosition).getSharePoint()+"积分");
					bodyHolder.share.setTextColor(context.getResources().getColor(R.color.firebrick));
				}else{
					
					bodyHolder.share.setVisibility(View.GONE);
					bodyHolder.shareText.setVisibility(View.GONE);
				}
				bodyHolder.twoText.setText("删除");
				bodyHolder.twoText.setBackground(context.getResources().getDrawable(R.drawable.button_shape));
				bodyHolder.twoText.setTag(storeUtils.get(groupPosition).getOrderId()+","+"删除");
				bodyHolder.twoText.setOnClickListener(new click(groupPosition));
				bodyHolder.statusText.setText("完成订单");
			} else if (storeUtils.get(groupPosition).getType().equals("3")) {

				// Types "3" and "4" show no buttons; for both, storeType "1" selects the cancelled
				// text and any other storeType selects that type's refund text.
				bodyHolder.shareText.setVisibility(View.GONE);
				bodyHolder.oneText.setVisibility(View.GONE);
				bodyHolder.twoText.setVisibility(View.GONE);
				if(storeUtils.get(groupPosition).getStoreType().equals("1")){
					bodyHolder.statusText.setText("订单已取消");
				}else{
					bodyHolder.statusText.setText("申请退款中");
				}
				

			} else if (storeUtils.get(groupPosition).getType().equals("4")) {

				bodyHolder.shareText.setVisibility(View.GONE);
				bodyHolder.oneText.setVisibility(View.GONE);
				bodyHolder.twoText.setVisibility(View.GONE);
				if(storeUtils.get(groupPosition).getStoreType().equals("1")){
					bodyHolder.statusText.setText("订单已取消");
				}else{
					bodyHolder.statusText.setText("正在退款中");
				}

			} else if (storeUtils.get(groupPosition).getType().equals("6")) {

				// Type "6" offers only delete.
				bodyHolder.shareText.setVisibility(View.GONE);
				bodyHolder.oneText.setVisibility(View.GONE);
				bodyHolder.twoText.setVisibility(View.VISIBLE);
				
				bodyHolder.twoText.setText("删除");
				bodyHolder.twoText.setBackground(context.getResources().getDrawable(R.drawable.button_shape));
				bodyHolder.twoText.setTag(storeUtils.get(groupPosition).getOrderId()+","+"删除");
				bodyHolder.twoText.setOnClickListener(new click(groupPosition));
				
				bodyHolder.statusText.setText("已退款");
			} else if(storeUtils.get(groupPosition).getType().equals("7")){
				// Type "7": the status follows ride_type "0", "1" or "2". With "2", storeType "1"
				// selects the merchant-delivering text and any other storeType the rider text. The
				// only action is a confirm button.
				String deiverType=storeUtils.get(groupPosition).getRide_type();
				if("0".equals(deiverType)){
					bodyHolder.statusText.setText("商家已接单");
				}
				if("1".equals(deiverType)){
					bodyHolder.statusText.setText("骑手已接单");
				}
				
				if("2".equals(deiverType)){
					if(storeUtils.get(groupPosition).getStoreType().equals("1")){
						bodyHolder.statusText.setText("商家正在配送");
					}else{
						bodyHolder.statusText.setText("骑手配送中");
					}
				}

				bodyHolder.shareText.setVisibility(View.GONE);
				bodyHolder.oneText.setVisibility(View.VISIBLE);
				bodyHolder.twoText.setVisibility(View.GONE);
				
				bodyHolder.oneText.setText("确认");
				bodyHolder.oneText.setBackground(context.getResources().getDrawable(R.drawable.button_shape_darkorange3));
				bodyHolder.oneText.setTag(storeUtils.get(groupPosition).getOrderId()+","+"确认");
				bodyHolder.oneText.setOnClickListener(new click(groupPosition));
			}else if(storeUtils.get(groupPosition).getType().equals("9")){
				
				bodyHolder.shareText.setVisibility(View.GONE);
				bodyHolder.oneText.setVisibility(View.GONE);
				bodyHolder.twoText.setVisibility(View.GONE);
				bodyHolder.statusText.setText("商家已接单");
			}

		} else {
			
			// Hiding the footer matters when a recycled last-child row is reused for an inner
			// item.
			bodyHolder.statusLayout.setVisibility(View.GONE);	
		}
		
		// The item fields below are set for every child and index the group's parallel goods lists
		// by childPosition; each list must have at least getGoodsName().size() entries.
		ImageLoader.getInstance().displayImage(orderListUtils.get(groupPosition).getGoodsImage().get(
				childPosition), bodyHolder.goodImage, Constants.IM_IMAGE_OPTIONS);
		bodyHolder.nameText.setText(orderListUtils.get(groupPosition).getGoodsName().get(childPosition));
		bodyHolder.order_norms.setText(orderListUtils.get(groupPosition).getGoodsContent().get(childPosition));
		
		// The line price is the unit price times the second "_"-separated field of the amount
		// string, rounded to one decimal by changeDouble. For example, price "9.9" with amount
		// "x_3" gives 29.700000000000003, shown as 29.7元. An amount string without "_" throws
		// ArrayIndexOutOfBoundsException.
		bodyHolder.priceText.setText(changeDouble(Double.parseDouble(
				orderListUtils.get(groupPosition).getGoodsPrice().get(childPosition)) * 
				Double.parseDouble(orderListUtils.get(groupPosition).getGoodsAmount().get(childPosition).split("_")[1]))+"元");
		// Shows the same quantity field as text, after a multiplication sign.
		bodyHolder.amountText.setText("×"+orderListUtils.get(groupPosition).getGoodsAmount().get(
				childPosition).split("_")[1]);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// The child count comes from the goods-name list alone; the other goods lists are read
		// with the same indexes.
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
		
		HeadHolder headHolder;
		if(convertView==null){
			
			headHolder = new HeadHolder();
			convertView =inflater.inflate(R.layout.order_list_head_item, null);
			headHolder.titleText = (TextView) convertView.findViewById(R.id.order_head_title);
			headHolder.pointText = (TextView) convertView.findViewById(R.id.member_phone);
			headHolder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_right);
			headHolder.shopButton = (Button) convertView.findViewById(R.id.call_member_phone);
			
			convertView.setTag(headHolder);
		} else{
			headHolder = (HeadHolder) convertView.getTag();
		}
		
		// Every bind rewrites the store name and the listener, so a recycled header always belongs
		// to its current group.
		headHolder.titleText.setText(storeUtils.get(groupPosition).getStoreName());
		headHolder.arrowImage.setVisibility(View.VISIBLE);
		// At tap time the listener reads the group's record again: storeType "5" opens
		// MerchantActivity and any other value opens ShopDetailActivity, both with the storeId
		// extra.
		headHolder.shopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(storeUtils.get(groupPosition).getStoreType().equals("5")){
					
					Intent intent = new Intent(context, MerchantActivity.class);
					intent.putExtra("storeId", storeUtils.get(groupPosition).getStoreId());
					context.startActivity(intent); 
					
				}else{
					
					Intent intent = new Intent(context, ShopDetailActivity.class);
					intent.putExtra("storeId", storeUtils.get(groupPosition).getStoreId());
					context.startActivity(intent); 
				}
				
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
	
	/**
	 * Rounds to one decimal place with DecimalFormat's default half-even rounding, then parses the
	 * text back. Locale.US symbols keep '.' as the separator so parseDouble can read the result,
	 * and parseDouble trims the pattern's trailing space. For example, 2.25 becomes "2.2 " and
	 * then 2.2.
	 */
	private double changeDouble(Double dou) {
		NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));
		return Double.parseDouble(nf.format(dou));
	}
	
	/**
	 * Holds the group header's looked-up views in the row's tag.
	 */
	public static class HeadHolder {

		private TextView titleText;
		private TextView pointText;
		private Button shopButton;
		private ImageView arrowImage;
	}
	/**
	 * Holds every child-row view, footer views included, so rebinding skips findViewById.
	 */
	public static class BodyHolder {
		
		private LinearLayout statusLayout;
		private ImageView goodImage;
		private TextView nameText;
		private TextView order_norms;
		private TextView priceText;
		private TextView amountText;
		private TextView statusText;
		private TextView totalText;
		private TextView shareText;
		private TextView oneText;
		private TextView twoText;
		private TextView dingdanID;
		private TextView share;
		private TextView introText;
	}
	/**
	 * Listener for every footer button; it keeps the group position it was given at bind time.
	 */
	class click implements View.OnClickListener {

		int position;

		public click(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The tag must be "orderId,label" as set in getChildView. It is split at commas, so an
			// order id containing a comma would pass the id's second part on as the label.
			context.orderClick(String.valueOf(v.getTag()).split(",")[0],String.valueOf(v.getTag()).split(",")[1],position);
		}
	}
}
