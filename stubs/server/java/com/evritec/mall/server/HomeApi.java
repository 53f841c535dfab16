// Mall server stand-in: The home page (main_V3): banners, the category tree and the recommendation rows.
package com.evritec.mall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.evritec.mall.server.MallServer.param;

final class HomeApi {

    /** A category of any level; type only on the top level: 1 goods, 3 services, 5 takeaway, 2 stores. */
    static final class Category {
        String id, name, type, image;
        List<Category> children;
    }

    /** start "0" = home banner, else the splash ad. type: 1 url, 2 store, 3 goods, 4 l2 category, 5 takeaway store, 6 takeaway product. */
    static final class Banner {
        String id, start, type, link, image, shi;
    }

    /** A row of 3, 4 or 5 items; with lat/lng it is only shown within km of the user. */
    static final class Recommend {
        String id, title, shi;
        Double lat, lng, km;
        List<Item> items;
    }

    static final class Item {
        String type, link, image;
    }

    static final List<Category> CATEGORIES = new ArrayList<>();
    static final List<Banner> BANNERS = new ArrayList<>();
    static final List<Recommend> RECOMMENDS = new ArrayList<>();

    private HomeApi() {
    }

    static void init(JsonObject seed) {
        if (seed.has("categories")) {
            for (JsonElement e : seed.getAsJsonArray("categories")) {
                CATEGORIES.add(MallServer.GSON.fromJson(e, Category.class));
            }
        }
        if (seed.has("banners")) {
            for (JsonElement e : seed.getAsJsonArray("banners")) {
                BANNERS.add(MallServer.GSON.fromJson(e, Banner.class));
            }
        }
        if (seed.has("recommendations")) {
            for (JsonElement e : seed.getAsJsonArray("recommendations")) {
                RECOMMENDS.add(MallServer.GSON.fromJson(e, Recommend.class));
            }
        }
        MallServer.on("main_V3", HomeApi::main);
    }

    /** Entries tagged with a city (adcode prefix) are left out for a user known to be in another one. */
    private static boolean inCity(String tag, String shi) {
        return tag == null || tag.isEmpty() || shi.isEmpty() || shi.startsWith(tag);
    }

    // params: lan ("chinese"), shi (adcode), x (lat), y (lng); any may be missing
    private static Object main(Map<String, String> p) {
        String shi = param(p, "shi").trim();
        Double lat = Catalog.parse(param(p, "x"));
        Double lng = Catalog.parse(param(p, "y"));
        boolean located = lat != null && lng != null;

        JsonArray category = new JsonArray();
        for (Category c : CATEGORIES) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("cname", c.name);
            o.addProperty("type", c.type);
            o.addProperty("img", c.image);
            JsonArray children = new JsonArray();
            for (Category two : c.children) {
                JsonObject t = new JsonObject();
                t.addProperty("id", two.id);
                t.addProperty("Chinese", two.name);
                JsonArray details = new JsonArray();
                if (two.children != null) {
                    for (Category three : two.children) {
                        JsonObject d = new JsonObject();
                        d.addProperty("id", three.id);
                        d.addProperty("Chinese", three.name);
                        details.add(d);
                    }
                }
                t.add("detailArray", details);
                children.add(t);
            }
            o.add("childCategory", children);
            category.add(o);
        }

        JsonArray ad = new JsonArray();
        for (Banner b : BANNERS) {
            if (!inCity(b.shi, shi)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("start", b.start);
            o.addProperty("type", b.type);
            o.addProperty("app_link", b.link);
            o.addProperty("app_img", b.image);
            ad.add(o);
        }

        // city-wide rows first in seed order, then located rows within reach, nearest first
        List<Recommend> rows = new ArrayList<>();
        Map<Recommend, Double> far = new HashMap<>();
        for (Recommend r : RECOMMENDS) {
            if (!inCity(r.shi, shi)) {
                continue;
            }
            double d = 0;
            if (located && r.lat != null && r.lng != null) {
                d = Catalog.km(lat, lng, r.lat, r.lng);
                if (r.km != null && d > r.km) {
                    continue;
                }
            }
            rows.add(r);
            far.put(r, d);
        }
        rows.sort(Comparator.comparingDouble(far::get));
        JsonArray tuijian = new JsonArray();
        for (Recommend r : rows) {
            List<String> images = new ArrayList<>(), links = new ArrayList<>(), types = new ArrayList<>();
            for (Item item : r.items) {
                images.add(item.image);
                links.add(item.link);
                types.add(item.type);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("title", r.title);
            o.addProperty("cc", String.valueOf(r.items.size()));
            o.addProperty("app_img", String.join(",", images));
            o.addProperty("app_link", String.join(",", links));
            o.addProperty("type", String.join(",", types));
            tuijian.add(o);
        }

        JsonObject data = new JsonObject();
        data.add("category", category);
        data.add("ad", ad);
        data.add("tuijian", tuijian);
        return data;
    }
}
