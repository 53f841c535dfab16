// Mall server stand-in: Users, SMS codes, login and the account screens.
package com.evritec.mall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.evritec.mall.server.MallServer.param;

final class AccountApi {

    static final class User {
        String id, phone, password, name, image;
        /** The user's addresses; the one with "def" "1" is the default. */
        List<JsonObject> addresses = new ArrayList<>();
    }

    /** The last code sent to a phone, and for which type. */
    private static final class Sms {
        final String type, code;

        Sms(String type, String code) {
            this.type = type;
            this.code = code;
        }
    }

    /**
     * Accounts live only in memory, seeded by init, and nothing is written to storage, so every
     * registration and change is lost when the process ends.
     */
    static final Map<String, User> USERS = new LinkedHashMap<>();
    private static final Map<String, Sms> CODES = new HashMap<>();
    /** "type|phone" proven by checkCode, used once by updateRetPw / updatePhone. */
    private static final Set<String> VERIFIED = new HashSet<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void init(JsonObject seed) {
        if (seed.has("users")) {
            for (JsonElement e : seed.getAsJsonArray("users")) {
                User u = MallServer.GSON.fromJson(e, User.class);
                USERS.put(u.id, u);
            }
        }
        MallServer.on("sendsms", AccountApi::sendsms);
        MallServer.on("appreg", AccountApi::appreg);
        MallServer.on("bjLogin", AccountApi::bjLogin);
        MallServer.on("appLogin", AccountApi::appLogin);
        MallServer.on("checkCode", AccountApi::checkCode);
        MallServer.on("updateRetPw", AccountApi::updateRetPw);
        MallServer.on("updatePw", AccountApi::updatePw);
        MallServer.on("updateName", AccountApi::updateName);
        MallServer.on("updatePhone", AccountApi::updatePhone);
        MallServer.on("getMemberInfo", AccountApi::getMemberInfo);
    }

    /**
     * This helper has no counterpart in a real server: it lets a test read the code that sendsms
     * would have texted.
     */
    static String smsCode(String phone) {
        Sms sms = CODES.get(phone);
        return sms == null ? null : sms.code;
    }

