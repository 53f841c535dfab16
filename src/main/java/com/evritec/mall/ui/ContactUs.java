/*
 * Shows the contact screen; its call button opens a confirmation dialog with the number cut from
 * the button's text, and confirming passes that number to takePhone.
 */
package com.evritec.mall.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;

public class ContactUs extends BaseActivity{
	private Button phoneButton;
	private AlertDialog.Builder builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
		findViewById();
	}
	
	@Override
	protected void findViewById() {
		phoneButton=(Button) findViewById(R.id.contact_phone);
	}
	
	public void contactPhone(View v){
		dialog();
	}
	
	public void contactUsBack(View v){
		finish();
	}
	/**
	 * 打电话提示框
	 */
	private void dialog(){
		builder=new AlertDialog.Builder(this);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The button text must be "label:number"; the part after the first colon is used,
				// and text without a colon makes index 1 throw.
				takePhone(phoneButton.getText().toString().split(":")[1]);
			}
		});
		builder.setMessage(phoneButton.getText().toString().split(":")[1]);
		builder.create().show();
	}
}
