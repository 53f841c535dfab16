/*
 * Loads the goods of one order that are awaiting review, lists them, and then sends the buyer's
 * comment, score and any chosen pictures. findViewById calls check, which shows a progress dialog
 * and starts checkComment; on success orderJson turns the returned array into OrderListUtil items
 * and creates the adapter. sub depends on that adapter: it starts an upload for each picture in
 * the shared Bimp.tempSelectBitmap list, records the generated names in imgArray, then calls
 * submit, which sends the comment. onDestroy clears the shared picture list, and a successful
 * submit closes every activity registered with ExitApplication.
 */
package com.evritec.mall.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.BuyerCommentAdapter;
import com.evritec.mall.application.ExitApplication;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.base.UploadFileTask;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.photo.AlbumActivity;
import com.evritec.mall.util.OrderListUtil;
import com.king.photo.util.Bimp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 买家评论activity
 */
public class BuyerComment extends BaseActivity {
	/**
	 * Filled by orderJson; submitComment sends only the id of the first entry as goods_id.
	 */
	private ArrayList<OrderListUtil> orderListUtils = new ArrayList<OrderListUtil>();
	private BuyerCommentAdapter commentAdapter;
	private OrderListUtil orderListUtil;
	private CustomProgressDialog progressDialog;
	private ListView commentList;
	private Connection connection;
	/**
	 * error and code hold the fields of the latest response and are shared by both request
	 * handlers.
	 */
	private String error,fileName;
	private int code;
	private JSONArray array;
	/**
	 * Gains "|name" for each uploaded picture, so two pictures give "|a.jpg|b.jpg" with a leading
	 * separator.
	 */
	private String imgArray = "";
	/**
	 * Static, so other classes can read the add-picture placeholder once findViewById has decoded
	 * it.
	 */
	public static Bitmap bimap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyer_comment);
		findViewById();
	}
	/**
	 * 初始化控件并加载待评论商品
	 */
	@Override
	protected void findViewById() {
		bimap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused);
		commentList=(ListView) findViewById(R.id.comment_list);
		// Registering here lets the exit() call after a successful submit close this screen along
		// with the others.
		ExitApplication.getInstance().addActivity(this);
		check();
	}
	/**
	 * 返回事件
	 */
	public void buyCommentBack(View v){
		finish();
	}
	/**
	 * 图片添加
	 */
	public void PhotoAlbum(){
		Intent intent=new Intent(this,AlbumActivity.class);
		// Request code 0; onActivityResult checks only the result code, not this value.
		startActivityForResult(intent, 0);
	}
	private void check() {
		connection = new Connection();
		if (connection.isNetworkAvailable(BuyerComment.this)) {// 判断网络是否开启
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			checkComment();
		} else {
			DisPlay("网络加载失败");
		}
	}
	private void submit() {
		connection = new Connection();
		if (connection.isNetworkAvailable(BuyerComment.this)) {// 判断网络是否开启
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			submitComment();
		} else {
			DisPlay("网络加载失败");
		}
	}
	/**
	 * 用户评论校验
	 */
	public void checkComment() {
		AsyncHttpClient client = new AsyncHttpClient();
		// 配置URL
		String url = Urls.CHECK_COMMENT;
		RequestParams params = new RequestParams();
		// 须传入参数
		params.put("idtoken", enCode());
		params.put("order_id", bundle("order_id"));
		// A code of 0 means the response carries the data array of goods to review; any other code
		// shows the server's error text.
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				try {
					error = json.getString("error");
					code = json.getInt("code");
					if (code == 0) {
						array = json.getJSONArray("data");
						orderJson();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Failures show nothing; the dialog is still dismissed in onFinish, which runs after
			// success or failure.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFinish() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
	/**
	 * 提交用户评论
	 */
	public void submitComment() {
		AsyncHttpClient client = new AsyncHttpClient();
		// 配置URL
		String url = Urls.SUBMIT_COMMENT;
		RequestParams params = new RequestParams();
		// 须传入参数
		params.put("idtoken", enCode());
		// Requires that the check returned at least one item; with an empty list, get(0) throws.
		params.put("goods_id", orderListUtils.get(0).getId());
		params.put("order_id", bundle("order_id"));
		params.put("comment", commentAdapter.comment());
		// The score is turned into a string by concatenation.
		params.put("fen", commentAdapter.sroce()+"");
		params.put("imgArray",imgArray);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				try {
					error = json.getString("error");
					code = json.getInt("code");
					if (code == 0) {
						DisPlay("评论成功");
						// Closes all activities registered with ExitApplication, this one
						// included.
						ExitApplication.getInstance().exit();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFinish() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
	/**
	 * json转成订单Util
	 */
	private void orderJson() {
		// An element that lacks any of these keys is skipped after its stack trace is printed, and
		// the rest are still added.
		for(int i=0;i<array.length();i++){
			orderListUtil = new OrderListUtil();
			try {
				JSONObject object = array.getJSONObject(i);
				orderListUtil.setName(object.getString("good_name"));
				orderListUtil.setContent(object.getString("norms"));
				orderListUtil.setPrice(object.getString("price"));
				orderListUtil.setImage(object.getString("good_listimg"));
				orderListUtil.setId(object.getString("id"));
				orderListUtils.add(orderListUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The adapter is built only here, so it stays null until the check has succeeded.
		commentAdapter = new BuyerCommentAdapter(this, orderListUtils);
		commentAdapter.notifyDataSetChanged();
		commentList.setAdapter(commentAdapter);
	}
	/**
	 * 提交事件：上传所选图片后提交评论
	 */
	public void sub(View v){
		// nothing to review until the goods have loaded
		if(commentAdapter==null){
			DisPlay("网络加载失败");
			return;
		}
		// An empty comment blocks the whole submission, so pictures are not uploaded either.
		if(commentAdapter.comment().length()==0){
			DisPlay("请填写评论信息");
		}else{
			if(Bimp.tempSelectBitmap.size()!=0){
				for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
					// Each part lies in 100000000..999999999, giving a name such as
					// 123456789_987654321.jpg.
					fileName=String.valueOf((int) (Math.random() * 900000000 + 100000000)) +"_"+ String.valueOf((int) (Math
							.random() * 900000000 + 100000000)) +".jpg";
					imgArray+="|"+fileName;
					// The name sent with the upload matches the one added to imgArray, which ties
					// the comment to the file.
					UploadFileTask task=new UploadFileTask(this, new File(Bimp.tempSelectBitmap.get(i).getImagePath()),Urls.UP_LOAD, fileName);
					task.execute(Bimp.tempSelectBitmap.get(i).getImagePath());
				}
			}
			// Runs right after the uploads are started; this method does not wait for them to
			// finish.
			submit();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==0){
			// Redraws the list so pictures chosen in the album, held in Bimp.tempSelectBitmap,
			// become visible.
			commentAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The selection is static and shared, so it is cleared to keep it from carrying over to
		// the next screen.
		Bimp.tempSelectBitmap.clear();
	}
}
