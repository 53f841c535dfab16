/*
 * Shows the saved nickname and bound phone from the mall store and opens the name, password and
 * phone editors. The name editor is started for a result so the returned name can be shown. The
 * phone editor receives the current number as the phone extra. Logging out goes through
 * MyAccountPop, whose confirm button clears the mall data, calls TabHostActivity.repeat and
 * finishes this screen.
 */
package com.evritec.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.pop.MyAccountPop;

public class MyAccount extends BaseActivity {
	private String name;
	private String phone;
	private Button nameButton;
	private Button pwdButton;
	private Button phoneButton;
	private Button backButton;
	private Button exitButton;
	private TextView nickText;
	private TextView boundText;
	private Intent intent;
	private MyAccountPop accountPop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		findViewById();
	}
	@Override
	protected void findViewById() {
		nameButton = (Button) findViewById(R.id.my_account1);
		pwdButton = (Button) findViewById(R.id.my_account2);
		phoneButton = (Button) findViewById(R.id.my_account3);
		backButton = (Button) findViewById(R.id.my_account_back);
		exitButton = (Button) findViewById(R.id.exit_login);
		nickText = (TextView) findViewById(R.id.nick_name_text);
		boundText = (TextView) findViewById(R.id.bound_phone);
		nameButton.setOnClickListener(new MyAccountClick());
		pwdButton.setOnClickListener(new MyAccountClick());
		phoneButton.setOnClickListener(new MyAccountClick());
		backButton.setOnClickListener(new MyAccountClick());
		exitButton.setOnClickListener(new MyAccountClick());
		name = getDate("mall", "name");
		phone = getDate("mall", "phone");
		// The nickname is set as a hint, not as text, both here and after the name editor returns.
		nickText.setHint(name);
		boundText.setText(phone);
	}
	// ModifyNewPhone saves the new phone and closes the phone screens, so it is read again on return
	@Override
	protected void onResume() {
		super.onResume();
		boundText.setText(getDate("mall", "phone"));
	}
	private class MyAccountClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_account_back:
				finish();
				break;
			case R.id.my_account1:
				intent = new Intent();
				intent.setClass(MyAccount.this, ModifyName.class);
				// Request code 0; onActivityResult ignores the request code and looks only at the
				// result code.
				startActivityForResult(intent, 0);
				break;
			case R.id.my_account2:
				openActivity(ModifyPWD.class);
				break;
			case R.id.my_account3:
				// This local intent shadows the field, so the field keeps whatever the name button
				// last stored in it.
				Intent intent = new Intent();
				intent.setClass(MyAccount.this, ModifyPhone.class);
				// Passes the number as currently shown, which ModifyPhone reads back with
				// bundle("phone").
				intent.putExtra("phone", boundText.getText().toString());
				startActivity(intent);
				break;
			case R.id.exit_login:
				accountPop = new MyAccountPop(MyAccount.this, itemsOnClick);
				// The popup is anchored at the bottom centre of the root layout R.id.myaccount,
				// with no offset.
				accountPop.showAtLocation((View) MyAccount.this
						.findViewById(R.id.myaccount), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 updates the hint, using the name extra from the returned intent.
		if (resultCode == 0) {
			name = data.getStringExtra("name");
			nickText.setHint(name);
		}
	}
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button in the popup closes it first; only the confirm button does anything
			// more.
			accountPop.dismiss();
			switch (v.getId()) {
			case R.id.sure_button:
				clearData("mall");
				TabHostActivity.repeat();
				finish();
				break;
			default:
				break;
			}
		}
	};
}
