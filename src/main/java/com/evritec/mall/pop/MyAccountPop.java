/*
 * Builds a bottom popup from the exit layout with three buttons: the confirm button runs the
 * listener the caller passes in, while the other two only dismiss the popup. The confirm path does
 * not dismiss, so the caller's listener decides whether the popup closes.
 */
package com.evritec.mall.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evritec.mall.R;

public class MyAccountPop extends PopupWindow {
	
	private View mAccountView;
	private Button sureButton,cancelButton,mainButton;
	
	
	public MyAccountPop(Activity context,View.OnClickListener clickListener){

		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAccountView = inflater.inflate(R.layout.exit_popwindow, null);
		
		sureButton = (Button) mAccountView.findViewById(R.id.sure_button);
		
		cancelButton = (Button) mAccountView.findViewById(R.id.no_button);
		
		mainButton = (Button) mAccountView.findViewById(R.id.filter_button);
		
		// The caller's listener is attached as is; this class adds no dismiss to it.
		sureButton.setOnClickListener(clickListener);
		
		mainButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
			}
		});
		
		setContentView(mAccountView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// Partly transparent black backdrop; the window spans the screen width and wraps its
		// content height.
		setBackgroundDrawable(dw);

	}
	
	
}
