/*
 * Shows one order item for the buyer to review: its image and name, a text box, a rating bar and
 * up to four photo slots. Listeners copy the typed text and the chosen rating into adapter fields,
 * which the owning BuyerComment screen reads through comment() and sroce(). The photo slots mirror
 * the static Bimp.tempSelectBitmap list, which is shared state held outside this adapter. Tapping
 * a slot either asks BuyerComment to open the album or removes that photo, and
 * notifyDataSetChanged then redraws the row from the updated list.
 */
package com.evritec.mall.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.image.Constants;
import com.evritec.mall.ui.BuyerComment;
import com.evritec.mall.util.OrderListUtil;
import com.king.photo.util.Bimp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BuyerCommentAdapter extends BaseAdapter {
	BuyerComment context;
	private LayoutInflater inflater;
	private ArrayList<OrderListUtil> orderListUtils = new ArrayList<OrderListUtil>();
	public BuyerCommentAdapter(BuyerComment context, ArrayList<OrderListUtil> orderLists) {
		this.context = context;
		this.orderListUtils = orderLists;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// There is always exactly one row, so only the first element of the order list is
		// displayed. An empty list makes getView throw IndexOutOfBoundsException.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
   //默认五分
	private String comment="";
	/**
	 * sroce() returns this value unchanged until the rating bar's listener fires, so a bar that is
	 * never touched reports 5.
	 */
	private Float sroce=5f;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.buyer_comment_item, null);
			holder.goodsImage=(ImageView) convertView.findViewById(R.id.comment_goods_image);
			holder.nameText=(TextView) convertView.findViewById(R.id.comment_goods_name);
			holder.textView1=(TextView) convertView.findViewById(R.id.upload_text1);
			holder.textView2=(TextView) convertView.findViewById(R.id.upload_text2);
			holder.textView3=(TextView) convertView.findViewById(R.id.upload_text3);
			holder.textView4=(TextView) convertView.findViewById(R.id.upload_text4);
			holder.commentEdit=(EditText) convertView.findViewById(R.id.comment_goods_comment);
			holder.gradeBar=(RatingBar) convertView.findViewById(R.id.comment_goods_grade);
			holder.image1=(ImageView) convertView.findViewById(R.id.upload_image1);
			holder.image2=(ImageView) convertView.findViewById(R.id.upload_image2);
			holder.image3=(ImageView) convertView.findViewById(R.id.upload_image3);
			holder.image4=(ImageView) convertView.findViewById(R.id.upload_image4);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(
				orderListUtils.get(position).getImage(), holder.goodsImage, Constants.IM_IMAGE_OPTIONS);
		holder.nameText.setText(orderListUtils.get(position).getName());
		
		// Only afterTextChanged does anything, and it copies the whole current text, so comment
		// holds the full text rather than the latest change.
		holder.commentEdit.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			comment=s.toString();
		}
		});
		
		// The fromUser flag is ignored, so rating changes made in code also overwrite sroce.
		holder.gradeBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				sroce=rating;
			}
		});
		// Slots are filled from the front. With n selected photos (1 to 4), slots 1 to n show the
		// bitmaps with their labels, and the remaining slots show a transparent image with their
		// labels hidden. With no photos, slot 1 shows the add-photo icon and becomes the way into
		// the album. Only sizes 0 to 4 have a branch; any other size leaves the slots as they
		// were.
		if(Bimp.tempSelectBitmap.size()==0){
			holder.textView1.setVisibility(View.GONE);
			holder.image1.setImageResource(R.drawable.icon_addpic_focused);
		}
		else if(Bimp.tempSelectBitmap.size()==1){
			holder.textView1.setVisibility(View.VISIBLE);
			holder.textView2.setVisibility(View.GONE);
			holder.textView3.setVisibility(View.GONE);
			holder.textView4.setVisibility(View.GONE);
			holder.image1.setImageBitmap(Bimp.tempSelectBitmap.get(0).getBitmap());
			holder.image2.setImageResource(R.color.transparent);
			holder.image3.setImageResource(R.color.transparent);
			holder.image4.setImageResource(R.color.transparent);
		}
		else if(Bimp.tempSelectBitmap.size()==2){
			holder.textView1.setVisibility(View.VISIBLE);
			holder.textView2.setVisibility(View.VISIBLE);
			holder.textView3.setVisibility(View.GONE);
			holder.textView4.setVisibility(View.GONE);
			holder.image1.setImageBitmap(Bimp.tempSelectBitmap.get(0).getBitmap());
			holder.image2.setImageBitmap(Bimp.tempSelectBitmap.get(1).getBitmap());
			holder.image3.setImageResource(R.color.transparent);
			holder.image4.setImageResource(R.color.transparent);
		}else if(Bimp.tempSelectBitmap.size()==3){
			holder.textView1.setVisibility(View.VISIBLE);
			holder.textView2.setVisibility(View.VISIBLE);
			holder.textView3.setVisibility(View.VISIBLE);
			holder.textView4.setVisibility(View.GONE);
			holder.image1.setImageBitmap(Bimp.tempSelectBitmap.get(0).getBitmap());
			holder.image2.setImageBitmap(Bimp.tempSelectBitmap.get(1).getBitmap());
			holder.image3.setImageBitmap(Bimp.tempSelectBitmap.get(2).getBitmap());
			holder.image4.setImageResource(R.color.transparent);
		}else if(Bimp.tempSelectBitmap.size()==4){
			holder.textView1.setVisibility(View.VISIBLE);
			holder.textView2.setVisibility(View.VISIBLE);
			holder.textView3.setVisibility(View.VISIBLE);
			holder.textView4.setVisibility(View.VISIBLE);
			holder.image1.setImageBitmap(Bimp.tempSelectBitmap.get(0).getBitmap());
			holder.image2.setImageBitmap(Bimp.tempSelectBitmap.get(1).getBitmap());
			holder.image3.setImageBitmap(Bimp.tempSelectBitmap.get(2).getBitmap());
			holder.image4.setImageBitmap(Bimp.tempSelectBitmap.get(3).getBitmap());
		}
		// One shared listener serves all four slots and tells them apart by view id.
		holder.image1.setOnClickListener(clickListener);
		holder.image2.setOnClickListener(clickListener);
		holder.image3.setOnClickListener(clickListener);
		holder.image4.setOnClickListener(clickListener);
		return convertView;
	}
	public Float sroce() {
		return sroce;
	}
	public static class Holder{
		private ImageView goodsImage;
		private TextView nameText;
		private TextView textView1;
		private TextView textView2;
		private TextView textView3;
		private TextView textView4;
		private EditText commentEdit;
		private RatingBar gradeBar;
		private ImageView image1;
		private ImageView image2;
		private ImageView image3;
		private ImageView image4;
	}
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Example: with three photos, tapping slot 2 removes index 1, leaving two, and the
			// redraw moves the former third photo into slot 2. Tapping slot 1 opens the album only
			// when the list is empty; otherwise it deletes the first photo. Tapping a slot beyond
			// the list size changes nothing but still triggers a redraw.
			switch (v.getId()) {
			case R.id.upload_image1:
				if(Bimp.tempSelectBitmap.size()==0)
					context.PhotoAlbum();
				else
					Bimp.tempSelectBitmap.remove(0);
				break;
			case R.id.upload_image2:
				if(Bimp.tempSelectBitmap.size()>1)
				Bimp.tempSelectBitmap.remove(1);
				break;
			case R.id.upload_image3:
				if(Bimp.tempSelectBitmap.size()>2)
				Bimp.tempSelectBitmap.remove(2);
				break;
			case R.id.upload_image4:
				if(Bimp.tempSelectBitmap.size()>3)
				Bimp.tempSelectBitmap.remove(3);
				break;
			default:
				break;
			}
			notifyDataSetChanged();
		}
	};
	public String comment(){
		return comment;
	}
	
}
