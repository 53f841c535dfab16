/*
 * Loads a store's comments and shows them in a list. On activity creation the fragment looks up
 * its views, checks the network, shows a progress dialog and sends a GET to Urls.STORE_INFO with
 * the storeId extra from the host activity's intent. A code-0 response switches between the list
 * and an empty-state text. json() then turns each comment object into a FriendUtil, appends it to
 * friendUtils and binds the whole list to a FriendUtilAdapter. pop(position) opens a NewPhotoPop
 * with the images of the item at that position.
 */
package com.norsavan.shoppingcart.shoppingcartdemo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.FriendUtilAdapter;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.pop.NewPhotoPop;
import com.evritec.mall.util.FriendUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class BusinessCommentListFragment extends Fragment {
	ListView shop_comment_list;
	Intent intent;
	JSONArray commentArray;
	String encode, encrypt,error,userId;
	private TextView no_comment;
	private int code;
	SharedPreferences preferences;
	private FriendUtil friendUtil;
	FriendUtilAdapter friendUtilAdapter;
	private ArrayList<FriendUtil> friendUtils = new ArrayList<FriendUtil>();
	private CustomProgressDialog progressDialog;
	private Connection connection;
	private NewPhotoPop photoPop;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// commentInfo later reads the storeId extra from this intent, and onCreateView runs before
		// onActivityCreated, so the intent is set before the request is sent.
		intent=getActivity().getIntent();
		return inflater.inflate(R.layout.shop_commnet, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * getView() returns the layout inflated in onCreateView, so these lookups depend on running
	 * after it.
	 */
	private void initView() {
		shop_comment_list = (ListView) getView().findViewById(
				R.id.shop_comment_list);
		no_comment = (TextView)getView().findViewById(R.id.no_comment);
		comment();
	}

	private void comment() {
		connection = new Connection();
		// Without a network only a toast appears, no request is sent and the list stays unbound.
		if (connection.isNetworkAvailable(getActivity())) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			commentInfo();
		} else {
			Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	public void commentInfo() {
		AsyncHttpClient client =new AsyncHttpClient();
		String url=Urls.STORE_INFO;
		RequestParams params=new RequestParams();
		params.put("storeId", intent.getStringExtra("storeId"));
		// The handler runs asynchronously, and onFinish dismisses the dialog after either success
		// or failure.
		client.get(url , params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				try {
					
					error = response.getString("error");
					code = response.getInt("code");
					// A non-zero code changes nothing in the view apart from the dialog being
					// dismissed in onFinish.
					if (code==0) {
						JSONObject object=response.getJSONObject("data");
						commentArray = object.getJSONArray("commentData");
						if (commentArray.length()==0) {
							shop_comment_list.setVisibility(View.GONE);
							no_comment.setText("暂无评论");
							no_comment.setVisibility(View.VISIBLE);
						}
						else {
							shop_comment_list.setVisibility(View.VISIBLE);
							no_comment.setVisibility(View.GONE);
						}
						// This also runs for an empty array, in which case an empty adapter is
						// bound.
						json();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}
			@Override
			public void onFinish() {
				if(progressDialog!=null){
				progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	private void json() {
		// If a comment lacks one of the keys below, it throws JSONException before being added and
		// is skipped, while the other comments are still parsed.
		for (int i = 0; i < commentArray.length(); i++) {
			friendUtil = new FriendUtil();
			try {
				JSONObject object = (JSONObject) commentArray.get(i);
				JSONObject imageObject = object.getJSONObject("img_array");
				friendUtil.setId(object.getString("id"));
				friendUtil.setName(object.getString("user_name"));
				friendUtil.setGrade(object.getString("grade"));
				friendUtil.setTime(object.getString("add_time"));
				friendUtil.setCommnet(object.getString("comment"));
				friendUtil.setStoreReply(object.getString("store_comment"));
				// Image keys are built from a count. If img_array has three keys, img1, img2 and
				// img3 are read. A missing key in that sequence throws and drops the whole
				// comment.
				for (int j = 1; j <= imageObject.length(); j++) {
					friendUtil.getImages().add(
							imageObject.getString("img"+j));
				}
				friendUtils.add(friendUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		friendUtilAdapter = new FriendUtilAdapter(getActivity(),
				friendUtils);
		shop_comment_list.setAdapter(friendUtilAdapter);
	}
	//显示大图模式
	public void pop(int position) {	
		// position indexes friendUtils, which holds the parsed comments in response order. An
		// out-of-range position throws IndexOutOfBoundsException.
		photoPop=new NewPhotoPop(getActivity(), friendUtils.get(position).getImages());
		photoPop.showAtLocation((View) getActivity().findViewById(R.id.shop_comment_list), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
	}
}
