package com.evritec.mall;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evritec.mall.ui.BespeakPay;
import com.evritec.mall.ui.GoodsActivity;
import com.evritec.mall.ui.ManageAddActivity;
import com.evritec.mall.ui.OrderDetail;
import com.evritec.mall.ui.OrderList;
import com.evritec.mall.ui.ShopDetailActivity;
import com.evritec.mall.ui.ShoppingCart;
import com.evritec.mall.ui.SubmitOrder;
import com.evritec.mall.pop.SendWayPop;
import com.evritec.mall.pop.SetPayPwdPop;
import com.evritec.mall.server.OrderApi;
import com.evritec.mall.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.Callable;

import static com.evritec.mall.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cart, submit order, payment and booking against the mall server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {

	@BeforeClass
	public static void startServer() {
		server();
	}

	/** Opens the goods popup, sets the amount and presses the button (add to cart or buy now). */
	static void choose(GoodsActivity g, int amount, int button) {
		click(g, R.id.goods_detail_add);
		View pop = popup().getContentView();
		for (int i = 1; i < amount; i++) {
			pop.findViewById(R.id.add_button).performClick();
		}
		pop.findViewById(button).performClick();
	}

	static View cartRow(ShoppingCart cart, int group, int child) {
		ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.shopping_list);
		int n = list.getExpandableListAdapter().getChildrenCount(group);
		return list.getExpandableListAdapter().getChildView(group, child, child == n - 1, null, list);
	}

	/** The first shop's row with its delivery button in SubmitOrder. */
	static View shopRow(SubmitOrder s) {
		ExpandableListView list = (ExpandableListView) s.findViewById(R.id.submit_order_list);
		int n = list.getExpandableListAdapter().getChildrenCount(0);
		return list.getExpandableListAdapter().getChildView(0, n - 1, true, null, list);
	}

	/** Chooses row `way` of the first shop's SendWayPop and hands the choice back to SubmitOrder. */
	static void chooseWay(SubmitOrder s, int way) throws Exception {
		shopRow(s).findViewById(R.id.submit_send_way).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(s).getNextStartedActivityForResult();
		shadowOf(s).getNextStartedActivity();
		SendWayPop pop = (SendWayPop) open(sent.intent);
		ListView ways = (ListView) pop.findViewById(R.id.send_way_list);
		assertEquals(3, ways.getAdapter().getCount());
		ways.performItemClick(ways.getAdapter().getView(way, null, ways), way, way);
		assertTrue(pop.isFinishing());
		shadowOf(s).receiveResult(sent.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
	}

	@Test
	public void cart() throws Exception {
		String token = user("13900000601", "39.9149", "116.4039");
		GoodsActivity chips = goodsPage("30001");
		choose(chips, 2, R.id.add_shopping_cart);
		assertEquals("2", text(chips, R.id.goods_cart_amount));
		choose(goodsPage("30002"), 1, R.id.add_shopping_cart);
		GoodsActivity apples = goodsPage("30005");
		choose(apples, 1, R.id.add_shopping_cart);
		click(apples, R.id.goods_detail_cart);
		final ShoppingCart cart = (ShoppingCart) open(shadowOf(apples).getNextStartedActivity());

		// grouped by store: the KTV's chips and water, the salon's apples
		ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.shopping_list);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("乐事原味薯片 70g", text(cartRow(cart, 0, 0), R.id.cart_good_name));
		assertEquals("2", text(cartRow(cart, 0, 0), R.id.cart_good_amount));
		assertEquals("烟台红富士苹果", text(cartRow(cart, 1, 0), R.id.cart_good_name));

		// check the chips, one more of them, then the apples
		cartRow(cart, 0, 0).findViewById(R.id.cart_good_check).performClick();
		assertEquals("合计:￥13.0", text(cart, R.id.total_money));
		cartRow(cart, 0, 0).findViewById(R.id.cart_add_button).performClick();
		assertEquals("3", text(cartRow(cart, 0, 0), R.id.cart_good_amount));
		assertEquals("合计:￥19.5", text(cart, R.id.total_money));
		cartRow(cart, 1, 0).findViewById(R.id.cart_good_check).performClick();
		assertEquals("结算(2)", text(cart, R.id.settlement));
		assertEquals("合计:￥49.4", text(cart, R.id.total_money));

		// delete the water alone: what is left shows unchecked and counts from zero again
		click(cart, R.id.compile);
		cartRow(cart, 0, 0).findViewById(R.id.cart_good_check).performClick();
		cartRow(cart, 1, 0).findViewById(R.id.cart_good_check).performClick();
		cartRow(cart, 0, 1).findViewById(R.id.cart_good_check).performClick();
		assertEquals("结算(1)", text(cart, R.id.settlement));
		click(cart, R.id.cart_delete);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("合计:￥0", text(cart, R.id.total_money));
		assertEquals("结算(0)", text(cart, R.id.settlement));
		cartRow(cart, 0, 0).findViewById(R.id.cart_good_check).performClick();
		assertEquals("结算(1)", text(cart, R.id.settlement));
		assertEquals("合计:￥19.5", text(cart, R.id.total_money));
		click(cart, R.id.compile);
		click(cart, R.id.check_all);
		assertEquals("结算(2)", text(cart, R.id.settlement));
		assertEquals("合计:￥49.4", text(cart, R.id.total_money));

		// settle: SubmitOrder gets the goods with their counts and the stores' positions
		click(cart, R.id.settlement);
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals(SubmitOrder.class.getName(), next.getComponent().getClassName());
		assertEquals("30001_3,30005_1", next.getStringExtra("goodId"));
		assertEquals(2, next.getStringArrayListExtra("latlng").size());
		SubmitOrder s = submit(next, "实付款");
		assertEquals(2, ((ExpandableListView) s.findViewById(R.id.submit_order_list)).getExpandableListAdapter()
				.getGroupCount());

		// delete a whole store: the other store's goods move up and show unchecked
		click(cart, R.id.compile);
		cartRow(cart, 1, 0).findViewById(R.id.cart_good_check).performClick();
		click(cart, R.id.cart_delete);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("烟台红富士苹果", text(cartRow(cart, 0, 0), R.id.cart_good_name));
		assertFalse(((CheckBox) cartRow(cart, 0, 0).findViewById(R.id.cart_good_check)).isChecked());
		assertEquals("结算(0)", text(cart, R.id.settlement));

		// an empty cart says so
		cartRow(cart, 0, 0).findViewById(R.id.cart_good_check).performClick();
		click(cart, R.id.cart_delete);
		assertEquals("购物车暂时没有商品", toast(new Runnable() {
			public void run() {
				click(cart, R.id.check_all);
			}
		}));

		// the order settled above, placed: an order per store, together charged the amount shown; the first carries
		// what the screen adds to the stores' own sums
		pickAddress(s);
		assertEquals("实付款:￥60.4", text(s, R.id.submit_order_money));
		click(s, R.id.submit_order_btn);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		started(s);
		assertEquals("60.40", field(s, "orderMoney"));
		assertEquals("29.90 30.50", order(token, 0).getString("pay_money") + " " + order(token, 1).getString("pay_money"));
	}

	@Test
	public void submitOrder() throws Exception {
		String token = user("13900000602", "39.9149", "116.4039");
		GoodsActivity chips = goodsPage("30001");
		choose(chips, 2, R.id.buy_now);
		Intent next = shadowOf(chips).getNextStartedActivity();
		assertEquals("30001_2", next.getStringExtra("goodId"));
		SubmitOrder s = submit(next, "实付款:￥18.0");

		// an address picked in ManageAddActivity, then the store's own pick-up chosen in SendWayPop instead of the courier
		pickAddress(s);
		assertEquals("张三", text(s, R.id.submit_address_name));
		assertEquals("王府井大街 | 1号", text(s, R.id.submit_address_add));
		assertEquals("51本地通专送", text(shopRow(s), R.id.submit_order_send));
		chooseWay(s, 0);
		assertEquals("到店消费", text(shopRow(s), R.id.submit_order_send));
		assertEquals("实付款:￥13.0", text(s, R.id.submit_order_money));

		// an invoice title and a tip of ¥2, then place it: the charge is the amount shown, Alipay answers unpaid,
		// the order list opens
		View row = shopRow(s);
		row.findViewById(R.id.invoice_check).performClick();
		((TextView) row.findViewById(R.id.invoice_edit)).setText("某某公司");
		click(s, R.id.submit_order_tipContent);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("实付款:￥15.0", text(s, R.id.submit_order_money));
		click(s, R.id.submit_order_btn);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent list = started(s);
		assertEquals(OrderList.class.getName(), list.getComponent().getClassName());
		assertEquals("4", list.getStringExtra("type"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "支付已取消".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		JSONObject o = order(token, 0);
		assertEquals("0", o.getString("peisong_type"));
		assertEquals("1", o.getString("pay_type"));
		assertEquals("某某公司", o.getString("fapiaotaitou"));
		assertEquals("13.00", o.getString("order_amount"));
		assertEquals("2.00", o.getString("dashang"));
		assertEquals("15.00", field(s, "orderMoney"));
		assertEquals("15.00", o.getString("pay_money"));
		assertEquals(o.getString("id"), orders(token, "0").getJSONObject(0).getJSONObject("orderMessage").getString("id"));
	}

	@Test
	public void wayBeforeAddressOnACommaDevice() throws Exception {
		user("13900000610", "39.9149", "116.4039");
		GoodsActivity chips = goodsPage("30001");
		choose(chips, 2, R.id.buy_now);
		Intent next = shadowOf(chips).getNextStartedActivity();
		Locale was = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			// numbers written with a decimal comma: the totals still add up
			SubmitOrder s = submit(next, "实付款:￥18.0");
			// the pick-up chosen, then an address: the new check shows its own way with that way's fee
			chooseWay(s, 0);
			assertEquals("实付款:￥13.0", text(s, R.id.submit_order_money));
			pickAddress(s);
			assertEquals("51本地通专送", text(shopRow(s), R.id.submit_order_send));
			assertEquals("实付款:￥18.0", text(s, R.id.submit_order_money));
		} finally {
			Locale.setDefault(was);
		}
	}

	@Test
	public void goodsPageAndCartOnACommaDevice() throws Exception {
		user("13900000612", null, null);
		choose(goodsPage("30001"), 2, R.id.add_shopping_cart);
		Locale was = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			GoodsActivity chips = goodsPage("30001");
			assertEquals("￥6.5", text(chips, R.id.shop_good_price));
			click(chips, R.id.goods_detail_cart);
			ShoppingCart cart = (ShoppingCart) open(shadowOf(chips).getNextStartedActivity());
			assertEquals("￥6.5", text(cartRow(cart, 0, 0), R.id.cart_good_price));
			cartRow(cart, 0, 0).findViewById(R.id.cart_good_check).performClick();
			assertEquals("合计:￥13.0", text(cart, R.id.total_money));
		} finally {
			Locale.setDefault(was);
		}
	}

	@Test
	public void twoAccountsKeepTheirOwnCarts() throws Exception {
		String first = user("13900000608", null, null);
		choose(goodsPage("30001"), 2, R.id.add_shopping_cart);
		choose(goodsPage("30002"), 1, R.id.add_shopping_cart);

		// another account on the device, the same goods: one more chips, the water deleted, the chips placed
		user("13900000609", "39.9149", "116.4039");
		choose(goodsPage("30001"), 1, R.id.add_shopping_cart);
		GoodsActivity water = goodsPage("30002");
		choose(water, 1, R.id.add_shopping_cart);
		click(water, R.id.goods_detail_cart);
		ShoppingCart cart = (ShoppingCart) open(shadowOf(water).getNextStartedActivity());
		cartRow(cart, 0, 0).findViewById(R.id.cart_add_button).performClick();
		click(cart, R.id.compile);
		cartRow(cart, 0, 1).findViewById(R.id.cart_good_check).performClick();
		click(cart, R.id.cart_delete);
		click(cart, R.id.compile);
		click(cart, R.id.check_all);
		click(cart, R.id.settlement);
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals("30001_2", next.getStringExtra("goodId"));
		SubmitOrder s = submit(next, "实付款");
		pickAddress(s);
		click(s, R.id.submit_order_btn);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		started(s);

		// the first account's cart is as it left it
		logIn(first);
		cart = open(ShoppingCart.class, null);
		assertEquals("2", text(cartRow(cart, 0, 0), R.id.cart_good_amount));
		assertEquals("1", text(cartRow(cart, 0, 1), R.id.cart_good_amount));
	}

	@Test
	public void submitBranches() throws Exception {
		// no address: submitting asks for one and places nothing
		String token = user("13900000603", null, null);
		GoodsActivity chips = goodsPage("30001");
		choose(chips, 1, R.id.buy_now);
		SubmitOrder s = submit(shadowOf(chips).getNextStartedActivity(), "实付款");
		click(s, R.id.submit_order_btn);
		assertEquals("请选择收货地址", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, orders(token, "4").length());

		// the check refused (the login lapsed): submitting or urgent delivery says so instead of working on no order
		logIn("0|13900000699");
		choose(chips, 1, R.id.buy_now);
		final int shown = ShadowToast.shownToastCount();
		SubmitOrder lapsed = (SubmitOrder) open(shadowOf(chips).getNextStartedActivity());
		// both its requests (the check and the order list) are refused
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == shown + 2;
			}
		});
		assertEquals("登录已失效,请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("订单信息加载失败", clickForToast(lapsed, R.id.submit_order_btn));
		assertEquals("订单信息加载失败", clickForToast(lapsed, R.id.submit_order_jiajisong));
		logIn(token);

		// a points goods stays out of the cart
		final GoodsActivity cup = goodsPage("30008");
		assertEquals("积分商品无法放入购物车中", toast(new Runnable() {
			public void run() {
				choose(cup, 1, R.id.add_shopping_cart);
			}
		}));

		// a points goods bought: refused without the points; with those a confirmed order and a share gave, placed,
		// and the points are taken off
		String saver = user("13900000607", "39.9149", "116.4039");
		GoodsActivity bank = goodsPage("30026");
		choose(bank, 1, R.id.buy_now);
		final SubmitOrder refused = (SubmitOrder) open(shadowOf(bank).getNextStartedActivity());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return refused.isFinishing();
			}
		});
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
		String earned = call("orderSub_V4?idtoken=" + wire(saver) + "&goodsId=30001_1001_4&peisong_type=1001_0,&payType=0"
				+ "&pay_money=26.0").getJSONObject("data").getString("orderId");
		OrderApi.storeSets(earned, "9", 0, 0);
		assertEquals(0, call("orderOk?idtoken=" + wire(saver) + "&orderId=" + earned).getInt("code"));
		assertEquals(0, call("addPoint?idtoken=" + wire(saver) + "&orderId=" + earned).getInt("code"));
		choose(bank, 1, R.id.buy_now);
		s = submit(shadowOf(bank).getNextStartedActivity(), "实付款");
		pickAddress(s);
		click(s, R.id.submit_order_btn);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(OrderList.class.getName(), started(s).getComponent().getClassName());
		assertEquals("5", call("gainUserIntegral?idtoken=" + wire(saver)).getJSONObject("data").getString("point"));

		// a closed store's goods from the cart: the check refuses and the screen closes
		GoodsActivity juice = goodsPage("30004");
		choose(juice, 1, R.id.add_shopping_cart);
		click(juice, R.id.goods_detail_cart);
		ShoppingCart cart = (ShoppingCart) open(shadowOf(juice).getNextStartedActivity());
		click(cart, R.id.check_all);
		click(cart, R.id.settlement);
		final SubmitOrder closed = (SubmitOrder) open(shadowOf(cart).getNextStartedActivity());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return closed.isFinishing();
			}
		});
		assertEquals("望京足道养生馆已打烊,暂不接单", ShadowToast.getTextOfLatestToast());

		// an address out of the store's range is marked and cannot be picked
		user("13900000604", "39.9960", "116.4700");
		chips = goodsPage("30001");
		choose(chips, 1, R.id.buy_now);
		s = submit(shadowOf(chips).getNextStartedActivity(), "实付款");
		assertEquals("", text(s, R.id.submit_address_name));
		click(s, R.id.goto_address);
		final ManageAddActivity pick = (ManageAddActivity) open(shadowOf(s).getNextStartedActivityForResult().intent);
		final ListView rows = (ListView) pick.findViewById(R.id.address_manage_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
			}
		});
		View far = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, far.findViewById(R.id.julitishi).getVisibility());
		rows.performItemClick(far, 0, 0);
		assertFalse(pick.isFinishing());
	}

	@Test
	public void weChatPay() throws Exception {
		String token = user("13900000605", "39.9149", "116.4039");
		GoodsActivity water = goodsPage("30002");
		choose(water, 1, R.id.buy_now);
		SubmitOrder s = submit(shadowOf(water).getNextStartedActivity(), "实付款:￥33.0");
		pickAddress(s);
		click(s, R.id.weixin_btn);
		click(s, R.id.submit_order_btn);
		dialogButton(DialogInterface.BUTTON_POSITIVE);

		// the WeChat popup stays over the order until the user chooses; unpaid, the outcome then the list
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return p != null && p.isShowing();
			}
		});
		assertFalse(s.isFinishing());
		assertEquals("￥33.00", text(popup().getContentView(), R.id.pay_pop_money));
		popup().getContentView().findViewById(R.id.appay_btn).performClick();
		assertTrue(s.isFinishing());
		Intent result = started(s);
		assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
		WXPayEntryActivity entry = (WXPayEntryActivity) open(result);
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		waitDialog();
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		Intent list = started(entry);
		assertEquals(OrderList.class.getName(), list.getComponent().getClassName());
		assertEquals(1, orders(token, "0").length());

		// paying again from the list, WeChat answers paid: its details open
		final OrderList orders = (OrderList) open(list);
		final ExpandableListView rows = (ExpandableListView) orders.findViewById(R.id.order_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getExpandableListAdapter() != null;
			}
		});
		View row = rows.getExpandableListAdapter().getChildView(0, 0, true, null, rows);
		assertEquals("支付", text(row, R.id.order_body_one));
		row.findViewById(R.id.order_body_one).performClick();
		WXAPIFactory.setNextPayPaid(true);
		popup().getContentView().findViewById(R.id.appay_btn).performClick();
		assertFalse(orders.isFinishing());
		entry = (WXPayEntryActivity) open(started(orders));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		waitDialog();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent detail = started(entry);
		assertEquals(OrderDetail.class.getName(), detail.getComponent().getClassName());
	}

	@Test
	public void weChatAnswerWithoutOrders() throws Exception {
		// the account has no order when WeChat answers: no details to open, Cancel (the list) alone
		user("13900000611", null, null);
		Activity screen = Robolectric.setupActivity(Activity.class);
		WXAPIFactory.createWXAPI(screen, "").sendReq(new PayReq());
		open(started(screen));
		waitDialog();
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void payPasswordTakesSixDigitsOfAPaste() {
		// SetPayPwdPop, which no screen shows yet: a paste of seven digits
		SetPayPwdPop pop = new SetPayPwdPop(Robolectric.setupActivity(Activity.class), null);
		((TextView) pop.getContentView().findViewById(R.id.set_pop_pwd)).setText("1234567");
		assertEquals("123456", pop.getText());
		assertEquals(View.VISIBLE, pop.getContentView().findViewById(R.id.pop_yuan_1).getVisibility());
	}

	@Test
	public void booking() throws Exception {
		String token = user("13900000606", null, null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class);
		intent.putExtra("storeId", "1001");
		final ShopDetailActivity shop = open(ShopDetailActivity.class, intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field(shop, "infoUtil") != null;
			}
		});
		click(shop, R.id.subscribe_btn);
		BespeakPay pay = (BespeakPay) open(shadowOf(shop).getNextStartedActivity());
		assertEquals("到店预约定金", text(pay, R.id.bespeak_info));
		assertEquals("实付款：50.0元", text(pay, R.id.bespeak_price));

		// Alipay answers paid for this one: the list opens
		PayTask.setNextPaid(true);
		click(pay, R.id.submit_bespeak_order);
		Intent list = started(pay);
		assertEquals(OrderList.class.getName(), list.getComponent().getClassName());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "支付成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		JSONObject o = order(token, 0);
		assertEquals("1", o.getString("yufu"));
		assertEquals("50.00", o.getString("pay_money"));
		assertEquals(1, orders(token, "0").length());
	}
}