    static User byPhone(String phone) {
        for (User u : USERS.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** The user named by the "idtoken" param, or Fail. */
    static User user(Map<String, String> p) {
        String plain = Token.decode(param(p, "idtoken"));
        User u = plain == null ? null : USERS.get(plain.split("\\|")[0]);
        if (u == null) {
            throw new MallServer.Fail("登录已失效,请重新登录");
        }
        return u;
    }

    private static String phone(Map<String, String> p, String name) {
        String phone = param(p, name).trim();
        if (!phone.matches("1\\d{10}")) {
            throw new MallServer.Fail("请输入正确的手机号码");
        }
        return phone;
    }

    private static String password(Map<String, String> p, String name) {
        String pwd = param(p, name);
        if (pwd.isEmpty()) {
            throw new MallServer.Fail("密码不能为空");
        }
        return pwd;
    }

    /** Checks and uses up the code sent to this phone for this type. */
    private static void useCode(String phone, String type, String code) {
        Sms sms = CODES.get(phone);
        if (code.isEmpty() || sms == null || !sms.type.equals(type) || !sms.code.equals(code.trim())) {
            throw new MallServer.Fail("验证码错误");
        }
        CODES.remove(phone);
    }

    private static JsonObject login(User u) {
        JsonObject data = new JsonObject();
        data.addProperty("idtoken", Token.encode(u.id + "|" + u.phone));
        data.addProperty("userPhone", u.phone);
        return data;
    }

    private static User newUser(String phone, String pwd) {
        int max = 0;
        for (String id : USERS.keySet()) {
            max = Math.max(max, Integer.parseInt(id));
        }
        User u = new User();
        u.id = String.valueOf(max + 1);
        u.phone = phone;
        u.password = pwd;
        u.name = phone;
        u.image = "";
        USERS.put(u.id, u);
        return u;
    }

    // type 1 register, 2 find password, 3 quick login, 5 current phone, 6 new phone
    private static Object sendsms(Map<String, String> p) {
        String phone = phone(p, "phone");
        String type = param(p, "type");
        boolean known = byPhone(phone) != null;
        switch (type) {
            case "1":
            case "6":
                if (known) {
                    throw new MallServer.Fail("该手机号已注册");
                }
                break;
            case "2":
            case "5":
                if (!known) {
                    throw new MallServer.Fail("该手机号未注册");
                }
                break;
            case "3":
                break;
            default:
                throw new MallServer.Fail("验证码类型错误");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, new Sms(type, code));
        System.out.println("SMS to " + phone + ": " + code);
        return null;
    }

    private static Object appreg(Map<String, String> p) {
        String phone = phone(p, "phone");
        String pwd = password(p, "pwd");
        if (byPhone(phone) != null) {
            throw new MallServer.Fail("该手机号已注册");
        }
        useCode(phone, "1", param(p, "code"));
        return login(newUser(phone, pwd));
    }

    private static Object bjLogin(Map<String, String> p) {
        String phone = phone(p, "phone");
        useCode(phone, "3", param(p, "code"));
        User u = byPhone(phone);
        return login(u != null ? u : newUser(phone, ""));
    }

    private static Object appLogin(Map<String, String> p) {
        String phone = phone(p, "phone");
        String pwd = password(p, "pwd");
        User u = byPhone(phone);
        if (u == null) {
            throw new MallServer.Fail("该手机号未注册");
        }
        if (u.password.isEmpty() || !u.password.equals(pwd)) {
            throw new MallServer.Fail("密码错误");
        }
        return login(u);
    }

    private static Object checkCode(Map<String, String> p) {
        String phone = phone(p, "phone");
        String type = param(p, "codetype");
        if (type.equals("5") && !user(p).phone.equals(phone)) {
            throw new MallServer.Fail("手机号与当前账号不符");
        }
        useCode(phone, type, param(p, "code"));
        VERIFIED.add(type + "|" + phone);
        return null;
    }

    private static Object updateRetPw(Map<String, String> p) {
        String phone = phone(p, "hphone");
        String pwd = password(p, "pwd");
        User u = byPhone(phone);
        if (u == null) {
            throw new MallServer.Fail("该手机号未注册");
        }
        if (!VERIFIED.remove("2|" + phone)) {
            throw new MallServer.Fail("请先验证手机号");
        }
        u.password = pwd;
        return null;
    }

    private static Object updatePw(Map<String, String> p) {
        User u = user(p);
        if (u.password.isEmpty() || !u.password.equals(param(p, "pwd"))) {
            throw new MallServer.Fail("原密码错误");
        }
        u.password = password(p, "newpwd");
        return null;
    }

    private static Object updateName(Map<String, String> p) {
        User u = user(p);
        String name = param(p, "name").trim();
        if (name.isEmpty()) {
            throw new MallServer.Fail("昵称不能为空");
        }
        u.name = name;
        return null;
    }

    private static Object updatePhone(Map<String, String> p) {
        User u = user(p);
        String phone = phone(p, "newPhone");
        if (byPhone(phone) != null) {
            throw new MallServer.Fail("该手机号已注册");
        }
        if (!VERIFIED.remove("6|" + phone)) {
            throw new MallServer.Fail("请先验证新手机号");
        }
        u.phone = phone;
        return null;
    }

    // PersonalCenter reads orderCount (4 counts as strings), pStore, defLocation; MainActivity reads defLocation
    // a bad or missing idtoken answers code 2, which the callers take as logged out
    private static Object getMemberInfo(Map<String, String> p) {
        try {
            user(p);
        } catch (MallServer.Fail e) {
            throw new MallServer.Fail(2, e.getMessage());
        }
        JsonObject data = new JsonObject();
        data.add("orderCount", OrderApi.counts(user(p).id));
        data.add("pStore", PersonalApi.pointsStore());
        JsonObject def = new JsonObject();
        for (JsonObject a : user(p).addresses) {
            if ("1".equals(a.get("def").getAsString())) {
                def = a;
            }
        }
        data.add("defLocation", def);
        return data;
    }
}
