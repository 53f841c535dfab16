package com.evritec.mall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.evritec.mall.server.MallServer.param;

/** Mall server stand-in: Stores, goods and services: lists, a store's page and photos, a goods page, follows, comments. */
final class StoreApi {

    /** Delivery minutes per started kilometre (storeList_V3's top-level "time"). */
    private static final String MINUTES_PER_KM = "8";
    /** Followed ids per "userId|kind", kind "goods" or "store". */
    private static final Map<String, List<String>> FOLLOWS = new HashMap<>();

    private StoreApi() {
    }

    static void init(JsonObject seed) {
        MallServer.on("storeList_V3", StoreApi::storeList);
        MallServer.on("storeMessage", StoreApi::storeMessage);
        MallServer.on("storeAllImg", StoreApi::storeAllImg);
        MallServer.on("goodsMessage", StoreApi::goodsMessage);
        MallServer.on("addLove", StoreApi::addLove);
        MallServer.on("goodsListNEW_V2", StoreApi::services);
        MallServer.on("userComment", StoreApi::userComment);
    }

    /** The ids this user follows, live; kind "goods" (addLove) or "store". */
    static List<String> follows(String userId, String kind) {
        return FOLLOWS.computeIfAbsent(userId + "|" + kind, k -> new ArrayList<>());
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject store(Map<String, String> p, String name) {
        JsonObject s = Catalog.store(param(p, name));
        if (s == null) {
            throw new MallServer.Fail(10, "店铺不存在");
        }
        return s;
    }

    private static JsonObject goods(Map<String, String> p) {
        JsonObject g = Catalog.goods(param(p, "goods_id"));
        if (g == null) {
            throw new MallServer.Fail(10, "商品不存在");
        }
        return g;
    }

    /** Kilometres from the user (params x, y) to a store; 0 when the user's position is not sent. */
    private static double km(Map<String, String> p, JsonObject store) {
        Double lat = HomeApi.number(p, "x"), lng = HomeApi.number(p, "y");
        return lat == null || lng == null ? 0 : Catalog.km(lat, lng, d(store, "x"), d(store, "y"));
    }

    /** Page pageNum (from 1) of limitCount entries. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        Double limit = HomeApi.number(p, "limitCount"), pageNum = HomeApi.number(p, "pageNum");
        int size = limit == null ? 20 : Math.max(1, limit.intValue());
        int from = (pageNum == null ? 0 : Math.max(0, pageNum.intValue() - 1)) * size;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    /** Newest first; goodsId "" for all of the store's. */
    private static List<JsonObject> comments(String storeId, String goodsId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : Catalog.comments()) {
            if (s(c, "storeId").equals(storeId) && (goodsId.isEmpty() || s(c, "goodsId").equals(goodsId))) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparing((JsonObject c) -> s(c, "time")).reversed());
        return out;
    }

