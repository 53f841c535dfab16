/*
 * Shows a bottom popup for picking a drink option and a quantity before buying. The constructor
 * inflates the layout, sends the minus, plus, cart and buy buttons to this class's onClick, and
 * adds one gray button per goodsNames entry, tagged with its index and handled by clickListener.
 * setText then fills the name, number, price and image with fixed values and sets the quantity
 * text to 1, which the plus and minus handlers parse back each time. Buy now closes the popup and
 * opens SubmitOrder.
 */
package com.evritec.mall.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.custom.FlowViewGroup;
import com.evritec.mall.image.Constants;
import com.evritec.mall.ui.SubmitOrder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class ChooseGoodsPop extends PopupWindow implements View.OnClickListener {
	
	private View mAccountView;
	private Button subButton,addButton,cartButton,buyButton;
	private TextView nameText,numText,priceText,amountText;
	private ImageView goodsImage;
	private FlowViewGroup viewGroup;
	private Intent intent;
	private Activity context;
	private int amount;
	
	/**
	 * Option buttons in goodsNames order, so a button's list position equals its tag.
	 */
	private ArrayList<Button> buttons = new ArrayList<Button>();
	private String[] goodsNames = {"牛奶三兄弟","红豆奶茶","柠檬霸",
			"鲜百香双响炮大杯","coco奶茶","布丁奶茶","双拼","慕斯奶盖绿茶","金桔柠檬汁"};
	
	
	
	public ChooseGoodsPop(Activity context) {
		super(context);
		
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAccountView = inflater.inflate(R.layout.choose_goods_pop, null);
	
		
		
		nameText = (TextView) mAccountView.findViewById(R.id.choose_goods_name);
		numText = (TextView) mAccountView.findViewById(R.id.choose_goods_num);
		priceText = (TextView) mAccountView.findViewById(R.id.choose_goods_price);
		amountText = (TextView) mAccountView.findViewById(R.id.goods_amount);
		
		goodsImage = (ImageView) mAccountView.findViewById(R.id.choose_goods_image);
		
		
		addButton = (Button) mAccountView.findViewById(R.id.add_button);
		subButton = (Button) mAccountView.findViewById(R.id.sub_button);
		cartButton = (Button) mAccountView.findViewById(R.id.add_shopping_cart);
		buyButton = (Button) mAccountView.findViewById(R.id.buy_now);
		
		addButton.setOnClickListener(this);subButton.setOnClickListener(this);
		cartButton.setOnClickListener(this);buyButton.setOnClickListener(this);
		
		
		viewGroup = (FlowViewGroup) mAccountView.findViewById(R.id.good_options);
		
		for(int i = 0; i < goodsNames.length; i++){
			Button button = new Button(context);
			button.setText(goodsNames[i]);
			// The index tag lets clickListener match the pressed button to its list position.
			button.setTag(i);
			button.setBackgroundResource(R.drawable.button_shape_gray);
			viewGroup.addView(button);
			buttons.add(button);
			button.setOnClickListener(clickListener);
		}
		
		
		// Must run before any tap, since the plus and minus handlers parse amountText as an int.
		setText();
		
		setContentView(mAccountView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// Partly transparent black background behind the content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
	}


	/**
	 * Highlights one option at a time: the pressed button turns dark orange with white text and
	 * every other one returns to gray with black text.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for(int i = 0; i < buttons.size(); i++){
				if(i == (Integer)v.getTag()){
					buttons.get(i).setBackgroundResource(R.drawable.button_shape_darkorange);
					buttons.get(i).setTextColor(Color.WHITE);
				}else{
					buttons.get(i).setBackgroundResource(R.drawable.button_shape_gray);
					buttons.get(i).setTextColor(Color.BLACK);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sub_button:
			// The quantity lives in amountText; the amount field only holds the value last parsed
			// from it.
			amount = Integer.parseInt(amountText.getText().toString());
			// Clamps at 1: from 1 the text stays 1, from 5 it becomes 4.
			if(amount <= 1){
				amountText.setText("1");
			}else{
				amountText.setText((amount-1)+"");
			}
			break;
		case R.id.add_button:
			amount = Integer.parseInt(amountText.getText().toString());
			// Clamps at 99: from 99 the text stays 99, from 98 it becomes 99.
			if(amount >= 99){
				amountText.setText("99");
			}else{
				amountText.setText((amount+1)+""); 
			}
			break;
			case R.id.buy_now:
				// Closes the popup first, then starts SubmitOrder from the clicked view's context.
				dismiss();
			intent=new Intent(v.getContext(),SubmitOrder.class);
			v.getContext().startActivity(intent);
			break;
		default:
			break;
		}
	}


	private void setText() {
		nameText.setText("coco都可 奶茶三兄弟 大杯");
		numText.setText("商品编号:402754");
		priceText.setText("￥7.9");
		amountText.setText("1");
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage("http://i1.s2.dpfile.com/pc/9f8f1f472875299dc0d924d9a8694757%28700x700%29/thumb.jpg", goodsImage, Constants.IM_IMAGE_OPTIONS);
	}
	
}
