// Mall server stand-in: Orders: check and place (orderSubCheck_V4, orderSub_V4, orderYufuSub), the order list and its actions, reviews
// with uploaded photos (set_img.php, served back by upload_img), the users' points and their log; and the calls
// only tests make: a payment the billing stand-in answered paid, and what a store or rider does to an order.
package com.evritec.mall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static com.evritec.mall.server.Catalog.now;
import static com.evritec.mall.server.Catalog.number;
import static com.evritec.mall.server.MallServer.param;

public final class OrderApi {

    /** Points for sharing a finished order (addPoint). */
    static final int SHARE_POINTS = 5;
    private static final String[] STORE_KEYS = {"online_pay", "offline_pay", "peisong1", "peisong2", "peisong3",
            "peisong4", "fapiao", "fapiao_pcent", "paotui_ps", "paotui_price", "paotui_km", "paotui_mian", "store_km",
            "urgent", "man_type1", "man_type2", "man_type3", "jian_type1", "jian_type2", "jian_type3"};

    /** One order: orderMessage holds the fields as the app reads them (all strings). */
    private static final class Order {
        String userId, storeId;
        boolean deleted;
        JsonObject msg = new JsonObject();
        JsonArray goods = new JsonArray();

        String get(String key) {
            return msg.get(key).getAsString();
        }
    }

    private static final class Item {
        JsonObject goods;
        int count;
    }

    /** A store activity giving new users a reduction, e.g. "3_新用户立减3元". */
    private static final Pattern NEW_USER_CUT = Pattern.compile("新用户立减([0-9.]+)元");
    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    /** Sold count per goods id, against the seed stock. */
    private static final Map<String, Integer> SOLD = new HashMap<>();
    private static final Map<String, Integer> POINTS = new HashMap<>();
    private static final Map<String, List<JsonObject>> POINT_LOG = new HashMap<>();
    private static final Map<String, byte[]> IMAGES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextOrder = 10000;
    private static int nextLog = 0;

    private OrderApi() {
    }

    static void init(JsonObject seed) {
        if (seed.has("pointsLog")) {
            for (JsonElement e : seed.getAsJsonArray("pointsLog")) {
                JsonObject row = e.getAsJsonObject();
                addPoints(Catalog.text(row, "uid"), (int) Catalog.number(row, "point"), Catalog.text(row, "type"),
                        Catalog.text(row, "add_time"));
            }
        }
        MallServer.on("orderSubCheck_V4", OrderApi::check);
        MallServer.on("orderSub_V4", OrderApi::submit);
        MallServer.on("orderYufuSub", OrderApi::booking);
        MallServer.on("orderList_V2", OrderApi::list);
        MallServer.on("orderRefund", OrderApi::refund);
        MallServer.on("orderOk", OrderApi::confirm);
        MallServer.on("orderDelete", OrderApi::delete);
        MallServer.on("addPoint", OrderApi::share);
        MallServer.on("userCommentCheck", OrderApi::commentCheck);
        MallServer.on("userCommentSend", OrderApi::commentSend);
        MallServer.on("set_img.php", OrderApi::upload);
        MallServer.on("upload_img", OrderApi::image);
        MallServer.on("order_qr", OrderApi::qr);
    }

    // ---- for tests and the other area classes

    /** Test only: the billing stand-in answered these orders (comma-separated ids) paid. */
    public static void paid(String orderIds) {
        synchronized (MallServer.LOCK) {
            for (String id : orderIds.split(",")) {
                Order o = ORDERS.get(id);
                if (o != null && o.get("type").equals("1") && o.get("trade_no").isEmpty()) {
                    o.msg.addProperty("trade_no", "T" + id + System.currentTimeMillis());
                    o.msg.addProperty("pay_status", "1");
                    o.msg.addProperty("pay_time", now());
                }
            }
        }
    }

