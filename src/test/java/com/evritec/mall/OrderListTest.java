/*
 * Robolectric tests that drive the order screens from the outside. Each test registers a user,
 * places orders through the server's orderSub_V4 call with place, and moves them along with
 * OrderApi. It then opens OrderList filtered by a type extra and checks each order's footer status
 * and buttons, the screens that rows and buttons start, and the server state afterwards. The
 * helpers list, rows, foot, buttons and openRow read rows straight from the expandable list's
 * adapter. review also registers the Media provider so the photo album finds files, and qr reads
 * QR images with ZXing.
 */
package com.evritec.mall;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritec.mall.adapter.OrderDetailAdapter;
import com.evritec.mall.adapter.OrderDetailInfoAdapter;
import com.evritec.mall.adapter.StateAdapter;
import com.evritec.mall.fragment.NewOrderStateDetail;
import com.evritec.mall.photo.AlbumActivity;
import com.evritec.mall.server.OrderApi;
import com.evritec.mall.ui.ApplyRefund;
import com.evritec.mall.ui.BuyerComment;
import com.evritec.mall.ui.CopyOfMapActivity;
import com.evritec.mall.ui.NewOrderDetail;
import com.evritec.mall.ui.OrderDetail;
import com.evritec.mall.ui.OrderList;
import com.evritec.mall.ui.PayActivity;
import com.evritec.mall.ui.ShopDetailActivity;
import com.evritec.mall.util.OrderStoreUtil;
import com.evritec.mall.wxapi.WXPayEntryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.king.photo.util.Bimp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static com.evritec.mall.Ui.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order list and its actions, order details, reviews with photos against the mall server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

	@BeforeClass
	public static void startServer() {
		// Runs once for the whole class, so every test talks to the same server; each test
		// registers its own phone number before placing orders.
		server();
	}

	/**
	 * Places an order through the server as SubmitOrder does: goods "goodsId_storeId_count", way 0 in store, 1 cash on
	 * delivery, 3 courier; pay is the amount the screen shows.
	 */
	static String place(String token, String goods, String way, String payType, String pay) throws Exception {
		// The store id is the second underscore field of goods, so "30005_1002_2" yields "1002",
		// which is sent as peisong_type "1002_0," when way is "0".
		String store = goods.split("_")[1];
		JSONObject answer = call("orderSub_V4?idtoken=" + wire(token) + "&goodsId=" + goods + "&peisong_type=" + store + "_"
				+ way + ",&payType=" + payType + "&pay_money=" + pay + "&u_name=" + URLEncoder.encode("张三", "UTF-8")
				+ "&u_mobile=13900000000&address=" + URLEncoder.encode("王府井大街1号", "UTF-8") + "&x=39.9149&y=116.4039");
		// The whole reply is the failure message, so a non-zero code shows what the server said.
		assertEquals(answer.toString(), 0, answer.getInt("code"));
		// The returned orderId is what the tests pass to OrderApi and later compare with intent
		// extras.
		return answer.getJSONObject("data").getString("orderId");
	}

	/**
	 * Types used here are "0" to pay, "1" to use, "2" to review, "3" cancelled or refunded and "4"
	 * all, matching the titles passed with them.
	 */
	static OrderList list(String title, String type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderList.class);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		final OrderList list = open(OrderList.class, intent);
		// The list loads asynchronously; the wait ends once either the adapter is set or the empty
		// layout shows, so an empty result does not hang the test.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rows(list).getExpandableListAdapter() != null
						|| list.findViewById(R.id.no_order_lay).getVisibility() == View.VISIBLE;
			}
		});
		return list;
	}

	static ExpandableListView rows(Activity list) {
		return (ExpandableListView) list.findViewById(R.id.order_list);
	}

	/** The last goods row of an order: its status and buttons. */
	static View foot(OrderList list, int group) {
		ExpandableListView rows = rows(list);
		// The status and buttons sit on an order's last goods row, hence child n - 1; passing no
		// convertView makes the adapter inflate a fresh row.
		int n = rows.getExpandableListAdapter().getChildrenCount(group);
		return rows.getExpandableListAdapter().getChildView(group, n - 1, true, null, rows);
	}

	/**
	 * Builds "status:first;second;share;" from the visible buttons only, in that fixed order. For
	 * example "已提交:支付;取消;" means both plain buttons show, and a footer with none ends at the
	 * colon, as in "正在退款中:".
	 */
	static String buttons(View foot) {
		String shown = "";
		for (int id : new int[] { R.id.order_body_one, R.id.order_body_two, R.id.order_body_share }) {
			if (foot.findViewById(id).getVisibility() == View.VISIBLE) {
				shown += text(foot, id) + ";";
			}
		}
		return text(foot, R.id.order_body_status) + ":" + shown;
	}

	static Intent openRow(OrderList list, int group) {
		ExpandableListView rows = rows(list);
		// performItemClick takes a flat list position, so the packed position of the group's first
		// goods row is converted first.
		int flat = rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
		rows.performItemClick(rows.getExpandableListAdapter().getChildView(group, 0, false, null, rows), flat, 0);
		// Returns the next activity the list started, which the caller inspects or opens.
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void orderActions() throws Exception {
		// Three orders, oldest first: unpaid, paid, and coming at store 1002, which is paid and
		// then set to two further store states, the second with coordinates.
		String token = user("13900000701", null, null);
		String unpaid = place(token, "30001_1001_1", "0", "1", "6.5");
		String paid = place(token, "30002_1001_1", "0", "1", "28.0");
		OrderApi.paid(paid);
		String coming = place(token, "30005_1002_2", "0", "1", "59.8");
		OrderApi.paid(coming);
		OrderApi.storeSets(coming, "9", 0, 0);
		OrderApi.storeSets(coming, "7", 39.91, 116.38);
		// With orderList_V2 failing, opening the list must come back with the load-failure message
		// rather than rows.
		assertEquals("网络加载失败", broken("orderList_V2", new Runnable() {
			public void run() {
				open(OrderList.class, new Intent(RuntimeEnvironment.getApplication(), OrderList.class).putExtra("type", "0"));
			}
		}));

		// to pay: pay or cancel; cancelling asks a reason in ApplyRefund
		OrderList list = list("待付款", "0");
		assertEquals("待付款", text(list, R.id.order_list_title));
		// Only the unpaid order belongs to type "0"; the other two were marked paid.
		assertEquals(1, rows(list).getExpandableListAdapter().getGroupCount());
		assertEquals("已提交:支付;取消;", buttons(foot(list, 0)));
		assertEquals("乐事原味薯片 70g", text(foot(list, 0), R.id.order_body_name));
		foot(list, 0).findViewById(R.id.order_body_two).performClick();
		Intent refund = shadowOf(list).getNextStartedActivity();
		assertEquals(unpaid, refund.getStringExtra("order_id"));
		final ApplyRefund apply = (ApplyRefund) open(refund);
		// This reason box is what the server later stores as cancel_text "商铺没货了".
		click(apply, R.id.wrong_check);
		assertEquals("取消成功", toast(new Runnable() {
			public void run() {
				click(apply, R.id.sure_refund);
				assertFalse(apply.isFinishing()); // not while its loading dialog shows
			}
		}));
		assertTrue(apply.isFinishing());
		// Lists come newest first, so index 2 of this user's three orders is the oldest, the
		// cancelled unpaid one.
		assertEquals("3", order(token, 2).getString("type"));
		assertEquals("商铺没货了", order(token, 2).getString("cancel_text"));

		// to use: the paid one offers a refund, the one out for delivery a confirmation
		list = list("待使用", "1");
		// Both paid orders appear; group 0 is coming, the newer one, whose total is 59.8 as
		// placed.
		assertEquals(2, rows(list).getExpandableListAdapter().getGroupCount());
		assertEquals("骑手配送中:确认;", buttons(foot(list, 0)));
		assertEquals("已提交:退款;", buttons(foot(list, 1)));
		assertEquals("合计: ￥59.8元", text(foot(list, 0), R.id.order_body_total));
		// The first button opens a confirmation dialog; only its positive button sends the
		// confirmation.
		foot(list, 0).findViewById(R.id.order_body_one).performClick();
		final OrderList using = list;
		assertEquals("确认成功", toast(new Runnable() {
			public void run() {
				dialogButton(DialogInterface.BUTTON_POSITIVE);
			}
		}));
		// After confirming, the list reloads asynchronously and drops the confirmed order, leaving
		// 1 group.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(using).getExpandableListAdapter().getGroupCount() == 1;
			}
		});

		// to review: review, share for points, delete; the store button and the row open their screens
		list = list("待评价", "2");
		final View foot = foot(list, 0);
		assertEquals("完成订单:评论;删除;分享;", buttons(foot));
		assertEquals("点击分享获得5积分", text(foot, R.id.share));
		foot.findViewById(R.id.order_body_one).performClick();
		Intent review = shadowOf(list).getNextStartedActivity();
		assertEquals(BuyerComment.class.getName(), review.getComponent().getClassName());
		assertEquals(coming, review.getStringExtra("order_id"));
		// The user id is the part of the token before "|"; the bar is escaped because split takes
		// a regular expression.
		int points = OrderApi.points(token.split("\\|")[0]);
		assertEquals("分享成功，获得5积分", toast(new Runnable() {
			public void run() {
				foot.findViewById(R.id.order_body_share).performClick();
			}
		}));
		// Sharing starts a chooser and the server credits exactly 5 points, checked against the
		// count read before.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(list).getNextStartedActivity().getAction());
		assertEquals(points + 5, OrderApi.points(token.split("\\|")[0]));
		ExpandableListView rows = rows(list);
		// The group header's button opens the store, whose id 1002 comes from the goods string of
		// coming.
		rows.getExpandableListAdapter().getGroupView(0, true, null, rows).findViewById(R.id.call_member_phone)
				.performClick();
		Intent store = shadowOf(list).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("1002", store.getStringExtra("storeId"));
		// A row of this in-store order opens OrderDetail; orderDetails shows a delivered takeaway
		// opening NewOrderDetail instead.
		Intent detail = openRow(list, 0);
		assertEquals(OrderDetail.class.getName(), detail.getComponent().getClassName());
		foot(list, 0).findViewById(R.id.order_body_two).performClick();
		// With orderDelete failing, the row stays, so the same footer button is found and clicked
		// again below.
		assertEquals("网络加载失败", broken("orderDelete", new Runnable() {
			public void run() {
				dialogButton(DialogInterface.BUTTON_POSITIVE);
			}
		}));
		foot(list, 0).findViewById(R.id.order_body_two).performClick();
		assertEquals("删除成功", toast(new Runnable() {
			public void run() {
				dialogButton(DialogInterface.BUTTON_POSITIVE);
			}
		}));
		final OrderList reviewing = list;
		// Deleting the only reviewable order leaves the list empty once it reloads.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reviewing.findViewById(R.id.no_order_lay).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("您还没有相关订单", text(list, R.id.no_order_text));
		// The all-orders list still holds the cancelled and the paid order; only the deleted one
		// is gone.
		assertEquals(2, orders(token, "4").length());
	}

	@Test
	public void orderStates() throws Exception {
		String token = user("13900000702", null, null);
		// Placed with payType "0", this order's footer offers only cancel, unlike the payType "1"
		// unpaid order in orderActions.
		place(token, "30001_1001_1", "0", "0", "6.5");
		String accepted = place(token, "30001_1001_1", "0", "1", "6.5");
		OrderApi.paid(accepted);
		OrderApi.storeSets(accepted, "9", 0, 0);
		String[] asked = new String[3];
		// Three paid orders each ask for a refund; asked[1] then gets one more store state and
		// asked[2] two more, so newest first they show as refunded, refunding and asked.
		for (int i = 0; i < 3; i++) {
			asked[i] = place(token, "30002_1001_1", "0", "1", "28.0");
			OrderApi.paid(asked[i]);
			assertEquals(0, call("orderRefund?idtoken=" + wire(token) + "&orderId=" + asked[i] + "&cancelText=x").getInt("code"));
		}
		OrderApi.storeSets(asked[1], "4", 0, 0);
		OrderApi.storeSets(asked[2], "4", 0, 0);
		OrderApi.storeSets(asked[2], "6", 0, 0);

		// every state with its own buttons, newest first
		OrderList list = list("全部订单", "4");
		// Groups 0 to 4 are asked[2], asked[1], asked[0], accepted and the first order.
		assertEquals(5, rows(list).getExpandableListAdapter().getGroupCount());
		assertEquals("已退款:删除;", buttons(foot(list, 0)));
		assertEquals("正在退款中:", buttons(foot(list, 1)));
		assertEquals("申请退款中:", buttons(foot(list, 2)));
		assertEquals("商家已接单:", buttons(foot(list, 3)));
		assertEquals("已提交:取消;", buttons(foot(list, 4)));
		// a refunded order's hidden row reused for its time shows it; prices under a decimal-comma locale
		OrderDetailInfoAdapter info = (OrderDetailInfoAdapter) field(open(openRow(list, 0)), "infoAdapter");
		// Passing the view from position 8 as convertView for position 10 exercises the adapter's
		// recycling path.
		View time = info.getView(10, info.getView(8, null, null), null);
		assertEquals(View.VISIBLE, time.findViewById(R.id.order_detail_item).getVisibility());
		Locale locale = Locale.getDefault();
		// The German default formats decimals with a comma; prices must still read "28.0", and the
		// finally block restores the default for later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			// The list is opened again because prices are formatted when rows are bound.
			assertEquals("28.0元", text(foot(list("全部订单", "4"), 0), R.id.order_body_price));
			OrderDetailAdapter goods = (OrderDetailAdapter) field(open(openRow(list, 0)), "detailAdapter");
			assertEquals("商品单价:￥28.0", text(goods.getChildView(0, 0, false, null, null), R.id.order_body_price));
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(3, rows(list("取消/退款", "3")).getExpandableListAdapter().getGroupCount());
		JSONArray counts = call("getMemberInfo?idtoken=" + wire(token)).getJSONObject("data").getJSONArray("orderCount");
		// The last count, 3, matches the three orders in the cancelled or refunded list above.
		assertEquals("[\"0\",\"2\",\"0\",\"3\"]", counts.toString());

		// no reason, no refund; a new user has no orders
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyRefund.class);
		intent.putExtra("order_id", accepted);
		final ApplyRefund apply = open(ApplyRefund.class, intent);
		// Submitting with no reason chosen only shows a toast: the screen stays open and accepted,
		// index 3 of five, keeps its state.
		assertEquals("取消总要给个理由吧", toast(new Runnable() {
			public void run() {
				click(apply, R.id.sure_refund);
			}
		}));
		assertFalse(apply.isFinishing());
		assertEquals("9", order(token, 3).getString("type"));
		// a review of an order not yet complete loads no goods; submitting then says so
		final Intent review = new Intent(RuntimeEnvironment.getApplication(), BuyerComment.class);
		review.putExtra("order_id", accepted);
		final BuyerComment[] comment = new BuyerComment[1];
		// The goods load fails while the screen opens, so the toast comes during open and the list
		// stays empty.
		assertEquals("订单完成后才能评论", toast(new Runnable() {
			public void run() {
				comment[0] = open(BuyerComment.class, review);
			}
		}));
		assertEquals("网络加载失败", toast(new Runnable() {
			public void run() {
				withText(comment[0].getWindow().getDecorView(), "提交").performClick();
			}
		}));
		// Registering another user makes the list read that account, which has no orders.
		user("13900000703", null, null);
		list = list("待付款", "0");
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_order_lay).getVisibility());
	}

	static NewOrderStateDetail state(NewOrderDetail detail) throws Exception {
		return (NewOrderStateDetail) field(detail, "orderState");
	}

	@Test
	public void orderDetails() throws Exception {
		String token = user("13900000704", null, null);
		// Group 1, this older order, opens OrderDetail; group 0, meal with way "3", opens
		// NewOrderDetail.
		place(token, "30001_1001_1", "1", "0", "6.5");
		final String meal = place(token, "40001_2001_2", "3", "1", "36.0");
		OrderApi.paid(meal);
		OrderApi.storeSets(meal, "9", 0, 0);
		OrderApi.storeSets(meal, "7", 39.912, 116.406);

		// a store's order: OrderDetail with the address
		OrderList list = list("全部订单", "4");
		OrderDetail plain = (OrderDetail) open(openRow(list, 1));
		assertEquals("张三", text(plain, R.id.order_detail_name));
		assertEquals("王府井大街1号", text(plain, R.id.order_detail_add));
		// an empty fee row reused for the total shows it
		OrderDetailInfoAdapter info = (OrderDetailInfoAdapter) field(plain, "infoAdapter");
		// The view built for position 2 is reused for position 5, which must show its info text
		// again.
		View fee = info.getView(5, info.getView(2, null, null), null);
		assertEquals(View.VISIBLE, fee.findViewById(R.id.order_detail_item_info).getVisibility());

		// a takeaway order out for delivery: NewOrderDetail, its timeline with the rider's map, info and QR pages
		Intent intent = openRow(list, 0);
		assertEquals(NewOrderDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(meal, intent.getSerializableExtra("orderid"));
		final NewOrderDetail detail = (NewOrderDetail) open(intent);
		final NewOrderStateDetail state = state(detail);
		final ListView timeline = (ListView) state.getView().findViewById(R.id.state_list);
		// The timeline loads asynchronously; six steps are expected for an order at this state.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return timeline.getAdapter() != null && timeline.getAdapter().getCount() == 6;
			}
		});
		assertEquals("骑手已取货", ((java.util.List<java.util.HashMap<?, ?>>) field(state, "states")).get(4).get("state"));
		// rider_x holds the x value given to storeSets, as a string.
		assertEquals("39.912", field(state, "rider_x"));
		// a timeline row reused for another step calls, times ("null": none) and sizes as that step
		StateAdapter steps = (StateAdapter) field(state, "stateAdapter");
		// The view from position 0 is rebound to position 3 to check that a reused row takes on
		// the new step's phone and time.
		View reused = steps.getView(0, null, timeline);
		View middle = steps.getView(1, null, timeline);
		int height = middle.findViewById(R.id.state_xian).getLayoutParams().height;
		steps.getView(3, reused, timeline).findViewById(R.id.phone).performClick();
		// The phone button asks before calling; the dialog's message is the number, and the
		// negative button dismisses it.
		assertEquals("13900009999", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		((java.util.List<java.util.HashMap<String, String>>) field(state, "states")).get(4).put("time", "null");
		// A time of "null" is shown as empty text, not the word.
		assertEquals("", text(steps.getView(4, reused, timeline), R.id.time));
		// The middle row's line height, read before the rebinding, must be unchanged after it.
		assertEquals(height, middle.findViewById(R.id.state_xian).getLayoutParams().height);
		assertEquals("张三", ((TextView) detail.findViewById(R.id.new_order_detail_infofragment_name)).getText().toString());
		assertEquals("订单号：" + meal, ((TextView) detail.findViewById(R.id.dingdanhao)).getText().toString());
		OrderStoreUtil order = (OrderStoreUtil) intent.getSerializableExtra("order");
		// The QR image at the order's code URL must encode the order id and its password joined by
		// "_".
		assertEquals(meal + "_" + order.getOrderPwd(), qr(order.getOrderCode()));

		// the rider moves; refreshing shows the new position, the map screen gets it too
		OrderApi.storeSets(meal, "7", 39.913, 116.407);
		// Refresh reloads the order; the wait ends once rider_x takes the new value "39.913".
		state.getView().findViewById(R.id.refresh).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "39.913".equals(field(state, "rider_x"));
			}
		});
		((View) field(state, "textView")).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(CopyOfMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("39.913", map.getStringExtra("rider_x"));
		// The map screen loads the store name itself; z_point[2] holds the rider's label.
		final CopyOfMapActivity riders = (CopyOfMapActivity) open(map);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "老街黄焖鸡(王府井店)".equals(field(riders, "store_name"));
			}
		});
		assertEquals("配送员：骑手王师傅", ((String[]) field(riders, "z_point"))[2]);

		// the same order handed over by the WeChat outcome screen, without the rider's position, opens too
		PayActivity pay = new PayActivity(list, "1", meal);
		pay.showAtLocation((View) list.findViewById(R.id.order_list), 0, 0, 0);
		popup().getContentView().findViewById(R.id.appay_btn).performClick();
		WXPayEntryActivity entry = (WXPayEntryActivity) open(started(list));
		waitDialog();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		NewOrderDetail handed = (NewOrderDetail) open(started(entry));
		final NewOrderStateDetail handedState = state(handed);
		// havemap turns true once that screen has fetched the rider's position on its own.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Boolean.TRUE.equals(field(handedState, "havemap"));
			}
		});
		assertEquals("39.913", field(handedState, "rider_x"));

		// the order delivered and deleted: both screens keep it rather than show the other order
		call("orderOk?idtoken=" + wire(token) + "&orderId=" + meal);
		call("orderDelete?idtoken=" + wire(token) + "&orderId=" + meal);
		state.orderList();
		riders.orderList();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((JSONArray) field(state, "array")).length() == 1 && ((JSONArray) field(riders, "array")).length() == 1;
			}
		});
		assertEquals("7", field(state, "orderState"));
		assertEquals("老街黄焖鸡(王府井店)", field(riders, "store_name"));
	}

	/** The device's images, as the media store lists them. */
	public static class Media extends ContentProvider {
		/**
		 * Static so review can set the files before Robolectric creates the provider.
		 */
		static String[] paths = {};

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			// Writes and type lookups are not served; only query returns data.
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void review() throws Exception {
		String token = user("13900000705", null, null);
		String done = place(token, "30002_1001_1", "0", "1", "28.0");
		OrderApi.paid(done);
		OrderApi.storeSets(done, "7", 39.91, 116.38);
		assertEquals(0, call("orderOk?idtoken=" + wire(token) + "&orderId=" + done).getInt("code"));
		// The files hold short text, not real images; their bytes are compared later with what the
		// server serves back.
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		String[] paths = new String[3];
		for (int i = 0; i < 3; i++) {
			File f = new File(dir, "photo" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			out.write(("photo " + i).getBytes("UTF-8"));
			out.close();
			paths[i] = f.getPath();
		}
		Media.paths = paths;
		// Registers Media under the authority "media", so the album's media queries reach it.
		Robolectric.setupContentProvider(Media.class, "media");

		// the goods to review, from the list's review button
		OrderList list = list("待评价", "2");
		foot(list, 0).findViewById(R.id.order_body_one).performClick();
		final BuyerComment comment = (BuyerComment) open(shadowOf(list).getNextStartedActivity());
		final ListView goods = (ListView) comment.findViewById(R.id.comment_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return goods.getAdapter() != null;
			}
		});
		View row = goods.getAdapter().getView(0, null, goods);
		assertEquals("农夫山泉饮用天然水", text(row, R.id.comment_goods_name));
		assertEquals("请填写评论信息", toast(new Runnable() {
			public void run() {
				withText(comment.getWindow().getDecorView(), "提交").performClick();
			}
		}));

		// three photos picked in the album, one removed again
		row.findViewById(R.id.upload_image1).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(comment).getNextStartedActivityForResult();
		shadowOf(comment).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), sent.intent.getComponent().getClassName());
		AlbumActivity album = (AlbumActivity) open(sent.intent);
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		// One grid cell per path in Media.paths.
		assertEquals(3, grid.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		// Three picked out of a limit of four.
		assertEquals("完成(3/4)", text(album, R.id.ok_button));
		click(album, R.id.ok_button);
		assertTrue(album.isFinishing());
		// The album's result is delivered to the comment screen by hand.
		shadowOf(comment).receiveResult(sent.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		// Bimp.tempSelectBitmap is static and holds the picks between the two screens.
		assertEquals(3, Bimp.tempSelectBitmap.size());
		row = goods.getAdapter().getView(0, null, goods);
		assertEquals(View.VISIBLE, row.findViewById(R.id.upload_text3).getVisibility());
		row.findViewById(R.id.upload_image2).performClick();
		// Removing the second of [photo0, photo1, photo2] leaves [photo0, photo2], so index 1 is
		// paths[2].
		assertEquals(paths[2], Bimp.tempSelectBitmap.get(1).getImagePath());

		// the review with its score, text and photos; the goods' comments show it with the photos served back
		row = goods.getAdapter().getView(0, null, goods);
		((RatingBar) row.findViewById(R.id.comment_goods_grade)).setRating(4);
		((TextView) row.findViewById(R.id.comment_goods_comment)).setText("水很好喝");
		assertEquals("评论成功", toast(new Runnable() {
			public void run() {
				withText(comment.getWindow().getDecorView(), "提交").performClick();
			}
		}));
		assertTrue(comment.isFinishing());
		// The review is found by its text; the first comment is kept only if none matches.
		JSONArray comments = call("userComment?storeId=1001&goods_id=30002").getJSONObject("data").getJSONArray("commentData");
		JSONObject mine = comments.getJSONObject(0);
		for (int i = 0; i < comments.length(); i++) {
			if (comments.getJSONObject(i).getString("comment").equals("水很好喝")) {
				mine = comments.getJSONObject(i);
			}
		}
		assertEquals("水很好喝", mine.getString("comment"));
		assertEquals("4", mine.getString("grade"));
		// img2 is the second uploaded photo, which after the removal is paths[2], hence the bytes
		// "photo 2".
		final String photo = mine.getJSONObject("img_array").getString("img2");
		// The photo may not be served at once, so the test waits until the URL returns bytes.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return bytes(photo, "image/jpeg") != null;
			}
		});
		assertArrayEquals("photo 2".getBytes("UTF-8"), bytes(photo, "image/jpeg"));
		assertEquals("1", orders(token, "4").getJSONObject(0).getJSONObject("orderMessage").getString("is_comment"));

		// the completed order's footer reused for a newer order shows no share prompt
		place(token, "30001_1001_1", "0", "0", "6.5");
		list = list("全部订单", "4");
		View shared = foot(list, 1);
		rows(list).getExpandableListAdapter().getChildView(0, 0, true, shared, rows(list));
		assertEquals(View.GONE, shared.findViewById(R.id.share).getVisibility());
	}

	/** The text of the QR code image at this URL. */
	static String qr(String url) throws Exception {
		// ImageIO reads the image over the URL; rows are copied with a scan width equal to the
		// image width.
		BufferedImage image = ImageIO.read(new URL(url));
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		LuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
		// QRCodeReader throws if it finds no code in the binarized image.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
