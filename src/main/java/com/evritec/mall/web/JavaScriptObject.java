/*
 * Bridges JavaScript in a web page to the AddGoodsWeb screen: one method shows the page's message
 * in a dialog, the other ignores its value and calls addGoodsFinish.
 */
package com.evritec.mall.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class JavaScriptObject extends Activity {
	private AddGoodsWeb context;

	public JavaScriptObject(AddGoodsWeb context) { 
          this.context=context;
	} 
    
	@JavascriptInterface
	public void fun1FromAndroid(String message) {
		context.showDialog(message);
	}
    
	@JavascriptInterface
	public void refjs(String value) {
		context.addGoodsFinish();
	}
}
