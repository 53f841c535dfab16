// Mall server stand-in: The personal centre: points and their log, favourites, addresses, feedback, the add-goods page.
package com.evritec.mall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.evritec.mall.server.Catalog.now;
import static com.evritec.mall.server.MallServer.param;

public final class PersonalApi {

    private static final List<JsonObject> FEEDBACK = new CopyOnWriteArrayList<>();
    /** The goods users added on the add-goods page: uid, name, price, add_time. */
    private static final List<JsonObject> ISSUED = new CopyOnWriteArrayList<>();
    private static JsonObject pointsStore = new JsonObject();
    private static int lastAddress;

    private PersonalApi() {
    }

    static void init(JsonObject seed) {
        MallServer.on("info_add2_android.php", PersonalApi::issuePage);
        if (seed.has("pointsStore")) {
            pointsStore = seed.getAsJsonObject("pointsStore");
        }
        if (seed.has("follows")) {
            for (JsonElement e : seed.getAsJsonArray("follows")) {
                JsonObject f = e.getAsJsonObject();
                StoreApi.follows(f.get("uid").getAsString(), f.get("kind").getAsString()).add(f.get("id").getAsString());
            }
        }
        for (AccountApi.User u : AccountApi.USERS.values()) {
            for (JsonObject a : u.addresses) {
                lastAddress = Math.max(lastAddress, Integer.parseInt(a.get("id").getAsString()));
            }
        }
        MallServer.on("gainUserIntegral", PersonalApi::gainUserIntegral);
        MallServer.on("userCashLog", PersonalApi::userCashLog);
        MallServer.on("myCollect", PersonalApi::myCollect);
        MallServer.on("locationList", PersonalApi::locationList);
        MallServer.on("locationAdd", PersonalApi::locationAdd);
        MallServer.on("locationUpdate", PersonalApi::locationUpdate);
        MallServer.on("locationDef", PersonalApi::locationDef);
        MallServer.on("locationDelete", PersonalApi::locationDelete);
        MallServer.on("Addqa", PersonalApi::addqa);
    }

    /** The feedback kept so far: content, phone, uid ("" when sent logged out), add_time. */
    public static List<JsonObject> feedback() {
        return new ArrayList<>(FEEDBACK);
    }

    /** The goods added on the add-goods page so far. */
    public static List<JsonObject> issued() {
        return new ArrayList<>(ISSUED);
    }

