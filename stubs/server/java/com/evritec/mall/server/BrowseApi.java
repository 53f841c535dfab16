// Mall server stand-in: Browsing: the third levels of a category (goodsCategory), goods lists (goodsList_V3), search (selectKeyWord), events (find).
package com.evritec.mall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.evritec.mall.server.Catalog.number;
import static com.evritec.mall.server.Catalog.text;
import static com.evritec.mall.server.MallServer.param;

/**
 * Serves four mall-server actions from seed data. init reads the seed's category trees into the
 * static maps and registers one handler per action with MallServer, so it must run before any
 * request arrives. Each handler reads its string parameters, picks records from Catalog and
 * returns a JSON value built from them. goodsCategory and search read the maps that init fills.
 * The goods list and search show only the first goods of each group, and the goods list is
 * filtered, then sorted, then paged.
 */
final class BrowseApi {

    /** Second-level categories by id, in two trees: the mall's categories and the points store. */
    private static final Map<String, JsonObject> L2 = new LinkedHashMap<>();
    private static final Map<String, JsonObject> POINTS_L2 = new LinkedHashMap<>();
    /** Top-level category id → "mid", the id the app's own type table knows it by. */
    private static final Map<String, String> MID = new LinkedHashMap<>();

    private BrowseApi() {
    }

    /**
     * "categories" is an array of top-level categories, while "pointsStore" is a single top-level
     * object; either may be absent.
     */
    static void init(JsonObject seed) {
        if (seed.has("categories")) {
            for (JsonElement e : seed.getAsJsonArray("categories")) {
                add(e.getAsJsonObject(), L2);
            }
        }
        if (seed.has("pointsStore")) {
            add(seed.getAsJsonObject("pointsStore"), POINTS_L2);
        }
        MallServer.on("goodsCategory", BrowseApi::goodsCategory);
        MallServer.on("goodsList_V3", BrowseApi::goodsList);
        MallServer.on("selectKeyWord", BrowseApi::search);
        MallServer.on("find", BrowseApi::find);
    }

    private static void add(JsonObject top, Map<String, JsonObject> into) {
        // A top level without "mid" maps to "", so search later gives "," for its goods.
        // pointsStore is added last, so a top-level id it shares with the categories takes its
        // mid. Every top level must hold a "children" array, or the loop fails.
        MID.put(top.get("id").getAsString(), top.has("mid") ? top.get("mid").getAsString() : "");
        for (JsonElement e : top.getAsJsonArray("children")) {
            into.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
    }

    /**
     * Both an empty id and "all" mean that level is not filtered.
     */
    private static boolean any(String id) {
        return id.isEmpty() || id.equals("all");
    }

    // params: categoryId_L2 (an id or "all"), point ("1" = the points store)
    // answer: "全部" first, then the third levels of that second level
    private static Object goodsCategory(Map<String, String> p) {
        // The id is trimmed first, so " 12 " finds "12".
        String id = param(p, "categoryId_L2").trim();
        JsonArray data = new JsonArray();
        data.add(entry("all", "全部"));
        if (any(id)) {
            return data;
        }
        // With point=1 and categoryId_L2=7, only the points-store tree is searched. An id that
        // exists only among the mall's categories then fails with "分类不存在".
        JsonObject two = ("1".equals(param(p, "point")) ? POINTS_L2 : L2).get(id);
        if (two == null) {
            throw new MallServer.Fail("分类不存在");
        }
        // A second level without children answers only the "全部" entry.
        if (two.has("children")) {
            for (JsonElement e : two.getAsJsonArray("children")) {
                data.add(entry(text(e.getAsJsonObject(), "id"), text(e.getAsJsonObject(), "name")));
            }
        }
        return data;
    }

    private static JsonObject entry(String id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        // The client reads the display name under the key "Chinese".
        o.addProperty("Chinese", name);
        return o;
    }

    /** One goods a group (the other specs of it are chosen on the goods page). */
    private static List<JsonObject> firstOfGroups(List<JsonObject> goods) {
        List<JsonObject> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonObject g : goods) {
            String group = text(g, "group");
            // Goods with no group are each kept, and otherwise only the first goods of each group
            // is kept, in Catalog order. For A (group g1), B (g1) and C (no group), the result is
            // A, C.
            if (group.isEmpty() || seen.add(group)) {
                out.add(g);
            }
        }
        return out;
    }