    /**
     * Test only, what the store or rider side does: state "9" accepted, "7" out for delivery with the rider at
     * (riderLat, riderLng), "4" refunding, "6" refunded.
     */
    public static void storeSets(String orderId, String state, double riderLat, double riderLng) {
        synchronized (MallServer.LOCK) {
            Order o = ORDERS.get(orderId);
            o.msg.addProperty("type", state);
            if (state.equals("9")) {
                o.msg.addProperty("store_time", now());
            } else if (state.equals("7")) {
                o.msg.addProperty("rider_type", "2");
                o.msg.addProperty("delivery_txt", "骑手王师傅");
                o.msg.addProperty("delivery_no", "13900009999");
                o.msg.addProperty("delivery_time", now());
                o.msg.addProperty("rideQu_time", now());
                o.msg.addProperty("rider_x", String.valueOf(riderLat));
                o.msg.addProperty("rider_y", String.valueOf(riderLng));
            } else if (state.equals("6")) {
                o.msg.addProperty("refund_time", now());
                givePointsBack(o);
            }
        }
    }

    /** A user's points: the seed's pointsLog and what orders added or used. */
    public static int points(String userId) {
        Integer p = POINTS.get(userId);
        return p == null ? 0 : p;
    }

    /** A user's points log rows, the seed's and those orders added, oldest first: uid, id, point (signed), add_time, type (0 store gift, 1 mall gift, 2 used). */
    static List<JsonObject> pointLog(String userId) {
        List<JsonObject> log = POINT_LOG.get(userId);
        return log == null ? new ArrayList<JsonObject>() : log;
    }

    /** getMemberInfo's orderCount: to pay, to use, to review, cancelled or refunded. */
    static JsonArray counts(String userId) {
        JsonArray counts = new JsonArray();
        for (int tab = 0; tab < 4; tab++) {
            int n = 0;
            for (Order o : ORDERS.values()) {
                if (o.userId.equals(userId) && !o.deleted && inTab(o, String.valueOf(tab))) {
                    n++;
                }
            }
            counts.add(String.valueOf(n));
        }
        return counts;
    }

    // ---- placing orders

    private static String money(double d) {
        return String.format("%.2f", d);
    }

    private static void addPoints(String userId, int point, String type, String time) {
        POINTS.put(userId, points(userId) + point);
        JsonObject log = new JsonObject();
        log.addProperty("id", "o" + (++nextLog));
        log.addProperty("uid", userId);
        log.addProperty("point", String.valueOf(point));
        log.addProperty("add_time", time);
        log.addProperty("type", type);
        if (!POINT_LOG.containsKey(userId)) {
            POINT_LOG.put(userId, new ArrayList<JsonObject>());
        }
        POINT_LOG.get(userId).add(log);
    }