    /** getMemberInfo's pStore: the points store category, in the shape of main_V3's categories. */
    static JsonArray pointsStore() {
        JsonArray out = new JsonArray();
        if (!pointsStore.has("id")) {
            return out;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", pointsStore.get("id").getAsString());
        o.addProperty("cname", pointsStore.get("name").getAsString());
        o.addProperty("type", pointsStore.get("type").getAsString());
        JsonArray children = new JsonArray();
        for (JsonElement e : pointsStore.getAsJsonArray("children")) {
            JsonObject two = e.getAsJsonObject();
            JsonObject t = new JsonObject();
            t.addProperty("id", two.get("id").getAsString());
            t.addProperty("Chinese", two.get("name").getAsString());
            JsonArray details = new JsonArray();
            if (two.has("children")) {
                for (JsonElement d : two.getAsJsonArray("children")) {
                    JsonObject three = new JsonObject();
                    three.addProperty("id", d.getAsJsonObject().get("id").getAsString());
                    three.addProperty("Chinese", d.getAsJsonObject().get("name").getAsString());
                    details.add(three);
                }
            }
            t.add("detailArray", details);
            children.add(t);
        }
        o.add("childCategory", children);
        out.add(o);
        return out;
    }

    /** The logged-in user; a bad or missing idtoken answers code 2, which the screens take as logged out. */
    private static AccountApi.User user(Map<String, String> p) {
        try {
            return AccountApi.user(p);
        } catch (MallServer.Fail e) {
            throw new MallServer.Fail(2, e.getMessage());
        }
    }

    /** The user's points log, newest first: the seed's rows and those orders, shares and reviews added. */
    private static List<JsonObject> log(String userId) {
        List<JsonObject> rows = new ArrayList<>(OrderApi.pointLog(userId));
        Collections.sort(rows, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return b.get("add_time").getAsString().compareTo(a.get("add_time").getAsString());
            }
        });
        return rows;
    }

    // MyIntegral reads data.point
    private static Object gainUserIntegral(Map<String, String> p) {
        JsonObject data = new JsonObject();
        data.addProperty("point", String.valueOf(OrderApi.points(user(p).id)));
        return data;
    }

    // TopUpDetail reads data as an array of uid, id, point, add_time, type
    private static Object userCashLog(Map<String, String> p) {
        return log(user(p).id);
    }

    // MyFavorite reads groupArray (goods) and storeData (stores)
    private static Object myCollect(Map<String, String> p) {
        AccountApi.User u = user(p);
        JsonArray goods = new JsonArray();
        for (String id : StoreApi.follows(u.id, "goods")) {
            JsonObject g = Catalog.goods(id);
            if (g == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("good_name", g.get("name").getAsString());
            o.addProperty("good_title", g.get("title").getAsString());
            o.addProperty("good_listimg", g.get("image").getAsString());
            o.addProperty("price", g.get("price").getAsString());
            goods.add(o);
        }
        JsonArray stores = new JsonArray();
        for (String id : StoreApi.follows(u.id, "store")) {
            JsonObject s = Catalog.store(id);
            if (s == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("store_name", s.get("name").getAsString());
            o.addProperty("store_location", s.get("address").getAsString());
            o.addProperty("store_img", s.get("image").getAsString());
            stores.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("groupArray", goods);
        data.add("storeData", stores);
        return data;
    }

    private static JsonObject defaultOf(AccountApi.User u) {
        for (JsonObject a : u.addresses) {
            if ("1".equals(a.get("def").getAsString())) {
                return a;
            }
        }
        return new JsonObject();
    }

    // ManageAddActivity reads locationList (user_name, user_phone, locationName, id, x, y, def) and defLocation
    private static Object locationList(Map<String, String> p) {
        AccountApi.User u = user(p);
        JsonArray list = new JsonArray();
        for (JsonObject a : u.addresses) {
            list.add(a);
        }
        JsonObject data = new JsonObject();
        data.add("locationList", list);
        data.add("defLocation", defaultOf(u));
        return data;
    }

    private static JsonObject address(AccountApi.User u, String id) {
        for (JsonObject a : u.addresses) {
            if (a.get("id").getAsString().equals(id)) {
                return a;
            }
        }
        throw new MallServer.Fail("地址不存在");
    }

    /** Checks all, then writes the fields AddAddActivity and SignAddActivity send. */
    private static void fill(JsonObject a, Map<String, String> p) {
        String name = param(p, "userName").trim();
        String phone = param(p, "userPhone").trim();
        // detailRegion is "place | house": the parts are kept trimmed so that editing again keeps the same text
        String[] parts = param(p, "detailRegion").split("\\|", -1);
        String place = parts[0].trim();
        String house = parts.length > 1 ? parts[1].trim() : "";
        if (name.isEmpty()) {
            throw new MallServer.Fail("收货人不能为空");
        }
        if (phone.isEmpty()) {
            throw new MallServer.Fail("电话不能为空");
        }
        if (place.isEmpty()) {
            throw new MallServer.Fail("详细地址不能为空");
        }
        if (Catalog.parse(param(p, "x")) == null || Catalog.parse(param(p, "y")) == null) {
            throw new MallServer.Fail("请选择地址位置");
        }
        a.addProperty("user_name", name);
        a.addProperty("user_phone", phone);
        a.addProperty("locationName", place + " | " + house);
        a.addProperty("x", param(p, "x").trim());
        a.addProperty("y", param(p, "y").trim());
    }

    // the first address becomes the default
    private static Object locationAdd(Map<String, String> p) {
        AccountApi.User u = user(p);
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf(lastAddress + 1));
        fill(a, p);
        a.addProperty("def", u.addresses.isEmpty() ? "1" : "0");
        lastAddress++;
        u.addresses.add(a);
        return null;
    }

    private static Object locationUpdate(Map<String, String> p) {
        AccountApi.User u = user(p);
        fill(address(u, param(p, "id")), p);
        return null;
    }

    private static Object locationDef(Map<String, String> p) {
        AccountApi.User u = user(p);
        JsonObject chosen = address(u, param(p, "id"));
        for (JsonObject a : u.addresses) {
            a.addProperty("def", a == chosen ? "1" : "0");
        }
        return null;
    }

    // deleting the default makes the oldest remaining address the default
    private static Object locationDelete(Map<String, String> p) {
        AccountApi.User u = user(p);
        JsonObject gone = address(u, param(p, "id"));
        u.addresses.remove(gone);
        if ("1".equals(gone.get("def").getAsString()) && !u.addresses.isEmpty()) {
            u.addresses.get(0).addProperty("def", "1");
        }
        return null;
    }

    // Opinion sends content, phone and, when logged in, idtoken
    private static Object addqa(Map<String, String> p) {
        String content = param(p, "content").trim();
        String phone = param(p, "phone").trim();
        if (content.isEmpty()) {
            throw new MallServer.Fail("请填写您的建议或意见");
        }
        if (phone.isEmpty()) {
            throw new MallServer.Fail("请填写电话号码");
        }
        JsonObject row = new JsonObject();
        row.addProperty("content", content);
        row.addProperty("phone", phone);
        row.addProperty("uid", param(p, "idtoken").isEmpty() ? "" : user(p).id);
        row.addProperty("add_time", now());
        FEEDBACK.add(row);
        return null;
    }

    /**
     * The add-goods page. Its form posts name and price back here: a missing field answers the form again with the
     * message for the app's JavaScript interface "myObj"; else the goods are kept for the user, and the answer reports
     * 发布成功 and closes the page (refjs).
     */
    private static Object issuePage(Map<String, String> p) {
        AccountApi.User u = AccountApi.user(p);
        String script = "";
        if (p.containsKey("name")) {
            String name = param(p, "name").trim();
            String price = param(p, "price").trim();
            String error = name.isEmpty() ? "请填写商品名称" : price.isEmpty() ? "请填写价格" : null;
            if (error == null) {
                JsonObject goods = new JsonObject();
                goods.addProperty("uid", u.id);
                goods.addProperty("name", name);
                goods.addProperty("price", price);
                goods.addProperty("add_time", now());
                ISSUED.add(goods);
                script = "myObj.fun1FromAndroid('发布成功');myObj.refjs('1');";
            } else {
                script = "myObj.fun1FromAndroid('" + error + "');";
            }
        }
        return new MallServer.Page("<html><head><meta charset='utf-8'><title>发布信息</title></head><body>"
                + "<h3>发布信息</h3><form method='post' action='info_add2_android.php'>"
                + "<input type='hidden' name='idtoken' value='" + param(p, "idtoken") + "'>"
                + "<p>商品名称 <input name='name'></p><p>价格 <input name='price'></p><button>发布</button></form>"
                + "<script>" + script + "</script></body></html>");
    }
}