    /** Mean grade of the goods' comments, 0 without any. */
    private static double grade(JsonObject goods) {
        // Every comment is scanned for each goods, and sorting calls this once per comparison.
        // Grades 4 and 5 give 4.5.
        double sum = 0;
        int n = 0;
        for (JsonObject c : Catalog.comments()) {
            if (text(c, "goodsId").equals(text(goods, "id"))) {
                sum += number(c, "grade");
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    // params: categoryId_L1, categoryId_L2, categoryId_L3 (an id or "all"), limitCount, pageNum (from 1),
    // orderby: none/0 as listed, 1 sales, 2 grade, 3 price high to low, 4 price low to high
    private static Object goodsList(Map<String, String> p) {
        String l1 = param(p, "categoryId_L1").trim();
        String l2 = param(p, "categoryId_L2").trim();
        String l3 = param(p, "categoryId_L3").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : firstOfGroups(Catalog.goods())) {
            // The three levels are tested independently. With l1 and l2 set to "all" and l3 set to
            // 9, every goods whose categoryId3 is 9 is kept.
            if ((any(l1) || l1.equals(text(g, "categoryId"))) && (any(l2) || l2.equals(text(g, "categoryId2")))
                    && (any(l3) || l3.equals(text(g, "categoryId3")))) {
                found.add(g);
            }
        }
        switch (param(p, "orderby").trim()) {
        case "1":
            // List.sort is stable, so goods with equal sales keep their listed order. reversed()
            // puts the highest first.
            found.sort(Comparator.comparingDouble((JsonObject g) -> number(g, "sales")).reversed());
            break;
        case "2":
            found.sort(Comparator.comparingDouble(BrowseApi::grade).reversed());
            break;
        case "3":
            found.sort(Comparator.comparingDouble((JsonObject g) -> number(g, "price")).reversed());
            break;
        case "4":
            found.sort(Comparator.comparingDouble((JsonObject g) -> number(g, "price")));
            break;
        // Any other orderby value keeps the listed order.
        default:
            break;
        }
        JsonArray data = new JsonArray();
        // Paging by limitCount and pageNum runs after the filter and the sort, so page 2 continues
        // the sorted order.
        for (JsonObject g : StoreApi.page(found, p)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", text(g, "id"));
            o.addProperty("good_name", text(g, "name"));
            o.addProperty("good_title", text(g, "title"));
            o.addProperty("good_listimg", text(g, "image"));
            // Price, sales and points are sent as strings.
            o.addProperty("price", text(g, "price"));
            o.addProperty("sales_cc", text(g, "sales"));
            o.addProperty("price_point", text(g, "price_point"));
            data.add(o);
        }
        return data;
    }

    // params: keyWord, x, y; stores, goods and services whose names hold the keyword
    private static Object search(Map<String, String> p) {
        String word = param(p, "keyWord").trim();
        JsonArray stores = new JsonArray(), goods = new JsonArray(), services = new JsonArray();
        // An empty keyword returns three empty arrays. Without this check, every name would match,
        // because contains("") is always true.
        if (!word.isEmpty()) {
            for (JsonObject s : Catalog.stores()) {
                // The match is a case-sensitive substring test; the x and y parameters are not
                // read.
                if (text(s, "name").contains(word)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", text(s, "id"));
                    o.addProperty("store_name", text(s, "name"));
                    o.addProperty("type", text(s, "type"));
                    stores.add(o);
                }
            }
            for (JsonObject g : firstOfGroups(Catalog.goods())) {
                if (!text(g, "name").contains(word)) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", text(g, "id"));
                o.addProperty("good_name", text(g, "name"));
                // Goods of type "3" go to fuwuData and carry no mid.
                if ("3".equals(text(g, "type"))) {
                    services.add(o);
                } else {
                    String mid = MID.get(text(g, "categoryId"));
                    // The mid comes from the top-level categoryId and is followed by a comma: mid
                    // "12" gives "12,", and an unknown category gives ",".
                    o.addProperty("mid", (mid == null ? "" : mid) + ",");
                    goods.add(o);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("storeData", stores);
        data.add("goodsData", goods);
        data.add("fuwuData", services);
        return data;
    }

    // the events list
    private static Object find(Map<String, String> p) {
        JsonArray data = new JsonArray();
        // Events are listed in Catalog order, with link, image and title renamed to app_link,
        // app_img and content.
        for (JsonObject e : Catalog.events()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", text(e, "id"));
            o.addProperty("type", text(e, "type"));
            o.addProperty("app_link", text(e, "link"));
            o.addProperty("app_img", text(e, "image"));
            o.addProperty("content", text(e, "title"));
            data.add(o);
        }
        return data;
    }
}
