/*
 * Shows one store's detail screen: a web view of the store page plus a native header, comment list
 * and goods list filled from one store-info request. Control runs onCreate, findViewById, init,
 * shop, shopInfo, then on success headJson and setText, which may finish with a closed-store
 * alert. The store id read through bundle("storeId") drives the page URL, the request and every
 * screen opened from here. The lists commentUtils and voucherUtils back the two adapters and are
 * only ever appended to. infoUtil stays null until the response is parsed, which the map and phone
 * buttons check for.
 */
package com.evritec.mall.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.ShopCommentAdapter;
import com.evritec.mall.adapter.VoucherAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.custom.DrawableCenterButton;
import com.evritec.mall.custom.MyListView;
import com.evritec.mall.image.Constants;
import com.evritec.mall.util.CommentUtil;
import com.evritec.mall.util.ShopInfoUtil;
import com.evritec.mall.util.VoucherUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailActivity extends BaseActivity {

	/**
	 * voucherList shows the store's goods with a "watch more" footer, and shopList shows user
	 * comments.
	 */
	private MyListView voucherList, shopList;
	private WebView webView;
	private RelativeLayout voucherLayout, subscribeLayout, limitLayout;
	private RatingBar gradeBar;
	private DrawableCenterButton moreButton;
	private ImageView imageView;
	private Drawable downDrawable;
	private Button nameButton, remarkButton, evaluateButton,
			mapButton, phoneButton, robButton, subscribeButton, voucherButton,
			limitButton;
	private TextView timeText, amountText, gradeText, contentText;
	private AlertDialog.Builder builder;
	private Intent intent;
	private CommentUtil commentUtil;
	private VoucherUtil voucherUtil;
	private VoucherAdapter voucherAdapter;
	private ShopCommentAdapter commentAdapter;
	private CustomProgressDialog progressDialog;
	private JSONArray commentArray, goodsArray, countArray, storeArray; 
	private JSONArray imageAmountArray;
	private String error,commentCount,imageAmount;
	private int code;
	private Connection connection;
	private View footView;
	/**
	 * num counts goods revealed by the footer button and only grows; goodsNum copies it, and
	 * subtract is what is left over after it.
	 */
	private int num,subtract,goodsNum;
	private ShopInfoUtil infoUtil;
	private ArrayList<String> commentImgs = new ArrayList<String>();
	private ArrayList<CommentUtil> commentUtils = new ArrayList<CommentUtil>();
	private ArrayList<VoucherUtil> voucherUtils = new ArrayList<VoucherUtil>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list_detail);
		// Calls the activity's own findViewById(), not the framework lookup by id, which is what
		// starts binding and loading.
		this.findViewById();

	}

	@Override
	protected void findViewById() {
		voucherList = (MyListView) this.findViewById(R.id.rob_voucher_list);
		shopList = (MyListView) this.findViewById(R.id.shop_comment_list);
		webView = (WebView) this.findViewById(R.id.shop_detail_webview);
		subscribeLayout = (RelativeLayout) this.findViewById(R.id.subscribe_rll);
		voucherLayout = (RelativeLayout) this.findViewById(R.id.voucher_rll);
		limitLayout = (RelativeLayout) this.findViewById(R.id.limit_rll);
		gradeBar = (RatingBar) this.findViewById(R.id.shop_grade);
		imageView = (ImageView) this.findViewById(R.id.shop_image);
		nameButton = (Button) this.findViewById(R.id.shop_detail_name);
		evaluateButton = (Button) this.findViewById(R.id.shop_evaluate);
		mapButton = (Button) this.findViewById(R.id.goto_map);
		phoneButton = (Button) this.findViewById(R.id.goto_phone);
		robButton = (Button) this.findViewById(R.id.rob_voucher);
		subscribeButton = (Button) this.findViewById(R.id.subscribe_btn);
		voucherButton = (Button) this.findViewById(R.id.voucher_btn);
		limitButton = (Button) this.findViewById(R.id.limit_btn);
		remarkButton = (Button) this.findViewById(R.id.user_remark);
		timeText = (TextView) this.findViewById(R.id.business_hours);
		amountText = (TextView) this.findViewById(R.id.shop_image_amount);
		gradeText = (TextView) this.findViewById(R.id.shop_grade_text);
		contentText = (TextView) this.findViewById(R.id.shop_content);
		// The footer is inflated without a parent because ListView.addFooterView attaches it in
		// init.
		footView = LayoutInflater.from(this)
				.inflate(R.layout.shop_foot_view, null);
		moreButton = (DrawableCenterButton) footView
				.findViewById(R.id.click_watch_more);
		// Bounds must be set before a drawable can be passed to setCompoundDrawables.
		downDrawable = this.getResources().getDrawable(R.drawable.arrow_down);
		downDrawable.setBounds(0, 0, this.Dp2Px(this, 20),
				this.Dp2Px(this, 13));
		moreButton.setText(this.getResources().getString(
				R.string.click_watch_more));
		imageView.setOnClickListener(clickListener);
		mapButton.setOnClickListener(clickListener);
		phoneButton.setOnClickListener(clickListener);
		robButton.setOnClickListener(clickListener);
		subscribeButton.setOnClickListener(clickListener);
		voucherButton.setOnClickListener(clickListener);
		limitButton.setOnClickListener(clickListener);
		remarkButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		this.init();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		voucherAdapter = new VoucherAdapter(this, voucherUtils);
		// The footer is added before setAdapter, which older Android versions require for list
		// footers to appear.
		voucherList.addFooterView(footView);
		voucherList.setAdapter(voucherAdapter);
		commentAdapter = new ShopCommentAdapter(this, commentUtils);
		shopList.setAdapter(commentAdapter);
		// JavaScript is enabled for the store page loaded from Urls.BASE with the store id as a
		// query parameter.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(Urls.BASE + "store.php?id="+this.bundle("storeId"));
		webView.setWebViewClient(new HelloWebViewClient());
		// Starts the store-info request once both adapters are attached, so parsed rows can be
		// shown with notifyDataSetChanged.
		this.shop();
	}

	/**
	 * Keeps link navigation inside this WebView and swaps in a bundled error page when loading
	 * fails.
	 */
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true stops the system from handing the link to an
			// outside browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.loadUrl("file:///android_asset/error.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * One listener serves every clickable view, telling them apart by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.shop_image:
				intent = new Intent(ShopDetailActivity.this, PhotoWall.class);
				intent.putExtra("id", bundle("storeId"));
				startActivity(intent);
				break;
			case R.id.user_remark:
				intent = new Intent(ShopDetailActivity.this, GoodsComment.class);
				intent.putExtra("storeId", bundle("storeId"));
				// The goods id is passed as whatever bundle("") returns, not a real goods id.
				intent.putExtra("goodsId", bundle(""));
				startActivity(intent);
				break;
			case R.id.click_watch_more:
				// Each click shows 20 more goods until the list runs out
				goodsNum = num += 20;
				// Worked example with 35 goods: the first click makes num 20 and subtract 15, so
				// 20 rows show and the button stays on; the second makes num 40 and subtract -5,
				// so all 35 show and the button turns off. With exactly 40 goods the second click
				// gives 0, which still counts as more, so one further click is needed to disable
				// it.
				subtract = voucherUtils.size() - goodsNum;
				if (subtract >= 0) {
					moreButton.setText("点击加载更多");
					moreButton.setEnabled(true);
					voucherAdapter.display(goodsNum);
				}else {
					moreButton.setText("已无更多商品");
					moreButton.setEnabled(false);
					voucherAdapter.display(voucherUtils.size());
				}
				
				break;
			case R.id.goto_map:
				// Nothing to show until the store has loaded
				if (infoUtil == null) {
					break;
				}
				intent = new Intent(ShopDetailActivity.this, MapActivity.class);
				intent.putExtra("lat", infoUtil.getX());
				intent.putExtra("lng", infoUtil.getY());
				intent.putExtra("name", infoUtil.getStoreName());
				intent.putExtra("address", infoUtil.getStoreLocation());
				intent.putExtra("phone", infoUtil.getStorePhone());
				startActivity(intent);
				break;
			case R.id.goto_phone:
				if (infoUtil == null) {
					break;
				}
				// Only a non-empty phone number opens the dialog; an empty one makes the click do
				// nothing.
				if (infoUtil.getStorePhone().length() != 0) {
					phoneDialog(infoUtil.getStorePhone());
				}
				break;
			case R.id.subscribe_btn:
				// There is no break after startActivity, so control falls into default, which only
				// breaks.
				intent = new Intent(ShopDetailActivity.this,BespeakPay.class);
				intent.putExtra("info",infoUtil.getStoreActivity1());
				intent.putExtra("storeId",bundle("storeId"));
				startActivity(intent);
			default:
				break;
			}
		}
	};

	/**
	 * Handler for a back control, likely set through an onClick attribute in the layout because
	 * nothing here registers it.
	 */
	public void detailBack(View view) {
		finish();
	}

	/**
	 * Without a network the request is never sent and a message is shown instead, so the screen
	 * keeps only its layout defaults.
	 */
	private void shop() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			shopInfo();
		} else {
			this.DisPlay("网络加载失败");

		}
	}

	/**
	 * The request sends storeId and expects a JSON body with error and code; code 0 carries a data
	 * object with goods, comments, comment count, store and image-count arrays.
	 */
	public void shopInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.STORE_INFO;
		RequestParams param = new RequestParams();
		param.put("storeId", this.bundle("storeId"));
		client.get(url, param, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// code 0 fills the screen; code 10 shows the error text and closes the
					// activity; any other code shows the error and leaves the screen open.
					if (code == 0) {
						JSONObject jsonObject = response.getJSONObject("data");
						goodsArray = jsonObject.getJSONArray("goodsMeesage");
						commentArray = jsonObject.getJSONArray("commentData");
						countArray = jsonObject.getJSONArray("commentCount");
						storeArray = jsonObject.getJSONArray("storeMessage");
						imageAmountArray = jsonObject.getJSONArray("imgData");
						headJson();
					} else if (code == 10) {
						DisPlay(error);
						ShopDetailActivity.this.finish();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFinish() {
				// onFinish runs after success or failure, so the loading dialog is closed in
				// either case.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}

		});
	}

	/**
	 * Builds comments, goods and store info from the arrays saved in shopInfo, then calls setText,
	 * which needs infoUtil, commentCount and imageAmount set first. A JSONException on one comment
	 * or goods item skips only that item.
	 */
	private void headJson() {
		for (int i = 0; i < commentArray.length(); i++) {
			commentUtil = new CommentUtil();
			// Each comment gets a new image list because the previous list now belongs to the
			// previous CommentUtil.
			commentImgs = new ArrayList<String>();
			try {
				JSONObject object = (JSONObject) commentArray.get(i);
				JSONObject arrayObject = object.getJSONObject("img_array");
				commentUtil.setName(object.getString("user_name"));
				commentUtil.setGrade(object.getString("grade"));
				commentUtil.setComment(object.getString("comment"));
				commentUtil.setId(object.getString("id"));
				commentUtil.setStoreId(object.getString("goods_id"));
				commentUtil.setTime(object.getString("add_time"));
				// Keys are read as img1 up to imgN, where N is how many keys img_array holds; an
				// empty string means no image and is dropped, so three keys with img2 empty give
				// two images.
				for (int j = 1; j <= arrayObject.length(); j++) {
					if (arrayObject.getString("img" + j).length() != 0) {
						commentImgs.add(arrayObject.getString("img" + j));
					}
				}
				commentUtil.setCommentImgs(commentImgs);
				commentUtils.add(commentUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		commentAdapter.notifyDataSetChanged();
		this.json();
		
		
		try {
			// The total comment count comes from the first element of commentCount, which can
			// differ from how many comments were sent.
			commentCount = countArray.getJSONObject(0).getString("commCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < goodsArray.length(); i++) {
			try {
				JSONObject object = (JSONObject) goodsArray.get(i);
				voucherUtil = new VoucherUtil();
				voucherUtil.setImage(object.getString("good_listimg"));
				voucherUtil.setName(object.getString("good_name"));
				voucherUtil.setPrice(object.getString("price"));
				voucherUtil.setId(object.getString("id"));
				voucherUtil.setAmount(object.getString("cc"));
				voucherUtil.setTitle(object.getString("good_title"));
				voucherUtils.add(voucherUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		voucherAdapter.notifyDataSetChanged();
		// The footer button is made visible only when there are more than two goods.
		if (voucherUtils.size() > 2) {
			moreButton.setVisibility(View.VISIBLE);
		}
		this.voucherClick();
		try {
			// Only the first element of storeMessage is read; the store has one entry.
			JSONObject object = (JSONObject) storeArray.get(0);
			infoUtil = new ShopInfoUtil();
			infoUtil.setScore(object.getString("score"));
			infoUtil.setCommentCount(object.getString("pinglunNum"));
			infoUtil.setStoreActivity1(object.getString("store_activity2"));
			infoUtil.setStoreActivity2(object.getString("store_activity1"));
			infoUtil.setStoreActivity3(object.getString("store_activity3"));
			infoUtil.setStoreContent(object.getString("store_content"));
			infoUtil.setStoreImage(object.getString("store_img"));
			infoUtil.setStoreLocation(object.getString("store_location"));
			infoUtil.setStoreName(object.getString("store_name"));
			infoUtil.setStorePhone(object.getString("con_tel"));
			infoUtil.setStoreSend(object.getString("store_qs"));
			infoUtil.setStoreTime(object.getString("store_open_time"));
			infoUtil.setStoreOpen(object.getString("open"));
			infoUtil.setX(object.getString("position_x"));
			infoUtil.setY(object.getString("position_y"));;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// The photo count shown over the store image comes from the first element of imgData.
			imageAmount = imageAmountArray.getJSONObject(0).getString("count");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.setText();
	}

	private void setText() {
		ImageLoader.getInstance().displayImage(infoUtil.getStoreImage(),
				imageView, Constants.IM_IMAGE_OPTIONS);
		// An alpha of 100 out of 255 makes the label background partly see-through over the image.
		amountText.getBackground().setAlpha(100);
		amountText.setText(imageAmount+"张");
		// The server sends a score total and a comment count, so the rating shown is their
		// quotient; a count of "0" is checked first so it is never used as a divisor.
		if (infoUtil.getCommentCount().equals("0")) {
			// No comments yet: no rating
			gradeText.setText("暂无评分");
		} else {
		// Example: score 45 over 10 comments sets 4.5 stars, and the same quotient as a double
		// goes through changeDouble for the "分" label.
		gradeBar.setRating(Float.parseFloat(infoUtil.getScore())/Integer.parseInt(infoUtil.getCommentCount()));
		gradeText.setText(changeDouble(Double.parseDouble(infoUtil.getScore())/Integer.parseInt(infoUtil.getCommentCount()))+"分");
		}
		nameButton.setText(infoUtil.getStoreName());
		// commentCount can still be null here if its parsing failed, in which case equals throws
		// and onSuccess catches it.
		if (commentCount.equals("0")) {
			evaluateButton.setText("暂无评价");
		}else {
			evaluateButton.setText(commentCount+"条评价");
		}
		remarkButton.setText("网友点评("+commentUtils.size()+")");
		timeText.setText("营业时间:" + infoUtil.getStoreTime());
		contentText.setText("店铺简介:");
		Drawable drawable = this.getResources().getDrawable(
				R.drawable.gray_location);
		drawable.setBounds(0, 0, this.Dp2Px(this, 17), this.Dp2Px(this, 17));
		Drawable drawable2 = this.getResources().getDrawable(
				R.drawable.right_index);
		drawable2.setBounds(0, 0, this.Dp2Px(this, 8), this.Dp2Px(this, 13));
		// Each activity string is split on underscores, keeping empty parts because of the -1
		// limit, and the second part is shown; for "1_Free drink" the button reads "Free drink". A
		// non-empty value needs at least one underscore, or index 1 is out of range.
		if (infoUtil.getStoreActivity2().length() != 0) {
			voucherLayout.setVisibility(View.VISIBLE);
			voucherButton.setText(infoUtil.getStoreActivity2().split("_", -1)[1]);
			voucherButton.setCompoundDrawables(null, null, drawable2, null);
		}
		if (infoUtil.getStoreActivity1().length() != 0) {
			subscribeLayout.setVisibility(View.VISIBLE);
			subscribeButton.setText(infoUtil.getStoreActivity1().split("_", -1)[1]);
			subscribeButton.setCompoundDrawables(null, null, drawable2, null);
		}
		if (infoUtil.getStoreActivity3().length() != 0) {
			limitLayout.setVisibility(View.VISIBLE);
			limitButton.setText(infoUtil.getStoreActivity3().split("_", -1)[1]);
			limitButton.setCompoundDrawables(null, null, drawable2, null);
		}
		mapButton.setText(infoUtil.getStoreLocation());
		robButton.setText("商品列表("+voucherUtils.size()+")");
		mapButton.setCompoundDrawables(drawable, null, null, null);
		remarkButton.setCompoundDrawables(null, null, drawable2, null);
		// An open value of "1" makes the closed-store alert appear as soon as the screen fills.
		if (infoUtil.getStoreOpen().equals("1")) {
			reminder();
		}
	}

	private void json() {
		// Tapping any comment row opens the full comment screen for the store, whatever row was
		// tapped.
		shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int index,
					long rowId) {
				intent = new Intent(ShopDetailActivity.this, GoodsComment.class);
				intent.putExtra("storeId", bundle("storeId"));
				startActivity(intent);

			}
		});
	}
	private void voucherClick(){
		voucherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int index,
					long rowId) {
				Bundle bundle = new Bundle();
				// No header view is added to voucherList, so the row index lines up with positions
				// in voucherUtils.
				bundle.putString("threeId",voucherUtils.get(index).getId());
				openActivity(GoodsActivity.class, bundle);
				
			}
			
		});
	}

	/**
	 * Plain alert with an OK button that only closes it.
	 */
	private void reminder() {
		builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("确定", null);
		builder.setTitle("提示");
		builder.setMessage("店铺已下班");
		builder.create().show();
	}
}