    /** "goodsId_count" or "goodsId_storeId_count" entries, checked, grouped by store in the order sent. */
    private static Map<String, List<Item>> items(String goodsId, String userId, int code) {
        Map<String, List<Item>> stores = new LinkedHashMap<>();
        int points = 0;
        for (String entry : goodsId.split(",")) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            String[] parts = entry.trim().split("_");
            JsonObject g = Catalog.goods(parts[0]);
            if (g == null || parts.length < 2) {
                throw new MallServer.Fail(code, "商品不存在或已下架");
            }
            Item item = new Item();
            item.goods = g;
            item.count = (int) number(parts[parts.length - 1]);
            if (item.count < 1) {
                throw new MallServer.Fail(code, "商品数量错误");
            }
            JsonObject store = Catalog.store(g.get("storeId").getAsString());
            if (store.get("open").getAsString().equals("1")) {
                throw new MallServer.Fail(code, store.get("name").getAsString() + "已打烊,暂不接单");
            }
            Integer sold = SOLD.get(parts[0]);
            if (Catalog.number(g, "stock") - (sold == null ? 0 : sold) < item.count) {
                throw new MallServer.Fail(code, g.get("name").getAsString() + "库存不足");
            }
            points += (int) Catalog.number(g, "price_point") * item.count;
            String sid = store.get("id").getAsString();
            if (!stores.containsKey(sid)) {
                stores.put(sid, new ArrayList<Item>());
            }
            stores.get(sid).add(item);
        }
        if (stores.isEmpty()) {
            throw new MallServer.Fail(code, "请选择商品");
        }
        if (points > points(userId)) {
            throw new MallServer.Fail(code, "积分不足");
        }
        return stores;
    }

    private static boolean delivers(JsonObject store) {
        return !store.get("peisong2").getAsString().equals("0") || !store.get("peisong4").getAsString().equals("0");
    }

    private static JsonObject goodsRow(JsonObject g, String count) {
        JsonObject row = new JsonObject();
        row.addProperty("id", g.get("id").getAsString());
        row.addProperty("good_name", g.get("name").getAsString());
        row.addProperty("norms", g.get("norms").getAsString());
        boolean byPoints = Catalog.number(g, "price_point") > 0;
        row.addProperty("price", byPoints ? g.get("price_point").getAsString() : g.get("price").getAsString());
        row.addProperty("price_point", g.get("price_point").getAsString());
        row.addProperty("good_listimg", g.get("image").getAsString());
        row.addProperty("goumaiCount", count);
        return row;
    }

    // params: idtoken, goodsId ("goodsId_count,..."), km; code 10 makes SubmitOrder close with the message.
    // privilege: the stores' new-user reduction for a user with no order yet; type 1: a store takes no tip ("dashang" "0")
    private static Object check(Map<String, String> p) {
        AccountApi.User u = AccountApi.user(p);
        Map<String, List<Item>> stores = items(param(p, "goodsId"), u.id, 10);
        JsonArray out = new JsonArray();
        boolean address = false, newUser = true, noTip = false;
        double privilege = 0;
        for (Order o : ORDERS.values()) {
            newUser &= !o.userId.equals(u.id);
        }
        for (Map.Entry<String, List<Item>> e : stores.entrySet()) {
            JsonObject store = Catalog.store(e.getKey());
            for (JsonElement activity : store.getAsJsonArray("activity")) {
                Matcher cut = NEW_USER_CUT.matcher(activity.getAsString());
                if (newUser && cut.find()) {
                    privilege += Double.parseDouble(cut.group(1));
                }
            }
            noTip |= Catalog.text(store, "dashang").equals("0");
            JsonObject s = new JsonObject();
            s.addProperty("market_id", e.getKey());
            s.addProperty("store_name", store.get("name").getAsString());
            s.addProperty("position_x", store.get("x").getAsString());
            s.addProperty("position_y", store.get("y").getAsString());
            for (String key : STORE_KEYS) {
                s.addProperty(key, store.get(key).getAsString());
            }
            JsonArray goods = new JsonArray();
            for (Item item : e.getValue()) {
                JsonObject row = goodsRow(item.goods, String.valueOf(item.count));
                row.addProperty("price", item.goods.get("price").getAsString());
                goods.add(row);
            }
            JsonObject one = new JsonObject();
            one.add("storeMessage", s);
            one.addProperty("warning", store.get("warning").getAsString());
            one.add("goodsMeesage", goods);
            out.add(one);
            address |= delivers(store);
        }
        JsonObject data = new JsonObject();
        data.add("storeMessage", out);
        data.addProperty("address", address ? "1" : "0");
        data.addProperty("privilege", privilege == 0 ? "0" : money(privilege));
        data.addProperty("type", noTip ? 1 : 0);
        return data;
    }

    /** key_value pairs ("storeId_value,") by store id. */
    private static Map<String, String> byStore(String text, int parts) {
        Map<String, String> out = new HashMap<>();
        for (String entry : text.split(",")) {
            String[] kv = entry.split("_", parts);
            if (kv.length == parts) {
                out.put(kv[0], parts == 2 ? kv[1] : kv[1] + "_" + kv[2]);
            }
        }
        return out;
    }

    private static Order newOrder(AccountApi.User u, JsonObject store, String payType) {
        Order o = new Order();
        o.userId = u.id;
        o.storeId = store.get("id").getAsString();
        String id = String.valueOf(++nextOrder);
        String[] empty = {"u_name", "u_mobile", "address", "trade_no", "fapiaotaitou", "remark", "delivery_txt",
                "delivery_no", "delivery_time", "pay_time", "store_time", "rideQu_time", "confirm_time", "cancel_time",
                "refund_time", "cancel_text"};
        for (String key : empty) {
            o.msg.addProperty(key, "");
        }
        String[] zero = {"urgent", "dashang", "packing", "delivery_price", "fapiao_price", "point_price"};
        for (String key : zero) {
            o.msg.addProperty(key, "0");
        }
        o.msg.addProperty("id", id);
        o.msg.addProperty("type", "1");
        o.msg.addProperty("pay_type", payType);
        o.msg.addProperty("pay_status", "0");
        o.msg.addProperty("peisong_type", "0");
        o.msg.addProperty("is_comment", "0");
        o.msg.addProperty("fenxiang", "0");
        o.msg.addProperty("rider_type", "0");
        o.msg.addProperty("yufu", "0");
        o.msg.addProperty("x", store.get("x").getAsString());
        o.msg.addProperty("y", store.get("y").getAsString());
        o.msg.addProperty("rider_x", store.get("x").getAsString());
        o.msg.addProperty("rider_y", store.get("y").getAsString());
        o.msg.addProperty("add_time", now());
        o.msg.addProperty("u_orderPwd", String.format("%06d", RANDOM.nextInt(1000000)));
        o.msg.addProperty("u_orderErweima", System.getProperty("mall.base") + "order_qr?id=" + id);
        return o;
    }

    // params: idtoken, u_name, u_mobile, address, x, y, payType (0 cash, 1 Alipay, 2 WeChat), goodsId
    // ("goodsId_storeId_count,"), peisong_type ("storeId_way,": 0 in store, 1 cash on delivery, 3 courier),
    // fapiao_type ("storeId_1_title," or "storeId_0_,"), beizhu ("storeId_remark,"), dashang, jiaji, pay_money
    private static Object submit(Map<String, String> p) {
        AccountApi.User u = AccountApi.user(p);
        Map<String, List<Item>> stores = items(param(p, "goodsId"), u.id, 1);
        String payType = param(p, "payType");
        if (!payType.equals("0") && !payType.equals("1") && !payType.equals("2")) {
            throw new MallServer.Fail("请选择支付方式");
        }
        Map<String, String> ways = byStore(param(p, "peisong_type"), 2);
        Map<String, String> invoices = byStore(param(p, "fapiao_type"), 3);
        Map<String, String> remarks = byStore(param(p, "beizhu"), 2);
        String address = param(p, "address").trim();
        double x = number(param(p, "x")), y = number(param(p, "y"));
        double tip = number(param(p, "dashang"));
        List<Order> made = new ArrayList<>();
        for (Map.Entry<String, List<Item>> e : stores.entrySet()) {
            JsonObject store = Catalog.store(e.getKey());
            String way = ways.get(e.getKey());
            String flag = way == null ? null : way.equals("0") ? "peisong1" : way.equals("1") ? "peisong2"
                    : way.equals("3") ? "peisong4" : null;
            if (flag == null || store.get(flag).getAsString().equals("0")) {
                throw new MallServer.Fail(store.get("name").getAsString() + "不支持该配送方式");
            }
            if (!way.equals("0")) {
                if (address.isEmpty()) {
                    throw new MallServer.Fail("请选择收货地址");
                }
                if (Catalog.km(Catalog.number(store, "x"), Catalog.number(store, "y"), x, y) > Catalog.number(store, "store_km")) {
                    throw new MallServer.Fail("收货地址超出" + store.get("name").getAsString() + "的配送范围");
                }
            }
            if (!store.get(payType.equals("0") ? "offline_pay" : "online_pay").getAsString().equals("1")) {
                throw new MallServer.Fail(store.get("name").getAsString() + "不支持该支付方式");
            }
            Order o = newOrder(u, store, payType);
            double goods = 0, packing = 0;
            int points = 0;
            for (Item item : e.getValue()) {
                goods += Catalog.number(item.goods, "price") * item.count;
                packing += Catalog.number(item.goods, "packing") * item.count;
                points += (int) Catalog.number(item.goods, "price_point") * item.count;
                o.goods.add(goodsRow(item.goods, item.goods.get("id").getAsString() + "_" + item.count));
            }
            double mian = Catalog.number(store, "paotui_mian");
            double delivery = way.equals("3") && !(mian > 0 && goods >= mian) ? Catalog.number(store, "paotui_ps") : 0;
            String invoice = invoices.get(e.getKey());
            String title = invoice != null && invoice.startsWith("1_") ? invoice.substring(2).trim() : "";
            double fapiao = title.isEmpty() ? 0 : Math.round(goods * Catalog.number(store, "fapiao_pcent")) / 100.0;
            double cut = 0;
            for (int i = 1; i <= 3; i++) {
                double man = Catalog.number(store, "man_type" + i);
                if (man > 0 && goods >= man) {
                    cut = Math.max(cut, Catalog.number(store, "jian_type" + i));
                }
            }
            double extra = 0;
            if (made.isEmpty()) {
                double urgent = param(p, "jiaji").equals("1") ? Catalog.number(store, "urgent") : 0;
                o.msg.addProperty("urgent", money(urgent));
                o.msg.addProperty("dashang", money(tip));
                extra = urgent + tip;
            }
            double all = goods + packing + delivery + fapiao + extra;
            if (!way.equals("0")) {
                o.msg.addProperty("u_name", param(p, "u_name"));
                o.msg.addProperty("u_mobile", param(p, "u_mobile"));
                o.msg.addProperty("address", address);
                o.msg.addProperty("x", param(p, "x"));
                o.msg.addProperty("y", param(p, "y"));
            }
            o.msg.addProperty("peisong_type", way);
            o.msg.addProperty("fapiaotaitou", title);
            o.msg.addProperty("fapiao_price", money(fapiao));
            o.msg.addProperty("remark", remarks.containsKey(e.getKey()) ? remarks.get(e.getKey()) : "");
            o.msg.addProperty("packing", money(packing));
            o.msg.addProperty("delivery_price", money(delivery));
            o.msg.addProperty("order_amount", money(goods));
            o.msg.addProperty("all_money", money(all));
            o.msg.addProperty("pay_money", money(Math.max(0, all - cut)));
            o.msg.addProperty("point_price", String.valueOf(points));
            made.add(o);
        }
        // the charge is the 实付款 SubmitOrder shows (pay_money); the first order carries what only the whole
        // submission has: tip, urgent fee and any difference from the other orders' own sums
        double pay = number(param(p, "pay_money"));
        double others = 0;
        for (Order o : made.subList(1, made.size())) {
            others += number(o.get("pay_money"));
        }
        made.get(0).msg.addProperty("pay_money", money(pay - others));
        StringBuilder ids = new StringBuilder();
        for (Order o : made) {
            ORDERS.put(o.get("id"), o);
            ids.append(ids.length() == 0 ? "" : ",").append(o.get("id"));
            int points = (int) number(o.get("point_price"));
            if (points > 0) {
                addPoints(u.id, -points, "2", now());
            }
            for (JsonElement row : o.goods) {
                String[] count = row.getAsJsonObject().get("goumaiCount").getAsString().split("_");
                Integer sold = SOLD.get(count[0]);
                SOLD.put(count[0], (sold == null ? 0 : sold) + Integer.parseInt(count[1]));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderId", ids.toString());
        data.addProperty("payMoney", money(pay));
        data.addProperty("payType", payType);
        return data;
    }

    // params: idtoken, storeid, payType (1 Alipay, 2 WeChat); the item is the store's second activity "2_name_price"
    private static Object booking(Map<String, String> p) {
        AccountApi.User u = AccountApi.user(p);
        JsonObject store = Catalog.store(param(p, "storeid"));
        String[] item = store == null ? new String[0] : store.getAsJsonArray("activity").get(1).getAsString().split("_");
        if (item.length < 3) {
            throw new MallServer.Fail("该店铺暂无预约");
        }
        String payType = param(p, "payType");
        if (!payType.equals("1") && !payType.equals("2")) {
            throw new MallServer.Fail("请选择支付方式");
        }
        Order o = newOrder(u, store, payType);
        String price = money(number(item[2]));
        o.msg.addProperty("yufu", "1");
        o.msg.addProperty("order_amount", price);
        o.msg.addProperty("all_money", price);
        o.msg.addProperty("pay_money", price);
        JsonObject row = new JsonObject();
        row.addProperty("id", "yufu" + o.storeId);
        row.addProperty("good_name", item[1]);
        row.addProperty("norms", "预约");
        row.addProperty("price", price);
        row.addProperty("price_point", "0");
        row.addProperty("good_listimg", store.get("image").getAsString());
        row.addProperty("goumaiCount", "yufu" + o.storeId + "_1");
        o.goods.add(row);
        ORDERS.put(o.get("id"), o);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", o.get("id"));
        data.addProperty("payMoney", price);
        data.addProperty("payType", payType);
        return data;
    }

    // ---- the order list and its actions

    private static boolean paidOrCash(Order o) {
        return o.get("pay_type").equals("0") || !o.get("trade_no").isEmpty();
    }

    /** tab: 4 all, 0 to pay, 1 to use, 2 to review, 3 cancelled or refunded. */
    private static boolean inTab(Order o, String tab) {
        String type = o.get("type");
        switch (tab) {
            case "0":
                return type.equals("1") && !paidOrCash(o);
            case "1":
                return type.equals("1") && paidOrCash(o) || type.equals("9") || type.equals("7");
            case "2":
                return type.equals("2") && o.get("is_comment").equals("0");
            case "3":
                return type.equals("3") || type.equals("4") || type.equals("6");
            default:
                return true;
        }
    }

    // params: idtoken, type (tab); newest first
    private static Object list(Map<String, String> p) {
        AccountApi.User u = AccountApi.user(p);
        JsonArray categories = new JsonArray();
        for (HomeApi.Category c : HomeApi.CATEGORIES) {
            JsonObject t = new JsonObject();
            t.addProperty("id", c.id);
            t.addProperty("type", c.type);
            categories.add(t);
        }
        List<Order> all = new ArrayList<>(ORDERS.values());
        JsonArray out = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            Order o = all.get(i);
            if (!o.userId.equals(u.id) || o.deleted || !inTab(o, param(p, "type"))) {
                continue;
            }
            JsonObject store = Catalog.store(o.storeId);
            JsonObject s = new JsonObject();
            s.addProperty("market_id", o.storeId);
            s.addProperty("store_name", store.get("name").getAsString());
            s.addProperty("market_phone1", store.get("phone").getAsString());
            s.addProperty("mid", store.get("categoryId").getAsString() + ",");
            s.addProperty("position_x", store.get("x").getAsString());
            s.addProperty("position_y", store.get("y").getAsString());
            JsonObject one = new JsonObject();
            one.add("storeMessage", s);
            one.add("orderMessage", o.msg.deepCopy());
            one.add("type", categories);
            one.add("goodsMeesage", o.goods.deepCopy());
            out.add(one);
        }
        JsonObject data = new JsonObject();
        data.add("orderList", out);
        data.addProperty("fenxiangNum", String.valueOf(SHARE_POINTS));
        return data;
    }

    private static Order own(Map<String, String> p, String idParam) {
        AccountApi.User u = AccountApi.user(p);
        Order o = ORDERS.get(param(p, idParam));
        if (o == null || o.deleted || !o.userId.equals(u.id)) {
            throw new MallServer.Fail("订单不存在");
        }
        return o;
    }

    private static void givePointsBack(Order o) {
        int points = (int) number(o.get("point_price"));
        if (points > 0) {
            addPoints(o.userId, points, "1", now());
        }
    }

    // params: idtoken, orderId, cancelText; unpaid orders are cancelled, paid ones wait for the store's refund
    private static Object refund(Map<String, String> p) {
        Order o = own(p, "orderId");
        String type = o.get("type");
        if (!type.equals("1") && !type.equals("9") && !type.equals("7")) {
            throw new MallServer.Fail("该订单不能取消");
        }
        if (param(p, "cancelText").trim().isEmpty()) {
            throw new MallServer.Fail("取消总要给个理由吧");
        }
        o.msg.addProperty("type", "3");
        o.msg.addProperty("cancel_time", now());
        o.msg.addProperty("cancel_text", param(p, "cancelText").trim());
        if (o.get("trade_no").isEmpty()) {
            givePointsBack(o);
        }
        return null;
    }

    // params: idtoken, orderId; the goods' gift points are the store's
    private static Object confirm(Map<String, String> p) {
        Order o = own(p, "orderId");
        if (!o.get("type").equals("7") && !o.get("type").equals("9")) {
            throw new MallServer.Fail("该订单不能确认收货");
        }
        o.msg.addProperty("type", "2");
        o.msg.addProperty("confirm_time", now());
        int gift = 0;
        for (JsonElement row : o.goods) {
            String[] count = row.getAsJsonObject().get("goumaiCount").getAsString().split("_");
            JsonObject g = Catalog.goods(count[0]);
            gift += g == null ? 0 : (int) Catalog.number(g, "good_point") * Integer.parseInt(count[1]);
        }
        if (gift > 0) {
            addPoints(o.userId, gift, "0", now());
        }
        return null;
    }

    private static Object delete(Map<String, String> p) {
        Order o = own(p, "orderId");
        if (!o.get("type").equals("2") && !o.get("type").equals("6")) {
            throw new MallServer.Fail("该订单不能删除");
        }
        o.deleted = true;
        return null;
    }

    private static Object share(Map<String, String> p) {
        Order o = own(p, "orderId");
        if (!o.get("type").equals("2") || !o.get("fenxiang").equals("0")) {
            throw new MallServer.Fail("该订单已分享过");
        }
        o.msg.addProperty("fenxiang", "1");
        addPoints(o.userId, SHARE_POINTS, "1", now());
        return null;
    }

    // ---- reviews and photos

    private static Order reviewable(Map<String, String> p) {
        Order o = own(p, "order_id");
        if (!o.get("type").equals("2")) {
            throw new MallServer.Fail("订单完成后才能评论");
        }
        if (!o.get("is_comment").equals("0")) {
            throw new MallServer.Fail("该订单已评论");
        }
        return o;
    }

    // params: idtoken, order_id; data is the order's goods
    private static Object commentCheck(Map<String, String> p) {
        return reviewable(p).goods.deepCopy();
    }

    // params: idtoken, order_id, goods_id, comment, fen (score), imgArray ("|name.jpg|name.jpg" uploaded by set_img.php)
    private static Object commentSend(Map<String, String> p) {
        Order o = reviewable(p);
        String text = param(p, "comment").trim();
        if (text.isEmpty()) {
            throw new MallServer.Fail("请填写评论信息");
        }
        boolean inOrder = false;
        for (JsonElement row : o.goods) {
            inOrder |= row.getAsJsonObject().get("id").getAsString().equals(param(p, "goods_id"));
        }
        if (!inOrder) {
            throw new MallServer.Fail("该商品不在订单中");
        }
        long grade = Math.max(1, Math.min(5, Math.round(number(param(p, "fen")))));
        JsonArray images = new JsonArray();
        for (String name : param(p, "imgArray").split("\\|")) {
            if (!name.trim().isEmpty()) {
                images.add(System.getProperty("mall.base") + "upload_img?name=" + name.trim());
            }
        }
        int id = 0;
        for (JsonObject c : Catalog.comments()) {
            id = Math.max(id, (int) Catalog.number(c, "id"));
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(id + 1));
        c.addProperty("userId", o.userId);
        c.addProperty("storeId", o.storeId);
        c.addProperty("goodsId", param(p, "goods_id"));
        c.addProperty("grade", String.valueOf(grade));
        c.addProperty("text", text);
        c.addProperty("time", now());
        c.add("images", images);
        c.addProperty("reply", "");
        Catalog.comments().add(c);
        o.msg.addProperty("is_comment", "1");
        return null;
    }

    // a multipart POST with a "file" part; kept under its file name and served by upload_img?name=
    private static Object upload(Map<String, String> p) {
        String raw = param(p, MallServer.MULTIPART);
        int head = raw.indexOf('\n');
        int b = raw.indexOf("boundary=");
        if (head < 0 || b < 0 || b > head) {
            throw new MallServer.Fail("请选择图片");
        }
        String boundary = "--" + raw.substring(b + 9, head).split(";")[0].replace("\"", "").trim();
        String body = raw.substring(head + 1);
        int f = body.indexOf("filename=\"");
        int start = body.indexOf("\r\n\r\n", f);
        int end = body.indexOf("\r\n" + boundary, start);
        if (f < 0 || start < 0 || end < 0) {
            throw new MallServer.Fail("请选择图片");
        }
        String name = body.substring(f + 10, body.indexOf('"', f + 10));
        if (!name.matches("[A-Za-z0-9_.-]+")) {
            throw new MallServer.Fail("文件名错误");
        }
        IMAGES.put(name, body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1));
        JsonObject data = new JsonObject();
        data.addProperty("url", System.getProperty("mall.base") + "upload_img?name=" + name);
        return data;
    }

    private static Object image(Map<String, String> p) {
        byte[] image = IMAGES.get(param(p, "name"));
        if (image == null) {
            throw new MallServer.Fail("图片不存在");
        }
        return image;
    }

    // the order's QR code (u_orderErweima): a PNG of "orderId_password", which the store scans
    private static Object qr(Map<String, String> p) {
        Order o = ORDERS.get(param(p, "id"));
        if (o == null) {
            throw new MallServer.Fail("订单不存在");
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(o.get("id") + "_" + o.get("u_orderPwd"), BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
