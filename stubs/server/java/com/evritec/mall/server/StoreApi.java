// Mall server stand-in: Stores, goods and services: lists, a store's page and photos, a goods page, follows, comments.
package com.evritec.mall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.evritec.mall.server.Catalog.number;
import static com.evritec.mall.server.Catalog.text;
import static com.evritec.mall.server.MallServer.param;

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
        Double lat = Catalog.parse(param(p, "x")), lng = Catalog.parse(param(p, "y"));
        return lat == null || lng == null ? 0 : Catalog.km(lat, lng, number(store, "x"), number(store, "y"));
    }

    /** Page pageNum (from 1) of limitCount entries. */
    static <T> List<T> page(List<T> all, Map<String, String> p) {
        Double limit = Catalog.parse(param(p, "limitCount")), pageNum = Catalog.parse(param(p, "pageNum"));
        int size = limit == null ? 20 : Math.max(1, limit.intValue());
        int from = (pageNum == null ? 0 : Math.max(0, pageNum.intValue() - 1)) * size;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    /** Newest first; goodsId "" for all of the store's. */
    private static List<JsonObject> comments(String storeId, String goodsId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : Catalog.comments()) {
            if (text(c, "storeId").equals(storeId) && (goodsId.isEmpty() || text(c, "goodsId").equals(goodsId))) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparing((JsonObject c) -> text(c, "time")).reversed());
        return out;
    }

    private static JsonArray commentData(List<JsonObject> comments) {
        JsonArray array = new JsonArray();
        for (JsonObject c : comments) {
            AccountApi.User u = AccountApi.USERS.get(text(c, "userId"));
            JsonObject images = new JsonObject();
            int n = 0;
            if (c.has("images")) {
                for (JsonElement e : c.getAsJsonArray("images")) {
                    images.addProperty("img" + ++n, e.getAsString());
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", text(c, "id"));
            // the app masks it as a phone number ("手机用户:138****0001"), all but this literal
            o.addProperty("user_name", u == null ? "匿名网友" : u.phone);
            o.addProperty("grade", text(c, "grade"));
            o.addProperty("add_time", text(c, "time"));
            o.addProperty("comment", text(c, "text"));
            o.addProperty("store_comment", text(c, "reply"));
            o.addProperty("goods_id", text(c, "goodsId"));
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
        List<JsonObject> comments = comments(text(s, "id"), "");
        int score = 0;
        for (JsonObject c : comments) {
            score += (int) number(c, "grade");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", text(s, "id"));
        o.addProperty("market_id", text(s, "id"));
        o.addProperty("store_name", text(s, "name"));
        o.addProperty("store_img", text(s, "image"));
        o.addProperty("store_location", text(s, "address"));
        o.addProperty("con_tel", text(s, "phone"));
        o.addProperty("store_content", text(s, "content"));
        o.addProperty("store_open_time", text(s, "openTime"));
        o.addProperty("open", text(s, "open"));
        o.addProperty("score", String.valueOf(score));
        o.addProperty("pinglunNum", String.valueOf(comments.size()));
        JsonArray activity = new JsonArray();
        for (int i = 0; i < 3; i++) {
            o.addProperty("store_activity" + (i + 1), activity(s, i));
            activity.add(activity(s, i));
        }
        o.add("activity", activity);
        o.addProperty("position_x", text(s, "x"));
        o.addProperty("position_y", text(s, "y"));
        o.addProperty("position1_x", text(s, "x"));
        o.addProperty("position1_y", text(s, "y"));
        o.addProperty("store_qs", text(s, "qisong"));
        o.addProperty("money", text(s, "paotui_price"));
        for (String key : new String[] {"licence", "hot", "tuijian", "sales", "qisong", "store_km", "paotui_mian",
                "paotui_km", "paotui_km_add", "paotui_price", "paotui_doc", "peisong1", "peisong2", "peisong3",
                "peisong4"}) {
            o.addProperty(key, text(s, key));
        }
        return o;
    }

    /** A goods (or takeaway product, or service) with its specifications: the goods of its group. */
    private static JsonObject goodsJson(JsonObject g) {
        JsonObject store = Catalog.store(text(g, "storeId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", text(g, "id"));
        o.addProperty("good_name", text(g, "name"));
        o.addProperty("good_title", text(g, "title"));
        o.addProperty("good_listimg", text(g, "image"));
        o.addProperty("price", text(g, "price"));
        o.addProperty("norms", text(g, "norms"));
        o.addProperty("sales_cc", text(g, "sales"));
        o.addProperty("cc", text(g, "sales"));
        o.addProperty("goods_num", text(g, "id"));
        o.addProperty("good_point", text(g, "good_point"));
        o.addProperty("price_point", text(g, "price_point"));
        o.addProperty("packing", text(g, "packing"));
        o.addProperty("tuijian", text(g, "tuijian"));
        o.addProperty("add_time", text(g, "addTime"));
        o.addProperty("del", "0");
        o.addProperty("peisong", text(store, "peisong4"));
        o.addProperty("daofu", text(store, "offline_pay"));
        o.addProperty("mobile", text(store, "phone"));
        o.addProperty("address", text(store, "address"));
        o.addProperty("category", categoryName(text(g, "categoryId2")));
        JsonArray images = g.getAsJsonArray("images");
        JsonArray promotions = g.getAsJsonArray("promotions");
        for (int i = 0; i < 5; i++) {
            o.addProperty("good_img" + (i + 1), images != null && i < images.size() ? images.get(i).getAsString() : "");
            JsonObject promotion = promotions != null && i < promotions.size()
                    ? promotions.get(i).getAsJsonObject() : new JsonObject();
            o.addProperty("doc" + (i + 1), text(promotion, "title"));
            o.addProperty("docCom" + (i + 1), text(promotion, "text"));
        }
        JsonArray specs = new JsonArray();
        for (JsonObject other : Catalog.goods()) {
            if (text(other, "group").equals(text(g, "group"))) {
                JsonObject spec = new JsonObject();
                spec.addProperty("id", text(other, "id"));
                spec.addProperty("norms", text(other, "norms"));
                spec.addProperty("price", text(other, "price"));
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
            if (text(s, "categoryId").equals(one)
                    && (two.isEmpty() || two.equals("all") || text(s, "categoryId2").equals(two))) {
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
            stores.sort(Comparator.comparingDouble((JsonObject s) -> -number(s, "hot")));
            break;
        case "3":
            stores.sort(Comparator.comparingDouble((JsonObject s) -> -number(s, "sales")));
            break;
        default:
            stores.sort(Comparator.comparing((JsonObject s) -> !text(s, "tuijian").equals("1")).thenComparing(near));
        }
        List<JsonObject> page = page(stores, p);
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
            if (text(g, "storeId").equals(text(s, "id")) && text(g, "group").equals(text(g, "id"))) {
                goods.add(goodsJson(g));
            }
        }
        List<JsonObject> comments = comments(text(s, "id"), "");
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
                && follows(AccountApi.user(p).id, "goods").contains(text(g, "id"));
        List<JsonObject> comments = comments(text(g, "storeId"), text(g, "id"));
        JsonObject goods = goodsJson(g);
        JsonObject data = new JsonObject();
        data.addProperty("guanzhu", followed ? "1" : "0");
        data.add("class", goods.remove("class"));
        data.add("goodsMessage", one(goods));
        data.add("storeMessage", one(storeJson(Catalog.store(text(g, "storeId")))));
        data.add("commentData", commentData(comments));
        data.add("commentCount", count(comments.size()));
        return data;
    }

    // params: idtoken, goods_id, type ("0" follow, "1" unfollow)
    private static Object addLove(Map<String, String> p) {
        AccountApi.User u = AccountApi.user(p);
        String id = text(goods(p), "id");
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
            JsonObject store = Catalog.store(text(g, "storeId"));
            if (!text(g, "type").equals("3") || store == null || km(p, store) > number(store, "store_km")) {
                continue;
            }
            for (int i = 0; i < 3; i++) {
                if (!levels[i].isEmpty() && !levels[i].equals(text(g, keys[i]))) {
                    continue next;
                }
            }
            services.add(g);
            km.put(g, km(p, store));
        }
        switch (param(p, "rank")) {
        case "1":
            services.sort(Comparator.comparing((JsonObject g) -> text(g, "addTime")).reversed());
            break;
        case "2":
            services.sort(Comparator.comparingDouble((JsonObject g) -> -number(g, "hot")));
            break;
        default:
            services.sort(Comparator.comparing((JsonObject g) -> !text(g, "tuijian").equals("1"))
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
        data.add("commentData", commentData(comments(text(s, "id"), param(p, "goods_id"))));
        return data;
    }
}
