/*
 * Shows a paged list of nearby stores for one top-level category, with a chosen sub-category and
 * sort order. init reads the category data and the launch mode from the intent, builds the sort
 * and category popups, then calls store(). store() checks the network and shows a progress dialog,
 * then storeInfo() sends a GET request with the page number, location, rank and category ids. On
 * success json() turns the storeData rows into StoreUtil entries, appends them to storeUtils and
 * sorts them. Picking a sort, picking a category or pulling to refresh calls restart() then
 * store(), while the footer button or scrolling to the end asks for the next page. The loading
 * flag is set when a request is sent and cleared in onFinish, so onScroll sends no second request
 * while one is running.
 */
package com.evritec.mall.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.CategoryLeftAdapter;
import com.evritec.mall.adapter.New_ShopListAdapter;
import com.evritec.mall.adapter.PopListAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.custom.RefreshableView;
import com.evritec.mall.util.CategoryUtil;
import com.evritec.mall.util.StoreUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shoppingcar.MerchantActivity;

/**
 * 附近商家的listView
 */
@SuppressLint("InflateParams") 
public class New_ShopListActivity extends BaseActivity implements AbsListView.OnScrollListener
{	private RadioButton new_categoryButton,new_sortButton;
	private Button new_backButton,new_loadButton,new_locationButton,new_searchButton;
	private RefreshableView new_refreshableView;
	private ListView  new_listView,popList;
	private TextView new_titleText;
	/**
	 * pageNum is the page being asked for: it is raised before a next-page request, lowered again
	 * when that request fails so the same page is asked next time, and reset to 1 by restart().
	 */
	private int pageNum=1,code;
	/**
	 * type is sent as the rank parameter and holds the index of the chosen row in text, so it
	 * starts as "0", the first row; l2_id is sent as categoryId and is either "all" or one child
	 * id from categoryUtil.
	 */
	private String l2_id,type="0",mark,error;
	private JSONArray store;
	private JSONObject time;
	private View loadView;
	private StoreUtil storeUtil;
	private New_ShopListAdapter new_nearbyAdapter;
	/**
	 * Backing list shared with new_nearbyAdapter: json() appends to it, restart() clears it, and
	 * the item click reads the row at the clicked position, so list order and adapter order must
	 * stay the same.
	 */
	private ArrayList<StoreUtil> storeUtils =new ArrayList<StoreUtil>();
	/**
	 * True from the moment storeInfo() sends a request until its onFinish runs; onScroll checks it
	 * to avoid stacking page requests.
	 */
	private boolean loading;
	private CustomProgressDialog progressDialog = null;
	private Intent intent;
	private Connection connection;
	private CategoryUtil categoryUtil=new CategoryUtil();
	/**
	 * Sort labels; a row's position is the rank value sent to the server, e.g. "离我最近" at index 1
	 * sends rank "1".
	 */
	private ArrayList<String> text=new ArrayList<String>();
	/**
	 * After init this holds the category names with "分类" inserted at index 0, so row i of the
	 * category popup maps to child id i - 1.
	 */
	private ArrayList<String> categorys=new ArrayList<String>();
	private PopupWindow popupWindow,categoryWindow;
	private PopListAdapter popListAdapter;
	private CategoryLeftAdapter leftAdapter;
	View.OnClickListener clickListener =new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId())
			{
				case R.id.new_shop_list_back:finish();
					break;

				case R.id.new_shop_search_image:openActivity(SearchActivity.class);
				break;
				
				case R.id.new_shop_list_category:
				{
					// Opens only when not already showing, then highlights the row whose label
					// matches the button text, so reopening shows the current choice.
					if(!categoryWindow.isShowing())
					{
						categoryWindow.showAsDropDown(findViewById(R.id.new_shop_list_view));
						for (int i = 0; i < categoryUtil.getCategory().size(); i++) 
						{
							if (new_categoryButton.getText().toString().equals(categoryUtil.getCategory().get(i)))
							{
								leftAdapter.setSelectedPosition(i);
							}
						}
					}
				}	
				break;
				
				case R.id.new_shop_list_sort:
				{
					if (!popupWindow.isShowing()) 
					{
						popupWindow.showAsDropDown(findViewById(R.id.new_shop_list_view));
						for (int i = 0; i < text.size(); i++) 
						{
							if (new_sortButton.getText().toString().equals(text.get(i))) 
							{
								popListAdapter.setSelectedPosition(i);
							}
						}
					}
				}
				break;
				
				case R.id.new_shop_list_location:location();
				break;
				
				case R.id.load_more_foot:
				{
					// The footer asks for the next page by calling storeInfo() directly, without
					// the network check or progress dialog that store() adds.
					pageNum++;
					storeInfo();
				}
				break;
				
				default:
					break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak") Handler myHandler = new Handler() 
	 {
		public void handleMessage(Message msg) 
		{
			 switch (msg.what) 
			 {
				// A pull-to-refresh clears the list back to page 1 and reloads; the message is
				// handled on the thread that created myHandler, which is the UI thread, so the
				// list can be changed here.
				case 1:restart();store();
				break;
				
				default:break;		
				}
			super.handleMessage(msg);
		}};

		@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_shop_list);
		findViewById();
	}

	@SuppressLint("InflateParams") 
	@Override
	protected void findViewById()
	{
		new_refreshableView                           =(RefreshableView)findViewById(R.id.new_refreshable_view);
		new_titleText                                 =(TextView) findViewById(R.id.new_shop_list_title);
		new_listView                                  =(ListView)findViewById(R.id.new_nearby_listview);
		new_backButton                                =(Button)findViewById(R.id.new_shop_list_back);
		new_categoryButton                            =(RadioButton) findViewById(R.id.new_shop_list_category);
		new_sortButton                                =(RadioButton)findViewById(R.id.new_shop_list_sort);
		new_locationButton                            =(Button)findViewById(R.id.new_shop_list_location);
		new_searchButton                              =(Button)findViewById(R.id.new_shop_search_image);
		loadView                                      =LayoutInflater.from(this).inflate(R.layout.load_more_foot, null);
		new_loadButton                                =(Button) loadView.findViewById(R.id.load_more_foot);
		new_listView.addFooterView(loadView);
		new_backButton.setOnClickListener(clickListener);
		new_categoryButton.setOnClickListener(clickListener);
		new_sortButton.setOnClickListener(clickListener);
		new_locationButton.setOnClickListener(clickListener);
		new_searchButton.setOnClickListener(clickListener);
		new_loadButton.setOnClickListener(clickListener);
		init();
		
	}

	private void init()
	{
		// The intent must carry a CategoryUtil under "info" and a "mark" string, or init cannot
		// build the screen.
		categoryUtil=(CategoryUtil) getIntent().getSerializableExtra("info");
		categorys=categoryUtil.getCategory();
		categorys.add(0,"分类");
		mark =bundle("mark");
		if(mark.equals("main"))
		{
			l2_id="all";
			new_categoryButton.setText(categoryUtil.getCategory().get(0));
			
		}else
		{
			// "location" is the index of the chosen child category; the button label uses index +
			// 1 because categorys has "分类" at 0, e.g. location "2" sends childId[2] and shows
			// categorys[3].
			l2_id =categoryUtil.getChildId().get(Integer.parseInt(bundle("location")));
			new_categoryButton.setText(categorys.get(Integer.parseInt(bundle("location"))+1));
		}
		new_titleText.setText(bundle("title"));
		text.add("筛选");
		text.add("离我最近");
		text.add("热度最高");
		text.add("销量最高");
		new_nearbyAdapter = new New_ShopListAdapter(this, storeUtils);
		// The saved location is one string split on "_", with the part before the first "_" used
		// as latitude and the next part as longitude; storeInfo() splits it the same way for x and
		// y.
		new_nearbyAdapter.setLat(getDate("location", "latLng").split("_")[0]);
        new_nearbyAdapter.setLng(getDate("location", "latLng").split("_")[1]);
		new_listView.setAdapter(new_nearbyAdapter);
		filterPopWindow();
		categoryPopWindow();
		// store() also sets connection, which the popup click handlers use later, so it must run
		// here before any popup can be tapped.
		store();
		new_listView.setOnScrollListener(this);	
	}
	
	private void refresh()
	{
		// Called again after every successful page, so the listener is registered afresh each
		// time; a pull only posts a message so the reload happens through myHandler.
		new_refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() 
		{
			@Override
			public void onRefresh()
			{
				Message message = myHandler.obtainMessage();
				message.what = 1;
				myHandler.sendMessage(message);
			}
		}, 1000);
	}
	
	 
	private void store() 
	{
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) 
		{
			// A dialog is created only when none is open; onFinish dismisses it and sets it back
			// to null, so at most one is shown.
			if (progressDialog == null)
			{
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setMessage("正在加载中");
				progressDialog.show();
			}
			storeInfo();
		} else
		{
			// Nothing was asked, so the next load asks for this page again
			pageNum--;
			DisPlay("网络加载失败");
		}
	}

	/**
         * 网络加载商家
         */
	public void storeInfo()
	{
		loading = true;
		final AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.STORE_LIST;
		RequestParams params = new RequestParams();
		params.put("lan", "Chinese");  
		params.put("pageNum", pageNum);
		// Pages hold 20 rows; json() treats a reply with fewer than 20 rows as the last page.
		params.put("limitCount", "20");
		params.put("x", getDate("location", "latLng").split("_")[0]);
		params.put("y",getDate("location", "latLng").split("_")[1]);
		params.put("rank", type);
		params.put("oneCategoryId",categoryUtil.getId());
		params.put("categoryId", l2_id);
		System.out.println(url+params+"++++++++++++++++++++++");
		client.get(url, params, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) 
			{
				try 
				{
					error = response.getString("error");
					code = response.getInt("code");
					// Code 0 means success; any other code rolls pageNum back and shows the
					// server's error text.
					if (code == 0) 
					{
						JSONObject object = response.getJSONObject("data");
						time = response.getJSONObject("time");
						store = object.getJSONArray("storeData");
						json();
					} else
					{
						pageNum--;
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
				pageNum--;
				DisPlay("网络加载失败");

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A reply that is not JSON goes to the JSON failure handler, so both kinds of
				// failure roll back pageNum the same way.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onFinish() 
			{
				// Runs after success or failure, so the loading flag, the dialog and the
				// pull-to-refresh header are always reset.
				loading = false;
				if (progressDialog != null) 
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				new_refreshableView.finishRefreshing();
				super.onFinish();
			}
		});
	}
	
	private void json()
	{
		for (int i = 0; i < store.length(); i++)
		{
			// A row missing any field throws JSONException and is skipped, while the other rows
			// are still added.
			try 
			{
				storeUtil=new StoreUtil();
				JSONObject object = store.getJSONObject(i);
				// The activity array is read by position: index 0 is the ticket flag, 1 the
				// reserve flag and 2 the rob flag.
				JSONArray jsonArray=object.getJSONArray("activity");
				storeUtil.setPaotui_time(time.getString("minute"));
				storeUtil.setName(object.getString("store_name"));
				storeUtil.setImage(object.getString("store_img"));
				storeUtil.setAddress(object.getString("store_location"));
				storeUtil.setId(object.getString("market_id"));
				storeUtil.setOpenTime(object.getString("store_open_time"));
				storeUtil.setScore(object.getString("score"));
				storeUtil.setCommentCount(object.getString("pinglunNum"));
				storeUtil.setDistance(object.getString("distance"));
				storeUtil.setOpen(object.getString("open"));
				storeUtil.setSend(object.getString("store_qs"));
				storeUtil.setHot(object.getString("hot"));
				storeUtil.setTuijian(object.getString("tuijian"));
				storeUtil.setLat(object.getString("position_x"));
				storeUtil.setLng(object.getString("position_y"));
				storeUtil.setDistance(object.getString("distance"));
				storeUtil.setPaotuiDoc(object.getString("paotui_doc"));
				storeUtil.setPaotui_km(object.getString("paotui_km"));
				storeUtil.setPaotui_add(object.getString("paotui_km_add"));
				storeUtil.setPaotui_price(object.getString("paotui_price"));
				storeUtil.setSales(object.getString("sales"));
				storeUtil.setSendPrice(object.getString("money"));
				storeUtil.setQisong(object.getString("qisong"));
				storeUtil.setReserve(jsonArray.getString(1));
				storeUtil.setTicket(jsonArray.getString(0));
				storeUtil.setRob(jsonArray.getString(2));
				// store_km is compared with distance divided by 1000, so a store is kept only when
				// the user is inside its range, e.g. store_km "3" with distance "2500" gives 3 -
				// 2.5 = 0.5 and is kept, but distance "3000" gives 0 and is dropped.
				double s= Double.parseDouble(object.getString("store_km"));
				double distance=Double.parseDouble(object.getString("distance"))/1000;
				if((s-distance)>0)
				{
					storeUtils.add(storeUtil);
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			} 
		}
		
	   // 排列按商家是否营业
		Collections .sort(storeUtils,new Comparator<StoreUtil>()
		{
			@Override
			public int compare(StoreUtil lhs, StoreUtil rhs)
			{
				int value1=Integer.parseInt(lhs.getOpen());
				int value2=Integer.parseInt(rhs.getOpen());
				if(value1==value2)
				{
					return 0;
				}else if(value1>value2)
				{
					return 1;
				}else
				{
					return -1;
				}
				
			}
		});
		new_nearbyAdapter.notifyDataSetChanged();
		itemClick();
		// The test uses the raw row count before the distance filter, so a full page of 20 keeps
		// paging on even if fewer rows were added; disabling the footer also stops onScroll from
		// loading more.
		if(store.length()<20)
		{
			new_loadButton.setText("已无更多店铺");
			new_loadButton.setEnabled(false);
		}
		refresh();
	}
	
	private void itemClick()
	{
		new_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) 
			{
				intent=new Intent(New_ShopListActivity.this, MerchantActivity.class); 
				// position indexes storeUtils directly, which matches the adapter rows because
				// both use the same list.
				intent.putExtra("storeId", storeUtils.get(position).getId());
				intent.putExtra("prouct_name", storeUtils.get(position).getName());
				intent.putExtra("img_url", storeUtils.get(position).getImage());
				intent.putExtra("distance", storeUtils.get(position).getDistance());
				intent.putExtra("isOpen", storeUtils.get(position).getOpen());
				startActivityForResult(intent, 0);
			}	
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 4 from the merchant screen only redraws the current rows; it sends no new
		// request.
		if(resultCode==4)
		{
			new_nearbyAdapter.notifyDataSetChanged();
			
		}
	}
	/**
	 * 筛选 弹出框
	 */
	private void filterPopWindow()
	{
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.filter_popwindow, null);
		popupWindow = new PopupWindow(findViewById(R.id.main_layout), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(contentView);
		popList = (ListView)contentView.findViewById(R.id.filter_listView);
		popListAdapter = new PopListAdapter(this, text);
		popListAdapter.notifyDataSetChanged();
		popList.setAdapter(popListAdapter);
		popupWindow.setFocusable(true);
		// A half-transparent black background together with focusable and outside-touchable
		// settings lets a tap outside the popup close it.
		ColorDrawable dw = new ColorDrawable(Color.argb(150, 0, 0, 0));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				// Without a network the popup stays open and the current sort is kept.
				if (connection.isNetworkAvailable(New_ShopListActivity.this)) 
				{
					popupWindow.dismiss();
					new_sortButton.setText(text.get(position));
					// The row index becomes the rank value, and restart() makes the new order
					// start from page 1.
					type=position+"";
					restart();
					store();
				} else 
				{
					DisPlay("网络加载失败");
				}
			}	
		});
	}
	
	/**
	 * 分类 弹出框
	 */
	private void categoryPopWindow()
	{
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.category_popwindow, null);
		categoryWindow = new PopupWindow(findViewById(R.id.category_lay), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		categoryWindow.setContentView(contentView);
		
		ListView listView = (ListView)contentView.findViewById(R.id.category_listView_left);
		  ListView rightListview=(ListView)contentView.findViewById(R.id.category_listView_right);
		  rightListview.setVisibility(View.GONE);
		leftAdapter = new CategoryLeftAdapter(this, categorys);
		leftAdapter.notifyDataSetChanged();
		listView.setAdapter(leftAdapter);
	
		categoryWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.argb(150, 0, 0, 0));
		categoryWindow.setBackgroundDrawable(dw);
		categoryWindow.setOutsideTouchable(true);
		categoryWindow.update();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				
					if (connection.isNetworkAvailable(New_ShopListActivity.this)) 
					{
						categoryWindow.dismiss();
						// Row 0 is the "分类" entry added in init and means every sub-category; row
						// 3, for example, maps to childId[2].
						if (position == 0) 
						{
							l2_id = "all";
						} else
						{
							l2_id =categoryUtil.getChildId().get(position - 1);
						}
						new_categoryButton.setText(categorys.get(position));
						restart();
						store();
					} else 
					{
						DisPlay("网络加载失败");
					}
						
			}	
		});
	}
	/** A new sort, category or refresh starts again from the first page. */
	private void restart()
	{
		// A new sort, category or refresh must start from the first page, so the page counter, the
		// list and the footer state are all reset before store() runs.
		pageNum = 1;
		storeUtils.clear();
		new_nearbyAdapter.notifyDataSetChanged();
		new_loadButton.setText("点击加载更多");
		new_loadButton.setEnabled(true);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// No request is sent while one is running or after the last page has disabled the footer.
		if (loading || !new_loadButton.isEnabled())
		{
			return;
		}
		// The footer counts in totalItemCount, so this fires once the footer comes into view, e.g.
		// first 10 plus 8 visible equals a total of 18.
		if(firstVisibleItem+visibleItemCount==totalItemCount)
		{
			pageNum++;
			storeInfo();
		}
	}
}
