/*
 * Serves every request on one HTTP context. serve logs the request and merges query and form
 * parameters; a key already seen keeps its first value, so the query wins over the body. It then
 * routes the root path to api, known /img/ names to Placeholder, and everything else to page,
 * which gives 404 when it returns null. api runs under the server's lock: it first voids unpaid
 * orders whose deadline is at most a second away, then refuses NEED_LOGIN calls that carry no
 * known token. The products, brands and users maps hold the very objects inside data(), so a
 * change made through either shows in both. Placing an order takes stock and marks its coupon
 * used, and cancelling gives both back.
 */
package com.quabelor.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the shop's HTTP API server (every host in com.quabelor.vecn.url.BaseUrl: member,
 * www, shoping, bill, pay, sms, kuaidi, fav, coupon, comment, appad, shan, tool), which can't be
 * had here. It listens on 127.0.0.1, keeps its state in memory, seeded at start from
 * shop-data.json beside this class ("{base}" in that file becomes this server's base URL), and
 * tells calls apart by the query values c and a (case-insensitive; an absent one is a value of
 * its own), as every base URL is the same one under BaseUrl.DEBUG. Parameters are read from the
 * query string (and a form body, if one comes); api_sign and timestamp are not checked. Answers
 * are JSON with a string "code" ("00000" success) and a "desc". Other paths serve the placeholder
 * PNGs (/img/), the product and info pages (/html/) and the web-pay page (/pay), which answers
 * unpaid: the payment gateway is not rebuilt. SMS codes go to the log and to smsCode(mobile).
 * In seed orders "age" is seconds before the start and "pay_end_second" the seconds left to pay.
 */
public class ShopServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String OK = "00000";
    private static final String TOKEN_ERROR = "令牌错误或过期，请重新登录";
    private static final String H5 = "http://h5.shop.example/";
    private static final String UNPAID = "待支付", TO_SHIP = "待发货", SHIPPED = "已发货", DONE = "已完成",
            VOID = "无效单";
    private static final Set<String> NEED_LOGIN = new HashSet<String>(Arrays.asList("logistics/fast",
            "user/evalbaby", "user/getbaby", "user/syncbaby", "user/check_real_name", "user/add_real_name",
            "user/edit_real_name", "user/checknewuser", "user/getaddress", "user/address", "user/editaddress",
            "user/deladdress", "shoping/addtocart", "shoping/get_user_cart", "shoping/cart_edit_new",
            "order/add_user_order", "pay/payorder", "order/orderlist", "order/odetails", "order/cancelorder",
            "order/delorder", "order/getusernumber", "returngoods/index", "returngoods/trackreturn",
            "coupons/getuserconpon", "coupons/getuseableconpon", "coupons/activatecoupon", "coupons/usecoupons",
            "fav/fav", "fav/cancelfav", "fav/getfav"));

    private final HttpServer server;
    private final String baseUrl;
    private final long start = now();
    private final Random random = new SecureRandom();
    private final JsonObject data;
    private final JsonObject settings;
    private final Map<String, JsonObject> products = new LinkedHashMap<String, JsonObject>();
    private final List<String> accessLog = new ArrayList<String>();
    private final Map<String, JsonObject> brands = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> categories = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> suppliers = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> promotions = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> coupons = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> couponCodes = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
    /** region id -> {name, parent id} */
    private final Map<String, String[]> regions = new HashMap<String, String[]>();
    /** accessToken -> userId */
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** mobile -> {status, code, expiry seconds} */
    private final Map<String, String[]> smsCodes = new HashMap<String, String[]>();
    private final List<JsonObject> events = new ArrayList<JsonObject>();
    private int seq = 100;
    private int lotsLeft;

    public ShopServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        InputStream in = ShopServer.class.getResourceAsStream("shop-data.json");
        data = GSON.fromJson(new String(readAll(in), "UTF-8").replace("{base}", baseUrl), JsonObject.class);
        in.close();
        settings = data.getAsJsonObject("settings");
        seed();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** "http://127.0.0.1:PORT/", the value for BaseUrl.BASE_TEST_URL. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The last SMS code sent to this mobile and not yet used, or null. */
    public synchronized String smsCode(String mobile) {
        String[] sent = smsCodes.get(mobile);
        return sent == null ? null : sent[1];
    }

    /** Leaves an order this many seconds to be paid, as if it had been placed earlier. */
    public synchronized void setPaySecondsLeft(String orderSn, long seconds) {
        orders.get(orderSn).addProperty("_deadline", now() + seconds);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The shop's data as seeded from shop-data.json: its version answer, reviews and the records of
     * brands and products are the ones the shop keeps, so a test may change them between requests.
     */
    public JsonObject data() {
        return data;
    }

    /** The method and address of each request so far, as a web server's access log keeps them. */
    public synchronized List<String> accessLog() {
        return new ArrayList<String>(accessLog);
    }

    /** Puts a product record of shop-data.json's form into the shop. */
    public synchronized void addProduct(JsonObject product) {
        products.put(s(product, "productid"), product);
    }

    public static void main(String[] args) throws IOException {
        ShopServer shop = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[ShopServer] listening on " + shop.getBaseUrl());
    }

    // ---- seed -------------------------------------------------------------------------------

    private void seed() {
        for (JsonElement e : data.getAsJsonArray("regions")) {
            JsonArray r = e.getAsJsonArray();
            regions.put(r.get(0).getAsString(), new String[]{r.get(1).getAsString(), r.get(2).getAsString()});
        }
        index(suppliers, "suppliers", "id");
        index(categories, "categories", "id");
        index(promotions, "promotions", "id");
        index(brands, "brands", "brandId");
        index(products, "products", "productid");
        index(coupons, "coupons", "coupon_id");
        index(couponCodes, "coupon_codes", "code");
        index(users, "users", "userId");
        for (JsonObject b : brands.values()) {
            b.addProperty("begin_time", start - 86400);
            b.addProperty("end_time", start + n(b, "days_left") * 86400L);
        }
        for (JsonObject u : users.values()) {
            tokens.put(s(u, "accessToken"), s(u, "userId"));
            u.remove("accessToken");
        }
        lotsLeft = n(settings, "flash_lots");
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject u = users.get(s(seed, "user"));
            List<JsonObject> lines = new ArrayList<JsonObject>();
            for (JsonElement l : seed.getAsJsonArray("lines")) {
                JsonArray a = l.getAsJsonArray();
                lines.add(obj("productid", a.get(0).getAsString(), "attr", a.get(1).getAsString(), "num", a.get(2).getAsInt()));
            }
            JsonObject o = makeOrder(s(seed, "order_sn"), u, s(seed, "order_type"), lines,
                    find(arr(u, "addresses"), "id", s(seed, "addr")), s(seed, "coupon"), start - n(seed, "age"));
            for (String k : new String[]{"pay_id", "is_invoices", "invoice_type", "invoices_class", "invoice_cpy"}) {
                if (seed.has(k)) {
                    o.add(k, seed.get(k));
                }
            }
            o.addProperty("order_status", s(seed, "status"));
            o.addProperty("_deadline", start + n(seed, "pay_end_second"));
            o.addProperty("_deleted", bool(seed, "deleted"));
            if (seed.has("express")) {
                JsonObject x = seed.getAsJsonObject("express");
                JsonArray trace = new JsonArray();
                for (JsonElement t : x.getAsJsonArray("trace")) {
                    JsonArray step = t.getAsJsonArray();
                    trace.add(obj("time", time(l(o, "_create") + step.get(0).getAsLong() * 3600), "content", step.get(1).getAsString()));
                }
                JsonArray newestFirst = new JsonArray();
                for (int i = trace.size() - 1; i >= 0; i--) {
                    newestFirst.add(trace.get(i));
                }
                o.add("_express", obj("com", s(x, "com"), "nu", s(x, "nu"), "data", newestFirst));
            }
            if (seed.has("return")) {
                JsonObject r = seed.getAsJsonObject("return");
                o.addProperty("retake_status", "1");
                o.add("_return", obj("return_desc", s(r, "return_desc"), "state_desc", s(r, "state_desc"),
                        "time", time(start - n(r, "age"))));
            }
            orders.put(s(o, "order_sn"), o);
        }
    }

    private void index(Map<String, JsonObject> into, String list, String key) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            into.put(s(e.getAsJsonObject(), key), e.getAsJsonObject());
        }
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                accessLog.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            Map<String, String> q = new HashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), q);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parse(new String(body, "UTF-8"), q);
            }
            if (path.isEmpty() || path.equals("/")) {
                JsonObject answer;
                synchronized (this) {
                    answer = api(q);
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes("UTF-8"));
            } else if (path.startsWith("/img/") && data.getAsJsonObject("images").has(path.substring(5))) {
                send(ex, 200, "image/png", Placeholder.png(s(data.getAsJsonObject("images"), path.substring(5))));
            } else {
                String html;
                synchronized (this) {
                    html = page(path, q);
                }
                if (html == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!k.isEmpty() && !into.containsKey(k)) {
                into.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private JsonObject api(Map<String, String> q) {
        expireUnpaid();
        String key = p(q, "c").toLowerCase(Locale.ROOT) + "/" + p(q, "a").toLowerCase(Locale.ROOT);
        String userId = tokens.get(p(q, "accessToken"));
        JsonObject u = userId == null ? null : users.get(userId);
        if (u == null && NEED_LOGIN.contains(key)) {
            return payFailure(key, fail("10003", TOKEN_ERROR));
        }
        switch (key) {
            // catalog
            case "main/": return home();
            case "brand/": return brandList(q);
            case "find/": return ok("", "data", obj("list", data.get("discover")));
            case "deal/detail":
            case "/detail": return detail(q, u);
            case "deal/goodslist": return goodsList(q);
            case "/tg1": return ok("", "baners", banners("tg1"), "cate", data.get("tg1_cates"), "groups", groups(), "products", saleProducts(u));
            case "/faster": return ok("", "baners", banners("faster"), "bands", groups());
            case "/getbeauty": return ok("", "cates", categoryBanners(), "baners", banners("beauty"), "bands", brandBanners());
            case "shan/checkcompete": return checkCompete(u);
            case "/purchase": return flashSale();
            case "tool/randg": return draw();
            case "comment/get_deal_reputation": return reputation(q);
            case "version/": return version();
            case "adsevent/miidi_event": events.add(GSON.toJsonTree(q).getAsJsonObject()); return ok("");
            case "logistics/fast": return logistics(q, u);
            case "/flbanner": return ok("", "banners", banners("rebate"));
            case "/flcatead": return rebateCates();
            case "/fllist": return rebateList(q);
            // users
            case "user/login": return login(q);
            case "user/signup": return signup(q);
            case "user/huconnection": return platformLogin(q);
            case "user/changepwd": return changePassword(q);
            case "sms/sendmsg": return sendSms(q);
            case "user/evalbaby": return evalBaby(q, u);
            case "user/getbaby": return ok("", "data", obj("user", userJson(u), "userBaby", babies(u)));
            case "user/syncbaby": return syncBaby(q, u);
            case "user/check_real_name": return ok("", "data", realName(u));
            case "user/add_real_name":
            case "user/edit_real_name": return setRealName(q, u);
            case "user/checknewuser": return ok("", "data", obj("is_new", count(u, TO_SHIP, SHIPPED, DONE) == 0 ? "1" : "0"));
            case "user/getaddress": return addresses(u);
            case "user/address": return saveAddress(q, u, false);
            case "user/editaddress": return saveAddress(q, u, true);
            case "user/deladdress": return deleteAddress(q, u);
            // cart
            case "shoping/addtocart": return addToCart(q, u);
            case "shoping/get_user_cart": return cart(u);
            case "shoping/cart_edit_new": return editCart(q, u);
            // orders
            case "order/add_user_order": return addOrder(q, u);
            case "pay/payorder": return payFailure(key, payOrder(q, u));
            case "order/orderlist": return orderList(q, u);
            case "order/odetails": return orderDetail(q, u);
            case "order/cancelorder": return cancelOrder(q, u);
            case "order/delorder": return deleteOrder(q, u);
            case "order/getusernumber": return ok("", "data", obj("nopayOrder", String.valueOf(count(u, UNPAID)),
                    "waitReciveOrder", String.valueOf(count(u, TO_SHIP, SHIPPED)), "couponNumber", String.valueOf(usableCoupons(u))));
            case "returngoods/index": return requestReturn(q, u);
            case "returngoods/trackreturn": return trackReturn(q, u);
            // coupons and favourites
            case "coupons/getuserconpon": return userCoupons(u, "1".equals(p(q, "useable")), null);
            case "coupons/getuseableconpon": return userCoupons(u, true, p(q, "pid"));
            case "coupons/activatecoupon": return activateCoupon(q, u, false);
            case "coupons/usecoupons": return activateCoupon(q, u, true);
            case "fav/fav": return addFavourite(q, u);
            case "fav/cancelfav": return cancelFavourite(q, u);
            case "fav/getfav": return favourites(u);
            default: return fail("10001", "unknown action");
        }
    }

    /** A failed payOrder still carries a wxpay object, which the WeChat path reads unguarded. */
    private static JsonObject payFailure(String key, JsonObject answer) {
        if ("pay/payorder".equals(key) && !OK.equals(s(answer, "code")) && !answer.has("wxpay")) {
            answer.add("wxpay", obj("retcode", -1));
        }
        return answer;
    }

    // ---- catalog ----------------------------------------------------------------------------

    private JsonObject home() {
        JsonObject h = data.getAsJsonObject("home");
        JsonArray hot = new JsonArray();
        for (JsonElement id : h.getAsJsonArray("hot")) {
            JsonObject p = products.get(id.getAsString());
            hot.add(obj("imageUrl", img(p), "targetUrl", detailUrl(p), "price", plain(price(p, "")),
                    "original_price", plain(d(p, "origin_price"))));
        }
        return ok("", "data", obj("banner", h.get("banner"), "icon", h.get("icon"), "adv", h.get("adv"),
                "hot", hot, "guide", data.get("guides")));
    }

    private JsonObject brandList(Map<String, String> q) {
        String guide = p(q, "guideId");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject b : brands.values()) {
            if (onSale(b) && (guide.isEmpty() || b.getAsJsonArray("guides").contains(GSON.toJsonTree(guide)))) {
                list.add(b);
            }
        }
        int size = n(settings, "brand_page_size");
        JsonArray rows = new JsonArray();
        for (JsonObject b : page(list, intParam(q, "page", 1), size)) {
            rows.add(brandJson(b));
        }
        return ok("", "data", obj("brand", rows, "total_page", pages(list.size(), size)));
    }

    private JsonObject brandJson(JsonObject b) {
        List<JsonObject> ps = productsOf(s(b, "brandId"));
        double low = Double.MAX_VALUE;
        for (JsonObject p : ps) {
            low = Math.min(low, price(p, ""));
        }
        String lowest = ps.isEmpty() ? "0" : plain(low);
        JsonObject o = obj("brandId", s(b, "brandId"), "name", s(b, "name"), "logo", s(b, "logo"),
                "targetUrl", H5 + "list.html?brandId=" + s(b, "brandId"), "goodsCount", String.valueOf(ps.size()),
                "good_price", lowest, "current_price", lowest, "phone_price", lowest, "is_phone_price", "0",
                "is_new", s(b, "is_new"), "surplus", surplus(b));
        JsonObject promo = promotions.get(s(b, "promotion"));
        if (promo != null) {
            o.add("promotions", obj("name", "discount".equals(s(promo, "type")) ? "满减" : "满赠", "value", s(promo, "title")));
        }
        for (int i = 0; i < 3; i++) {
            o.addProperty("imageUrl_" + i, i < ps.size() ? img(ps.get(i)) : "");
        }
        return o;
    }

    private String surplus(JsonObject b) {
        long left = l(b, "end_time") - now();
        return left >= 86400 ? "剩" + (left + 86399) / 86400 + "天" : "剩" + Math.max(1, (left + 3599) / 3600) + "小时";
    }

    private JsonObject detail(Map<String, String> q, JsonObject u) {
        JsonObject p = products.get(p(q, "productId"));
        if (p == null) {
            return fail("30002", "商品不存在或已下架");
        }
        JsonObject r = ok("", "products", productJson(p, u));
        JsonObject b = brands.get(s(p, "brandId"));
        if (b != null) {
            JsonObject brand = brandJson(b);
            JsonArray others = new JsonArray();
            for (JsonObject other : productsOf(s(b, "brandId"))) {
                if (other != p) {
                    others.add(productJson(other, u));
                }
            }
            brand.add("data", others);
            r.add("brand", brand);
        }
        r.addProperty("supplier", s(supplier(p), "tag"));
        r.addProperty("dealCate", s(categories.get(p.getAsJsonArray("cates").get(0).getAsString()), "dealCate"));
        JsonArray promos = new JsonArray();
        JsonObject promo = promotions.get(s(p, "promotion"));
        if (promo != null) {
            promos.add(obj("type", s(promo, "type"), "title", s(promo, "title")));
        }
        r.add("promotions", promos);
        return r;
    }

    private JsonObject productJson(JsonObject p, JsonObject u) {
        String id = s(p, "productid");
        JsonArray images = new JsonArray();
        for (JsonElement url : p.getAsJsonArray("images")) {
            images.add(obj("url", url.getAsString()));
        }
        JsonObject b = brands.get(s(p, "brandId"));
        List<JsonObject> reviews = reviewsOf(id);
        JsonArray comments = new JsonArray();
        for (JsonObject r : reviews.subList(0, Math.min(5, reviews.size()))) {
            comments.add(reviewJson(r));
        }
        JsonObject o = obj("productid", id, "name", s(p, "name"), "img", img(p), "images", images, "smallImages", images,
                "current_price", price(p, ""), "origin_price", d(p, "origin_price"), "phone_price", price(p, ""),
                "is_phone_price", "0", "is_new", s(p, "is_new"), "is_best", s(p, "is_best"), "is_today", s(p, "is_today"),
                "is_stock", stock(p, ""), "is_fav", u != null && arr(u, "favs").contains(p.get("productid")) ? 1 : 0,
                "if_xqshow", 1, "begin_time", l(b, "begin_time"), "end_time", l(b, "end_time"),
                "xq_url", baseUrl + "html/p" + id + ".html", "sp_url", baseUrl + "html/p" + id + ".html",
                "description", s(p, "description"), "brief", s(p, "brief"), "buy_count", s(p, "buy_count"),
                "free_ship", s(p, "free_ship"), "is_sea_label", sea(p) ? "1" : "0", "is_sea_tips", s(supplier(p), "sea_tips"),
                "comment_num", String.valueOf(reviews.size()), "comment_lists", comments);
        JsonObject sx = p.getAsJsonObject("suxing");
        if (sx != null) {
            JsonArray xs = new JsonArray();
            for (JsonElement e : sx.getAsJsonArray("xxsx")) {
                JsonObject x = e.getAsJsonObject();
                xs.add(obj("id", s(x, "id"), "name", s(x, "name"), "current_price", money(d(x, "price")),
                        "phone_price", money(d(x, "price")), "is_phone_price", "0", "is_stock", n(x, "stock")));
            }
            JsonArray suxing = new JsonArray();
            suxing.add(obj("name", s(sx, "name"), "xxsx", xs));
            o.add("suxing", suxing);
        }
        return o;
    }

    private JsonObject goodsList(Map<String, String> q) {
        final String brandId = p(q, "brandId"), category = p(q, "categoryId"), sort = p(q, "is_sort");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject p : products.values()) {
            boolean match = !brandId.isEmpty() ? brandId.equals(s(p, "brandId"))
                    : category.isEmpty() || "null".equals(category) || inCategory(p, category);
            if (match && onSale(brands.get(s(p, "brandId"))) && !("1".equals(p(q, "is_have")) && stock(p, "") == 0)) {
                list.add(p);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if ("3".equals(sort) || "4".equals(sort)) {
                    int c = Double.compare(price(a, ""), price(b, ""));
                    return "3".equals(sort) ? c : -c;
                }
                int c = Integer.compare(n(a, "buy_count"), n(b, "buy_count"));
                if ("5".equals(sort)) {
                    return c;
                } else if ("6".equals(sort)) {
                    return -c;
                }
                // popularity: the best-rated first, then the best-selling
                int best = s(b, "is_best").compareTo(s(a, "is_best"));
                return best != 0 ? best : -c;
            }
        });
        JsonArray rows = new JsonArray();
        for (JsonObject p : page(list, intParam(q, "page", 1), intParam(q, "count", 20))) {
            rows.add(productJson(p, null));
        }
        JsonObject r = ok("", "products", rows);
        JsonObject b = brands.get(brandId);
        if (b != null) {
            r.addProperty("surplus", surplus(b));
            JsonObject promo = promotions.get(s(b, "promotion"));
            if (promo != null) {
                r.add("discount".equals(s(promo, "type")) ? "fullReduce" : "fullGifts", obj("value", s(promo, "title")));
            }
        }
        return r;
    }

    private JsonArray saleProducts(JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonObject p : products.values()) {
            if (onSale(brands.get(s(p, "brandId")))) {
                a.add(productJson(p, u));
            }
        }
        return a;
    }

    private JsonArray banners(String place) {
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            if (b.remove("places").getAsJsonArray().contains(GSON.toJsonTree(place))) {
                a.add(b);
            }
        }
        return a;
    }

    private JsonArray groups() {
        JsonArray a = new JsonArray();
        for (JsonObject b : brands.values()) {
            if (onSale(b)) {
                a.add(obj("id", s(b, "brandId"), "name", s(b, "name"), "imgurl", s(b, "banner")));
            }
        }
        return a;
    }

    private JsonArray brandBanners() {
        JsonArray a = new JsonArray();
        for (JsonObject b : brands.values()) {
            if (onSale(b)) {
                a.add(obj("id", s(b, "brandId"), "title", s(b, "name"), "type", "2", "url", "",
                        "imageUrl", s(b, "banner"), "imgurl", s(b, "banner")));
            }
        }
        return a;
    }

    private JsonArray categoryBanners() {
        JsonArray a = new JsonArray();
        for (JsonObject c : categories.values()) {
            a.add(obj("id", s(c, "id"), "title", s(c, "name"), "type", "2", "url", "",
                    "imageUrl", s(c, "imgurl"), "imgurl", s(c, "imgurl")));
        }
        return a;
    }

    private boolean flashOpen() {
        return now() >= start - 3600 && now() < start + n(settings, "flash_open_hours") * 3600L;
    }

    private JsonObject checkCompete(JsonObject u) {
        if (u == null) {
            return obj("status", 0, "desc", "请先登录");
        } else if (!flashOpen()) {
            return obj("status", 0, "desc", "闪购活动还未开始");
        } else if (lotsLeft <= 0) {
            return obj("status", 0, "desc", "本场闪购已抢光");
        }
        return obj("status", 1, "desc", "可以参加闪购");
    }

    private JsonObject flashSale() {
        if (!flashOpen()) {
            return fail("30001", "闪购活动还未开始");
        }
        JsonArray deal = new JsonArray();
        for (JsonElement id : data.getAsJsonArray("flash_sale")) {
            JsonObject p = products.get(id.getAsString());
            deal.add(obj("productid", s(p, "productid"), "name", s(p, "name"), "img", img(p),
                    "current_price", price(p, ""), "origin_price", d(p, "origin_price")));
        }
        return ok("", "deal", deal);
    }

    /** The flash-buy lottery: a draw wins while winning lots of the running sale are left. */
    private JsonObject draw() {
        boolean won = flashOpen() && lotsLeft > 0;
        if (won) {
            lotsLeft--;
        }
        return ok(won ? "闪购成功" : "闪购失败", "rand", won ? 1 : 0);
    }

    private JsonObject reputation(Map<String, String> q) {
        List<JsonObject> reviews = reviewsOf(p(q, "productId"));
        Collections.sort(reviews, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return s(b, "time_create").compareTo(s(a, "time_create"));
            }
        });
        int count = Math.max(1, intParam(q, "count", 10)), good = 0;
        double sum = 0;
        for (JsonObject r : reviews) {
            sum += n(r, "point");
            good += n(r, "point") >= 4 ? 1 : 0;
        }
        JsonArray rows = new JsonArray();
        for (JsonObject r : page(reviews, intParam(q, "page", 1), count)) {
            rows.add(reviewJson(r));
        }
        int total = reviews.size();
        return ok("", "data", rows, "total_page", pages(total, count), "total_count", String.valueOf(total),
                "ratio", total == 0 ? "0" : String.valueOf(Math.round(good * 100.0 / total)),
                "avg_point", total == 0 ? 0.0 : Math.round(sum / total * 2) / 2.0);
    }

    private JsonObject version() {
        JsonObject r = data.getAsJsonObject("version").deepCopy();
        r.addProperty("code", OK);
        return r;
    }

    private JsonObject logistics(Map<String, String> q, JsonObject u) {
        JsonObject o = ownOrder(q, u);
        JsonObject x = o == null ? null : o.getAsJsonObject("_express");
        if (x == null) {
            return fail("10002", "暂无物流信息");
        }
        JsonArray list = new JsonArray();
        list.add(obj("status", "200", "nu", s(x, "nu"), "com", s(x, "com"), "message", "ok", "data", x.get("data")));
        return ok("", "orders", list);
    }

    private JsonObject rebateCates() {
        JsonArray ads = new JsonArray();
        for (JsonElement id : data.getAsJsonArray("rebate_cates")) {
            JsonObject c = categories.get(id.getAsString());
            ads.add(obj("id", s(c, "id"), "cate_id", s(c, "id"), "name", s(c, "name"), "imgurl", s(c, "imgurl"), "type", "2"));
        }
        return ok("", "ads", ads);
    }

    private JsonObject rebateList(Map<String, String> q) {
        String cate = p(q, "cateid");
        JsonArray list = new JsonArray();
        for (JsonObject p : products.values()) {
            if (inCategory(p, "80") && (cate.isEmpty() || inCategory(p, cate))) {
                double price = price(p, "");
                list.add(obj("wap_img", img(p), "price", plain(price), "name", s(p, "name"),
                        "rebate_amount", money(price * d(p, "rebate")),
                        "discount", String.format(Locale.ROOT, "%.1f", price / d(p, "origin_price") * 10)));
            }
        }
        return ok("", "products", list);
    }

    // ---- users ------------------------------------------------------------------------------

    private JsonObject login(Map<String, String> q) {
        JsonObject u = userByPhone(p(q, "phone"));
        if (u == null || p(q, "password").isEmpty() || !p(q, "password").equalsIgnoreCase(s(u, "password"))) {
            return fail("20001", "账号或密码错误");
        }
        addFirstBaby(u, p(q, "sex"), p(q, "birthday"));
        return session(u, "登录成功");
    }

    private JsonObject signup(Map<String, String> q) {
        String phone = p(q, "phone");
        if (!phone.matches("1\\d{10}")) {
            return fail("20002", "请输入正确的手机号");
        } else if (userByPhone(phone) != null) {
            return fail("20003", "该手机号已注册");
        } else if (p(q, "password").isEmpty()) {
            return fail("20005", "请输入密码");
        } else if (!useSms(phone, "register", p(q, "verify_code"))) {
            return fail("20004", "验证码错误或已过期");
        }
        JsonObject u = newUser(phone.substring(0, 3) + "****" + phone.substring(7), phone);
        u.addProperty("phone", phone);
        u.addProperty("password", p(q, "password").toLowerCase(Locale.ROOT));
        addFirstBaby(u, p(q, "sex"), p(q, "birthday"));
        return session(u, "注册成功");
    }

    private JsonObject platformLogin(Map<String, String> q) {
        String type = p(q, "type"), openid = p(q, "openid");
        if (!Arrays.asList("sina", "qq", "wx", "alipay").contains(type) || openid.isEmpty()) {
            return fail("20007", "第三方登录失败");
        }
        JsonObject bound = obj("type", type, "openid", openid);
        JsonObject user = null;
        for (JsonObject u : users.values()) {
            if (arr(u, "openids").contains(bound)) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser(p(q, "name").isEmpty() ? "用户" + seq : p(q, "name"), type + "_" + openid);
            arr(user, "openids").add(bound);
        }
        JsonObject r = session(user, "登录成功");
        r.addProperty("session_id", UUID.randomUUID().toString().replace("-", ""));
        return r;
    }

    private JsonObject changePassword(Map<String, String> q) {
        JsonObject u = userByPhone(p(q, "phone"));
        if (u == null) {
            return fail("20006", "该手机号未注册");
        } else if (p(q, "password").isEmpty()) {
            return fail("20005", "请输入密码");
        } else if (!useSms(p(q, "phone"), "pwd", p(q, "verify_code"))) {
            return fail("20004", "验证码错误或已过期");
        }
        u.addProperty("password", p(q, "password").toLowerCase(Locale.ROOT));
        return obj("code", "10000", "desc", "密码修改成功");
    }

    /** The SMS gateway can't be had: the code goes to the log and to smsCode(mobile). */
    private JsonObject sendSms(Map<String, String> q) {
        String mobile = p(q, "mobile"), status = p(q, "status");
        if (!mobile.matches("1\\d{10}") || !("register".equals(status) || "pwd".equals(status))) {
            return fail("20002", "请输入正确的手机号");
        } else if ("register".equals(status) && userByPhone(mobile) != null) {
            return fail("20003", "该手机号已注册");
        } else if ("pwd".equals(status) && userByPhone(mobile) == null) {
            return fail("20006", "该手机号未注册");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(mobile, new String[]{status, code, String.valueOf(now() + n(settings, "sms_valid_seconds"))});
        System.out.println("[ShopServer] SMS to " + mobile + " (" + status + "): " + code);
        return obj("code", "10000", "desc", "验证码已发送");
    }

    private boolean useSms(String mobile, String status, String code) {
        String[] sent = smsCodes.get(mobile);
        if (sent == null || !sent[0].equals(status) || !sent[1].equals(code) || now() > Long.parseLong(sent[2])) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private JsonObject newUser(String nickName, String userName) {
        String id = String.valueOf(10000 + ++seq);
        JsonObject u = obj("userId", id, "phone", "", "email", "", "password", "", "nickName", nickName,
                "userName", userName, "imageUrl", "");
        for (String list : new String[]{"babies", "openids", "favs", "addresses", "cart"}) {
            u.add(list, new JsonArray());
        }
        users.put(id, u);
        return u;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (!phone.isEmpty() && (phone.equals(s(u, "phone")) || phone.equalsIgnoreCase(s(u, "email")))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject session(JsonObject u, String desc) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(u, "userId"));
        return ok(desc, "accessToken", token, "user", userJson(u));
    }

    private JsonObject userJson(JsonObject u) {
        JsonArray babies = arr(u, "babies");
        JsonObject first = babies.size() == 0 ? null : babies.get(0).getAsJsonObject();
        return obj("userId", s(u, "userId"), "phone", s(u, "phone"), "userName", s(u, "userName"),
                "nickName", s(u, "nickName"), "imageUrl", s(u, "imageUrl"), "babyType", first == null ? "" : s(first, "sex"),
                "filter", first == null ? "0" : filter(first));
    }

    /** The client's own rule: pregnant 2; else under 3 years 1, under 6 years 3, older 4 for a boy and 5 for a girl. */
    private static String filter(JsonObject baby) {
        if ("3".equals(s(baby, "sex"))) {
            return "2";
        }
        int years = Period.between(LocalDate.parse(s(baby, "birthday")), LocalDate.now()).getYears();
        return years < 3 ? "1" : years < 6 ? "3" : "1".equals(s(baby, "sex")) ? "4" : "5";
    }

    private JsonArray babies(JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(u, "babies")) {
            a.add(babyJson(e.getAsJsonObject()));
        }
        return a;
    }

    private static JsonObject babyJson(JsonObject b) {
        JsonObject o = b.deepCopy();
        o.addProperty("babyType", s(b, "sex"));
        o.addProperty("filter", filter(b));
        return o;
    }

    private void addFirstBaby(JsonObject u, String sex, String birthday) {
        if (arr(u, "babies").size() == 0 && Arrays.asList("1", "2", "3").contains(sex) && validDate(birthday)) {
            arr(u, "babies").add(obj("babyId", String.valueOf(++seq), "name", "", "sex", sex, "birthday", birthday));
        }
    }

    private JsonObject evalBaby(Map<String, String> q, JsonObject u) {
        String sex = p(q, "sex"), birthday = p(q, "birthday");
        if (!Arrays.asList("1", "2", "3").contains(sex) || !validDate(birthday)) {
            return fail("20008", "请填写宝宝的性别和生日");
        }
        JsonObject baby;
        if ("update".equals(p(q, "evalType"))) {
            baby = find(arr(u, "babies"), "babyId", p(q, "babyId"));
            if (baby == null) {
                return fail("20009", "宝宝信息不存在");
            }
        } else {
            baby = obj("babyId", String.valueOf(++seq));
            arr(u, "babies").add(baby);
        }
        baby.addProperty("name", p(q, "name"));
        baby.addProperty("sex", sex);
        baby.addProperty("birthday", birthday);
        return ok("保存成功", "data", obj("user", userJson(u)));
    }

    private JsonObject syncBaby(Map<String, String> q, JsonObject u) {
        int kind = Arrays.asList("boy", "girl", "pregnant").indexOf(p(q, "sex"));
        String birthday = p(q, "birthday").isEmpty() ? p(q, "birth") : p(q, "birthday");
        if (kind < 0 || !validDate(birthday)) {
            return fail("20008", "请填写宝宝的性别和生日");
        }
        JsonObject baby = obj("babyId", String.valueOf(++seq), "name", "", "sex", String.valueOf(kind + 1), "birthday", birthday);
        JsonArray only = new JsonArray();
        only.add(baby);
        u.add("babies", only);
        return ok("保存成功", "data", babyJson(baby));
    }

    private static boolean validDate(String date) {
        try {
            LocalDate.parse(date);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static JsonObject realName(JsonObject u) {
        JsonObject r = u.getAsJsonObject("real_name");
        return obj("is_real", r == null ? "0" : "1", "real_name", r == null ? "" : s(r, "real_name"),
                "id_card", r == null ? "" : s(r, "id_card"));
    }

    private JsonObject setRealName(Map<String, String> q, JsonObject u) {
        String name = first(q, "real_name", "name"), card = first(q, "id_card", "idcard", "cardid");
        if (name.isEmpty() || !validIdCard(card)) {
            return fail("20010", "请填写正确的姓名和身份证号");
        }
        u.add("real_name", obj("real_name", name, "id_card", card.toUpperCase(Locale.ROOT)));
        return ok("认证成功", "data", realName(u));
    }

    /** An 18-character PRC id: 17 digits and the ISO 7064 mod 11-2 check character. */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    // ---- addresses --------------------------------------------------------------------------

    private JsonObject addresses(JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(u, "addresses")) {
            JsonObject a = addressJson(e.getAsJsonObject());
            if ("1".equals(s(a, "default"))) {
                JsonArray reordered = new JsonArray();
                reordered.add(a);
                reordered.addAll(list);
                list = reordered;
            } else {
                list.add(a);
            }
        }
        return ok("", "addresses", list);
    }

    private JsonObject addressJson(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.addProperty("province", region(s(a, "province_id")));
        o.addProperty("city", region(s(a, "city_id")));
        o.addProperty("area", region(s(a, "area_id")));
        o.addProperty("town", "0".equals(s(a, "town_id")) ? "" : region(s(a, "town_id")));
        o.addProperty("is_allow_cash", allowCash(a));
        return o;
    }

    private String region(String id) {
        String[] r = regions.get(id);
        return r == null ? id : r[0];
    }

    private boolean parentIs(String child, String parent) {
        String[] r = regions.get(child);
        return r != null && r[1].equals(parent);
    }

    private boolean allowCash(JsonObject a) {
        return settings.getAsJsonArray("cash_cities").contains(a.get("city_id"));
    }

    private JsonObject saveAddress(Map<String, String> q, JsonObject u, boolean edit) {
        String province = p(q, "provice"), city = p(q, "city"), area = p(q, "area");
        String town = p(q, "town").isEmpty() ? "0" : p(q, "town"), card = p(q, "cardid");
        if (p(q, "name").isEmpty() || !p(q, "phone").matches("1\\d{10}") || p(q, "address").isEmpty()) {
            return fail("40001", "请填写完整的收货人、手机号和详细地址");
        } else if (!parentIs(province, "0") || !parentIs(city, province) || !parentIs(area, city)
                || !("0".equals(town) || parentIs(town, area))) {
            return fail("40002", "请选择正确的所在地区");
        } else if (!card.isEmpty() && !validIdCard(card)) {
            return fail("40003", "身份证号码不正确");
        }
        JsonArray list = arr(u, "addresses");
        JsonObject a;
        if (edit) {
            a = find(list, "id", p(q, "id"));
            if (a == null) {
                return fail("40004", "地址不存在");
            }
        } else {
            a = obj("id", String.valueOf(++seq), "cardid", "", "default", "0");
            list.add(a);
        }
        a.addProperty("name", p(q, "name"));
        a.addProperty("phone", p(q, "phone"));
        a.addProperty("province_id", province);
        a.addProperty("city_id", city);
        a.addProperty("area_id", area);
        a.addProperty("town_id", town);
        a.addProperty("address", p(q, "address"));
        if (!card.isEmpty()) {
            a.addProperty("cardid", card.toUpperCase(Locale.ROOT));
        }
        if ("1".equals(p(q, "default")) || list.size() == 1) {
            for (JsonElement e : list) {
                e.getAsJsonObject().addProperty("default", "0");
            }
            a.addProperty("default", "1");
        } else if (edit) {
            a.addProperty("default", "0");
        }
        return ok(edit ? "修改成功" : "添加成功", "addr_id", s(a, "id"), "cardid", s(a, "cardid"), "is_allow_cash", allowCash(a));
    }

    private JsonObject deleteAddress(Map<String, String> q, JsonObject u) {
        JsonArray list = arr(u, "addresses");
        JsonObject a = find(list, "id", p(q, "id"));
        if (a == null) {
            return fail("40004", "地址不存在");
        }
        list.remove(a);
        if ("1".equals(s(a, "default")) && list.size() > 0) {
            list.get(0).getAsJsonObject().addProperty("default", "1");
        }
        return ok("删除成功");
    }

    // ---- cart -------------------------------------------------------------------------------

    /** Goods total, 满减 discount, shipping and reached gifts of the lines of one kind (normal or overseas). */
    private static class Bill {
        double total, discount, fee;
        boolean free;
        JsonArray gifts = new JsonArray();
    }

    private Bill bill(List<JsonObject> lines, boolean sea) {
        Bill bill = new Bill();
        Map<String, Double> byPromotion = new LinkedHashMap<String, Double>();
        boolean allFree = !lines.isEmpty();
        for (JsonObject line : lines) {
            JsonObject p = products.get(s(line, "productid"));
            double sum = price(p, s(line, "attr")) * n(line, "num");
            bill.total += sum;
            String promo = s(p, "promotion");
            byPromotion.put(promo, (byPromotion.containsKey(promo) ? byPromotion.get(promo) : 0) + sum);
            allFree &= "1".equals(s(p, "free_ship"));
        }
        for (Map.Entry<String, Double> e : byPromotion.entrySet()) {
            JsonObject promo = promotions.get(e.getKey());
            if (promo != null && e.getValue() >= d(promo, "threshold")) {
                if ("discount".equals(s(promo, "type"))) {
                    bill.discount += d(promo, "minus");
                } else {
                    bill.gifts.add(giftJson(promo));
                }
            }
        }
        bill.free = lines.isEmpty() || allFree || bill.total - bill.discount >= d(settings, sea ? "sea_free_ship_threshold" : "free_ship_threshold");
        bill.fee = bill.free ? 0 : d(settings, sea ? "sea_ship_fee" : "ship_fee");
        return bill;
    }

    private JsonObject giftJson(JsonObject promo) {
        JsonObject g = products.get(s(promo, "gift"));
        return obj("goods_id", s(g, "productid"), "goods_name", s(g, "name"), "gift_price", plain(price(g, "")),
                "gift_num", "1", "gift_minpic", img(g), "gift_maxpic", img(g));
    }

    private List<JsonObject> lines(JsonObject u, boolean sea) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : arr(u, "cart")) {
            if (sea(products.get(s(e.getAsJsonObject(), "productid"))) == sea) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private String shipInfo(boolean sea) {
        return "满" + plain(d(settings, sea ? "sea_free_ship_threshold" : "free_ship_threshold")) + "元包邮，运费"
                + plain(d(settings, sea ? "sea_ship_fee" : "ship_fee")) + "元";
    }

    private String seaLimitMessage() {
        return "海外商品单笔订单金额不能超过" + plain(d(settings, "sea_order_limit")) + "元";
    }

    private JsonObject shipping(Bill bill, boolean sea) {
        return obj("free_ship", bill.free ? "1" : "0", "free_ship_price", money(d(settings, sea ? "sea_ship_fee" : "ship_fee")),
                "nofree_ship_info", shipInfo(sea), "goods_gift", bill.gifts);
    }

    private JsonObject cart(JsonObject u) {
        JsonObject r = ok("");
        for (boolean sea : new boolean[]{false, true}) {
            List<JsonObject> lines = lines(u, sea);
            Bill bill = bill(lines, sea);
            String pre = sea ? "sea_" : "";
            r.addProperty(pre + "total_price", money(bill.total));
            r.addProperty(pre + "sum_discount", money(bill.discount));
            r.addProperty(pre + "free_ship", bill.free ? "1" : "0");
            r.addProperty(pre + "free_ship_price", money(d(settings, sea ? "sea_ship_fee" : "ship_fee")));
            r.addProperty(pre + "nofree_ship_info", shipInfo(sea));
            r.addProperty(pre + "free_ship_info", bill.free ? "已免运费" : shipInfo(sea));
            Map<String, JsonArray> bySupplier = new LinkedHashMap<String, JsonArray>();
            for (JsonObject line : lines) {
                String id = s(products.get(s(line, "productid")), "supplier");
                if (!bySupplier.containsKey(id)) {
                    bySupplier.put(id, new JsonArray());
                }
                bySupplier.get(id).add(cartGood(line));
            }
            JsonArray groups = new JsonArray();
            for (Map.Entry<String, JsonArray> e : bySupplier.entrySet()) {
                JsonObject sup = suppliers.get(e.getKey());
                JsonObject group = shipping(bill, sea);
                group.addProperty("id", e.getKey());
                group.addProperty("name", s(sup, "name"));
                group.addProperty("is_allow_cash", bool(sup, "is_allow_cash"));
                group.addProperty("sea_limit_message", sea ? seaLimitMessage() : "");
                group.add("orders", e.getValue());
                groups.add(group);
            }
            r.add(sea ? "sea_products" : "products", groups);
            if (sea) {
                r.addProperty("is_sea_order", bill.total - bill.discount <= d(settings, "sea_order_limit") ? "1" : "0");
                r.addProperty("sea_limit_message", seaLimitMessage());
            }
        }
        return r;
    }

    private JsonObject cartGood(JsonObject line) {
        JsonObject p = products.get(s(line, "productid"));
        String attr = s(line, "attr");
        JsonObject g = obj("itemid", s(line, "itemid"), "productid", s(p, "productid"), "attr", attr, "num", n(line, "num"),
                "product_name", s(p, "name"), "img", img(p), "imgurl", img(p), "price", price(p, attr),
                "origin_price", d(p, "origin_price"), "is_stock", stock(p, attr),
                "user_max_bought", s(p, "user_max_bought"), "free_ship", s(p, "free_ship"));
        JsonObject sku = sku(p, attr);
        if (sku != null) {
            g.add("suxing", obj("attr_name", s(sku, "name")));
        }
        JsonArray promos = new JsonArray();
        JsonObject promo = promotions.get(s(p, "promotion"));
        if (promo != null) {
            JsonArray gifts = new JsonArray();
            if ("gift".equals(s(promo, "type"))) {
                gifts.add(giftJson(promo));
            }
            promos.add(obj("type", s(promo, "type"), "title", s(promo, "title"), "goods_gift", gifts));
        }
        g.add("promotions", promos);
        return g;
    }

    /** Why this quantity of the product can't be in the cart or order, or null when it can. */
    private String quantityError(JsonObject p, String attr, int num) {
        int max = Integer.parseInt(s(p, "user_max_bought").isEmpty() ? "0" : s(p, "user_max_bought"));
        if (!onSale(brands.get(s(p, "brandId")))) {
            return "活动已结束";
        } else if (num > stock(p, attr)) {
            return s(p, "name") + "库存不足";
        } else if (max > 0 && num > max) {
            return s(p, "name") + "每人限购" + max + "件";
        }
        return null;
    }

    private JsonObject addToCart(Map<String, String> q, JsonObject u) {
        JsonArray goods = jsonArray(p(q, "json"));
        if (goods == null || goods.size() == 0) {
            return fail("50001", "参数错误");
        }
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject();
            JsonObject p = products.get(s(g, "productid"));
            if (p == null) {
                return fail("50002", "商品不存在");
            }
            String attr = p.has("suxing") ? s(g, "attr") : "";
            if (p.has("suxing") && sku(p, attr) == null) {
                return fail("50003", "请选择商品规格");
            }
            JsonObject line = cartLine(u, "", s(p, "productid"), attr);
            int num = Math.max(1, n(g, "num")) + (line == null ? 0 : n(line, "num"));
            String error = quantityError(p, attr, num);
            if (error != null) {
                return fail("50004", error);
            }
            if (line == null) {
                arr(u, "cart").add(obj("itemid", String.valueOf(++seq), "productid", s(p, "productid"), "attr", attr, "num", num));
            } else {
                line.addProperty("num", num);
            }
        }
        return ok("加入购物车成功");
    }

    private JsonObject editCart(Map<String, String> q, JsonObject u) {
        JsonArray goods = jsonArray(p(q, "json"));
        if (goods == null || goods.size() == 0) {
            return fail("50001", "参数错误");
        }
        JsonObject g = goods.get(0).getAsJsonObject();
        JsonObject line = cartLine(u, s(g, "itemid"), s(g, "productid"), s(g, "attr"));
        if (line == null) {
            return fail("50006", "购物车中没有该商品");
        }
        JsonObject p = products.get(s(line, "productid"));
        int num = n(g, "num");
        if (num <= 0) {
            arr(u, "cart").remove(line);
        } else {
            String error = quantityError(p, s(line, "attr"), num);
            if (error != null) {
                return fail("50004", error);
            }
            line.addProperty("num", num);
        }
        JsonObject r = cart(u);
        r.addProperty("desc", "修改成功");
        r.add("supplier", shipping(bill(lines(u, sea(p)), sea(p)), sea(p)));
        return r;
    }

    private JsonObject cartLine(JsonObject u, String itemid, String productid, String attr) {
        for (JsonElement e : arr(u, "cart")) {
            JsonObject line = e.getAsJsonObject();
            if (itemid.isEmpty() ? productid.equals(s(line, "productid")) && attr.equals(s(line, "attr"))
                    : itemid.equals(s(line, "itemid"))) {
                return line;
            }
        }
        return itemid.isEmpty() ? null : cartLine(u, "", productid, attr);
    }

    // ---- orders -----------------------------------------------------------------------------

    private JsonObject makeOrder(String sn, JsonObject u, String type, List<JsonObject> lines, JsonObject addr,
                                 String couponCode, long created) {
        Bill bill = bill(lines, "2".equals(type));
        JsonObject coupon = couponCode.isEmpty() ? null : coupons.get(s(couponCodes.get(couponCode), "coupon_id"));
        JsonArray items = new JsonArray();
        for (JsonObject line : lines) {
            JsonObject p = products.get(s(line, "productid"));
            JsonObject sku = sku(p, s(line, "attr"));
            items.add(obj("productid", s(p, "productid"), "name", s(p, "name"), "image", img(p), "attr", s(line, "attr"),
                    "attr_name", sku == null ? "" : s(sku, "name"),
                    "attr_str", sku == null ? "" : s(p.getAsJsonObject("suxing"), "name") + ":" + s(sku, "name"),
                    "number", s(line, "num"), "unit_price", price(p, s(line, "attr"))));
        }
        for (JsonElement e : bill.gifts) {
            JsonObject g = e.getAsJsonObject();
            items.add(obj("productid", s(g, "goods_id"), "name", "【赠品】" + s(g, "goods_name"), "image", s(g, "gift_minpic"),
                    "attr", "", "attr_name", "", "attr_str", "", "number", "1", "unit_price", 0.0, "gift", "1"));
        }
        double payable = Math.max(0, bill.total - bill.discount + bill.fee - (coupon == null ? 0 : d(coupon, "value")));
        return obj("order_sn", sn, "order_type", type, "order_status", UNPAID, "retake_status", "0", "product", items,
                "goods_price", money(bill.total), "delivery_fee", money(bill.fee), "sum_discount", money(bill.discount),
                "coupon_value", money(coupon == null ? 0 : d(coupon, "value")),
                "total_price", money(payable), "new_total_price", money(payable),
                "name", s(addr, "name"), "mobile", s(addr, "phone"), "address", s(addr, "address"),
                "province_id", s(addr, "province_id"), "city_id", s(addr, "city_id"), "qu_id", s(addr, "area_id"),
                "town_id", s(addr, "town_id"), "mess", "", "is_invoices", "0", "invoice_type", "", "invoices_class", "",
                "invoice_cpy", "", "pay_id", "", "_user", s(u, "userId"), "_create", created, "_coupon", couponCode,
                "_deadline", 0, "_deleted", false);
    }

    private JsonObject addOrder(Map<String, String> q, JsonObject u) {
        boolean sea = "2".equals(p(q, "order_type"));
        List<JsonObject> lines = lines(u, sea);
        JsonObject addr = find(arr(u, "addresses"), "id", p(q, "addr_id"));
        String payType = p(q, "pay_type"), code = p(q, "code");
        Bill bill = bill(lines, sea);
        if (lines.isEmpty()) {
            return fail("60001", "购物车中没有可结算的商品");
        } else if (addr == null) {
            return fail("60002", "请选择收货地址");
        } else if (sea && s(addr, "cardid").isEmpty()) {
            return fail("60003", "海外商品需要填写收货人身份证号");
        } else if (sea && bill.total - bill.discount > d(settings, "sea_order_limit")) {
            return fail("60004", seaLimitMessage());
        } else if (!Arrays.asList("20", "21", "23").contains(payType)) {
            return fail("60005", "请选择支付方式");
        }
        for (JsonObject line : lines) {
            JsonObject p = products.get(s(line, "productid"));
            String error = quantityError(p, s(line, "attr"), n(line, "num"));
            if (error != null) {
                return fail("50004", error);
            } else if ("21".equals(payType) && !(allowCash(addr) && bool(supplier(p), "is_allow_cash"))) {
                return fail("60006", "该地址或商品不支持货到付款");
            }
        }
        if (!code.isEmpty()) {
            String error = couponError(couponCodes.get(code), u, lines, bill);
            if (error != null) {
                return fail("60007", error);
            }
        }
        long now = now();
        String sn = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(now * 1000)) + (++seq);
        JsonObject o = makeOrder(sn, u, sea ? "2" : "1", lines, addr, code, now);
        o.addProperty("mess", p(q, "mess"));
        o.addProperty("is_invoices", "1".equals(p(q, "is_invoices")) ? "1" : "0");
        if ("1".equals(p(q, "is_invoices"))) {
            o.addProperty("invoice_type", p(q, "invoices_type"));
            o.addProperty("invoices_class", p(q, "invoices_class"));
            o.addProperty("invoice_cpy", p(q, "invoices_cpy"));
        }
        for (JsonObject line : lines) {
            JsonObject p = products.get(s(line, "productid"));
            addStock(p, s(line, "attr"), -n(line, "num"));
            p.addProperty("buy_count", n(p, "buy_count") + n(line, "num"));
            arr(u, "cart").remove(line);
        }
        if (!code.isEmpty()) {
            couponCodes.get(code).addProperty("used", true);
        }
        boolean covered = d(o, "new_total_price") <= 0;
        o.addProperty("pay_id", payType);
        o.addProperty("order_status", covered || "21".equals(payType) ? TO_SHIP : UNPAID);
        o.addProperty("_deadline", now + n(settings, "pay_limit_seconds"));
        orders.put(sn, o);
        JsonObject r = ok("下单成功", "order_sn", sn, "create_time", now, "is_gift", covered);
        if (covered || "21".equals(payType)) {
            r.addProperty("pay_id", covered ? "20" : "21");
        } else {
            payData(r, o, payType, "1".equals(p(q, "in_app")));
        }
        return r;
    }

    /** Pay data for a payment the gateway would take; the gateway itself is not rebuilt. */
    private void payData(JsonObject r, JsonObject o, String payType, boolean inApp) {
        String sn = s(o, "order_sn");
        r.addProperty("pay_id", payType);
        if ("23".equals(payType)) {
            String nonce = UUID.randomUUID().toString().replace("-", ""), stamp = String.valueOf(now());
            JsonObject wx = obj("retcode", 0, "appid", s(settings, "wx_appid"), "partnerId", s(settings, "alipay_partner"),
                    "prepayid", "wx" + sn + stamp, "noncestr", nonce, "timestamp", stamp, "package", "Sign=WXPay");
            wx.addProperty("sign", md5(s(wx, "appid") + s(wx, "partnerId") + s(wx, "prepayid") + nonce + stamp).toUpperCase(Locale.ROOT));
            r.add("wxpay", wx);
        } else if (inApp) {
            JsonObject ali = obj("partner", s(settings, "alipay_partner"), "seller_id", s(settings, "alipay_seller"),
                    "out_trade_no", sn, "subject", s(o.getAsJsonArray("product").get(0).getAsJsonObject(), "name"),
                    "body", "订单" + sn, "total_fee", s(o, "new_total_price"), "notify_url", baseUrl + "?c=pay&a=notify",
                    "service", "mobile.securitypay.pay", "_input_charset", "utf-8", "payment_type", "1", "sign_type", "MD5");
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, JsonElement> e : ali.entrySet()) {
                signed.append(e.getValue().getAsString());
            }
            ali.addProperty("sign", md5(signed.toString()));
            r.add("Aliapp", ali);
        } else {
            r.addProperty("html_url", baseUrl + "pay?order_sn=" + sn);
        }
    }

    private JsonObject payOrder(Map<String, String> q, JsonObject u) {
        JsonObject o = ownOrder(q, u);
        String payType = p(q, "pay_type");
        if (o == null) {
            return fail("60010", "订单不存在");
        } else if (!UNPAID.equals(s(o, "order_status"))) {
            return fail("60015", "订单已支付或已失效");
        } else if (!"20".equals(payType) && !"23".equals(payType)) {
            return fail("60005", "请选择支付方式");
        }
        o.addProperty("pay_id", payType);
        JsonObject r = ok("", "order_sn", s(o, "order_sn"));
        payData(r, o, payType, "1".equals(p(q, "in_app")));
        return r;
    }

    private void expireUnpaid() {
        for (JsonObject o : orders.values()) {
            if (UNPAID.equals(s(o, "order_status")) && l(o, "_deadline") - now() <= 1) {
                cancel(o);
            }
        }
    }

    /** Voids an unpaid order: its stock comes back and its coupon is usable again. */
    private void cancel(JsonObject o) {
        o.addProperty("order_status", VOID);
        for (JsonElement e : o.getAsJsonArray("product")) {
            JsonObject item = e.getAsJsonObject();
            if (!item.has("gift")) {
                addStock(products.get(s(item, "productid")), s(item, "attr"), n(item, "number"));
            }
        }
        JsonObject coupon = couponCodes.get(s(o, "_coupon"));
        if (coupon != null) {
            coupon.addProperty("used", false);
        }
    }

    private JsonObject ownOrder(Map<String, String> q, JsonObject u) {
        JsonObject o = orders.get(p(q, "order_sn"));
        return o == null || bool(o, "_deleted") || !s(o, "_user").equals(s(u, "userId")) ? null : o;
    }

    private List<JsonObject> ordersOf(JsonObject u) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject o : orders.values()) {
            if (s(o, "_user").equals(s(u, "userId")) && !bool(o, "_deleted")) {
                list.add(o);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(l(b, "_create"), l(a, "_create"));
            }
        });
        return list;
    }

    private int count(JsonObject u, String... statuses) {
        int n = 0;
        for (JsonObject o : ordersOf(u)) {
            n += Arrays.asList(statuses).contains(s(o, "order_status")) ? 1 : 0;
        }
        return n;
    }

    private JsonObject orderJson(JsonObject o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                r.add(e.getKey(), e.getValue());
            }
        }
        r.addProperty("create_time", String.valueOf(l(o, "_create")));
        r.addProperty("time", time(l(o, "_create")));
        r.addProperty("is_cancel_order", UNPAID.equals(s(o, "order_status")));
        if (UNPAID.equals(s(o, "order_status"))) {
            r.addProperty("pay_end_second", String.valueOf(l(o, "_deadline") - now()));
        }
        return r;
    }

    private JsonObject orderList(Map<String, String> q, JsonObject u) {
        String status = p(q, "status");
        List<String> wanted = "1".equals(status) ? Arrays.asList(UNPAID) : "2".equals(status) ? Arrays.asList(TO_SHIP, SHIPPED)
                : "3".equals(status) ? Arrays.asList(DONE) : null;
        List<JsonObject> list = new ArrayList<JsonObject>();
        boolean seaUndelivered = false;
        for (JsonObject o : ordersOf(u)) {
            if (wanted == null || wanted.contains(s(o, "order_status"))) {
                list.add(o);
            }
            seaUndelivered |= "2".equals(s(o, "order_type")) && Arrays.asList(TO_SHIP, SHIPPED).contains(s(o, "order_status"));
        }
        JsonArray rows = new JsonArray();
        for (JsonObject o : page(list, intParam(q, "page", 1), intParam(q, "count", 15))) {
            rows.add(orderJson(o));
        }
        return ok("", "orders", rows, "is_show", seaUndelivered && !u.has("real_name"));
    }

    private JsonObject orderDetail(Map<String, String> q, JsonObject u) {
        JsonObject o = ownOrder(q, u);
        return o == null ? fail("60010", "订单不存在") : ok("", "order", orderJson(o));
    }

    private JsonObject cancelOrder(Map<String, String> q, JsonObject u) {
        JsonObject o = ownOrder(q, u);
        if (o == null || !UNPAID.equals(s(o, "order_status"))) {
            return fail("60011", "该订单不能取消");
        }
        cancel(o);
        return ok("订单已取消");
    }

    private JsonObject deleteOrder(Map<String, String> q, JsonObject u) {
        JsonObject o = ownOrder(q, u);
        if (o == null || !(VOID.equals(s(o, "order_status")) || DONE.equals(s(o, "order_status")))) {
            return fail("60012", "该订单不能删除");
        }
        o.addProperty("_deleted", true);
        return ok("订单已删除");
    }

    private JsonObject requestReturn(Map<String, String> q, JsonObject u) {
        JsonObject o = ownOrder(q, u);
        if (o == null || !SHIPPED.equals(s(o, "order_status")) || !"0".equals(s(o, "retake_status"))) {
            return fail("60013", "该订单不能申请退货");
        }
        o.addProperty("retake_status", "1");
        o.add("_return", obj("return_desc", p(q, "return_desc"), "state_desc", "退货申请已提交，等待审核", "time", time(now())));
        return ok("退货申请已提交，请等待审核");
    }

    private JsonObject trackReturn(Map<String, String> q, JsonObject u) {
        JsonObject o = ownOrder(q, u);
        if (o == null || !o.has("_return")) {
            return fail("60014", "没有退货记录");
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("product")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            for (Map.Entry<String, JsonElement> r : o.getAsJsonObject("_return").entrySet()) {
                item.add(r.getKey(), r.getValue());
            }
            items.add(item);
        }
        return ok("", "product", items);
    }

    // ---- coupons and favourites -------------------------------------------------------------

    private int useable(JsonObject code) {
        JsonObject c = coupons.get(s(code, "coupon_id"));
        return bool(code, "used") ? 3 : s(c, "valid_end_time").compareTo(time(now())) < 0 ? 2 : 1;
    }

    private JsonObject couponJson(JsonObject code) {
        JsonObject c = coupons.get(s(code, "coupon_id"));
        return obj("coupon_id", s(c, "coupon_id"), "coupondetail_code", s(code, "code"), "value", s(c, "value"),
                "condition", s(c, "condition"), "valid_start_time", s(c, "valid_start_time"),
                "valid_end_time", s(c, "valid_end_time"), "useable", useable(code));
    }

    private int usableCoupons(JsonObject u) {
        int n = 0;
        for (JsonObject code : couponCodes.values()) {
            n += s(code, "owner").equals(s(u, "userId")) && useable(code) == 1 ? 1 : 0;
        }
        return n;
    }

    /** pids (comma-joined) limits brand coupons to the brands of those products. */
    private JsonObject userCoupons(JsonObject u, boolean usableOnly, String pids) {
        Set<String> brandsOfPids = new HashSet<String>();
        if (pids != null) {
            for (String pid : pids.split(",")) {
                if (products.containsKey(pid.trim())) {
                    brandsOfPids.add(s(products.get(pid.trim()), "brandId"));
                }
            }
        }
        JsonArray general = new JsonArray(), brand = new JsonArray();
        for (JsonObject code : couponCodes.values()) {
            String brandId = s(coupons.get(s(code, "coupon_id")), "brandId");
            if (s(code, "owner").equals(s(u, "userId")) && (!usableOnly || useable(code) == 1)
                    && (pids == null || brandId.isEmpty() || brandsOfPids.contains(brandId))) {
                (brandId.isEmpty() ? general : brand).add(couponJson(code));
            }
        }
        return ok("", "data", obj("coupon", general, "brand_coupons", brand));
    }

    /** Why this coupon can't pay towards these lines, or null when it can. */
    private String couponError(JsonObject code, JsonObject u, List<JsonObject> lines, Bill bill) {
        if (code == null || !s(code, "owner").equals(s(u, "userId"))) {
            return "优惠券不可用";
        } else if (useable(code) != 1) {
            return useable(code) == 3 ? "优惠券已使用" : "优惠券已过期";
        }
        JsonObject c = coupons.get(s(code, "coupon_id"));
        double base = bill.total;
        if (!s(c, "brandId").isEmpty()) {
            base = 0;
            for (JsonObject line : lines) {
                JsonObject p = products.get(s(line, "productid"));
                base += s(c, "brandId").equals(s(p, "brandId")) ? price(p, s(line, "attr")) * n(line, "num") : 0;
            }
        }
        if (s(c, "valid_start_time").compareTo(time(now())) > 0) {
            return "优惠券未到使用时间";
        } else if (base <= 0 || base < d(c, "condition")) {
            return "未满足优惠券使用条件";
        }
        return null;
    }

    /** Binds an unowned code to the user; useCoupons also takes an unused code the user owns and returns it. */
    private JsonObject activateCoupon(Map<String, String> q, JsonObject u, boolean returnIt) {
        JsonObject code = couponCodes.get(p(q, "coupon_code").toUpperCase(Locale.ROOT));
        if (code == null) {
            return fail("70001", "优惠券不存在");
        }
        boolean mine = s(code, "owner").equals(s(u, "userId"));
        if (!s(code, "owner").isEmpty() && !(returnIt && mine && useable(code) == 1)) {
            return fail("70002", "优惠券已被激活");
        } else if (useable(code) == 2) {
            return fail("70003", "优惠券已过期");
        }
        code.addProperty("owner", s(u, "userId"));
        if (!returnIt) {
            return ok("激活成功");
        }
        JsonArray list = new JsonArray();
        list.add(couponJson(code));
        return ok("激活成功", "coupon", list);
    }

    private JsonObject addFavourite(Map<String, String> q, JsonObject u) {
        JsonObject p = products.get(p(q, "productid"));
        if (p == null) {
            return fail("80001", "商品不存在");
        }
        JsonArray favs = arr(u, "favs");
        favs.remove(p.get("productid"));
        JsonArray newestFirst = new JsonArray();
        newestFirst.add(p.get("productid"));
        newestFirst.addAll(favs);
        u.add("favs", newestFirst);
        return ok("收藏成功");
    }

    private JsonObject cancelFavourite(Map<String, String> q, JsonObject u) {
        if (!arr(u, "favs").remove(GSON.toJsonTree(p(q, "productid")))) {
            return fail("80002", "该商品未收藏");
        }
        return ok("已取消收藏");
    }

    private JsonObject favourites(JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonElement id : arr(u, "favs")) {
            JsonObject p = products.get(id.getAsString());
            JsonObject o = productJson(p, u);
            if (p.has("suxing")) {
                o.addProperty("attr_str", s(p.getAsJsonObject("suxing"), "name"));
            }
            list.add(o);
        }
        return ok("", "products", list);
    }

    // ---- pages ------------------------------------------------------------------------------

    private String page(String path, Map<String, String> q) {
        if (path.equals("/pay")) {
            JsonObject o = orders.get(p(q, "order_sn"));
            if (o == null) {
                return html("网页支付", "订单不存在。");
            }
            return html("网页支付", "订单号 " + s(o, "order_sn") + "，应付 ￥" + s(o, "new_total_price")
                    + "。<p>支付网关在此不可用，订单未支付（" + s(o, "order_status") + "）。</p>");
        } else if (!path.startsWith("/html/") || !path.endsWith(".html")) {
            return null;
        }
        String name = path.substring(6, path.length() - 5);
        JsonObject p = name.startsWith("p") ? products.get(name.substring(1)) : null;
        if (p != null) {
            return html(s(p, "name"), "<img src=\"" + img(p) + "\"><p>" + s(p, "brief") + "</p><p>" + s(p, "description")
                    + "</p><p>￥" + money(price(p, "")) + "</p>");
        }
        JsonArray info = data.getAsJsonObject("pages").getAsJsonArray(name);
        return info == null ? null : html(info.get(0).getAsString(), "<p>" + info.get(1).getAsString() + "</p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    // ---- catalog helpers --------------------------------------------------------------------

    private List<JsonObject> productsOf(String brandId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject p : products.values()) {
            if (brandId.equals(s(p, "brandId"))) {
                list.add(p);
            }
        }
        return list;
    }

    private List<JsonObject> reviewsOf(String productId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("reviews")) {
            if (productId.equals(s(e.getAsJsonObject(), "productid"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject reviewJson(JsonObject r) {
        JsonObject o = r.deepCopy();
        o.remove("productid");
        return o;
    }

    private boolean onSale(JsonObject brand) {
        return brand != null && l(brand, "end_time") > now() && l(brand, "begin_time") <= now();
    }

    private JsonObject supplier(JsonObject p) {
        return suppliers.get(s(p, "supplier"));
    }

    private boolean sea(JsonObject p) {
        return bool(supplier(p), "sea");
    }

    private static boolean inCategory(JsonObject p, String category) {
        return p.getAsJsonArray("cates").contains(GSON.toJsonTree(category));
    }

    /** The first picture's address, or "" for a product with none. */
    private static String img(JsonObject p) {
        JsonArray images = p.getAsJsonArray("images");
        return images.size() == 0 ? "" : images.get(0).getAsString();
    }

    private static String detailUrl(JsonObject p) {
        return H5 + "detail.html?productId=" + s(p, "productid") + "&brandId=" + s(p, "brandId");
    }

    private static JsonObject sku(JsonObject p, String attr) {
        return p.has("suxing") ? find(p.getAsJsonObject("suxing").getAsJsonArray("xxsx"), "id", attr) : null;
    }

    private static double price(JsonObject p, String attr) {
        JsonObject sku = sku(p, attr);
        return sku != null ? d(sku, "price") : d(p, "current_price");
    }

    /** Stock of one SKU; with no SKU chosen, the sum over the product's SKUs. */
    private static int stock(JsonObject p, String attr) {
        if (!p.has("suxing")) {
            return n(p, "stock");
        }
        JsonObject sku = sku(p, attr);
        if (sku != null) {
            return n(sku, "stock");
        }
        int sum = 0;
        for (JsonElement e : p.getAsJsonObject("suxing").getAsJsonArray("xxsx")) {
            sum += n(e.getAsJsonObject(), "stock");
        }
        return attr.isEmpty() ? sum : 0;
    }

    private static void addStock(JsonObject p, String attr, int delta) {
        JsonObject holder = p.has("suxing") ? sku(p, attr) : p;
        if (holder != null) {
            holder.addProperty("stock", n(holder, "stock") + delta);
        }
    }

    // ---- general helpers --------------------------------------------------------------------

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= list.size() ? Collections.<T>emptyList() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static int pages(int total, int size) {
        return Math.max(1, (total + size - 1) / size);
    }

    private static JsonObject ok(String desc, Object... pairs) {
        JsonObject o = obj("code", OK, "desc", desc);
        for (int i = 0; i < pairs.length; i += 2) {
            put(o, (String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static JsonObject fail(String code, String desc) {
        return obj("code", code, "desc", desc);
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            put(o, (String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static void put(JsonObject o, String key, Object value) {
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            o.addProperty(key, (Boolean) value);
        } else if (value != null) {
            o.addProperty(key, value.toString());
        }
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value.equals(s(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray jsonArray(String text) {
        try {
            return GSON.fromJson(text, JsonArray.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double d(JsonObject o, String key) {
        String v = s(o, key);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static int n(JsonObject o, String key) {
        return (int) d(o, key);
    }

    private static long l(JsonObject o, String key) {
        String v = s(o, key);
        return v.isEmpty() ? 0 : Long.parseLong(v);
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static String p(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    private static String first(Map<String, String> q, String... keys) {
        for (String k : keys) {
            if (!p(q, k).isEmpty()) {
                return p(q, k);
            }
        }
        return "";
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        try {
            return Integer.parseInt(p(q, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** 59.0 -> "59", 59.5 -> "59.5" */
    private static String plain(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : money(v).replaceAll("0$", "");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(seconds * 1000));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) {
            out.write(buf, 0, r);
        }
        return out.toByteArray();
    }
}
