/*
 * Shows the detail page for one goods item and lets the user buy it, add it to a local cart or
 * follow it. On creation it loads a web description for the goods id passed in the launch bundle,
 * opens the local cart database and requests goods, store, spec and comment data from the server.
 * comment() unpacks the JSON reply into helper objects, and setText() pushes them into the views.
 * A bottom popup built by goodsPop() lists the specs as buttons. Picking a spec swaps threeId and
 * reloads the data through shop(), while the popup's own buttons change a 1 to 99 quantity, write
 * to the cart table or open order submission. The cart badge is recounted from SQLite on every
 * resume and after each cart add.
 */
package com.evritec.mall.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.ShopCommentAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.custom.FlowViewGroup;
import com.evritec.mall.custom.MyListView;
import com.evritec.mall.db.DatabaseHelper;
import com.evritec.mall.image.Constants;
import com.evritec.mall.image.ImageViewPager;
import com.evritec.mall.pop.SalePop;
import com.evritec.mall.util.CommentUtil;
import com.evritec.mall.util.GoodsMessageUtil;
import com.evritec.mall.util.GoodsShopUtil;
import com.evritec.mall.util.GoodsSpecUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsActivity extends BaseActivity {

	private WebView webView;
	private ImageViewPager viewPager;// 商品主图
	private MyListView shopList;
	private Button introduceButton, remarkButton, chooseButton, saleButton,
			addCartButton, buyButton, cartButton, concernButton;
	private TextView nameText, smallText, priceText, amountText, soldText,
			shopNameText, deliveryText;
	private LinearLayout serveLayout, saleLayout, integralLayout;
	private RelativeLayout deliveryLayout;
	private JSONArray commentarray, classArray, goodsArray, storeArray,
			countArray;
	private Intent intent;
	/**
	 * Set to true as soon as a follow request is sent and reset to false when a follow reply
	 * succeeds. Together with attention, it decides whether the next tap follows or unfollows.
	 */
	private boolean flag = false;
	private Drawable concernDrawable;
	/**
	 * code holds the last server result code. width is the screen width in pixels and is used as
	 * both sides of the square image pager. amount is the summed cart quantity for the current
	 * user.
	 */
	private int code, width, amount;
	/**
	 * threeId is the goods id currently shown; it is replaced when another spec is picked.
	 * attention is the follow state from the server, where "0" means not followed.
	 */
	private String error, threeId, attention, commentCount, delivery;
	/**
	 * Rebuilt on every load and holds only the first store entry from the reply; buy and comment
	 * handlers read index 0.
	 */
	private ArrayList<GoodsShopUtil> shopUtils = new ArrayList<GoodsShopUtil>();
	private ArrayList<CommentUtil> commentUtils = new ArrayList<CommentUtil>();
	private ArrayList<String> commentImgs, latlngs;
	private ArrayList<GoodsSpecUtil> specUtils = new ArrayList<GoodsSpecUtil>();
	/**
	 * These three lists are cleared and refilled on every load before being handed to messageUtil;
	 * each holds at most five non-empty entries.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	private ArrayList<String> sales = new ArrayList<String>();
	private ArrayList<String> infos = new ArrayList<String>();
	/**
	 * Spec buttons of the currently open popup. A button's index here equals its index in
	 * specUtils and its Integer tag.
	 */
	private ArrayList<Button> buttons = new ArrayList<Button>();
	private CommentUtil commentUtil;
	private GoodsSpecUtil specUtil;
	private GoodsShopUtil shopUtil;
	private GoodsMessageUtil messageUtil;
	private Connection connection;
	private ShopCommentAdapter commentAdapter;
	private CustomProgressDialog progressDialog;

	// 弹框
	private ImageView popImage;
	private Button addButton, subButton, popCartButton, popBuyButton,
			dismissButton;
	private PopupWindow popupWindow;
	private TextView popNameText, popNumText, popPriceText, popAmountText;
	private FlowViewGroup viewGroup;// 显示标签
	private AlertDialog.Builder builder;
	private SalePop salePop;
	// 数据库
	private SQLiteDatabase db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		// The overridden findViewById binds every view and then calls init, so all loading starts
		// here and runs only after the views exist.
		findViewById();
	}

	@Override
	protected void findViewById() {
		webView = (WebView) findViewById(R.id.goods_detail_webview);
		viewPager = (ImageViewPager) findViewById(R.id.shop_view);
		shopList = (MyListView) findViewById(R.id.shop_comment_list);
		introduceButton = (Button) findViewById(R.id.shop_introduce);
		nameText = (TextView) findViewById(R.id.shop_name);
		shopNameText = (TextView) findViewById(R.id.goods_shop_name);
		smallText = (TextView) findViewById(R.id.shop_name_small);
		priceText = (TextView) findViewById(R.id.shop_good_price);
		soldText = (TextView) findViewById(R.id.shop_good_sold);
		amountText = (TextView) findViewById(R.id.goods_cart_amount);
		deliveryText = (TextView) findViewById(R.id.delivery_way);
		serveLayout = (LinearLayout) findViewById(R.id.serve_layout);
		deliveryLayout = (RelativeLayout) findViewById(R.id.delivery_serve);
		integralLayout = (LinearLayout) findViewById(R.id.integral_layout);
		saleLayout = (LinearLayout) findViewById(R.id.goods_sale_layout);
		chooseButton = (Button) findViewById(R.id.choose_goods_size);
		remarkButton = (Button) findViewById(R.id.user_remark);
		saleButton = (Button) findViewById(R.id.goods_sale_info);
		addCartButton = (Button) findViewById(R.id.goods_detail_add);
		buyButton = (Button) findViewById(R.id.goods_detail_buy);
		cartButton = (Button) findViewById(R.id.goods_detail_cart);
		concernButton = (Button) findViewById(R.id.goods_detail_collect);
		remarkButton.setOnClickListener(clickListener);
		chooseButton.setOnClickListener(clickListener);
		saleButton.setOnClickListener(clickListener);
		addCartButton.setOnClickListener(clickListener);
		buyButton.setOnClickListener(clickListener);
		cartButton.setOnClickListener(clickListener);
		concernButton.setOnClickListener(clickListener);
		introduceButton.setOnClickListener(clickListener);
		// Must run after the views are bound, because the network callbacks started from init
		// write into them.
		init();
	}

	@Override
	protected void onResume() {
		// Recounts the cart badge on every resume, so returning from the cart or order screens
		// shows the current total. db is already open because onCreate runs before onResume.
		lookup();
		super.onResume();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// The goods id comes from the launch bundle under the key threeId and drives both the web
		// page and the data request.
		threeId = bundle("threeId");
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);  
		webView.setVerticalScrollbarOverlay(false);  		
		// The description page is loaded only here. Picking another spec later reloads the data
		// through shop() but does not reload this page.
		webView.loadUrl(Urls.BASE + "goodsdetail.php?gid="+threeId);
		// Keeps link navigation inside this WebView.
		webView.setWebViewClient(new HelloWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
		});
		// Returning false leaves every touch to the WebView's own handling.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {		
				return false;
			}
		});
		// 创建数据库
		DatabaseHelper databaseHelper = new DatabaseHelper(this, null, null, 1);
		db = databaseHelper.getReadableDatabase();
		// The width must be known before setText sizes the image pager, so it is read before the
		// request is sent.
		getScreen();
		shop();
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here stops the system from opening it anywhere
			// else.
			view.loadUrl(url);
			return true;
		}
	}

	// 点击事件
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// messageUtil stays null until a load succeeds. Until then, every button except the
			// cart shortcut is ignored, because the branches below dereference messageUtil and
			// shopUtil.
			if (messageUtil == null && v.getId() != R.id.goods_detail_cart) {// 商品未加载
				return;
			}
			switch (v.getId()) {
			case R.id.choose_goods_dismiss:// 取消弹出
				popupWindow.dismiss();
				break;
			// Clamps at 1. For example, "1" stays "1" and "5" becomes "4".
			case R.id.sub_button:// 数量减一 大于1时才减少
				int sub = Integer.parseInt(popAmountText.getText().toString());
				if (sub <= 1) {
					popAmountText.setText("1");
				} else {
					popAmountText.setText(sub - 1 + "");
				}
				break;
			// Clamps at 99. For example, "99" stays "99" and "5" becomes "6".
			case R.id.add_button:// 数量加一 
				int add = Integer.parseInt(popAmountText.getText().toString());
				if (add>=99) {
					popAmountText.setText("99");
				} else {
					popAmountText.setText(add + 1 + "");
				}			
				break;
			case R.id.add_shopping_cart:// 添加购物车
				// An empty token() means no login, so the user is sent to the login screen
				// instead.
				if (token().length() != 0) {
					// Only goods whose price_point is "0", meaning sold for cash, may enter the
					// cart; points-priced goods are refused.
					if (messageUtil.getPricePoint().equals("0")) {
						// The user id is the part of the stored idToken before the first '|'; for
						// example, "abc|xyz" gives "abc". The quantity is taken from the popup's
						// amount text.
						add_cart(messageUtil.getGoodsId(),
								Integer.parseInt(popAmountText.getText()
										.toString()),
								Double.parseDouble(messageUtil.getGoodsPrice()),
								getDate("mall", "idToken").split("\\|")[0],
								messageUtil.getGoodsName(),
								messageUtil.getGoodsTitle(),
								shopUtil.getName(),
								shopUtil.getId(),messageUtil.getNormsImage(),shopUtil.getLat(),shopUtil.getLng());
						popupWindow.dismiss();
						// Re-sums the cart right after the write, so the badge includes the new
						// quantity.
						lookup();
						DisPlay("添加成功,在购物车等亲");
					} else {
						DisPlay("积分商品无法放入购物车中");
					}
				} else {
					openActivity(InputLoginActivity.class);
				}
				break;
			case R.id.buy_now:// 直接购买
				if (token().length() != 0) {//这里要判断是否登录，购买不登录不能购买
					// A store whose open flag is "1" gets the closed-store dialog and no purchase;
					// any other value proceeds to buyNow.
					if (shopUtils.get(0).getOpen().equals("1")) {
						reminder();
					} else {
						buyNow();
					}
				}else{
					openActivity(InputLoginActivity.class);
				}
				
				break;
			case R.id.goods_sale_info:// 促销信息
				// The promotion popup opens only when the goods has at least one promotion label.
				if (messageUtil.getGoodsSales().size() != 0) {
					// 弹窗
					salePop = new SalePop(GoodsActivity.this, messageUtil);
					salePop.showAtLocation(
							(View) findViewById(R.id.goods_scroll),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			case R.id.choose_goods_size:// 选择商品规格
				goodsPop();
				break;
			case R.id.user_remark:// 管看用户评价
				intent = new Intent(GoodsActivity.this,GoodsComment.class);
				// Passes both the store id and the goods id to the comment screen.
				intent.putExtra("storeId",shopUtil.getId());//这里多传一个店铺ID
				intent.putExtra("goodsId", messageUtil.getGoodsId());
				startActivity(intent);
				break;
			case R.id.goods_detail_cart:// 购物车
				if (token().length() != 0) {
					intent = new Intent(GoodsActivity.this, ShoppingCart.class);
					intent.putExtra("mark", "goods");
					startActivity(intent);
				} else {
					openActivity(InputLoginActivity.class);
				}
				break;
			case R.id.goods_detail_collect: // 关注
				if (token().length() != 0) {
					// Sends a follow (type "0") only when the server reports not followed and no
					// follow request is pending; otherwise it sends an unfollow (type "1"). flag
					// changes immediately, before any reply.
					if (attention.equals("0") && flag != true) {
						// 关注
						collect("0");
						flag = true;
					} else {
						collect("1");
						flag = false;
					}

				} else {
					openActivity(InputLoginActivity.class);
				}
				break;
			// Both bottom-bar buttons only open the spec popup; the actual add or buy happens from
			// the popup's own buttons.
			case R.id.goods_detail_add: // 加入购物车
				goodsPop();
				break;
			case R.id.goods_detail_buy: // 直接购买
				goodsPop();
				break;
			}
		}
	};

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void goodsBack(View v) {
		// Takes a View parameter, which matches the form of an XML onClick handler; it is not
		// called from this class.
		finish();
	}

	/**
	 * 拨打电话
	 * 
	 * @param ll
	 */
	public void goodsPhone(View ll) {
		// shopUtil is null until the first successful load.
		if (shopUtil == null) {// 商品未加载
			return;
		}
		// The call dialog is offered only when the store has a non-empty phone number.
		if (shopUtil.getPhone().length() != 0) {
			phoneDialog(shopUtil.getPhone());
		}
	}

	/**
	 * Opens the store page for the loaded store; it does nothing before the data arrives.
	 */
	public void openShop(View view) {
		if (shopUtil == null) {// 商品未加载
			return;
		}
		intent = new Intent(GoodsActivity.this, ShopDetailActivity.class);
		intent.putExtra("storeId", shopUtil.getId());
		startActivity(intent);
	}

	/**
	 * 添加购物车
	 */
	@SuppressLint("SimpleDateFormat")
	private void add_cart(String pid, int pcount, double pprice, String uid,
			String pname, String ptitle, String sname, String sid,String img,String x,String y) {
		// Looks for an existing row with the same goods id and user id. A match gets its count
		// increased and timestamp refreshed, and price, name and the other fields keep their first
		// values. Otherwise a full new row is inserted. For example, an existing pcount of 2 plus
		// an add of 3 gives 5.
		String[] dist = { pid, uid };
		Cursor cursor = db.rawQuery(
				"select * from cart where pid=? and uid=?", dist);
		Date now = new Date();
		// The timestamp is local time in yyyy-MM-dd HH:mm:ss form.
		DateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String up_time = d.format(now);
		if (cursor.moveToFirst()) {
			String sql = "update cart set pcount=pcount+?,up_time=?  where pid=? and uid=? ";
			db.execSQL(sql, new Object[] { pcount, up_time, pid, uid });
		} else {
			// 数据库增加
			String sql = "insert into cart(pid,pprice,pcount,uid,pname,ptitle,sname,sid,up_time,img,x,y) values (?,?,?,?,?,?,?,?,?,?,?,?)";
			// The insert passes price and count as strings, while the update adds the int pcount
			// directly in SQL.
			db.execSQL(sql, new Object[] { pid, String.valueOf(pprice),
					String.valueOf(pcount), uid, pname, ptitle, sname, sid,
					up_time, img, x, y });
		}
		cursor.close();
	}

	/**
	 * Sums the quantities of every cart row for the current user and shows the total on the cart
	 * badge.
	 */
	private void lookup() {
		// 当前用户ID
		String[] sum = { getDate("mall", "idToken").split("\\|")[0] };
		Cursor cursor1 = db.rawQuery(
				"select sum(pcount) as pcount from cart where  uid=?  ", sum);
		amount = 0;
		if (cursor1.moveToNext()) {
			amount = cursor1.getInt(cursor1.getColumnIndex("pcount"));
		}
		if (cursor1 != null) {
			// 关闭游标
			cursor1.close();
		}
		amountText.setText(amount + "");
	}

	/**
	 * 初始化按钮
	 */
	private void setButton() {
		// Draws the bottom-bar icons at 22 dp. The follow icon and label come from attention,
		// where "0" selects the unfollowed state.
		Drawable cartDrawable = getResources().getDrawable(
				R.drawable.guide_cart_nm);
		cartDrawable.setBounds(0, 0, Dp2Px(this, 22), Dp2Px(this, 22));
		cartButton.setPadding(0, 25, 0, 0);
		cartButton.setText("购物车");
		cartButton.setCompoundDrawables(null, cartDrawable, null, null);
		if (attention.equals("0")) {// 没有关注
			concernDrawable = getResources().getDrawable(R.drawable.favorite_off);
			concernButton.setText("关注");
		} else {
			concernDrawable = getResources().getDrawable(R.drawable.favorite_on);
			concernButton.setText("已关注");
		}
		concernDrawable.setBounds(0, 0, Dp2Px(this, 22), Dp2Px(this, 22));
		concernButton.setPadding(0, 25, 0, 0);
		concernButton.setCompoundDrawables(null, concernDrawable, null, null);
		Drawable mapDrawable = getResources().getDrawable(
				R.drawable.gray_location);
		mapDrawable.setBounds(0, 0, Dp2Px(this, 17), Dp2Px(this, 17));
		introduceButton.setCompoundDrawables(mapDrawable, null, null, null);
	}

	/**
	 * 直接购买
	 */
	private void buyNow() {
		// Closes the spec popup before moving to order submission.
		popupWindow.dismiss();
		// 店铺ID和经纬度
		latlngs = new ArrayList<String>();
		// Each entry is "storeId-lat_lng". For example, store 7 at 30.1, 120.2 gives
		// "7-30.1_120.2".
		for (int i = 0; i < shopUtils.size(); i++) {
			latlngs.add(shopUtils.get(i).getId() + "-"
					+ shopUtils.get(i).getLat() + "_"
					+ shopUtils.get(i).getLng());
		}
		intent = new Intent(this, SubmitOrder.class);// 跳转到提交订单
		// Sends "goodsId_quantity"; for example, goods 15 with amount 2 gives "15_2".
		intent.putExtra("goodId", messageUtil.getGoodsId() + "_"
				+ popAmountText.getText().toString());// 把商品ID和商品数量穿过去
		intent.putExtra("latlng", latlngs);
		startActivity(intent);
	}

	/**
	 * 关注事件
	 * 
	 * @param b
	 */
	private void collect(String b) {
		// Sends a follow or unfollow only when the network is available. The progress dialog it
		// shows is closed in the request's onFinish.
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			addCollect(b);
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * 加载信息
	 */
	private void shop() {
		// Used for the first load and again after every spec change. It shows a progress dialog
		// and sends the detail request only when the network is available.
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			shopInfo();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * 请求商品的详情
	 */
	public void shopInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SHOP_INFO;
		RequestParams params = new RequestParams();
		// A logged-in user sends the encoded token so the reply can carry that user's follow
		// state; otherwise an empty idtoken is sent.
		if (getDate("mall", "idToken").length() != 0) {
			params.put("idtoken", enCode());
		} else {
			params.put("idtoken", "");
		}
		params.put("goods_id", threeId);
		client.get(url, params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Code 0 stores every array before comment() runs, because comment() reads
					// them all. Code 10 shows the message and closes the page. Any other code only
					// shows the message.
					if (code == 0) {
						JSONObject object = response.getJSONObject("data");
						attention = object.getString("guanzhu");// 关注状态
						commentarray = object.getJSONArray("commentData");// 评价数组
						countArray = object.getJSONArray("commentCount");// 评价总数
						classArray = object.getJSONArray("class");// 商品规格
						goodsArray = object.getJSONArray("goodsMessage");// 商品信息
						storeArray = object.getJSONArray("storeMessage");// 店铺信息
						comment();
						// Comment rows become clickable only after a successful load.
						itemClick();
					} else if (code == 10) {
						DisPlay(error);
						finish();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A failed request shows nothing, but onFinish still runs and closes the dialog.
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
			}

			public void onFinish() {
				// 结束加载
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	/**
	 * 增加关注
	 */
	public void addCollect(final String type) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.ADD_COLLECT;
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		params.put("goods_id", threeId);
		params.put("type", type);// 0为关注 1为取消
		client.get(url, params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// On success, the follow state, label and icon are flipped to match the
					// request type. flag is cleared so the next tap is decided by attention alone.
					if (code == 0) {
						if (type.equals("0")) {// 关注
							attention = "1";
							concernDrawable = getResources().getDrawable(
									R.drawable.favorite_on);
							concernButton.setText("已关注");
							DisPlay("添加成功");
						} else {
							attention = "0";
							concernDrawable = getResources().getDrawable(
									R.drawable.favorite_off);
							concernButton.setText("关注");
							DisPlay("取消关注");
						}
						flag = false;
						// Applies the concernDrawable just chosen; without this call the old icon
						// would stay.
						setConcern();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
			}

			public void onFinish() {
				// 结束加载
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	/**
	 * 重新设置按钮
	 */
	private void setConcern() {
		// Sizes and attaches the current concernDrawable; callers must replace the drawable first.
		concernDrawable.setBounds(0, 0, Dp2Px(this, 22), Dp2Px(this, 22));
		concernButton.setPadding(0, 20, 0, 0);
		concernButton.setCompoundDrawables(null, concernDrawable, null, null);
	}

	/**
	 * 提取数据存入集合
	 */
	private void comment() {
		// Rebuilds every model list from the last reply. Each comment is parsed inside its own try
		// block, so one malformed entry is skipped and the rest still load.
		commentUtils.clear(); // 数组清空
		// 评价信息
		for (int i = 0; i < commentarray.length(); i++) {
			commentUtil = new CommentUtil();
			try {
				JSONObject obj = (JSONObject) commentarray.get(i);
				JSONObject imd = obj.getJSONObject("img_array");
				commentUtil.setName(obj.getString("user_name"));
				commentUtil.setGrade(obj.getString("grade"));
				commentUtil.setComment(obj.getString("comment"));
				commentUtil.setId(obj.getString("id"));
				commentUtil.setStoreId(obj.getString("goods_id"));// 商品ID
				commentUtil.setTime(obj.getString("add_time"));// 时间
				commentImgs = new ArrayList<String>();
				// Reads keys img1 up to imgN, where N is the number of keys in img_array, and
				// skips empty values. For example, img1 "a" and img2 "" give one image.
				for (int j = 1; j <= imd.length(); j++) {
					if (imd.getString("img" + j).length() != 0) {
						commentImgs.add(imd.getString("img" + j));
					}
				}
				commentUtil.setCommentImgs(commentImgs);
				commentUtils.add(commentUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		try {
			// Only the first store entry is used, and shopUtils is emptied so it holds just this
			// one.
			JSONObject obj = storeArray.getJSONObject(0);
			shopUtils.clear();
			shopUtil = new GoodsShopUtil();
			// Checks the flags peisong1 to peisong4 and adds a label for each one not equal to
			// "0". Indexes 1, 2 and 4 have labels, while index 3 has no branch and never adds one.
			for (int j = 1; j < 5; j++) {
				if (!obj.getString("peisong" + j).equals("0")) {
					if (j == 1) {
						shopUtil.getSends().add("到店消费");
					} else if (j == 2) {
						shopUtil.getSends().add("货到付款");
					} else if (j == 4) {
						shopUtil.getSends().add("商城专送");
					}
				}
			}
			shopUtil.setId(obj.getString("id"));// 店铺ID
			shopUtil.setLocation(obj.getString("store_location")); // 地址
			shopUtil.setLat(obj.getString("position_x"));
			shopUtil.setLng(obj.getString("position_y"));
			shopUtil.setName(obj.getString("store_name"));// 店铺名字
			shopUtil.setPhone(obj.getString("con_tel"));// 联系方式
			shopUtil.setOpen(obj.getString("open"));
			shopUtils.add(shopUtil);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			JSONObject obj = (JSONObject) countArray.get(0);
			commentCount = obj.getString("commCount");// 评论数量
		} catch (JSONException e) {
			e.printStackTrace();
		}
		specUtils.clear();// 先清空
		// 设置商品类型
		for (int i = 0; i < classArray.length(); i++) {
			try {
				specUtil = new GoodsSpecUtil();
				JSONObject obj = (JSONObject) classArray.get(i);
				specUtil.setGoodsId(obj.getString("id"));
				specUtil.setGoodsNorms(obj.getString("norms"));
				specUtils.add(specUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			// 商品信息
			JSONObject obj = (JSONObject) goodsArray.get(0);
			messageUtil = new GoodsMessageUtil();
			messageUtil.setGoodsName(obj.getString("good_name"));
			messageUtil.setGoodsPrice(obj.getString("price"));
			messageUtil.setGoodsTitle(obj.getString("good_title"));
			messageUtil.setGoodsId(obj.getString("id"));
			messageUtil.setGoodsSend(obj.getString("peisong"));
			messageUtil.setGoodsNum(obj.getString("goods_num"));
			messageUtil.setGoodsNorms(obj.getString("norms"));// 当前商品规格
			messageUtil.setDaofu(obj.getString("daofu"));// 是否货到付款
			messageUtil.setSales(obj.getString("sales_cc"));// 销量
			messageUtil.setDel(obj.getString("del"));
			messageUtil.setGoodsPoint(obj.getString("good_point"));// 积分数
			messageUtil.setPricePoint(obj.getString("price_point"));// 积分
			messageUtil.setNormsImage(obj.getString("good_listimg"));// 规格图
			images.clear();
			sales.clear();
			infos.clear();
			// Keys run from 1 to 5 in each loop, and empty strings are left out.
			for (int i = 1; i < 6; i++) { // 主图
				if (obj.getString("good_img" + i).length() != 0) {
					images.add(obj.getString("good_img" + i));
				}
			}
			for (int i = 1; i < 6; i++) { // 促销
				if (obj.getString("doc" + i).length() != 0) {
					sales.add(obj.getString("doc" + i));
				}
			}
			for (int i = 1; i < 6; i++) { // 促销内容
				if (obj.getString("docCom" + i).length() != 0) {
					infos.add(obj.getString("docCom" + i));
				}
			}
			messageUtil.setGoodsImages(images);
			messageUtil.setGoodsSales(sales);
			messageUtil.setSalesInfo(infos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A fresh adapter is built on every load over the rebuilt comment list.
		commentAdapter = new ShopCommentAdapter(this, commentUtils);
		commentAdapter.notifyDataSetChanged();
		shopList.setAdapter(commentAdapter);
		// 设置值
		setText();
	}

	/**
	 * Fills every detail view from messageUtil and shopUtil, so it needs comment() to have run
	 * first.
	 */
	private void setText() {
		// 商品名称
		nameText.setText(messageUtil.getGoodsName());
		// 价格
		if (!messageUtil.getPricePoint().equals("0")) {
			priceText.setText(messageUtil.getPricePoint()+"积分");
		} else {
			priceText.setText("￥"
					+ changeDouble(Double.parseDouble(messageUtil
							.getGoodsPrice())));
		}
		// 销量
		soldText.setText("销量:" + messageUtil.getSales());
		// 店铺信息
		shopNameText.setText("店铺信息:  " + shopUtil.getName());
		// 商品简介
		if (messageUtil.getGoodsTitle().length() == 0) {
			smallText.setVisibility(View.GONE);
		} else {
			smallText.setVisibility(View.VISIBLE);
			smallText.setText(messageUtil.getGoodsTitle());
		}
		// 商品主图
		if (messageUtil.getGoodsImages().size() == 0) {
			viewPager.setVisibility(View.GONE);
		} else {
			viewPager.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, width);
			viewPager.setLayoutParams(params);
			viewPager.setImageResources(images, shopViewListener);
		}
		// 配送方式
		Drawable det = getResources().getDrawable(R.drawable.checkbox_circle);
		det.setBounds(0, 0, Dp2Px(this, 27), Dp2Px(this, 27));
		delivery = "";
		// There are three cases. With no delivery labels and no bonus points, the whole service
		// block is hidden. With delivery labels, the delivery line is shown, plus a points line if
		// the goods awards points. With points only, just the points line is shown.
		if (shopUtil.getSends().size() == 0
				&& messageUtil.getGoodsPoint().equals("0")) {// 店铺信息
			serveLayout.setVisibility(View.GONE);
		} else if (shopUtil.getSends().size() != 0) {
			if (!messageUtil.getGoodsPoint().equals("0")) {// 如果是积分商品
				serveLayout.setVisibility(View.VISIBLE);
				deliveryLayout.setVisibility(View.VISIBLE);
				integralLayout.setVisibility(View.VISIBLE);
				TextView tv = new TextView(this);
				tv.setText("赠送积分" + messageUtil.getGoodsPoint() + "分");
				tv.setTextSize(13);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(getResources().getColor(R.color.darkgray));
				tv.setCompoundDrawables(det, null, null, null);
				integralLayout.removeAllViews();
				integralLayout.addView(tv);
				// 配送方式是组合方式
				for (int i = 0; i < shopUtil.getSends().size(); i++) {
					// Each label is followed by a space, so two labels give "到店消费 货到付款 " with a
					// trailing space.
					delivery += shopUtil.getSends().get(i) + " ";
				}
				deliveryText.setText(delivery);
			} else {
				serveLayout.setVisibility(View.VISIBLE);
				deliveryLayout.setVisibility(View.VISIBLE);
				integralLayout.setVisibility(View.GONE);
				for (int i = 0; i < shopUtil.getSends().size(); i++) {
					delivery += shopUtil.getSends().get(i) + " ";
				}
				deliveryText.setText(delivery);
			}
		} else {// 配送方式
			serveLayout.setVisibility(View.VISIBLE);
			deliveryLayout.setVisibility(View.GONE);
			integralLayout.setVisibility(View.VISIBLE);
			TextView tv = new TextView(this);
			tv.setText("赠送积分" + messageUtil.getGoodsPoint() + "分");
			tv.setTextSize(13);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getResources().getColor(R.color.darkgray));
			tv.setCompoundDrawables(det, null, null, null);
			integralLayout.removeAllViews();
			integralLayout.addView(tv);
		}
		// 促销信息
		if (sales.size() == 0) {
			TextView tv = new TextView(this);
			tv.setText("促销  暂无促销信息");
			saleLayout.removeAllViews();
			saleLayout.addView(tv);
		} else {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(15, 0, 10, 0);
			saleLayout.removeAllViews();
			TextView tv = new TextView(this);
			tv.setText("促销");
			tv.setTextColor(getResources().getColor(R.color.textgray));
			saleLayout.addView(tv);
			for (int i = 0; i < sales.size(); i++) {// 促销
				TextView text = new TextView(this);
				text.setText(messageUtil.getGoodsSales().get(i));
				text.setTextColor(Color.WHITE);
				text.setTextSize(12);
				text.setSingleLine(true);
				text.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				text.setGravity(Gravity.CENTER);
				text.setPadding(10, 10, 10, 10);
				text.setLayoutParams(lp);
				text.setBackgroundResource(R.drawable.button_shape);
				saleLayout.addView(text);
			}
		}
		// 请选择商品规格
		SpannableString goodsSpec = new SpannableString("请选择商品规格  "
				+ messageUtil.getGoodsNorms());
		// Characters 0 to 6 are exactly the seven-character prompt, so only the prompt is greyed;
		// the spec appended after two spaces keeps the default color.
		goodsSpec.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.darkgray)),
				0, 7, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		chooseButton.setText(goodsSpec);
		// 用户评论
		SpannableString remark = new SpannableString("网友点评("
				+ commentCount + "人评价)");
		// Index 4 is the "(" after the four-character heading, so the count and closing text are
		// drawn at 14 dp while the heading keeps its size.
		remark.setSpan(new AbsoluteSizeSpan(14, true), 4, remark.length(),
				SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		remarkButton.setText(remark);
		// 店铺地址
		introduceButton.setText(shopUtil.getLocation());
		Drawable indexDrawable = getResources().getDrawable(
				R.drawable.right_index);
		indexDrawable.setBounds(0, 0, Dp2Px(this, 8), Dp2Px(this, 13));
		remarkButton.setCompoundDrawables(null, null, indexDrawable, null);
		chooseButton.setCompoundDrawables(null, null, indexDrawable, null);
		// 弹框
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popNameText.setText(messageUtil.getGoodsName());
				popNumText.setText("商品编号:" + messageUtil.getGoodsNum());
				popPriceText.setText("￥" + messageUtil.getGoodsPrice());
				popAmountText.setText("1");
				ImageLoader.getInstance().displayImage(
						messageUtil.getNormsImage(), popImage, Constants.IM_IMAGE_OPTIONS);
			}
		}
		// 设置按钮
		setButton();
	}

	/**
	 * listView的点击事件
	 */
	private void itemClick() {
		// Tapping any comment row opens the comment screen with only the store id.
		shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				intent = new Intent(GoodsActivity.this, GoodsComment.class);
				intent.putExtra("storeId", shopUtils.get(0).getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取屏幕宽度
	 */
	private void getScreen() {
		// Reads the default display's width in pixels into width.
		Point point = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		display.getSize(point);
		width = point.x;
	}

	/**
	 * Builds a new popup from a freshly inflated layout on every call, so previous buttons and
	 * listeners are not reused.
	 */
	private void goodsPop() {
		// 获取自定义布局choose_goods_pop的视图
		View mAccountView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.choose_goods_pop, null);
		popupWindow = new PopupWindow(
				findViewById(R.id.goods_scroll),
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹窗的View
		popupWindow.setContentView(mAccountView);
		// MARKS 获得popu页面的id
		viewGroup = (FlowViewGroup) mAccountView
				.findViewById(R.id.good_options);
		// Cleared so that button indexes line up with specUtils for this new popup.
		buttons.clear();
		// MARKS 给标签添加内容
		for (int i = 0; i < specUtils.size(); i++) {
			Button btn = new Button(this);
			btn.setText(specUtils.get(i).getGoodsNorms());
			// The index tag is how popClickListener finds which spec was tapped.
			btn.setTag(i);
			// 添加到流式容器中
			viewGroup.addView(btn);
			buttons.add(btn);// 添加进控件集合

			// The spec whose id equals the loaded goods id is drawn orange with white text; the
			// others are grey with black text.
			if (specUtils.get(i).getGoodsId().equals(messageUtil.getGoodsId())) {
				buttons.get(i).setBackgroundResource(
						R.drawable.button_shape_darkorange);
				buttons.get(i).setTextColor(Color.WHITE);
			} else {
				buttons.get(i).setBackgroundResource(R.drawable.button_shape_gray);
				buttons.get(i).setTextColor(Color.BLACK);
			}

			btn.setOnClickListener(popClickListener);
		}
		popNameText = (TextView) mAccountView
				.findViewById(R.id.choose_goods_name);
		popNumText = (TextView) mAccountView.findViewById(R.id.choose_goods_num);
		popPriceText = (TextView) mAccountView
				.findViewById(R.id.choose_goods_price);
		popAmountText = (TextView) mAccountView.findViewById(R.id.goods_amount);
		popImage = (ImageView) mAccountView.findViewById(R.id.choose_goods_image);
		addButton = (Button) mAccountView.findViewById(R.id.add_button);
		subButton = (Button) mAccountView.findViewById(R.id.sub_button);
		popCartButton = (Button) mAccountView
				.findViewById(R.id.add_shopping_cart);
		popBuyButton = (Button) mAccountView.findViewById(R.id.buy_now);
		dismissButton = (Button) mAccountView
				.findViewById(R.id.choose_goods_dismiss);
		// The popup buttons share the page's clickListener, so the quantity, cart, buy and close
		// actions are all handled there.
		addButton.setOnClickListener(clickListener);
		subButton.setOnClickListener(clickListener);
		popCartButton.setOnClickListener(clickListener);
		popBuyButton.setOnClickListener(clickListener);
		dismissButton.setOnClickListener(clickListener);
		// 添加值
		popNameText.setText(messageUtil.getGoodsName());
		popNumText.setText("商品编号:" + messageUtil.getGoodsNum());
		popPriceText.setText("￥"
				+ changeDouble(Double.parseDouble(messageUtil
						.getGoodsPrice())));
		// Each time the popup opens, the quantity starts at 1.
		popAmountText.setText("1");
		ImageLoader.getInstance().displayImage(messageUtil.getNormsImage(),
				popImage, Constants.IM_IMAGE_OPTIONS);
		popupWindow.setFocusable(true);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// Anchored to the bottom of the page's scroll view, filling the window.
		popupWindow.showAtLocation(
				(View) findViewById(R.id.goods_scroll),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	// MARK 点击弹框内容
	View.OnClickListener popClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Recolors every spec button. The tapped one becomes the selection, its goods id
			// replaces threeId and shop() reloads all data for that variant. setText later
			// refreshes the still-open popup.
			for (int i = 0; i < buttons.size(); i++) {
				if (i == (Integer) v.getTag()) {
					// MARKS 设置点击后的按钮颜色
					buttons.get(i).setBackgroundResource(
							R.drawable.button_shape_darkorange);
					buttons.get(i).setTextColor(Color.WHITE);
					threeId = specUtils.get(i).getGoodsId();
					shop();
				} else {
					// MARKS 设置未点击后的按钮颜色
					buttons.get(i).setBackgroundResource(R.drawable.button_shape_gray);
					buttons.get(i).setTextColor(Color.BLACK);
				}
			}
		}
	};

	// 商品主图的加载
	private ImageViewPager.ImageViewListener shopViewListener = new ImageViewPager.ImageViewListener() {

		// Tapping a main image does nothing.
		@Override
		public void onImageClick(int position, View imageView) {
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Each main-image URL is loaded through the shared ImageLoader with the app's image
			// options.
			ImageLoader.getInstance().displayImage(imageURL, imageView, Constants.IM_IMAGE_OPTIONS);
		}
	};

	/**
	 * 提示
	 */
	private void reminder() {
		// Shows a one-button notice that the store is closed; no purchase follows.
		builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("确定", null);
		builder.setTitle("提示");
		builder.setMessage("店铺已下班");
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called on the pager after the activity's own teardown.
		viewPager.pushImageCycle();
	}
}
