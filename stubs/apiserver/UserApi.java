// Stand-in for the app's REST API server: the user side paths (account, sign-in helpers, points,
// gifts and orders, delivery addresses, feedback, about, update check). Parameter names are those
// DefaultApiService.buildParams makes from the request models; data fields are the bean property
// names of the app's api.infos models.
package apiserver;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UserApi {
    /** Points a daily sign gives. */
    static final int SIGN_POINTS = 5;
    /** Code the app reads as "wrong pay password" (GiftBuyInfoActivity, MyIntegralGiveActivity). */
    static final int BAD_PAY_PASSWORD = 900006;

    /** A third-party account bound to a user (/api/user/open/bind). */
    static class OpenBind {
        long id;
        long uid;
        String source;
        String openId;
        String token;
    }

    static class Address {
        long id;
        long uid;
        String consignee;
        String phoneNumber;
        String district;
        String address;
        String postCode;
        boolean def;
    }

    static class Gift {
        long id;
        String name;
        String detail;
        String imgPath;
        int price;
        int stock;
    }

    static class GiftOrder {
        long id;
        long uid;
        String name;
        String detail;
        String imgPath;
        int price;
        String consignee;
        String address;
        Date orderTime = new Date();
    }

    static class Feedback {
        long id;
        String content;
    }

    static void register(final ApiServer server) {
        final Store store = server.store();
        seedGifts(server);

        // ---------- account ----------
        server.route("/api/user/me", call -> call.requireUser().toInfo());

        server.route("/api/systime", call -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("time", System.currentTimeMillis());
            return m;
        });

        server.route("/api/user/phone-code", call -> {
            checkSign(call, call.param("client") + call.param("phoneNumber"));
            String phone = call.require("phoneNumber");
            store.sendPhoneCode(phone);
            return null;
        });

        server.route("/api/user/register", call -> {
            checkSign(call, call.param("client") + call.param("userName") + call.param("password"));
            String userName = call.require("userName");
            String password = call.require("password");
            String no = call.param("no");
            if (store.userByLogin(userName) != null || store.userByNo(no) != null) {
                throw new ApiError(1, "用户名已存在");
            }
            User u = new User();
            if (no == null || no.isEmpty()) {
                // an account of its own: the user name is a phone number proved by its SMS code
                if (!store.usePhoneCode(userName, call.param("phoneCode"))) {
                    throw new ApiError(1, "验证码错误");
                }
                u.phoneNumber = userName;
            } else {
                // an account made for a third-party login (DefaultApiService.thirdLogin)
                u.no = no;
            }
            u.userName = userName;
            u.password = password;
            u.nickName = call.param("nickName");
            Long fid = call.longParam("fid");
            if (fid != null && store.userById(fid) == null) {
                throw new ApiError(1, "邀请人不存在");
            }
            store.addUser(u);
            return u.toInfo();
        });

        server.route("/api/user/password/reset", call -> {
            checkSign(call, call.param("client") + call.param("phoneNumber") + call.param("password") + call.param("code"));
            String phone = call.require("phoneNumber");
            User u = store.userByPhone(phone);
            if (u == null && call.param("password") != null) {
                throw new ApiError(1, "该手机号未注册");
            }
            if (!store.usePhoneCode(phone, call.param("code"))) {
                throw new ApiError(1, "验证码错误");
            }
            String password = call.param("password");
            if (password == null) {
                // no password: the phone is bound to the signed-in user (BindPhoneActivity)
                User me = call.requireUser();
                if (u != null && u != me) {
                    throw new ApiError(1, "该手机号已被绑定");
                }
                me.phoneNumber = phone;
            } else if (call.intParam("type", 1) == 2) {
                u.payPassword = password;
            } else {
                u.password = password;
            }
            return null;
        });

        server.route("/api/user/password/change", call -> {
            User u = call.requireUser();
            String password = call.require("password");
            if (!u.password.equals(call.param("oldPassword"))) {
                throw new ApiError(1, "原密码错误");
            }
            u.password = password;
            return null;
        });

        server.route("/api/user/is-open", call -> {
            checkSign(call, call.param("client") + call.param("userName"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("result", store.userByLogin(call.param("userName")) != null);
            return m;
        });

        server.route("/api/user/open/is-bind", call -> {
            String token = call.param("accessToken");
            String source = call.param("source");
            checkSign(call, call.param("client") + token + source);
            Map<String, Object> m = new LinkedHashMap<>();
            OpenBind bind = null;
            for (Object o : store.table("openBinds").values()) {
                OpenBind b = (OpenBind) o;
                if (b.source != null && b.source.equals(source) && b.token != null && b.token.equals(token)) {
                    bind = b;
                }
            }
            User u = bind == null ? null : store.userById(bind.uid);
            m.put("result", u != null);
            if (u != null) {
                m.put("userName", u.userName);
            }
            return m;
        });

        server.route("/api/user/open/bind", call -> {
            User u = call.requireUser();
            String openId = call.require("openId");
            Map<Long, OpenBind> binds = store.table("openBinds");
            OpenBind bind = null;
            for (OpenBind b : binds.values()) {
                if (openId.equals(b.openId)) {
                    if (b.uid != u.uid) {
                        throw new ApiError(1, "该账号已绑定其他用户");
                    }
                    bind = b;
                }
            }
            if (bind == null) {
                bind = new OpenBind();
                bind.id = store.nextId("openBind");
                bind.uid = u.uid;
                bind.openId = openId;
                binds.put(bind.id, bind);
            }
            bind.source = call.param("source");
            bind.token = call.param("token");
            return null;
        });

        server.route("/api/user/avatar/save", call -> {
            User u = call.requireUser();
            byte[] data;
            try {
                data = Base64.getMimeDecoder().decode(call.require("data"));
            } catch (IllegalArgumentException e) {
                throw new ApiError(1, "头像数据错误");
            }
            long n = store.nextId("avatar");
            u.avatarUrl = server.saveFile("avatar-" + u.uid + "-" + n + ".jpg", "image/jpeg", data);
            return null;
        });

        server.route("/api/user/avatar/get", call -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Long uid : call.longParams("uids")) {
                User u = store.userById(uid);
                if (u != null) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("uid", u.uid);
                    m.put("url", u.avatarUrl);
                    out.add(m);
                }
            }
            return out;
        });

        server.route("/api/user/edit", call -> {
            User u = call.requireUser();
            if (call.param("nickName") != null) {
                u.nickName = call.param("nickName");
            }
            if (call.param("name") != null) {
                u.name = call.param("name");
            }
            if (call.param("gender") != null) {
                u.gender = call.intParam("gender");
            }
            if (call.param("school") != null) {
                u.school = call.param("school");
            }
            if (call.param("grade") != null) {
                u.grade = call.param("grade");
            }
            if (call.param("clzss") != null) {
                u.clzss = call.param("clzss");
            }
            return null;
        });

        server.route("/api/user/daily-sign", call -> {
            User u = call.requireUser();
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            if (today.equals(u.lastSignDay)) {
                throw new ApiError(1, "今天已经签到过了");
            }
            u.lastSignDay = today;
            store.addPoints(u, SIGN_POINTS, "每日签到");
            return SIGN_POINTS;
        });

        // ---------- points ----------
        server.route("/api/gift/query/integral", call -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("integral", call.requireUser().integral);
            return m;
        });

        server.route("/api/gift/query/integral/log", call -> {
            // logType 1: points got, 2: points spent
            User u = call.requireUser();
            Integer logType = call.intParam("logType");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.PointsLog log : store.pointsLog) {
                if (log.uid != u.uid || (logType != null && (log.integral >= 0 ? 1 : 2) != logType)) {
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("integral", log.integral);
                m.put("description", log.description);
                m.put("logTime", log.logTime);
                list.add(m);
            }
            Collections.reverse(list);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("list", list);
            return m;
        });

        server.route("/api/gift/statistics", call -> {
            long uid = call.longParam("uid", 0);
            int in = 0;
            int out = 0;
            for (Store.PointsLog log : store.pointsLog) {
                if (log.uid != uid) {
                    continue;
                }
                if (log.integral >= 0) {
                    in += log.integral;
                } else {
                    out -= log.integral;
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("inIntegral", in);
            m.put("outIntegral", out);
            return m;
        });

        server.route("/api/gift/give", call -> {
            User u = call.requireUser();
            checkPayPassword(u, call.param("payPassword"));
            int num = call.intParam("giveNum", 0);
            if (num <= 0) {
                throw new ApiError(1, "转赠积分必须大于0");
            }
            User donee = store.userByNo(call.param("doneeNo"));
            if (donee == null) {
                throw new ApiError(1, "受赠用户不存在");
            }
            if (donee == u) {
                throw new ApiError(1, "不能转赠给自己");
            }
            if (u.integral < num) {
                throw new ApiError(1, "积分不足");
            }
            store.addPoints(u, -num, "转赠给" + donee.displayName());
            store.addPoints(donee, num, u.displayName() + "转赠");
            return null;
        });

        // ---------- gifts ----------
        server.route("/api/gift/query/gift", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object o : store.table("gifts").values()) {
                list.add(giftInfo(server, (Gift) o));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("list", list);
            return m;
        });

        server.route("/api/gift/change", call -> {
            User u = call.requireUser();
            checkPayPassword(u, call.param("payPassword"));
            Gift g = (Gift) store.table("gifts").get(call.longParam("giftId"));
            if (g == null) {
                throw new ApiError(1, "礼品不存在");
            }
            int num = call.intParam("exchangeNum", 0);
            if (num <= 0) {
                throw new ApiError(1, "兑换数量必须大于0");
            }
            if (g.stock < num) {
                throw new ApiError(1, "库存不足");
            }
            int cost = g.price * num;
            if (u.integral < cost) {
                throw new ApiError(1, "积分不足");
            }
            g.stock -= num;
            store.addPoints(u, -cost, "兑换" + g.name);
            GiftOrder order = new GiftOrder();
            order.id = store.nextId("giftOrder");
            order.uid = u.uid;
            order.name = g.name;
            order.detail = g.detail;
            order.imgPath = g.imgPath;
            order.price = cost;
            order.consignee = call.param("consignee");
            String area = call.param("areaName");
            String address = call.param("address");
            order.address = (area == null ? "" : area + " ") + (address == null ? "" : address);
            store.table("giftOrders").put(order.id, order);
            return null;
        });

        server.route("/api/gift/query/order", call -> {
            User u = call.requireUser();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object o : store.table("giftOrders").values()) {
                GiftOrder order = (GiftOrder) o;
                if (order.uid != u.uid) {
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("name", order.name);
                m.put("detail", order.detail);
                m.put("imgPath", server.baseUrl() + order.imgPath);
                m.put("price", order.price);
                m.put("status", "0"); // every order is still being exchanged
                m.put("consignee", order.consignee);
                m.put("address", order.address);
                m.put("orderTime", order.orderTime);
                list.add(m);
            }
            Collections.reverse(list);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("list", list);
            return m;
        });

        // ---------- delivery addresses ----------
        server.route("/api/user/my/recipient/list", call -> {
            User u = call.requireUser();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object o : store.table("addresses").values()) {
                Address a = (Address) o;
                if (a.uid == u.uid) {
                    list.add(addressInfo(a));
                }
            }
            return list;
        });

        server.route("/api/user/my/recipient/add", call -> {
            User u = call.requireUser();
            Address a = new Address();
            a.id = store.nextId("address");
            a.uid = u.uid;
            fillAddress(store, call, a);
            store.table("addresses").put(a.id, a);
            return null;
        });

        server.route("/api/user/my/recipient/edit", call -> {
            User u = call.requireUser();
            fillAddress(store, call, myAddress(store, call, u));
            return null;
        });

        server.route("/api/user/my/recipient/del", call -> {
            User u = call.requireUser();
            store.table("addresses").remove(myAddress(store, call, u).id);
            return null;
        });

        // ---------- settings ----------
        server.route("/api/feedback/save", call -> {
            Feedback f = new Feedback();
            f.id = store.nextId("feedback");
            f.content = call.require("content");
            store.table("feedback").put(f.id, f);
            return null;
        });

        // read once; also served as a page at /files/about.html (the seeded ad's link)
        final String about;
        try (InputStream in = UserApi.class.getResourceAsStream("about.html")) {
            about = ApiServer.readBody(in);
        } catch (IOException e) {
            throw new IllegalStateException("about.html unreadable", e);
        }
        server.saveFile("about.html", "text/html; charset=utf-8", about.getBytes(StandardCharsets.UTF_8));
        server.route("/api/about", call -> about);

        server.route("/api/check-update", call -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("versionCode", server.latestVersionCode);
            m.put("version", server.latestVersionName);
            m.put("explain", server.latestExplain);
            m.put("forcibly", server.latestForcibly);
            List<String> urls = new ArrayList<>();
            urls.add(server.baseUrl() + "/files/pelvelix.apk");
            m.put("urls", urls);
            m.put("name", "pelvelix");
            m.put("publicTime", System.currentTimeMillis());
            Store.StoredFile apk = store.files.get("pelvelix.apk");
            m.put("size", apk == null ? 0 : apk.data.length);
            return m;
        });
    }

    /** The sign the app sends: md5 of the fields + clientSecret; the client must be this server's client id. */
    private static void checkSign(Call call, String fields) throws ApiError {
        ApiServer server = call.server();
        if (!server.clientId().equals(call.param("client"))
                || !ApiServer.md5(fields + server.clientSecret()).equalsIgnoreCase(String.valueOf(call.param("sign")))) {
            throw new ApiError(1, "签名错误");
        }
    }

    private static void checkPayPassword(User u, String payPassword) throws ApiError {
        if (u.payPassword == null || u.payPassword.isEmpty() || !u.payPassword.equals(payPassword)) {
            throw new ApiError(BAD_PAY_PASSWORD, "支付密码错误");
        }
    }

    private static Address myAddress(Store store, Call call, User u) throws ApiError {
        Address a = (Address) store.table("addresses").get(call.longParam("id"));
        if (a == null || a.uid != u.uid) {
            throw new ApiError(1, "地址不存在");
        }
        return a;
    }

    private static void fillAddress(Store store, Call call, Address a) throws ApiError {
        a.consignee = call.require("consignee");
        a.phoneNumber = call.require("phoneNumber");
        a.district = call.param("district");
        a.address = call.require("address");
        a.postCode = call.param("postCode");
        Boolean def = call.boolParam("def");
        a.def = def != null && def;
        if (a.def) {
            // one default address per user
            for (Object o : store.table("addresses").values()) {
                Address other = (Address) o;
                if (other.uid == a.uid && other != a) {
                    other.def = false;
                }
            }
        }
    }

    private static Map<String, Object> addressInfo(Address a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("uid", a.uid);
        m.put("consignee", a.consignee);
        m.put("phoneNumber", a.phoneNumber);
        m.put("district", a.district);
        m.put("address", a.address);
        m.put("postCode", a.postCode);
        m.put("def", a.def);
        return m;
    }

    private static Map<String, Object> giftInfo(ApiServer server, Gift g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("name", g.name);
        m.put("detail", g.detail);
        m.put("imgPath", server.baseUrl() + g.imgPath);
        m.put("price", g.price);
        m.put("stock", g.stock);
        return m;
    }

    /** Adds a gift to the store's catalogue, with a plain one-colour picture served at /files/. */
    private static void addGift(ApiServer server, String name, String detail, int price, int stock, Color colour) {
        Store store = server.store();
        Gift g = new Gift();
        g.id = store.nextId("gift");
        g.name = name;
        g.detail = detail;
        g.price = price;
        g.stock = stock;
        // kept as a path: the answers prefix it with baseUrl(), known once the server is bound
        server.saveFile("gift-" + g.id + ".png", "image/png", ApiServer.plainPng(64, 64, colour));
        g.imgPath = "/files/gift-" + g.id + ".png";
        store.table("gifts").put(g.id, g);
    }

    static class Catalogue {
        List<Map<String, Object>> gifts;
    }

    /** The catalogue the stand-in ships: gifts.json beside this class. */
    private static void seedGifts(ApiServer server) {
        InputStream in = UserApi.class.getResourceAsStream("gifts.json");
        Catalogue catalogue = server.gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Catalogue.class);
        for (Map<String, Object> g : catalogue.gifts) {
            addGift(server, (String) g.get("name"), (String) g.get("detail"), ((Number) g.get("price")).intValue(),
                    ((Number) g.get("stock")).intValue(), new Color(Integer.parseInt((String) g.get("colour"), 16)));
        }
    }
}
