/*
 * Shows the details of one order: the recipient's name, phone and address, the ordered goods,
 * extra order information and, for some order types, a QR code image. onCreate inflates the layout
 * and calls findViewById, which looks up the views and then calls getData. getData reads the
 * "goods" and "order" objects from the launching intent. setText then binds them to the views and
 * adapters. The views must be found before setText runs, because it writes to them directly.
 */
package com.evritec.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.adapter.OrderDetailAdapter;
import com.evritec.mall.adapter.OrderDetailInfoAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.custom.NestedListView;
import com.evritec.mall.image.Constants;
import com.evritec.mall.util.OrderListUtil;
import com.evritec.mall.util.OrderStoreUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OrderDetail extends BaseActivity{
	private ExpandableListView orderList;
	private OrderListUtil orderListUtil;
	private OrderStoreUtil storeUtil;
	/**
	 * These lists each hold only the single item passed in the intent, wrapped so that
	 * OrderDetailAdapter can take them as lists.
	 */
	private ArrayList<OrderListUtil> orderListUtils=new ArrayList<OrderListUtil>();
	private ArrayList<OrderStoreUtil> storeUtils=new ArrayList<OrderStoreUtil>();
	private OrderDetailAdapter detailAdapter;
	private ImageView codeImage;
	private TextView addText,nameText,phoneText,codeText;
	private OrderDetailInfoAdapter infoAdapter;
	private NestedListView myListView;
	private LinearLayout addLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		// This calls the overridden findViewById() below, which goes on to load and bind the data,
		// so all setup happens inside onCreate.
		findViewById();
	}
	@Override
	protected void findViewById() {
		codeImage=(ImageView)findViewById(R.id.qr_code);
		codeText=(TextView)findViewById(R.id.qr_code_text);
		nameText=(TextView)findViewById(R.id.order_detail_name);
		phoneText=(TextView)findViewById(R.id.order_detail_phone);
		addText=(TextView)findViewById(R.id.order_detail_add);
		orderList=(ExpandableListView)findViewById(R.id.order_detail_list);
		myListView=(NestedListView)findViewById(R.id.order_detail_mylist);
		addLayout=(LinearLayout)findViewById(R.id.order_detail_add_lay);
		getData();
	}
	//获取数据
	private void getData(){
		orderListUtil=new OrderListUtil();
		storeUtil=new OrderStoreUtil();
		// The intent extras replace the objects created on the two lines above, so those empty
		// instances are only placeholders.
		orderListUtil=(OrderListUtil)getIntent().getSerializableExtra("goods");
		storeUtil=(OrderStoreUtil)getIntent().getSerializableExtra("order");
		orderListUtils.add(orderListUtil);
		storeUtils.add(storeUtil);
		setText();
	}
	//返回
	public void detailFinish(View v){
		finish();
	}
	//设置数据
	private void setText(){
		System.out.println(storeUtil.getOrderName()+storeUtil.getOrderPhone()+storeUtil.getOrderAdd()+"用户信息");
		nameText.setText(storeUtil.getOrderName());
		phoneText.setText(storeUtil.getOrderPhone());
		addText.setText(storeUtil.getOrderAdd());
		detailAdapter=new OrderDetailAdapter(this,orderListUtils,storeUtils);
		detailAdapter.notifyDataSetChanged();
		orderList.setAdapter(detailAdapter);
		// Every group is expanded so that all goods show without the user tapping a header.
		for(int i=0;i<detailAdapter.getGroupCount();i++){
			orderList.expandGroup(i);
		}
		infoAdapter=new OrderDetailInfoAdapter(this,storeUtil);
		myListView.setAdapter(infoAdapter);
		// Order types "3", "4" and "6" hide both QR views. Any other type shows them and loads the
		// image from the URL that getOrderCode returns.
		if(storeUtil.getType().equals("3")||storeUtil.getType().equals("4")||storeUtil.getType().equals("6")){
			codeImage.setVisibility(View.GONE);
			codeText.setVisibility(View.GONE);
		}else{
			codeText.setVisibility(View.VISIBLE);
			codeImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(storeUtil.getOrderCode(),codeImage,Constants.IM_IMAGE_OPTIONS);
		}
	}
	//动态改变listview高度
	public  void setListViewHeightBasedOnChildren(ListView listView) {   
		// The height is set to the total of all rows so the list can show every row inside a
		// scrolling parent. For example, three rows of 100px with a divider of 10 give totalHeight
		// 3*(100+5)=315, and the final height is 10*2+315=335.
		ListAdapter listAdapter = listView.getAdapter();   
		if (listAdapter == null) { 
			return;  
		}
			int totalHeight = 0;   
			int len=listAdapter.getCount();  
			for (int i = 0; i < len; i++) {  
				//listAdapter.getCount() 返回数据项的数目     
				View listItem = listAdapter.getView(i, null, listView);   
				// measure(0, 0) passes an unspecified measure spec with size 0, so each row
				// reports its natural height.
				listItem.measure(0, 0);  // 计算子项View 的宽高      
				totalHeight += listItem.getMeasuredHeight()+listView.getDividerHeight()/2;  // 统计所有子项的总高度    
				} 
				ViewGroup.LayoutParams params = listView.getLayoutParams();     
				params.height =listView.getDividerHeight()   
						*(listAdapter.getCount() - 1) + totalHeight;  
				listView.setLayoutParams(params);  }  
}
