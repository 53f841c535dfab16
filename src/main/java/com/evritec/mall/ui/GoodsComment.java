/*
 * Lists the comments for a store, or for one item when a goodsId is given. Setup binds an adapter
 * over a shared FriendUtil list. If the network is available, it then shows a progress dialog and
 * requests the comments. A code of 0 fills the list from data.commentData and switches between the
 * list and the empty-state text. pop opens a photo popup for one comment's images.
 */
package com.evritec.mall.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.adapter.GoodsCommentAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.http.Urls;
import com.evritec.mall.pop.PhotoPop;
import com.evritec.mall.util.FriendUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部评论：有 goodsId 时为该商品的评论，否则为整个店铺的评论
 */
public class GoodsComment extends BaseActivity {
	private ListView commentList;
	private TextView noComment;
	private ArrayList<FriendUtil> friendUtils = new ArrayList<FriendUtil>();
	private GoodsCommentAdapter commentAdapter;
	private CustomProgressDialog progressDialog;
	private PhotoPop photoPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_commnet);
		findViewById();
	}

	@Override
	protected void findViewById() {
		commentList = (ListView) findViewById(R.id.friend_list);
		noComment = (TextView) findViewById(R.id.no_comment);
		commentAdapter = new GoodsCommentAdapter(this, friendUtils);
		commentList.setAdapter(commentAdapter);
		if (new Connection().isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			comment();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void commentBack(View v) {
		finish();
	}

	private void comment() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("storeId", bundle("storeId"));
		String goodsId = bundle("goodsId");
		// goods_id is sent only when it is non-empty; otherwise the request covers the whole
		// store.
		if (goodsId != null && goodsId.length() != 0) {
			params.put("goods_id", goodsId);
		}
		client.get(Urls.SHOP_COMMENT, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				try {
					if (json.getInt("code") == 0) {
						json(json.getJSONObject("data").getJSONArray("commentData"));
					} else {
						// A non-zero code shows the server's error text and leaves the list as it
						// was.
						DisPlay(json.getString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				DisPlay("加载失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Failures without JSON are routed to the JSON failure handler, so both show the
				// same message.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onFinish() {
				// onFinish runs after either outcome, so the dialog is dismissed in both cases.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	private void json(JSONArray array) {
		// Cleared first so a reload replaces the entries rather than appending to them.
		friendUtils.clear();
		for (int i = 0; i < array.length(); i++) {
			// Each entry is parsed in its own try, so a comment missing a required field is
			// skipped and the rest are kept.
			try {
				JSONObject object = array.getJSONObject(i);
				FriendUtil friendUtil = new FriendUtil();
				friendUtil.setId(object.getString("id"));
				friendUtil.setName(object.getString("user_name"));
				friendUtil.setGrade(object.getString("grade"));
				friendUtil.setTime(object.getString("add_time"));
				friendUtil.setCommnet(object.getString("comment"));
				friendUtil.setStoreReply(object.optString("store_comment"));
				JSONObject images = object.optJSONObject("img_array");
				if (images != null) {
					// Keys img1 to imgN are read, N being the object's key count, and empty values
					// are dropped: {"img1":"a","img2":""} yields only "a".
					for (int j = 1; j <= images.length(); j++) {
						String image = images.optString("img" + j);
						if (image.length() != 0) {
							friendUtil.getImages().add(image);
						}
					}
				}
				friendUtils.add(friendUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		commentAdapter.notifyDataSetChanged();
		if (friendUtils.size() == 0) {
			commentList.setVisibility(View.GONE);
			noComment.setVisibility(View.VISIBLE);
		} else {
			commentList.setVisibility(View.VISIBLE);
			noComment.setVisibility(View.GONE);
		}
	}

	/** 大图查看某条评论的图片 */
	public void pop(int position) {
		// position indexes the same list the adapter shows.
		photoPop = new PhotoPop(this, friendUtils.get(position).getImages());
		photoPop.showAtLocation((View) findViewById(R.id.friend_list),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
