/*
 * Full-screen bottom popup that lists sale entries from the given GoodsMessageUtil in a ListView
 * through SaleAdapter, with one button that dismisses it. The adapter is built from the stored
 * util and attached before the content view and window settings are applied.
 */
package com.evritec.mall.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evritec.mall.R;
import com.evritec.mall.adapter.SaleAdapter;
import com.evritec.mall.util.GoodsMessageUtil;

public class SalePop extends PopupWindow {

	private View mAccountView;
	private ListView saleList;
	private Button dismissButton;
	private SaleAdapter saleAdapter;
	private GoodsMessageUtil messageUtil;

	public SalePop(Activity context,GoodsMessageUtil messageUtil) {
		super(context);
		
		this.messageUtil = messageUtil;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAccountView = inflater.inflate(R.layout.sale_pop, null);
	
		saleList = (ListView) mAccountView.findViewById(R.id.sale_list);
		dismissButton = (Button) mAccountView.findViewById(R.id.sale_pop_btn);
		
		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The rows shown come from SaleAdapter's reading of the util passed to the constructor.
		saleAdapter = new SaleAdapter(context, this.messageUtil);
		saleAdapter.notifyDataSetChanged();
		saleList.setAdapter(saleAdapter);
		
		
		setContentView(mAccountView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// Partly transparent black backdrop over the full screen.
		setBackgroundDrawable(dw);
	}
}
