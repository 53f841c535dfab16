/*
 * Collects a six-character payment password in a popup that shows dots instead of text. Typed
 * characters land in pwdText; the text watcher moves them into builder and clears the field, and
 * the key listener removes the last character on delete. setTextValue and delTextValue keep the
 * dots in step with builder's length. The confirm button runs the caller's listener, which can
 * read the entry with getText; setText only changes the reminder line.
 */
package com.evritec.mall.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.mall.R;

public class SetPayPwdPop extends PopupWindow{
	
	private View myView;
	private EditText pwdText;
	private Button cancelButton, sureButton,behindButton;
	private ImageView image1, image2, image3, image4, image5, image6;
	private TextView reminderText;
	
	/**
	 * The entered characters, at most six; pwdText itself is kept empty.
	 */
	private StringBuilder builder;
	private ImageView[] imageViews;
	
	public SetPayPwdPop(Activity context, View.OnClickListener sureListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myView = inflater.inflate(R.layout.set_pay_pwd_pop, null);
		
		reminderText = (TextView) myView.findViewById(R.id.pwd_reminder);
		pwdText = (EditText) myView.findViewById(R.id.set_pop_pwd);
		image1 = (ImageView) myView.findViewById(R.id.pop_yuan_1);
		image2 = (ImageView) myView.findViewById(R.id.pop_yuan_2);
		image3 = (ImageView) myView.findViewById(R.id.pop_yuan_3);
		image4 = (ImageView) myView.findViewById(R.id.pop_yuan_4);
		image5 = (ImageView) myView.findViewById(R.id.pop_yuan_5);
		image6 = (ImageView) myView.findViewById(R.id.pop_yuan_6);
		cancelButton = (Button) myView.findViewById(R.id.pop_set_cancel);
		sureButton = (Button) myView.findViewById(R.id.pop_set_sure);
		behindButton = (Button) myView.findViewById(R.id.set_pwd_behind);
		
		pwdText.addTextChangedListener(textWatcher);
		pwdText.setOnKeyListener(keyListener);
		sureButton.setOnClickListener(sureListener);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		behindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Index i is the dot for the character at builder position i.
		imageViews = new ImageView[] { image1, image2, image3, image4, image5, image6 };
		builder = new StringBuilder();
		
		setContentView(myView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// Fully transparent background, unlike the other popups.
		ColorDrawable drawable = new ColorDrawable(Color.argb(0, 255, 255, 255));
		setBackgroundDrawable(drawable);
		
	}
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			int len = s.toString().length();
			// Clearing the field below fires this watcher again with empty text; this check makes
			// that second call do nothing.
			if (len != 0) {
				if(builder.length() < 6){
					// one character at a time, so a paste also stops at six and shows a dot for each
					for (int i = 0; i < len && builder.length() < 6; i++) {
						builder.append(s.charAt(i));
						setTextValue();
					}
				}
				// Keeps the field empty so each keystroke arrives alone; with four entered and
				// "1234" pasted, two are appended and the rest are dropped here.
				s.delete(0, s.length());
			}
		}
	};

	
	/**
	 * Called right after an append, so len is at least 1 and the dot at len-1 is the newest one.
	 */
	private void setTextValue() {
		
		String text = builder.toString();
		int len = text.length();
		if(len < 6){
			imageViews[len-1].setVisibility(View.VISIBLE);
		}
		if(len == 6){
			imageViews[len-1].setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Removes the last digit and hides its dot, which is at the old length minus one. With no
	 * digits entered, nothing happens.
	 */
	private void delTextValue(){
		
		String text = builder.toString();
		int len = text.length();
		if(len != 0){
			if(len > 0 && len <= 6){
				builder.delete(len-1, len);
			}
			// Uses the length from before the delete, so with three entered the dot at index 2 is
			// hidden.
			imageViews[len-1].setVisibility(View.INVISIBLE);
		}
	}
	
	
	View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean isKey = false;
			// Only the key-up of delete counts, so one press removes one character; other keys
			// return false and reach pwdText.
			if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
				delTextValue();
				isKey = true;
			}
			return isKey;
		}
	};
	
	
	/**
	 * Returns the entered characters, from none up to six.
	 */
	public String getText(){
		return builder.toString();
	}
	
	/**
	 * Sets the reminder line, not the password.
	 */
	public void setText(String text){
		reminderText.setText(text);
	}
}
