/*
 * Binds a list of ModelShop records to shop rows in a list view, one row per record in the list
 * passed to the constructor. getView inflates a row layout once, caches its child views in a
 * ViewHolder stored on the row's tag, and on every call rewrites every field from the record,
 * whether the row is new or recycled. Those fields are the image (through the shared ImageLoader),
 * name, address, average rating, three optional promotion badges, open state, distance and a
 * recommend marker. Because recycled rows keep their old state, each optional element is set to
 * VISIBLE or GONE in both branches. The constructor keeps the caller's list itself, so later
 * changes to it appear after notifyDataSetChanged.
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
import com.evritec.mall.util.ModelShop;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterProductList extends BaseAdapter{
	Context context;
	private LayoutInflater mInflater;
	private ArrayList<ModelShop> ModelShops =new ArrayList<ModelShop>();	
	public AdapterProductList(Context context,
			ArrayList<ModelShop> shops) {
		super();
		this.context = context;
		this.ModelShops = shops;
		this.mInflater =  LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return ModelShops.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// children are looked up only this once. The holder goes onto the tag so that calls for
		// recycled rows can read it back instead of searching the view tree again.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.shop_list_item, null);
			holder = new ViewHolder();
			
			holder.imageView=(ImageView)convertView.findViewById(R.id.main_list_images);
			holder.nameText=(TextView)convertView.findViewById(R.id.main_list_name);
			holder.locationText=(TextView)convertView.findViewById(R.id.main_list_address);
			holder.distanceText=(TextView)convertView.findViewById(R.id.main_list_distance);
			holder.businessText=(TextView)convertView.findViewById(R.id.business);
			holder.sendText=(TextView)convertView.findViewById(R.id.main_list_send);
			holder.recommendImage=(ImageView)convertView.findViewById(R.id.main_list_recommend);
			
			holder.presellText=(TextView)convertView.findViewById(R.id.presell); //预售
			holder.voucherText=(TextView)convertView.findViewById(R.id.voucher);//优惠券
			holder.saleText=(TextView)convertView.findViewById(R.id.limited_sale); //抢购
			
			holder.presellInfo=(TextView)convertView.findViewById(R.id.presell_text); //预售
			holder.voucherInfo=(TextView)convertView.findViewById(R.id.voucher_text);//优惠券
			holder.saleInfo=(TextView)convertView.findViewById(R.id.limited_sale_text); //抢购
			
			holder.scoreText=(TextView)convertView.findViewById(R.id.shop_list_score);
			holder.ratingBar=(RatingBar)convertView.findViewById(R.id.shop_list_grade);
			holder.layout=(LinearLayout)convertView.findViewById(R.id.shop_list_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Image loading goes through the library singleton with the shared display options and
		// completes asynchronously, so the view may briefly show whatever those options use before
		// the image arrives.
		ImageLoader.getInstance().displayImage(ModelShops.get(position).getImage(), 
				holder.imageView, Constants.IM_IMAGE_OPTIONS);
		
		holder.nameText.setText(ModelShops.get(position).getName());
		holder.locationText.setText(ModelShops.get(position).getAddress());
		
		// The average is the score total divided by the comment count, e.g. "45" over "10" gives
		// 4.5. Both strings must parse, or a NumberFormatException is thrown. A count of "0" makes
		// this float division give Infinity or NaN, so such a shop shows no rating instead.
		if (ModelShops.get(position).getCommentCount().equals("0")) {
			holder.ratingBar.setRating(0);
			holder.scoreText.setText("暂无评分");
		} else {
		// The float quotient drives the rating bar directly. The label below computes the same
		// quotient in double and rounds it to one decimal, e.g. "47" over "10" shows "4.7分".
		float rating = (Float.parseFloat(ModelShops.get(position).getScore()))
				/Integer.parseInt(ModelShops.get(position).getCommentCount());
		holder.ratingBar.setRating(rating);
		holder.scoreText.setText(changeDouble(
				Double.parseDouble(ModelShops.get(position).getScore())/Integer.parseInt(ModelShops.get(position).getCommentCount()))
				+ "分");
		}
		
		// A promotion string is read as pieces joined by underscores, and only the second piece is
		// shown, e.g. "a_b" shows "b". A non-empty string with no underscore throws
		// ArrayIndexOutOfBoundsException. An empty string hides both the badge and its text.
		if(ModelShops.get(position).getTicket().length()!=0){
			holder.voucherText.setVisibility(View.VISIBLE);
			holder.voucherInfo.setVisibility(View.VISIBLE);
			holder.voucherText.setBackgroundColor(Color.rgb(227, 79, 79));    //红色
			holder.voucherText.setText("惠");
			holder.voucherInfo.setText(ModelShops.get(position).getTicket().split("_", -1)[1]) ;
		}else{
			holder.voucherText.setVisibility(View.GONE);
			holder.voucherInfo.setVisibility(View.GONE);
		}
		// Same rule as the voucher badge, applied to the reserve string with an orange badge.
		if(ModelShops.get(position).getReserve().length()!=0){
			holder.presellText.setVisibility(View.VISIBLE);
			holder.presellInfo.setVisibility(View.VISIBLE);
			holder.presellText.setBackgroundColor(Color.rgb(241, 136, 33));    //橙色
			holder.presellText.setText("预");
			holder.presellInfo.setText(ModelShops.get(position).getReserve().split("_", -1)[1]);
		}else{
			holder.presellText.setVisibility(View.GONE);
			holder.presellInfo.setVisibility(View.GONE);
		}
		// Same rule again, applied to the rob string with a blue badge.
		if(ModelShops.get(position).getRob().length()!=0){
			holder.saleText.setVisibility(View.VISIBLE);
			holder.saleInfo.setVisibility(View.VISIBLE);
			holder.saleText.setBackgroundColor(Color.rgb(10, 176, 183));    //蓝色
			holder.saleText.setText("抢");
			holder.saleInfo.setText(ModelShops.get(position).getRob().split("_", -1)[1]) ;
		}else{
			holder.saleText.setVisibility(View.GONE);
			holder.saleInfo.setVisibility(View.GONE);
		}
		// Only the exact string "0" gives an opaque white row and the "营" badge. Any other value,
		// including an empty string, gives a light gray row and the "休" badge.
		if(ModelShops.get(position).getOpen().equals("0")){
			holder.layout.setBackgroundColor(Color.argb(255,255,255,255));
			holder.businessText.setBackgroundResource(R.drawable.button_shape_darkorange3);
			holder.businessText.setText("营");
		}else{
			holder.layout.setBackgroundColor(Color.argb(250, 240, 240, 240));
			holder.businessText.setBackgroundResource(R.drawable.button_shape_darkgray);
			holder.businessText.setText("休");
		}
		// The distance string must parse as a double. Below 1000 it is shown as an upper bound in
		// metres with one decimal, e.g. 350 gives "<350.0m". Above 10000 the label is the fixed
		// ">10km". From 1000 to 10000 inclusive the value is divided by 1000, e.g. 2500 gives
		// "2.5km".
		NumberFormat nf = new DecimalFormat("0.0");	
		if(Double.parseDouble(ModelShops.get(position).getDistance())<1000){
		holder.distanceText.setText("<"+nf.format(Double.parseDouble(ModelShops.get(position).getDistance()))+"m");
		}else if(Double.parseDouble(ModelShops.get(position).getDistance())>10000){
			holder.distanceText.setText(">10km");
		}else{
			holder.distanceText.setText(
					nf.format(Double.parseDouble(ModelShops.get(position).getDistance())/1000) + "km");
		}
        holder.sendText.setText(ModelShops.get(position).getPaotuiDoc());
        // Only the exact string "1" shows the recommend image. Otherwise it is set to GONE so that
        // a recycled row does not keep it.
        if(ModelShops.get(position).getTuijian().equals("1")){
        	holder.recommendImage.setVisibility(View.VISIBLE);
        }else{
        	holder.recommendImage.setVisibility(View.GONE);
        }
		return convertView;
	}
	/**
	 * Holds the child views of one inflated row so that getView finds each of them only once per
	 * row, not once per bind.
	 */
	public static class ViewHolder{ 
		TextView saleText;     //抢购
		TextView presellText;   //预售
		TextView voucherText;  //优惠券
		TextView saleInfo;  //抢购信息
		TextView presellInfo;   //预售信息
		TextView voucherInfo;  //优惠券信息
	    ImageView imageView;
	    TextView  nameText;
	    TextView  locationText;
		TextView  distanceText;
		TextView  sendText;
		TextView  businessText;     //营业状态
		TextView  scoreText;
		ImageView recommendImage;
		RatingBar ratingBar;
		LinearLayout layout;
	}
  	//分数保留一位小数
    private double changeDouble(Double dou){
    	NumberFormat nf = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));	 
    	return Double.parseDouble(nf.format(dou));
    }
}
