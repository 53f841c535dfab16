/*
 * Shows one product's detail page with a local cart for that product's shop, and lets the user
 * add, remove and settle items. The product comes either as JSON in the intent or is fetched by id
 * from the shop-info endpoint. Both paths end in initData, which reads cart counts through the
 * SQLite helper and wires up the cart list, the totals and the specification popup. Each quantity
 * change updates shopCarDatas and the database together, then calls setPrise, which recomputes the
 * totals and passes them to updateJieSuan to set the settle button. Adding an item plays a
 * flying-icon animation on an overlay layer, which is cleared once every running animation has
 * ended.
 */
package com.evritec.mall.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.db.NewDatabaseHelper;
import com.evritec.mall.image.Constants;
import com.evritec.mall.image.RadioGroupAuto;
import com.evritec.mall.util.SpecificationModel;
import com.norsavan.shoppingcart.shoppingcartdemo.adapter.ShopAdapter;
import com.norsavan.shoppingcart.shoppingcartdemo.assistant.ShopToDetailListener;
import com.norsavan.shoppingcart.shoppingcartdemo.mode.ShopProduct;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shoppingcar.DoubleUtil;

public class NewGoodActivity extends BaseActivity implements OnClickListener, ShopToDetailListener{
    ImageView img;
    TextView name, price, sales, addShopcar, num, cleanCar;
    private TextView settlement, popwindowAdd, popwindowPrice,
    popwindowLeixing, popwindowNum, popwindowTitle;
    ImageView increase, reduce,back;
    private ImageView popwindowdismis,popwindowRecude,popwindowIncrease;
    private TextView guiGe;
    FrameLayout cardLayout;
    private String productId;
    /**
     * Quantity of this product id in the cart. It is mirrored in the num TextView, and
     * determineStyle parses it back from that text, so num must always hold an integer.
     */
    private int showNum;
    private TextView shoppingNum;
    private TextView shoppingPrise;
    LinearLayout shopcarContent;
    /**
     * When true, the next doAnim call empties the overlay before starting a new icon.
     * onAnimationEnd sets it when the running count reaches zero, and the handler resets it after
     * clearing.
     */
    private boolean isClean = false;
    private LinearLayout animation_viewGroup;
    private ImageView shopping_cart;
    /**
     * In-memory cart for the product's shop, kept in step with the database rows. ShopAdapter
     * shows this same list, so each change is followed by notifyDataSetChanged and setPrise.
     */
    List<ShopProduct> shopCarDatas;
    ListView listView;
    private LinearLayout cardShopLayout;
    /**
     * Reused buffer that getLocationInWindow fills with the tapped view's window x and y just
     * before each doAnim call.
     */
    int[] start_location;
    Drawable drawable;
    private ShopAdapter shopAdapter;
    TextView defaultText;
    NewDatabaseHelper databaseHelper;
    SQLiteDatabase db;
    /**
     * Number of flying-icon animations that have started and not yet ended; the overlay is emptied
     * only when it drops back to zero.
     */
    private int number = 0;
    /**
     * Read by updateProduct for type "1". It must be true on entry for an unmatched product to be
     * inserted, and the loop sets it false when an existing entry is found.
     */
    private boolean flag = true;
    private TextView openLayout;
    private TextView newtishi;
    /**
     * Container-fee total, recomputed from scratch by setPrise and passed to SubmitOrder as
     * "mealsfee".
     */
    private double mealsfee = 0.0;
    /**
     * Order total at or above which updateJieSuan shows free delivery within qisongKm; zero hides
     * that tip. Filled from the intent or from the store's "paotui_mian" value.
     */
    private double orderPrice = 0.0;
    /**
     * Minimum order total. updateJieSuan keeps settlement unclickable below it. Filled from the
     * intent or from the store's "qisong" value.
     */
    private double qisongPrice = 0.0;
    double qisongKm = 0.0;
	/**
	 * When true, judgeOpening disables the add and spec buttons, hides the cart bar and shows
	 * openLayout. Set from the "isOpen" extra or from the store's "open" value being above zero.
	 */
	boolean openState;
	private RelativeLayout noGuige;
	private ArrayList<String> latlngs;
	private RadioGroupAuto rgp;
	private View view;
	TextView mealsFee;
	TextView oldPrice;
	private PopupWindow window;
	private LinearLayout popwindowChangContent;
	String goodName;
	View bgLayout;
	LinearLayout carContent;
	private int screenWidth;
    /**
     * 规格
     */
    private List<String> loanAndFeeList = new ArrayList<String>();
    /**
     * Specifications in display order. A radio button's id is its index in this list, and
     * setPopwindowPrice looks the spec up by that index.
     */
    ArrayList<SpecificationModel> Specifications = new ArrayList<SpecificationModel>();
    /**
     * Currently checked spec button. Its tag holds "specId,price" and its id is the spec's index;
     * it stays null until initRadionButton checks the first button.
     */
    private RadioButton clickRadioButton;
    ShopProduct product;
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static NewGoodActivity instance = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_good_detail);
        instance=this;
        // Views and the popup must exist before getIntentInfo, because initData, reached from it
        // synchronously or after the request, writes into both.
        inti();
        initPopwindow() ;
        getIntentInfo();
        
    }
    
	/**
	 * Needs product to carry its name, price, shop name and specifications. It builds the spec
	 * buttons, loads this product's count and the shop's cart rows from the database, and creates
	 * the adapter; until it runs, shopAdapter is null. The footer is inflated before setPrise
	 * because setPrise writes into mealsFee.
	 */
	private void initData() {
		goodName = product.getGoods();
		popwindowTitle.setText(goodName);
		initRadionButton();
		judgeOpening(openState);
		// The spec chooser appears only with two or more specifications; with one or none, the
		// plain add/stepper block is shown instead.
		if (product.getSpecifications().size() > 1) {
			guiGe.setVisibility(View.VISIBLE);
			noGuige.setVisibility(View.GONE);
		}else {
			guiGe.setVisibility(View.GONE);
			noGuige.setVisibility(View.VISIBLE);
		}
		showNum = databaseHelper.selectGoodCountByGoodIdAndUserId(
				db, product.getId());
		// Replaces the empty list made in inti with the rows stored for this shop name.
		shopCarDatas = databaseHelper.selectCarByUserId(db,
				product.getShopName());
		name.setText(product.getGoods());
		// changeDouble rounds to two decimals before display, e.g. a price of "3.456" shows as
		// 3.46.
		price.setText(changeDouble(Double.parseDouble(product.getPrice()))+ "");
		sales.setText("销售量:"+product.getSales());
		ImageLoader.getInstance().displayImage(product.getPicture(), img,
				Constants.IM_IMAGE_OPTIONS);
		num.setText(showNum + "");
		shopAdapter = new ShopAdapter(NewGoodActivity.this, shopCarDatas);
		ShopcarBottom = LayoutInflater.from(NewGoodActivity.this).inflate(
    			R.layout.shopcar_bottom, null);
		mealsFee = (TextView)ShopcarBottom.findViewById(R.id.shopcar_bottom_mealsFee);
    	listView.addFooterView(ShopcarBottom);
		listView.setAdapter(shopAdapter);
		shopAdapter.setShopToDetailListener(NewGoodActivity.this);
		setPrise();
		// Runs after num was set above, so the stepper shows when this product is already in the
		// cart.
		determineStyle();
	}

	View ShopcarBottom;
	/**
	 * Toggles the page between the disabled state (open true) and the usable state by setting
	 * button backgrounds, clickability and cart-bar visibility.
	 */
	private void judgeOpening(boolean open) {
		if (open){
			addShopcar.setBackgroundResource(R.drawable.a44);
			addShopcar.setClickable(false);
			guiGe.setBackgroundResource(R.drawable.a44);
			guiGe.setClickable(false);
			carContent.setVisibility(View.INVISIBLE);
			openLayout.setVisibility(View.VISIBLE);
		}else {
			addShopcar.setBackgroundResource(R.drawable.a46);
			addShopcar.setClickable(true);
			guiGe.setClickable(true);
			carContent.setVisibility(View.VISIBLE);
			openLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * With classStyle "storeclass", every field comes from the intent and initData runs at once.
	 * Otherwise only the id is known, and shop() fetches the rest over the network before initData
	 * runs.
	 */
	private void getIntentInfo() {
		if ("storeclass".equals(getIntent().getStringExtra("classStyle"))){
			String productInfo = getIntent().getStringExtra("goodInfo");
			product = new Gson().fromJson(productInfo, ShopProduct.class);
			openState = getIntent().getBooleanExtra("isOpen", false);
			orderPrice = getIntent().getDoubleExtra("orderPrice", 0.0);
			qisongPrice = getIntent().getDoubleExtra("qisongPrice", 0.0);
			// The default is the field's own starting value, 0.0.
			qisongKm = getIntent().getDoubleExtra("qisongKm", qisongKm);
			Specifications.addAll(product.getSpecifications());
			initData();
		}else {
			 productId = getIntent().getStringExtra("productId");
			
			// A bare product holding only the id; shopInfo fills in the rest from the response.
			product = new ShopProduct();
			product.setId(productId);
			shop();
		}
	}

    /**
     * Binds the activity's views, routes their taps to onClick, creates the animation overlay and
     * opens the database handle that every later helper call uses.
     */
    private void inti() {
    	img = (ImageView) findViewById(R.id.new_good_detail_img);
        increase = (ImageView) findViewById(R.id.new_good_detail_numincrease);
        reduce = (ImageView) findViewById(R.id.new_good_detail_numreduce);
        newtishi = (TextView)findViewById(R.id.newtishi);
        name = (TextView) findViewById(R.id.new_good_detail_name);
        price = (TextView) findViewById(R.id.new_good_detail_price);
        sales = (TextView) findViewById(R.id.new_good_detail_sales);
        addShopcar = (TextView) findViewById(R.id.new_good_detail_addshopcar);
        num = (TextView) findViewById(R.id.new_good_detail_num);
        back = (ImageView) findViewById(R.id.new_good_detail_back);
        
        shopcarContent = (LinearLayout) findViewById(R.id.new_good_detail_changContent);
        guiGe = (TextView)findViewById(R.id.new_good_detail_guige);
        noGuige = (RelativeLayout) findViewById(R.id.new_good_detail_noguige);
        settlement=(TextView)findViewById(R.id.new_good_detail_settlement);
        shopping_cart = (ImageView) findViewById(R.id.new_good_detail_shopping_cart);
        shoppingNum = (TextView) findViewById(R.id.new_good_detail_shoppingNum);
        // The overlay is added to the window's decor view, so flying icons can be drawn above any
        // part of the layout.
        animation_viewGroup = createAnimLayout();
        shoppingPrise = (TextView) findViewById(R.id.new_good_detail_shoppingPrise);
        listView = (ListView)findViewById(R.id.new_good_detail_shopproductListView);
        cardShopLayout = (LinearLayout)findViewById(R.id.new_good_detail_cardShopLayout);
        cardLayout = (FrameLayout)findViewById(R.id.new_good_detail_cardLayout);
        defaultText = (TextView)findViewById(R.id.new_good_detail_defaultText);
        bgLayout = findViewById(R.id.new_good_detail_bg_layout);
        cleanCar = (TextView)findViewById(R.id.new_good_detail_cleancar);
        openLayout = (TextView) findViewById(R.id.new_good_detail_dayang);
        carContent = (LinearLayout) findViewById(R.id.new_good_detail_carContent);
        start_location = new int[2];
        drawable  = getResources().getDrawable(R.drawable.adddetail);
        shopCarDatas = new ArrayList<ShopProduct>();
        databaseHelper = new NewDatabaseHelper(this);
        db = databaseHelper.getReadableDatabase();
        guiGe.setOnClickListener(this);
        increase.setOnClickListener(this);
        reduce.setOnClickListener(this);
        addShopcar.setOnClickListener(this);
        shopping_cart.setOnClickListener(this);
        bgLayout.setOnClickListener(this);
        cleanCar.setOnClickListener(this);
        settlement.setOnClickListener(this);
        back.setOnClickListener(this);
        // Until initData has the product, adding and settling take no taps: judgeOpening and
        // updateJieSuan make them clickable.
        addShopcar.setClickable(false);
        settlement.setClickable(false);
    }
    
    /**
     * Shows the quantity stepper when num reads above zero; otherwise it shows the single add
     * button.
     */
    private void determineStyle() {
    	showNum =Integer.parseInt( num.getText().toString());
    	if (showNum > 0) {
			shopcarContent.setVisibility(View.VISIBLE);
			addShopcar.setVisibility(View.GONE);
		}else {
			shopcarContent.setVisibility(View.GONE);
			addShopcar.setVisibility(View.VISIBLE);
		}
	}
    
    private SharedPreferences preferences;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.new_good_detail_back:
			finish();
			break;
        case R.id.new_good_detail_guige:
        	// Refreshes the popup for the spec that is checked now, reading its stored count,
        	// before showing it.
        	setPopwindowPrice(product,clickRadioButton.getId());
        	window.showAtLocation(img, Gravity.BOTTOM, 0, 0);
			break;
        case R.id.new_good_detail_addshopcar:
        	// Reset so updateProduct inserts the product when it is not yet in the cart.
        	flag = true;
        	showNum++;
        	product.setNumber(showNum);
			updateProduct(product,"1");
			num.setText(showNum + "");
			determineStyle();
        	// The icon flies from the increase button's position, which the add button shares once
        	// the stepper replaces it.
        	increase.getLocationInWindow(start_location);
            doAnim(drawable, start_location);
			break;
        case R.id.new_good_detail_numreduce:
        	showNum--;
        	// Clamped at zero; with zero, updateProduct type "2" removes the cart entry and its
        	// database row.
        	if (showNum < 0) {
        		showNum = 0;
			}
        	product.setNumber(showNum);
			updateProduct(product,"2");
			num.setText(showNum + "");
			determineStyle();
			break;
        case R.id.new_good_detail_numincrease:
        	showNum++;
        	product.setNumber(showNum);
			updateProduct(product,"1");
			num.setText(showNum + "");
        	increase.getLocationInWindow(start_location);
            doAnim(drawable, start_location);
			break;
        case R.id.new_good_detail_shopping_cart:
        	if(!shopCarDatas.isEmpty() && shopCarDatas != null)
        	{
        		defaultText.setVisibility(View.GONE);
        	}else {
        		defaultText.setVisibility(View.VISIBLE);
			}
			// Toggles the cart panel and its dimming background; tapping the background, handled
			// below, also closes it.
			if (cardLayout.getVisibility() == View.GONE) {
				cardLayout.setVisibility(View.VISIBLE);
				Animation shopping_animation = AnimationUtils.loadAnimation(NewGoodActivity.this, R.anim.push_bottom_in);
				cardShopLayout.setVisibility(View.VISIBLE);
				cardShopLayout.startAnimation(shopping_animation);
				bgLayout.setVisibility(View.VISIBLE);
			}else {
				cardLayout.setVisibility(View.GONE);
				bgLayout.setVisibility(View.GONE);
				cardShopLayout.setVisibility(View.GONE);
			}
			 break;
        case R.id.new_good_detail_settlement:
        	Intent intent = null;
			 preferences = getSharedPreferences("mall", MODE_PRIVATE);
        	// A non-empty stored idToken is treated as logged in; otherwise the login screen opens
        	// instead of the order screen.
        	if (preferences.getString("idToken", "").length() != 0){
        		latlngs = new ArrayList<String>();
        		String id_amount = "";
        		for (int i = 0; i < shopCarDatas.size(); i++) {
        			// Builds "id_quantity," pairs. For example, ids 5 (2 units) and 7 (1 unit)
        			// give "5_2,7_1,", and the substring below drops the trailing comma to give
        			// "5_2,7_1".
        			id_amount += shopCarDatas.get(i).getId()+"_"+shopCarDatas.get(i).getNumber()+",";
				}
        		// Uses the first cart entry for the store id and coordinates, formatted
        		// "sid-lat_lng". This needs at least one entry; updateJieSuan makes settlement
        		// clickable only for a nonzero total.
        		latlngs.add(shopCarDatas.get(0).getSid()+"-"+shopCarDatas.get(0).getLat()+"_"+shopCarDatas.get(0).getLng());
        		intent = new Intent(this, SubmitOrder.class);
        		intent.putExtra("goodId", id_amount.substring(0, id_amount.length()-1));
        		intent.putExtra("latlng", latlngs);
        		intent.putExtra("style", true);
        		intent.putExtra("mealsfee", mealsfee);
        	}else {
        		 intent = new Intent(NewGoodActivity.this, InputLoginActivity.class);
        	}
			startActivity(intent);
			break;
        case R.id.new_good_detail_bg_layout:
        	cardLayout.setVisibility(View.GONE);
			bgLayout.setVisibility(View.GONE);
			cardShopLayout.setVisibility(View.GONE);
        	break;
        case R.id.new_good_detail_cleancar:
        	// Empties the list, deletes the shop's rows and resets the counter, then refreshes the
        	// totals so settlement becomes unclickable again.
        	if (shopCarDatas.size() > 0) {
        		shopCarDatas.clear();
            	shopAdapter.notifyDataSetChanged();
            	databaseHelper.cleanCarByUseridAndShopname(db, product.getShopName());
            	showNum = 0;
            	num.setText(showNum + "");
            	determineStyle();
            	setPrise();
            	defaultText.setVisibility(View.VISIBLE);
			}
        	
        	break;
        case R.id.popwindowCancel:
            window.dismiss();
            break;
        case R.id.popwindowADDshopcar:
            // Adds the checked spec as a new cart entry with quantity 1.
            setProduct(0);
            popwindowAdd.getLocationInWindow(start_location);
            doAnim(drawable, start_location);
            break;
        case R.id.popwindowReduce:
            setProduct(2);
            break;
        case R.id.popwindowIncrease:
            setProduct(1);
            popwindowIncrease.getLocationInWindow(start_location);
            doAnim(drawable, start_location);
            break;
        }
    }
    
    /**
     * Type "1" updates a matching entry's quantity, or inserts the product when none matches and
     * flag is still true. Type "2" removes the match at quantity zero and otherwise stores the new
     * quantity. Entries are matched by id, and the quantity comes from model.
     */
    public void updateProduct(ShopProduct model,String type) {
        if (type.equals("1")) {
            for (ShopProduct product : shopCarDatas) {
                if (model.getId().equals(product.getId())) {
                    product.setNumber(model.getNumber());
                    databaseHelper.updateCarGoogNum(db, product);
                    flag = false;
                    break;
                }
            }
            if (flag) {
                shopCarDatas.add(model);
                databaseHelper.addGood2Car(db, model);
            }
        } else if(type.equals("2")){
            // Each branch breaks right after the list changes, so the for-each iterator is not
            // advanced past a removal.
            for (ShopProduct product : shopCarDatas) {
                if (model.getId().equals(product.getId())) {
                    if (model.getNumber()==0)
                    {
                    	shopCarDatas.remove(product);
                    	databaseHelper.removeGoodInCar(db, product);
                    } else {
                    	product.setNumber(model.getNumber());
                    	databaseHelper.updateCarGoogNum(db, product);
                    }
                    break;
                }
            }
        }
        shopAdapter.notifyDataSetChanged();
        setPrise();
    }

	@Override
	public void onUpdateDetailList(ShopProduct product, String type) {
		if (product.getId().equals(this.product.getId())) {
			showNum = product.getNumber();
			num.setText(showNum + "");
		}
		databaseHelper.updateCarGoogNum(db, product);
		shopAdapter.notifyDataSetChanged();
		setPrise();
	}

	@Override
	public void onRemovePriduct(ShopProduct product) {
		if (product.getId().equals(this.product.getId())) {
			showNum = product.getNumber();
			num.setText(showNum + "");
			determineStyle();
		}
		shopCarDatas.remove(product);
		databaseHelper.removeGoodInCar(db, product);
		shopAdapter.notifyDataSetChanged();
		setPrise();
	}
	/**
	 * Sums price × quantity and container fee × quantity over the cart. For example, 2 × "3.50"
	 * with fee "0.5" plus 1 × "10" with fee "1" gives a sum of 17, fees of 2 and a count of 3,
	 * shown as "¥ 19.00". Price and fee strings must parse as doubles.
	 */
	public void setPrise() {
		double sum = 0.00;
		int shopNum = 0;
		 // Reset before the loop so repeated calls do not add onto the previous total.
		 mealsfee = 0.0;
		for (ShopProduct pro : shopCarDatas) {
			sum = DoubleUtil.sum(sum, DoubleUtil.mul(pro.getNumber(), Double.parseDouble(pro.getPrice())));
			mealsfee = DoubleUtil.sum(mealsfee,DoubleUtil.mul(pro.getNumber(), Double.parseDouble(pro.getMealfee())));
			shopNum += pro.getNumber();
		}
		updateJieSuan(sum,mealsfee);
		if (shopNum > 0) {
        	shoppingNum.setVisibility(View.VISIBLE);
        }else {
        	shoppingNum.setVisibility(View.GONE);
		}
		if (sum > 0) {
			shoppingPrise.setVisibility(View.VISIBLE);
			// The tip text shrinks while the total line is visible.
			newtishi.setTextSize(14);
		}else {
			shoppingPrise.setVisibility(View.GONE);
			newtishi.setTextSize(16);
		}
		mealsFee.setText(mealsfee+"元");
		shoppingPrise.setText("¥ " + new DecimalFormat("0.00").format(mealsfee + sum));
		shoppingNum.setText(String.valueOf(shopNum));
	}

    /**
     * When isClean is set, the overlay is emptied before a new icon is added. The finally block
     * leaves isClean true afterwards, so the next call clears it again.
     */
    private void doAnim(Drawable drawable, int[] start_location) {
        if (!isClean) {
        	
        	setAnim(drawable,start_location);
		}else {
			try {
				animation_viewGroup.removeAllViews();
				isClean = false;
				setAnim(drawable,start_location);
			} catch (Exception e) {
				e.printStackTrace();
				
			}finally{
				isClean = true;
			}
			
		}
	}

	@SuppressLint("NewApi") 
	private void setAnim(Drawable drawable, int[] start_location) {
		  ScaleAnimation mScaleAnimation = new ScaleAnimation(1.2f, 0.6f, 1.2f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		  mScaleAnimation.setFillAfter(true);
		ImageView iview = new ImageView(this);
		iview.setImageDrawable(drawable);
		View view = addViewToAnimLayout(animation_viewGroup, iview,
		start_location);
		view.setAlpha(0.6f);
		int[] end_location = new int[2];
		settlement.getLocationInWindow(end_location);
		int endX = 0 - start_location[0] + 40;
		int endY = end_location[1] - start_location[1];
		TranslateAnimation translateAnimationX = new TranslateAnimation(
		0, endX, 0, 0);
		 translateAnimationX.setInterpolator(new LinearInterpolator());
		 translateAnimationX.setRepeatCount(0);
		 translateAnimationX.setFillAfter(true);
		TranslateAnimation translateAnimationY = new TranslateAnimation(
		0, 0, 0, endY);
		translateAnimationY
		.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		Animation mRotateAnimation = new RotateAnimation(0, 180,Animation.RELATIVE_TO_SELF, 0.3f,Animation.RELATIVE_TO_SELF, 0.3f);
		mRotateAnimation.setFillAfter(true);
		// With false, each child animation keeps its own interpolator instead of sharing the
		// set's.
		AnimationSet set = new AnimationSet(false);
		// 动画执行完后是否停留在执行完的状态
		set.setFillAfter(false);
		set.addAnimation(mRotateAnimation);
		set.addAnimation(mScaleAnimation);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(500);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new AnimationListener() {
		// 动画的开始
		@Override
		public void onAnimationStart(Animation animation) {
			number++;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		// 动画的结束
		@Override
		public void onAnimationEnd(Animation animation) {
			number--;
			// Only the last animation to end clears the overlay, through the handler, so icons
			// still in flight are not removed.
			if (number == 0) {
			isClean = true;
			myHandler.sendEmptyMessage(0);
				}
			// Bounces the cart icon and its badge by 4 px down, then 2 px up, then back, over 400
			// ms.
			ObjectAnimator oa=ObjectAnimator.ofFloat(shopping_cart, "translationY",0f, 4f,-2f, 0f).setDuration(400);
			oa.start();
			ObjectAnimator oa2=ObjectAnimator.ofFloat(shoppingNum, "translationY",0f, 4f,-2f, 0f).setDuration(400);
			oa2.start();
			}
		});
	}

    @SuppressLint("HandlerLeak") 
	private Handler myHandler = new Handler(){    
        @Override    
        public void handleMessage(Message msg) {    
            switch (msg.what) {    
            case 0:
				try {
					animation_viewGroup.removeAllViews();
				} catch (Exception e) {
				}
                isClean = false;
                break;    
            default:    
                break;    
            }    
        }    
    };
    /**
     * 创建动画层
     */
    private LinearLayout createAnimLayout() {
        // Creates a full-size transparent LinearLayout on top of the decor view to hold the flying
        // icons.
        ViewGroup rootView = (ViewGroup)this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }
    /**
     * 将View添加到动画层
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        // Places the view using left and top margins equal to the given window coordinates, with 5
        // px padding on every side.
        int x = location[0];
        int y = location[1];
        vg.addView(view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setPadding(5,5,5,5);
        view.setLayoutParams(lp);
        
        return view;
    }
    @Override
    public void onLowMemory() {
       // Drops any icons held by the overlay and leaves isClean false afterwards.
       isClean = true;
        try {
			animation_viewGroup.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
        isClean = false; 
        super.onLowMemory();
    }
    
    protected String  error;
    protected int code;
	protected JSONArray goodsArray;
	private CustomProgressDialog progressDialog;
	/**
	 * GETs the product by goods_id, sending the encoded token when one is stored and an empty
	 * string otherwise. On code 0 it fills product, the spec list and the store values, then calls
	 * initData. Code 10 shows the error and closes the page, and any other code only shows it.
	 * Parse exceptions are printed and initData does not run.
	 */
	public void shopInfo() {
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SHOP_INFO;
		RequestParams params = new RequestParams();
		if (getDate("mall", "idToken").length() != 0) {
			params.put("idtoken", enCode());
		} else {
			params.put("idtoken", "");
		}
		
		params.put("goods_id", productId);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						JSONObject jsonObject = new JSONObject();
						JSONObject data = response.getJSONObject("data");
						// Each "class" entry becomes a specification made of its id, its "norms"
						// name and its price.
						JSONArray guigeArray = data.getJSONArray("class");
						for (int j = 0; j < guigeArray.length(); j++) {
							JSONObject guigeObject = (JSONObject)guigeArray.get(j);
							SpecificationModel model = new SpecificationModel();
							model.setId(guigeObject.getString("id"));
							model.setName(guigeObject.getString("norms"));
							model.setPrice(guigeObject.getString("price"));
							Specifications.add(model);
						}
						product.setSpecifications(Specifications);
						goodsArray = data.getJSONArray("goodsMessage");
						// Product fields come from the first "goodsMessage" element.
						jsonObject = goodsArray.getJSONObject(0);
						product.setSales(jsonObject.getString("sales_cc"));
						product.setGoods(jsonObject.getString("good_name"));
						product.setPrice(jsonObject.getString("price"));
						product.setPicture(jsonObject.getString("good_img1"));
						product.setMealfee(jsonObject.getString("packing"));
						
						// Store fields come from the first "storeMessage" element; the three
						// numbers must parse as doubles.
						jsonObject = data.getJSONArray("storeMessage").getJSONObject(0);
						String shopname = (String) jsonObject.get("store_name");
						String storeLat = jsonObject.getString("position_x");
						String storeLng = jsonObject.getString("position_y");
						String sid = jsonObject.getString("id");
						orderPrice = Double.parseDouble(jsonObject.getString("paotui_mian"));
						qisongPrice = Double.parseDouble(jsonObject.getString("qisong"));
						qisongKm = Double.parseDouble(jsonObject.getString("paotui_km"));
						int isopen = jsonObject.getInt("open");
						if (isopen > 0) {
							openState = true;
						}else {
							openState = false;
						}
						product.setShopName(shopname);
						product.setLat(storeLat);
						product.setLng(storeLng);
						product.setSid(sid);
						initData();
						
						
					}else if(code ==10){
						DisPlay(error);
						finish();
					}else {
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
				DisPlay("网络加载失败");
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A non-JSON failure body goes to the JSON failure handler, so both show the same
				// message.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
			@Override
			public void onFinish() {
				// progressDialog is created only by shop(), so it is null when shopInfo is called
				// without it.
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
		
	}
	
	private Connection connection;
	/**
	 * Shows the loading dialog and starts the request only when a network is available; otherwise
	 * it shows the failure message and the page stays unfilled.
	 */
	private void shop() {
		connection = new Connection();
		if (connection.isNetworkAvailable(NewGoodActivity.this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			shopInfo();
		}else {
			DisPlay("网络加载失败");
		}
	}

	@Override
	protected void findViewById() {
		
	}
	
	/**
	 * 
	 * @param sum  商品总价
	 * @param mealsfee  餐盒费
	 */
	private void updateJieSuan(double sum, double mealsfee) {
		double allsum = sum + mealsfee; //餐盒费加上商品总价
		if (allsum == 0) { //没有
			newtishi.setVisibility(View.VISIBLE);
			settlement.setText("¥"+qisongPrice+"起送");
			newtishi.setText("配送费以订单为准");
			settlement.setBackgroundResource(R.color.shopping_cart_bg);
			settlement.setClickable(false);
		}else if (allsum - qisongPrice < 0) { //是否超过起送费
			settlement.setText("差¥"+Math.abs(changeDouble(allsum - qisongPrice))+"起送");
			// A threshold of zero hides the free-delivery tip entirely.
			if (orderPrice-0.0 == 0) {
				newtishi.setVisibility(View.GONE);
			} else {
				newtishi.setVisibility(View.VISIBLE);
				newtishi.setText("还差¥" + Math.abs(changeDouble(allsum - orderPrice)) + "元"
						+ qisongKm + "km内免起送费");
			}
			
			
			settlement.setBackgroundResource(R.color.shopping_cart_bg);
			settlement.setClickable(false);
		}else {
			settlement.setText("去结算");
			if (allsum - orderPrice < 0) {
				if (orderPrice - 0.0 == 0) {
					newtishi.setVisibility(View.GONE);
				}else {
					newtishi.setVisibility(View.VISIBLE);
					newtishi.setText("还差¥" + Math.abs(changeDouble(allsum - orderPrice)) + "元"+qisongKm+"km内免起送费");
				}
			}else {
				if (orderPrice - 0.0 == 0) {
					newtishi.setVisibility(View.GONE);
				}else {
					newtishi.setVisibility(View.VISIBLE);
					newtishi.setText(qisongKm+"km内免费送");
				}
				
			}
			settlement.setBackgroundResource(R.color.greens);
			settlement.setClickable(true);
		}
	}

	
    /**
     * Inflates the spec popup, routes its buttons to onClick and wraps it in a full-screen
     * focusable PopupWindow on a translucent black background. screenWidth is saved here for the
     * radio buttons' right padding.
     */
    private void initPopwindow() {  
    	 DisplayMetrics dm = new DisplayMetrics(); 
         getWindowManager().getDefaultDisplay().getMetrics(dm);
         screenWidth = dm.widthPixels;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        view = layoutInflater.inflate(R.layout.popwindow_specification, null);  
        rgp = (RadioGroupAuto) view.findViewById(R.id.my_radio_group_auto); 
        popwindowdismis = (ImageView)view.findViewById(R.id.popwindowCancel);
        popwindowAdd = (TextView)view.findViewById(R.id.popwindowADDshopcar);
        popwindowRecude = (ImageView)view.findViewById(R.id.popwindowReduce);
        popwindowIncrease = (ImageView) view.findViewById(R.id.popwindowIncrease);
        popwindowChangContent = (LinearLayout) view.findViewById(R.id.popwindowChangeContent);
        popwindowTitle = (TextView) view.findViewById(R.id.popwindowTitle);
        popwindowPrice = (TextView) view.findViewById(R.id.popwindowPrice);
        popwindowLeixing = (TextView) view.findViewById(R.id.popwindowLeixing);
        popwindowNum = (TextView) view.findViewById(R.id.popwindowNum);
        popwindowdismis.setOnClickListener(this);
        popwindowAdd.setOnClickListener(this);
        popwindowRecude.setOnClickListener(this);
        popwindowIncrease.setOnClickListener(this);
        window = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);  
        window.setFocusable(true);  
        ColorDrawable dw = new ColorDrawable(0xb0000000);  
        window.setBackgroundDrawable(dw);  
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
             
            }
        });
    }
    /**
     * 初始化规格
     */
    public void initRadionButton() {
    	// Adds one radio button per specification, with id equal to its index and tag
    	// "specId,price". It needs at least one spec, since the first child is cast and checked at
    	// the end.
    	for (int i = 0; i < Specifications.size(); i++) {
    		loanAndFeeList.add(Specifications.get(i).getName());
		}
        RadioButton radioButton;
        int len = loanAndFeeList.size();
        for (int j = 0; j < len; j++) {
            radioButton = new RadioButton(this);
            radioButton.setPadding(20, 0, screenWidth / 6, 0);
			Bitmap bitmap = null;
            // A drawable with a null bitmap takes the place of the round indicator, so only the
            // background selector marks the choice.
            radioButton.setButtonDrawable(new BitmapDrawable(bitmap));
            radioButton.setGravity(Gravity.CENTER);//文字对齐方式
            radioButton.setBackgroundResource(R.drawable.radiobutton_check_select);
            radioButton.setText(loanAndFeeList.get(j));
            radioButton.setId(j);
            radioButton.setTag(Specifications.get(j).getId()+","+Specifications.get(j).getPrice());
            radioButton.setTextSize(13);
            radioButton.setHeight(50);
            rgp.addView(radioButton);
        }
        // The listener is set before the first button is checked, so that check fires it and fills
        // clickRadioButton.
        rgp.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                clickRadioButton = (RadioButton)group.findViewById(checkedId);
                setPopwindowPrice(product,clickRadioButton.getId());
            }
        });
        
        // 默认选中第一个

        ((RadioButton) rgp.getChildAt(0)).setChecked(true);
        ((RadioButton) rgp.getChildAt(0)).
        setBackgroundResource(R.drawable.radiobutton_check_select);
    }
    /**
     * @param model
     * 修改popwindow的价钱
     */
	public void setPopwindowPrice(ShopProduct model,int id) {
		// id is the spec's index in model's list. The stored count is looked up by spec id, so
		// each spec is counted as its own cart entry. The popup shows the stepper when that count
		// is above zero and the add button otherwise.
		SpecificationModel spec = model.getSpecifications().get(id);
		int count = databaseHelper.selectGoodCountByGoodIdAndUserId(db, spec.getId());
		if (count > 0) {
			popwindowChangContent.setVisibility(View.VISIBLE);
			popwindowAdd.setVisibility(View.GONE);
			popwindowNum.setText(count+"");
		}else {
			popwindowChangContent.setVisibility(View.GONE);
			popwindowAdd.setVisibility(View.VISIBLE);
		}
		popwindowPrice.setText("¥"+ changeDouble(Double.parseDouble(spec.getPrice()))); 
		popwindowLeixing.setText("(" + spec.getName() + ")");
	}
	public void setProduct(int style) {
		// Builds a cart entry for the checked spec. Id and price come from the tag, e.g. "12,8.5"
		// gives id "12" and price "8.5". The name is "goodName-specName", and the shop fields are
		// copied from the page's product. Style 0 inserts quantity 1, style 1 adds one, and any
		// other style subtracts one.
		ShopProduct product = new ShopProduct();
		product.setId(clickRadioButton.getTag().toString().split(",")[0]);
		product.setGoods(goodName+"-"+clickRadioButton.getText().toString());
		product.setShopName(this.product.getShopName());
		product.setPrice(clickRadioButton.getTag().toString().split(",")[1]);
		product.setLat(this.product.getLat());
		product.setLng(this.product.getLng());
		product.setSid(this.product.getSid());
		product.setMealfee(this.product.getMealfee());
		if (style == 0) {
			product.setNumber(1);
			databaseHelper.addGood2Car(db, product);
			this.shopCarDatas.add(product);
		}else if (1 == style) {
			// The current count is read from popwindowNum, which setPopwindowPrice refreshed from
			// the database.
			int count = Integer.parseInt(popwindowNum.getText().toString());
			product.setNumber(count+1);
			databaseHelper.updateCarGoogNum(db, product);
			for (ShopProduct model : shopCarDatas) {
                if (product.getId().equals(model.getId())) {
                	model.setNumber(product.getNumber());
                    break;
                }
            }
		}else {
			int count = Integer.parseInt(popwindowNum.getText().toString());
			// At one or fewer, the entry is deleted instead of going to zero.
			if (count <= 1) {
				databaseHelper.removeGoodInCar(db, product);
				for (ShopProduct model : shopCarDatas) {
					if (product.getId().equals(model.getId())) {
						shopCarDatas.remove(model);
						break;
					}
				}
			}else {
				product.setNumber(count-1);
				databaseHelper.updateCarGoogNum(db, product);
				for (ShopProduct model : shopCarDatas) {
					if (product.getId().equals(model.getId())) {
						model.setNumber(product.getNumber());
						break;
					}
				}
			}
		}
		// Re-reads the spec's count so the popup switches between its add button and stepper.
		setPopwindowPrice(this.product,clickRadioButton.getId());
		shopAdapter.notifyDataSetChanged();
		setPrise();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if (shopAdapter == null) {// 商品未加载
			return;
		}
		shopCarDatas.clear();
		shopCarDatas.addAll(databaseHelper.selectCarByUserId(db,
				product.getShopName())) ;
		shopAdapter.notifyDataSetChanged();
		setPrise();
		showNum = databaseHelper.selectGoodCountByGoodIdAndUserId(
				db, product.getId());
		num.setText(showNum + "");
		determineStyle();
	}
	    @Override
	    public double changeDouble(Double dou) {
	    	NumberFormat nf = new DecimalFormat( "0.00", new DecimalFormatSymbols(Locale.US)); 
			return Double.parseDouble(nf.format(dou));
		}
    
}
