// Mall server stand-in: The shared seed catalogue (stores, goods, comments, events), loaded once; lookups for the area classes.
package com.evritec.mall.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {

    private static final Map<String, JsonObject> STORES = new LinkedHashMap<>();
    private static final Map<String, JsonObject> GOODS = new LinkedHashMap<>();
    private static final List<JsonObject> COMMENTS = new ArrayList<>();
    private static final List<JsonObject> EVENTS = new ArrayList<>();

    private Catalog() {
    }

    static void init(JsonObject seed) {
        for (JsonObject o : list(seed, "stores")) {
            STORES.put(o.get("id").getAsString(), o);
        }
        for (JsonObject o : list(seed, "goods")) {
            GOODS.put(o.get("id").getAsString(), o);
        }
        COMMENTS.addAll(list(seed, "comments"));
        EVENTS.addAll(list(seed, "events"));
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (seed.has(key)) {
            for (JsonElement e : seed.getAsJsonArray(key)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The store with this id, or null. */
    static JsonObject store(String id) {
        return STORES.get(id);
    }

    /** The goods (or takeaway product or service) with this id, or null. */
    static JsonObject goods(String id) {
        return GOODS.get(id);
    }

    static List<JsonObject> stores() {
        return Collections.unmodifiableList(new ArrayList<>(STORES.values()));
    }

    static List<JsonObject> goods() {
        return Collections.unmodifiableList(new ArrayList<>(GOODS.values()));
    }

    /** Live list: an endpoint adding a comment (userCommentSend) may add to it. */
    static List<JsonObject> comments() {
        return COMMENTS;
    }

    static List<JsonObject> events() {
        return Collections.unmodifiableList(EVENTS);
    }

    /** A field of a seed or answer object as text, "" when absent. */
    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Text (a field or a param) as a number, null when absent or not a number. */
    static Double parse(String text) {
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Text as a number, 0 when absent or not a number. */
    static double number(String text) {
        Double d = parse(text);
        return d == null ? 0 : d;
    }

    /** A field as a number, 0 when absent or not a number. */
    static double number(JsonObject o, String key) {
        return number(text(o, key));
    }

    /** The time now as the app shows it. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Great-circle kilometres between two points. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
