/*
 * Hosts three order fragments in a ViewPager, in the order state, info and NewEweima, with a
 * radio-button tab row and a sliding indicator image beneath it. Checking a radio button moves the
 * pager, and selecting a page checks the matching radio button, so the two stay in step through
 * their listeners. The indicator's width and base offset are measured once, when the window first
 * gains focus; after that, each scroll event moves it by a third of the pager width per page.
 * Leaving through the back button or the back key also finishes any live MerchantActivity and
 * NewGoodActivity instances.
 */
package com.evritec.mall.ui;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evritec.mall.R;
import com.evritec.mall.fragment.NewEweima;
import com.evritec.mall.fragment.NewOrderInfoDetali;
import com.evritec.mall.fragment.NewOrderStateDetail;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;

import shoppingcar.MerchantActivity;

public class NewOrderDetail extends FragmentActivity implements View.OnClickListener,AMapLocationListener{
	ViewPager viewpaer;
	private Integer imageViewW = 0;
	private Integer viewPagerW = 0;
	private LinearLayout.LayoutParams layoutParams; //margin的参数
	ImageView moveImg;
	private Integer moveI;	//移动的距离
	/**
	 * Holds the indicator's left offset within a single tab, which tabMove adds to the per-page
	 * distance.
	 */
	int maginLeft = 0;
	Button back;
	ArrayList<Fragment> pagerdatas=new ArrayList<Fragment>();
	RadioGroup radioGroup;
	NewOrderInfoDetali orderInfo;
	NewOrderStateDetail orderState;
	NewEweima eweima;
	private boolean isFirst=true;//是否为第一次
	String pay="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_order_detail);
		findViewById();
		initViewpager();
	}

	private void initViewpager() {
		orderInfo=new NewOrderInfoDetali();
		orderState=new NewOrderStateDetail();
		eweima=new NewEweima();
		// The list order sets the page indices: 0 is order state, 1 is order info, and 2 is the
		// NewEweima page; the radio buttons and tabMove rely on this order.
		pagerdatas.add(orderState);
		pagerdatas.add(orderInfo);
		pagerdatas.add(eweima);
		MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),pagerdatas);
		viewpaer.setAdapter(fragmentPagerAdapter);
		fragmentPagerAdapter.setFragments(pagerdatas);
		viewpaer.setOnPageChangeListener(new MyOnPageChangeListener());
		// Opens on the middle page, and onWindowFocusChanged places the indicator under the middle
		// tab to match.
		viewpaer.setCurrentItem(1);
	}

	/**
	 * 页面切换效果
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
			
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			tabMove(position, positionOffsetPixels);
		}

		/**
		 * Assumes the radio group's children are the three buttons in page order, so page index n
		 * checks child n.
		 */
		public void onPageSelected(int position){
			((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
		}
	}
	
	protected void findViewById(){
		pay=getIntent().getStringExtra("pay");
		viewpaer=(ViewPager)findViewById(R.id.new_order_detail_viewpager);
		// Before the first layout pass these widths read as zero; onWindowFocusChanged replaces
		// them with the real values.
		viewPagerW = viewpaer.getWidth()+viewpaer.getPageMargin();	//当前viewpager的大小
		radioGroup=(RadioGroup)findViewById(R.id.new_order_detail_radiogroup);
		moveImg=(ImageView)findViewById(R.id.new_order_detail_HuadongImg);
		imageViewW = moveImg.getWidth();
		layoutParams = (LinearLayout.LayoutParams) moveImg.getLayoutParams();
		back=(Button)findViewById(R.id.new_order_detail_back);
		back.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.new_order_detail_rb1:
					// Empties the same list the adapter holds, then refills it with fresh
					// fragments in the same order, so the adapter's list keeps three pages in the
					// expected order.
					pagerdatas.removeAll(pagerdatas);
					orderInfo=new NewOrderInfoDetali();
					orderState=new NewOrderStateDetail();
					eweima=new NewEweima();
					pagerdatas.add(orderState);
					pagerdatas.add(orderInfo);
					pagerdatas.add(eweima);
					viewpaer.setCurrentItem(0);
					break;
				case R.id.new_order_detail_rb2:
					pagerdatas.removeAll(pagerdatas);
					orderInfo=new NewOrderInfoDetali();
					orderState=new NewOrderStateDetail();
					eweima=new NewEweima();
					pagerdatas.add(orderState);
					pagerdatas.add(orderInfo);
					pagerdatas.add(eweima);
					viewpaer.setCurrentItem(1);
					break;
				case R.id.new_order_eweima:
					pagerdatas.removeAll(pagerdatas);
					orderInfo=new NewOrderInfoDetali();
					orderState=new NewOrderStateDetail();
					eweima=new NewEweima();
					pagerdatas.add(orderState);
					pagerdatas.add(orderInfo);
					pagerdatas.add(eweima);
					viewpaer.setCurrentItem(2);
					break;
				}
			}
		});
	}

	private void tabMove(int position, int positionOffsetPixels){
		// Uses integer division; for example, with a pager width of 900, scrolling from page 0
		// with an offset of 150 px gives 0 + 50, and with a base offset of 100 the indicator sits
		// at 150.
		moveI = (viewPagerW/3)*position + positionOffsetPixels/3;
		layoutParams.leftMargin = moveI+maginLeft;
		moveImg.setLayoutParams(layoutParams);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(isFirst){	//只有布局数据全部展示完后，才能获取到各个控件，才能拿到正确的数值
			isFirst = false;
			imageViewW = moveImg.getWidth();	//获得图片的真实宽度
			viewPagerW = viewpaer.getWidth()+viewpaer.getPageMargin();	//获得viewpager的总宽度
			layoutParams.width = imageViewW;
			// Centres the indicator within one third of the pager and shifts it one more third to
			// sit under the middle tab; with width 900 and image width 100 this gives (300 - 100)
			// / 2 + 300 = 400.
			maginLeft = (viewPagerW/3-imageViewW)/2+viewPagerW/3;
			layoutParams.leftMargin = maginLeft;
			moveImg.setLayoutParams(layoutParams);	//设置移动layout初始化的位置
			// Resets the base offset to within a single tab, so tabMove can add the page distance
			// itself; for example, page 1 with no scroll gives 300 + 100 = 400, which matches the
			// initial position.
			maginLeft = (viewPagerW/3-imageViewW)/2;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_order_detail_back:
			// The other screens are closed through their static instance fields; each one is only
			// finished if it is not null.
			if(MerchantActivity.instance!=null){
				MerchantActivity.instance.finish();
			}
			if(NewGoodActivity.instance!=null){
				NewGoodActivity.instance.finish();
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter{
		private FragmentManager fm;
		private ArrayList<Fragment> fragments;

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fm = fm;
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager treat every page as changed on a data-set
			// change, so notifyDataSetChanged rebuilds all pages from the current list.
			return POSITION_NONE;
		}
		
		public void setFragments(ArrayList<Fragment> fragments) {
			if(this.fragments != null){
				FragmentTransaction ft = fm.beginTransaction();
				ft.commit();
				fm.executePendingTransactions();
			}

			// This is the same list passed to the constructor, so later changes made to it in
			// place are seen by getCount and getItem.
			this.fragments = fragments;
			notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj=super.instantiateItem(container, position);
			return obj;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This closes the same screens as the back button, then passes the key on to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			if(MerchantActivity.instance!=null){
				MerchantActivity.instance.finish();
			}
			if(NewGoodActivity.instance!=null){
				NewGoodActivity.instance.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
