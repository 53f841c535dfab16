/*
 * Extends Umeng's ShareActivity; its override only calls the parent.
 */
package com.evritec.mall.wxapi;

import com.umeng.socialize.view.ShareActivity;

public class WXActivity extends ShareActivity{
	
	
	
	public static void main(String[] args) {

	}
	@Override
	protected void a() {
		super.a();
	}
}