    private static JsonArray commentData(List<JsonObject> comments) {
        JsonArray array = new JsonArray();
        for (JsonObject c : comments) {
            AccountApi.User u = AccountApi.USERS.get(s(c, "userId"));
            JsonObject images = new JsonObject();
            int n = 0;
            if (c.has("images")) {
                for (JsonElement e : c.getAsJsonArray("images")) {
                    images.addProperty("img" + ++n, e.getAsString());
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", s(c, "id"));
            // the app masks it as a phone number ("手机用户:138****0001"), all but this literal
            o.addProperty("user_name", u == null ? "匿名网友" : u.phone);
            o.addProperty("grade", s(c, "grade"));
            o.addProperty("add_time", s(c, "time"));
            o.addProperty("comment", s(c, "text"));
            o.addProperty("store_comment", s(c, "reply"));
            o.addProperty("goods_id", s(c, "goodsId"));
            o.add("img_array", images);
            array.add(o);
        }
        return array;
    }

    private static JsonArray count(int n) {
        JsonObject o = new JsonObject();
        o.addProperty("commCount", String.valueOf(n));
        return one(o);
    }

    private static String activity(JsonObject store, int i) {
        JsonArray a = store.getAsJsonArray("activity");
        return a != null && i < a.size() ? a.get(i).getAsString() : "";
    }

    /** A store as the lists and pages read it; score is the sum of its comments' grades. */
    private static JsonObject storeJson(JsonObject s) {
        List<JsonObject> comments = comments(s(s, "id"), "");
        int score = 0;
        for (JsonObject c : comments) {
            score += (int) d(c, "grade");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", s(s, "id"));
        o.addProperty("market_id", s(s, "id"));
        o.addProperty("store_name", s(s, "name"));
        o.addProperty("store_img", s(s, "image"));
        o.addProperty("store_location", s(s, "address"));
        o.addProperty("con_tel", s(s, "phone"));
        o.addProperty("store_content", s(s, "content"));
        o.addProperty("store_open_time", s(s, "openTime"));
        o.addProperty("open", s(s, "open"));
        o.addProperty("score", String.valueOf(score));
        o.addProperty("pinglunNum", String.valueOf(comments.size()));
        JsonArray activity = new JsonArray();
        for (int i = 0; i < 3; i++) {
            o.addProperty("store_activity" + (i + 1), activity(s, i));
            activity.add(activity(s, i));
        }
        o.add("activity", activity);
        o.addProperty("position_x", s(s, "x"));
        o.addProperty("position_y", s(s, "y"));
        o.addProperty("position1_x", s(s, "x"));
        o.addProperty("position1_y", s(s, "y"));
        o.addProperty("store_qs", s(s, "qisong"));
        o.addProperty("money", s(s, "paotui_price"));
        for (String key : new String[] {"licence", "hot", "tuijian", "sales", "qisong", "store_km", "paotui_mian",
                "paotui_km", "paotui_km_add", "paotui_price", "paotui_doc", "peisong1", "peisong2", "peisong3",
                "peisong4"}) {
            o.addProperty(key, s(s, key));
        }
        return o;
    }

    /** A goods (or takeaway product, or service) with its specifications: the goods of its group. */
    private static JsonObject goodsJson(JsonObject g) {
        JsonObject store = Catalog.store(s(g, "storeId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", s(g, "id"));
        o.addProperty("good_name", s(g, "name"));
        o.addProperty("good_title", s(g, "title"));
        o.addProperty("good_listimg", s(g, "image"));
        o.addProperty("price", s(g, "price"));
        o.addProperty("norms", s(g, "norms"));
        o.addProperty("sales_cc", s(g, "sales"));
        o.addProperty("cc", s(g, "sales"));
        o.addProperty("goods_num", s(g, "id"));
        o.addProperty("good_point", s(g, "good_point"));
        o.addProperty("price_point", s(g, "price_point"));
        o.addProperty("packing", s(g, "packing"));
        o.addProperty("tuijian", s(g, "tuijian"));
        o.addProperty("add_time", s(g, "addTime"));
        o.addProperty("del", "0");
        o.addProperty("peisong", s(store, "peisong4"));
        o.addProperty("daofu", s(store, "offline_pay"));
        o.addProperty("mobile", s(store, "phone"));
        o.addProperty("address", s(store, "address"));
        o.addProperty("category", categoryName(s(g, "categoryId2")));
        JsonArray images = g.getAsJsonArray("images");
        JsonArray promotions = g.getAsJsonArray("promotions");
        for (int i = 0; i < 5; i++) {
            o.addProperty("good_img" + (i + 1), images != null && i < images.size() ? images.get(i).getAsString() : "");
            JsonObject promotion = promotions != null && i < promotions.size()
                    ? promotions.get(i).getAsJsonObject() : new JsonObject();
            o.addProperty("doc" + (i + 1), s(promotion, "title"));
            o.addProperty("docCom" + (i + 1), s(promotion, "text"));
        }
        JsonArray specs = new JsonArray();
        for (JsonObject other : Catalog.goods()) {
            if (s(other, "group").equals(s(g, "group"))) {
                JsonObject spec = new JsonObject();
                spec.addProperty("id", s(other, "id"));
                spec.addProperty("norms", s(other, "norms"));
                spec.addProperty("price", s(other, "price"));
                specs.add(spec);
            }
        }
        o.add("class", specs);
        return o;
    }

    private static String categoryName(String id) {
        List<HomeApi.Category> level = new ArrayList<>(HomeApi.CATEGORIES);
        while (!level.isEmpty()) {
            List<HomeApi.Category> next = new ArrayList<>();
            for (HomeApi.Category c : level) {
                if (c.id.equals(id)) {
                    return c.name;
                }
                if (c.children != null) {
                    next.addAll(c.children);
                }
            }
            level = next;
        }
        return "";
    }

    private static JsonArray one(JsonObject o) {
        JsonArray array = new JsonArray();
        array.add(o);
        return array;
    }

    // params: pageNum, limitCount, x, y, rank (0 recommended, 1 nearest, 2 hottest, 3 best selling),
    // oneCategoryId, categoryId ("all" or a second-level id); distance in metres
    private static Object storeList(Map<String, String> p) {
        String one = param(p, "oneCategoryId"), two = param(p, "categoryId");
        List<JsonObject> stores = new ArrayList<>();
        Map<JsonObject, Double> km = new HashMap<>();
        for (JsonObject s : Catalog.stores()) {
            if (s(s, "categoryId").equals(one)
                    && (two.isEmpty() || two.equals("all") || s(s, "categoryId2").equals(two))) {
                stores.add(s);
                km.put(s, km(p, s));
            }
        }
        Comparator<JsonObject> near = Comparator.comparingDouble(km::get);
        switch (param(p, "rank")) {
        case "1":
            stores.sort(near);
            break;
        case "2":
            stores.sort(Comparator.comparingDouble((JsonObject s) -> -d(s, "hot")));
            break;
        case "3":
            stores.sort(Comparator.comparingDouble((JsonObject s) -> -d(s, "sales")));
            break;
        default:
            stores.sort(Comparator.comparing((JsonObject s) -> !s(s, "tuijian").equals("1")).thenComparing(near));
        }
        List<JsonObject> page = page(stores, p);
        // the app reads storeData from the last entry to the first
        Collections.reverse(page);
        JsonArray storeData = new JsonArray();
        for (JsonObject s : page) {
            JsonObject o = storeJson(s);
            o.addProperty("distance", String.format("%.0f", km.get(s) * 1000));
            storeData.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("storeData", storeData);
        JsonObject time = new JsonObject();
        time.addProperty("minute", MINUTES_PER_KM);
        JsonObject top = new JsonObject();
        top.add("time", time);
        return new MallServer.Top(data, top);
    }

    // a store's page: the store, its goods (one per group, with the group as specifications),
    // its comments and the count of its photos
    private static Object storeMessage(Map<String, String> p) {
        JsonObject s = store(p, "storeId");
        JsonArray goods = new JsonArray();
        for (JsonObject g : Catalog.goods()) {
            if (s(g, "storeId").equals(s(s, "id")) && s(g, "group").equals(s(g, "id"))) {
                goods.add(goodsJson(g));
            }
        }
        List<JsonObject> comments = comments(s(s, "id"), "");
        JsonArray images = s.getAsJsonArray("images");
        JsonObject img = new JsonObject();
        img.addProperty("count", String.valueOf(images == null ? 0 : images.size()));
        img.addProperty("img", images == null || images.size() == 0 ? "null" : images.get(0).getAsString());
        JsonObject data = new JsonObject();
        data.add("storeMessage", one(storeJson(s)));
        data.add("goodsMeesage", goods);
        data.add("commentData", commentData(comments));
        data.add("commentCount", count(comments.size()));
        data.add("imgData", one(img));
        return data;
    }

    // params: storeId, pageNum, limitCount
    private static Object storeAllImg(Map<String, String> p) {
        JsonObject s = store(p, "storeId");
        List<String> images = new ArrayList<>();
        if (s.has("images")) {
            for (JsonElement e : s.getAsJsonArray("images")) {
                images.add(e.getAsString());
            }
        }
        JsonArray data = new JsonArray();
        for (String image : page(images, p)) {
            JsonObject o = new JsonObject();
            o.addProperty("img", image);
            data.add(o);
        }
        return data;
    }

    // params: goods_id, idtoken (optional: "guanzhu" tells whether this user follows the goods)
    private static Object goodsMessage(Map<String, String> p) {
        JsonObject g = goods(p);
        boolean followed = !param(p, "idtoken").isEmpty()
                && follows(AccountApi.user(p).id, "goods").contains(s(g, "id"));
        List<JsonObject> comments = comments(s(g, "storeId"), s(g, "id"));
        JsonObject goods = goodsJson(g);
        JsonObject data = new JsonObject();
        data.addProperty("guanzhu", followed ? "1" : "0");
        data.add("class", goods.remove("class"));
        data.add("goodsMessage", one(goods));
        data.add("storeMessage", one(storeJson(Catalog.store(s(g, "storeId")))));
        data.add("commentData", commentData(comments));
        data.add("commentCount", count(comments.size()));
        return data;
    }

    // params: idtoken, goods_id, type ("0" follow, "1" unfollow)
    private static Object addLove(Map<String, String> p) {
        AccountApi.User u = AccountApi.user(p);
        String id = s(goods(p), "id");
        List<String> followed = follows(u.id, "goods");
        if (param(p, "type").equals("0")) {
            if (followed.contains(id)) {
                throw new MallServer.Fail("已关注该商品");
            }
            followed.add(id);
        } else if (param(p, "type").equals("1")) {
            if (!followed.remove(id)) {
                throw new MallServer.Fail("尚未关注该商品");
            }
        } else {
            throw new MallServer.Fail("参数错误");
        }
        return null;
    }

    // services (goods of type 3) within their store's reach of the user, by category;
    // rank 0 recommended then nearest, 1 newest, 2 hottest
    private static Object services(Map<String, String> p) {
        String[] levels = {param(p, "categoryId_L1"), param(p, "categoryId_L2"), param(p, "categoryId_L3")};
        String[] keys = {"categoryId", "categoryId2", "categoryId3"};
        List<JsonObject> services = new ArrayList<>();
        Map<JsonObject, Double> km = new HashMap<>();
        next:
        for (JsonObject g : Catalog.goods()) {
            JsonObject store = Catalog.store(s(g, "storeId"));
            if (!s(g, "type").equals("3") || store == null || km(p, store) > d(store, "store_km")) {
                continue;
            }
            for (int i = 0; i < 3; i++) {
                if (!levels[i].isEmpty() && !levels[i].equals(s(g, keys[i]))) {
                    continue next;
                }
            }
            services.add(g);
            km.put(g, km(p, store));
        }
        switch (param(p, "rank")) {
        case "1":
            services.sort(Comparator.comparing((JsonObject g) -> s(g, "addTime")).reversed());
            break;
        case "2":
            services.sort(Comparator.comparingDouble((JsonObject g) -> -d(g, "hot")));
            break;
        default:
            services.sort(Comparator.comparing((JsonObject g) -> !s(g, "tuijian").equals("1"))
                    .thenComparingDouble(km::get));
        }
        JsonArray storeData = new JsonArray();
        for (JsonObject g : page(services, p)) {
            storeData.add(goodsJson(g));
        }
        JsonObject data = new JsonObject();
        data.add("storeData", storeData);
        return data;
    }

    // the comments screen: params storeId and goods_id (absent or "" for all of the store's)
    private static Object userComment(Map<String, String> p) {
        JsonObject s = store(p, "storeId");
        JsonObject data = new JsonObject();
        data.add("commentData", commentData(comments(s(s, "id"), param(p, "goods_id"))));
        return data;
    }
}
