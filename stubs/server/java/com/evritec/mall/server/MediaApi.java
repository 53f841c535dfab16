// Mall server stand-in: The seed's images and web pages on this server's own address. The seed names them as paths
// (img/..., event/...), made URLs on the base here; an image answers a plain placeholder of its kind
// (data/img/*.png), an event page the title and text of the seed entry linking it, and the goods and store pages
// (goodsdetail.php, store.php) the seed's description.
package com.evritec.mall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static com.evritec.mall.server.Catalog.text;
import static com.evritec.mall.server.MallServer.param;

final class MediaApi {

    /** Placeholder file per image kind, the name's part before the first '_' or '.'. */
    private static final Map<String, String> KINDS = new HashMap<>();
    /** Event page file name to the seed entry linking it with a title. */
    private static final Map<String, JsonObject> EVENTS = new HashMap<>();

    static {
        String[][] kinds = {{"store", "store"}, {"goods", "goods"}, {"product", "goods"}, {"serve", "goods"},
                {"banner", "banner"}, {"event", "banner"}, {"category", "banner"}, {"splash", "ad"},
                {"comment", "comment"}, {"licence", "licence"}};
        for (String[] k : kinds) {
            KINDS.put(k[0], k[1]);
        }
    }

    private MediaApi() {
    }

    /** Makes every seed path on this server a URL on base; call before the other areas read the seed. */
    static void init(JsonObject seed, String base) {
        localize(seed, base);
        MallServer.on("img/", MediaApi::image);
        MallServer.on("event/", MediaApi::event);
        MallServer.on("goodsdetail.php", MediaApi::goodsPage);
        MallServer.on("store.php", MediaApi::storePage);
    }

    private static JsonElement localize(JsonElement e, String base) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            return s.startsWith("img/") || s.startsWith("event/") ? new JsonPrimitive(base + s) : e;
        }
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (text(o, "link").startsWith("event/") && o.has("title")) {
                EVENTS.putIfAbsent(text(o, "link").substring("event/".length()), o);
            }
            for (String key : new ArrayList<>(o.keySet())) {
                o.add(key, localize(o.get(key), base));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, localize(a.get(i), base));
            }
        }
        return e;
    }

    // params: name, the file name after img/
    private static Object image(Map<String, String> p) {
        String kind = KINDS.get(param(p, "name").split("[_.]")[0]);
        InputStream in = kind == null ? null : MediaApi.class.getResourceAsStream("/img/" + kind + ".png");
        if (in == null) {
            throw new MallServer.Fail("图片不存在");
        }
        try (InputStream png = in) {
            return png.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // params: name, the file name after event/
    private static Object event(Map<String, String> p) {
        JsonObject e = EVENTS.get(param(p, "name"));
        return e == null ? notFound() : page(text(e, "title"), "<p>" + text(e, "text") + "</p>");
    }

    // params: gid, a goods, takeaway product or service id
    private static Object goodsPage(Map<String, String> p) {
        JsonObject g = Catalog.goods(param(p, "gid"));
        if (g == null) {
            return notFound();
        }
        String norms = text(g, "norms");
        return page(text(g, "name"), "<p>" + text(g, "title") + "</p>" + (norms.isEmpty() ? "" : "<p>规格：" + norms + "</p>"));
    }

    // params: id, a store id
    private static Object storePage(Map<String, String> p) {
        JsonObject s = Catalog.store(param(p, "id"));
        return s == null ? notFound() : page(text(s, "name"), "<p>" + text(s, "content") + "</p><p>地址：" + text(s, "address")
                + "</p><p>营业时间：" + text(s, "openTime") + "</p>");
    }

    private static MallServer.Page notFound() {
        return page("未找到", "<p>页面不存在</p>");
    }

    private static MallServer.Page page(String title, String body) {
        return new MallServer.Page("<html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>");
    }
}
