/*
 * Lets the user send a suggestion or a complaint about a merchant, with a phone number, to the
 * server. findViewById wires the two buttons and calls setText, which fills in the text from the
 * "info" extra and changes the labels to complaint wording when "opinion" is "投诉商家". Submit checks
 * that both fields are filled; then netWork checks the network, shows a dialog and calls
 * opinion(), which sends a GET request. A reply with code 0 shows thanks and closes the screen,
 * while any other code shows the server's error text.
 */
package com.evritec.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉建议 投诉商家 类
 */
public class Opinion extends BaseActivity
{
	private Button backButton,subButton;
	private EditText contentText,phoneText;
	private TextView opinion_text,input_opinion;
	private String opinion,phone,error;
	private CustomProgressDialog progressDialog = null;
	private int code;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion);
		findViewById();
	}

	@Override
	protected void findViewById()
	{
		contentText=(EditText)findViewById(R.id.whereabouts);
		phoneText=(EditText)findViewById(R.id.you_phone);
		backButton=(Button) findViewById(R.id.about_us_back);
		subButton=(Button) findViewById(R.id.submit_button);
		opinion_text=(TextView)findViewById(R.id.opinion_text);
		input_opinion=(TextView)findViewById(R.id.input_opinion);
		backButton.setOnClickListener(clickListener);
		subButton.setOnClickListener(clickListener);
		setText();
	}
	/**
	 * 设置提交的是投诉还是建议
	 */
	private void setText()
	{
		// The "info" extra is put into the content field only when it is not empty, so the user
		// can edit it before sending.
		if(bundle("info").length()!=0)
		{
			contentText.setText(bundle("info"));
		}
		if(bundle("opinion").equals("投诉商家"))
		{
			opinion_text.setText(bundle("opinion"));
			input_opinion.setText("请输入投诉原因");
		}
	}
	/**
	 * 返回和提交按钮
	 */
	View.OnClickListener clickListener = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.about_us_back:finish();
				break;
				
			case R.id.submit_button:
			{
				opinion=contentText.getText().toString();
				phone=phoneText.getText().toString();
				// trim() makes text of only spaces count as empty; content is checked before
				// phone, so only one message shows at a time.
				if(opinion.trim().equals(""))
				{
					DisPlay("请填写您的建议或意见");
				}else if(phone.trim().equals(""))
				{
					DisPlay("请填写电话号码");
				}else
				{
					netWork();
				}
				
			}
			 break;

			default:
				break;
			}
		}
	};

	/**
	 * 网络处理
	 */
	public void netWork()
	{
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) 
		{
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			opinion();
		} else 
		{
			DisPlay("网络加载失败");
		}
	}

	/**
	 * 网络提交意见
	 */
	public void opinion()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.OPINION;
		RequestParams params = new RequestParams();
		params.put("content", opinion);
		params.put("phone", phone);
		// The idtoken parameter is added only when an idToken is saved under "mall", so a user who
		// is not logged in sends only the content and phone.
		if(getDate("mall", "idToken").length()!=0)
		{
			params.put("idtoken", enCode());
		}
		client.get(url, params, new JsonHttpResponseHandler() 
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response)
			{
				
				try 
				{
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0)
					{
						DisPlay("提交成功,感谢您宝贵的意见或建议");
						// The screen closes only on success; on an error code it stays open with
						// the text kept so the user can retry.
						finish();
					} else 
					{
						DisPlay(error);
					}

				} catch (JSONException e) 
				{
					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) 
			{
				
			}

			@Override
			public void onFinish() 
			{
				// onFinish runs after success or failure, so the dialog opened in netWork is
				// always dismissed.
				if(progressDialog!=null)
				{
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

}
