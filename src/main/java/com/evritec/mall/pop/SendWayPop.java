/*
 * Lets the user choose a delivery way for a shop and hands the choice back to the calling
 * activity. onCreate sets the layout and then calls the findViewById override, which wires cancel,
 * sizes the window and runs initData. initData builds the offered ways from the shop passed in the
 * intent, and itemClick returns the tapped one.
 */
package com.evritec.mall.pop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evritec.mall.R;
import com.evritec.mall.adapter.SendPopAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.util.GoodsShopUtil;

import java.util.ArrayList;

/**
 * An Activity shown as a popup, not a PopupWindow. Cancel and back set result code 5 for the
 * caller; a chosen way answers result 1 with its name ("way") and price.
 */
public class SendWayPop extends BaseActivity {
	
	private Button cancelButton;
	private SendPopAdapter sendAdapter;
	private ListView sendList;
	private GoodsShopUtil shopUtil;
	
	
	/**
	 * Parallel to sendPrice: index i in both lists describes the same way, so one list position
	 * picks both.
	 */
	private ArrayList<String> sendWay=new ArrayList<String>();
	private ArrayList<String > sendPrice=new ArrayList<String>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_way_pop);
		// Must follow setContentView, since the views it looks up come from that layout.
		findViewById();
	
	}

	@Override
	protected void findViewById() {
		cancelButton = (Button) findViewById(R.id.send_way_cancel);
		sendList = (ListView) findViewById(R.id.send_way_list);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(5);
				finish();
			}
		});
		
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		initData();
	}

	
	private void initData() {
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// Requires extras holding a GoodsShopUtil under "shop"; without them this line throws.
		shopUtil = (GoodsShopUtil) bundle.getSerializable("shop");
		
		// A way is offered when its flag is not "0". With send1 "1", send2 "0" and send4 "1", the
		// list has two rows and row 1's price comes from getPaotui; the first two ways cost "0".
		if(!shopUtil.getSend1().equals("0")){
			sendWay.add("到店消费");
			sendPrice.add("0");
		}
		if(!shopUtil.getSend2().equals("0")){
			sendWay.add("货到付款");
			sendPrice.add("0");
		}
		if(!shopUtil.getSend4().equals("0")){
			sendWay.add("51本地通专送");
			sendPrice.add(shopUtil.getPaotui());
		}
		
		sendAdapter=new SendPopAdapter(this, sendWay);
		sendAdapter.notifyDataSetChanged();
		sendList.setAdapter(sendAdapter);
		itemClick();
	}


	private void itemClick() {
		sendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				// position indexes both parallel lists, so name and price stay matched.
				data.putExtra("way", sendWay.get(position));
				data.putExtra("price", sendPrice.get(position));
				setResult(1, data);
					finish();
				
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(5);
		finish();
		super.onBackPressed();
	}
	
}
