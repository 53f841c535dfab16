// A stand-in for the mall server: a small in-memory HTTP server for tests, seeded from /mall-seed.json.
// Each area class (AccountApi, ...) registers its paths with MallServer.on; the seed's img/ and event/ paths become
// URLs on this server (MediaApi).
package com.evritec.mall.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MallServer {

    /** One endpoint: gets the request params, returns the answer's "data" or throws {@link Fail}. */
    public interface Handler {
        Object handle(Map<String, String> params);
    }

    /** A failed call: answered as code 1 (or the given code) with this (Chinese) message. */
    public static final class Fail extends RuntimeException {
        final int code;

        public Fail(String message) {
            this(1, message);
        }

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A handler's answer sent as an HTML page. */
    static final class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }
    }

    /** An answer with fields beside "data" at the top level (storeList_V3 carries "time" there). */
    static final class Top {
        final Object data;
        final JsonObject fields;

        Top(Object data, JsonObject fields) {
            this.data = data;
            this.fields = fields;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Object LOCK = new Object();
    private static final Map<String, Handler> PATHS = new HashMap<>();
    /** Param holding a multipart request's Content-Type, a newline, then its body; a handler answering byte[] sends an image. */
    static final String MULTIPART = "multipart";
    private static String base;
    /** Paths (last segment, e.g. "main_V3") that answer HTTP 500 while listed: a test's failed request. */
    public static final Set<String> BROKEN = ConcurrentHashMap.newKeySet();
    /** Each request as "METHOD /path?query", in order. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    private MallServer() {
    }

    public static synchronized String start() {
        if (base != null) {
            return base;
        }
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String at = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
        JsonObject seed = loadSeed();
        MediaApi.init(seed, at);
        Catalog.init(seed);
        AccountApi.init(seed);
        HomeApi.init(seed);
        StoreApi.init(seed);
        PersonalApi.init(seed);
        BrowseApi.init(seed);
        OrderApi.init(seed);
        server.createContext("/", MallServer::serve);
        server.start();
        base = at;
        System.setProperty("mall.base", base);
        return base;
    }

    /** The last SMS code sent to this phone, or null. */
    public static String smsCode(String phone) {
        synchronized (LOCK) {
            return AccountApi.smsCode(phone);
        }
    }

    static void on(String path, Handler handler) {
        PATHS.put(path, handler);
    }

    /** A request param, "" when absent. */
    static String param(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    private static JsonObject loadSeed() {
        InputStream in = MallServer.class.getResourceAsStream("/mall-seed.json");
        if (in == null) {
            throw new IllegalStateException("mall-seed.json not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            REQUESTS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (BROKEN.contains(name)) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod()) && type != null
                    && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            } else if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                params.put(MULTIPART, type + "\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            }
            // a directory registered whole (img/, event/) gets the file name as "name"; other paths go by their last segment
            Handler handler = PATHS.get(path.substring(1, path.lastIndexOf('/') + 1));
            if (handler != null) {
                params.put("name", name);
            } else {
                handler = PATHS.get(name);
            }
            if (handler == null) {
                throw new Fail("接口不存在");
            }
            Object data;
            synchronized (LOCK) {
                data = handler.handle(params);
            }
            if (data instanceof Page) {
                data = ((Page) data).html.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            } else if (data instanceof byte[]) {
                byte[] image = (byte[]) data;
                boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
                exchange.getResponseHeaders().set("Content-Type", png ? "image/png" : "image/jpeg");
            }
            if (data instanceof byte[]) {
                byte[] body = (byte[]) data;
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                return;
            }
            if (data instanceof Top) {
                for (Map.Entry<String, JsonElement> e : ((Top) data).fields.entrySet()) {
                    answer.add(e.getKey(), e.getValue());
                }
                data = ((Top) data).data;
            }
            JsonElement json = data == null ? new JsonObject() : GSON.toJsonTree(data);
            answer.addProperty("code", 0);
            answer.addProperty("error", "");
            answer.add("data", json);
        } catch (Fail e) {
            answer.addProperty("code", e.code);
            answer.addProperty("error", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.addProperty("code", 1);
            answer.addProperty("error", "服务器错误");
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
