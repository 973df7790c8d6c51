/*
 * Stand-in for the shop part of the app's server: featured goods (/fanli/*), memberships
 * (/commodity/getMembers*, /commodity/getUpgradeMembersByCourse), coupons (/coupon/*), orders,
 * payments and the wallet (/order/*, /userInfo/myBalance). Seed: stubs/backend/shop.json.
 * An order is paid only when a payment reports it: the Alipay stand-in's notification
 * (/order/alipayNotify, which it posts only for a paid result a test has set), or the wallet's
 * balance when it covers the price. A paid order adds the commodity's "unlocks" to the user's
 * "bought" list; a paid recharge adds to the balance.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Shop {

    private final BackendServer s;

    private Shop(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        Shop shop = new Shop(s);
        Map<String, BackendServer.Endpoint> e = s.endpoints;
        // featured goods
        e.put("/fanli/getCommodityList", shop::commodityList);
        e.put("/fanli/getCommodityDetail", p -> shop.signedIn(p, shop::commodityDetail));
        e.put("/fanli/getTeacherQrcode", p -> shop.signedIn(p, shop::teacherQrcode));
        // memberships offered by SelectServicesActivity (and PreexamQuestionsActivity)
        e.put("/commodity/getUpgradeMembersByCourse", p -> shop.members(p, c -> c.has("upgrade")));
        e.put("/commodity/getMembersByModule", p -> shop.members(p, c -> shop.hasType(c, p.get("module"))));
        // a chapter's packages by its lesson (childId), else the course's packages of the module (a renewal)
        e.put("/commodity/getMembersByChildid", p -> shop.members(p, c -> c.has("childIds")
                ? c.getAsJsonArray("childIds").toString().contains("\"" + p.get("childId") + "\"")
                : shop.hasType(c, p.get("module"))));
        // coupons
        e.put("/coupon/useableCoupon", p -> shop.signedIn(p, shop::useableCoupons));
        e.put("/coupon/getBuyRestUseableCoupon", p -> shop.signedIn(p, shop::buyRestCoupons));
        e.put("/coupon/myCoupon", p -> shop.signedIn(p, shop::myCoupons));
        e.put("/coupon/useableGoods", p -> shop.signedIn(p, shop::useableGoods));
        // orders and payments
        e.put("/order/buymember", p -> shop.signedIn(p, (u, q) -> shop.newOrder(u, q.get("memberSystemid"), null)));
        e.put("/order/buycourse", p -> shop.signedIn(p, (u, q) -> shop.newOrder(u, q.get("commodityid"), null)));
        e.put("/order/buyAllNotBuy", p -> shop.signedIn(p, shop::buyAllNotBuy));
        e.put("/order/getOrderDetail", p -> shop.signedIn(p, shop::orderDetail));
        e.put("/order/myOrderList", p -> shop.signedIn(p, shop::myOrders));
        e.put("/order/getrechargeinfo", p -> shop.signedIn(p, shop::rechargeInfo));
        e.put("/order/checkorder", p -> shop.signedIn(p, shop::checkOrder));
        e.put("/order/createpayorder", p -> shop.signedIn(p, shop::createPayOrder));
        e.put("/order/accountRecharge", p -> shop.signedIn(p, shop::accountRecharge));
        e.put("/order/alipayNotify", shop::alipayNotify);
        // wallet
        e.put("/order/rechargeNumList", p -> shop.withList("list", s.list("rechargeNums")));
        e.put("/userInfo/myBalance", p -> shop.signedIn(p, (u, q) -> {
            JsonObject reply = BackendServer.ok();
            reply.addProperty("balance", shop.balance(u));
            return reply;
        }));
        e.put("/order/buyAndRechargeList", p -> shop.signedIn(p, shop::walletLog));
    }

    private JsonObject signedIn(Map<String, String> p, BiFunction<JsonObject, Map<String, String>, JsonObject> then) {
        JsonObject user = s.user(p);
        return user == null ? BackendServer.error(40051, "登录已超时") : then.apply(user, p);
    }

    // ---- goods ----

    private JsonObject commodity(String id) {
        return s.find("commodities", "id", String.valueOf(id));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double num(JsonObject o, String key) {
        String v = str(o, key);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    /** A sale's state: "1" not started, "2" running, "3" over. */
    private static String saleState(JsonObject c) {
        if (num(c, "isActivity") != 1) {
            return "";
        }
        String now = now();
        return now.compareTo(str(c, "starttime")) < 0 ? "1" : now.compareTo(str(c, "endtime")) < 0 ? "2" : "3";
    }

    /** What the commodity costs now: the sale price while its sale runs, else the regular price. */
    private static double priceNow(JsonObject c) {
        return "2".equals(saleState(c)) ? num(c, "price") : num(c, "goodsPrice");
    }

    private boolean owns(JsonObject user, JsonObject c) {
        for (JsonElement u : c.getAsJsonArray("unlocks")) {
            JsonObject unlock = u.getAsJsonObject();
            if (!s.bought(user, str(unlock, "courseId"), str(unlock, "module"))) {
                return false;
            }
        }
        return true;
    }

    private boolean hasType(JsonObject c, String types) {
        if (!c.has("moduleTypes") || types == null) {
            return false;
        }
        for (String type : types.split(",")) {
            if (c.getAsJsonArray("moduleTypes").toString().contains("\"" + type + "\"")) {
                return true;
            }
        }
        return false;
    }

    private JsonObject shown(JsonObject c, JsonObject user) {
        JsonObject item = c.deepCopy();
        for (String url : new String[]{"coverUrl", "banzhurenQrcodeUrl", "gzhQrCode"}) {
            if (item.has(url)) {
                item.addProperty(url, s.baseUrl() + str(item, url));
            }
        }
        item.addProperty("state", saleState(c));
        item.addProperty("isBuy", user != null && owns(user, c) ? "1" : "0");
        return item;
    }

    private JsonObject withList(String key, JsonArray list) {
        JsonObject reply = BackendServer.ok();
        reply.add(key, list);
        reply.addProperty("count", list.size());
        return reply;
    }

    /** The page (1-based) of the list; all of it when the request names no page size. */
    static JsonArray page(List<JsonObject> all, Map<String, String> p, String index, String size) {
        int pageSize = p.containsKey(size) ? Integer.parseInt(p.get(size)) : Integer.MAX_VALUE;
        int from = p.containsKey(index) ? (Integer.parseInt(p.get(index)) - 1) * pageSize : 0;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < all.size() && i - from < pageSize; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private JsonObject commodityList(Map<String, String> p) {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement e : s.list("commodities")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("featured") && (!p.containsKey("courseId") || str(c, "courseId").equals(p.get("courseId")))) {
                goods.add(shown(c, null));
            }
        }
        JsonObject reply = withList("commodityList", page(goods, p, "pageIndex", "pageSize"));
        reply.addProperty("count", goods.size());
        return reply;
    }

    private JsonObject commodityDetail(JsonObject user, Map<String, String> p) {
        JsonObject c = commodity(p.get("id"));
        if (c == null) {
            return BackendServer.error(1, "商品不存在");
        }
        JsonObject reply = BackendServer.ok();
        reply.add("commodityDetail", shown(c, user));
        return reply;
    }

    private JsonObject teacherQrcode(JsonObject user, Map<String, String> p) {
        JsonObject c = commodity(p.get("id")) != null ? commodity(p.get("id")) : vipCourse(p.get("id"));
        if (c == null) {
            return BackendServer.error(1, "商品不存在");
        }
        JsonObject reply = BackendServer.ok();
        reply.add("teacherInfo", shown(c, user));
        return reply;
    }

    private JsonObject members(Map<String, String> p, java.util.function.Predicate<JsonObject> which) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.list("commodities")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "courseId").equals(p.get("courseid")) && which.test(c)) {
                JsonObject m = new JsonObject();
                m.addProperty("memberSystemid", str(c, "id"));
                m.addProperty("Title", str(c, "title"));
                m.addProperty("Price", priceNow(c));
                m.addProperty("CostPrice", str(c, "costPrice"));
                m.addProperty("ExpirationDate", str(c, "expirationDate"));
                m.addProperty("endtime", str(c, "endtime").isEmpty() ? str(c, "expirationDate") : str(c, "endtime"));
                m.addProperty("CoverUrl", s.baseUrl() + "/files/shop/cover.png");
                for (String key : new String[]{"isShowFree", "isJoinExtension", "commissionProportion", "notBuyCount",
                        "notBuyPrice", "buyAllDiscount", "uDesk"}) {
                    if (c.has(key)) {
                        m.add(key, c.get(key));
                    }
                }
                list.add(m);
            }
        }
        JsonObject course = s.find("courses", "id", p.get("courseid"));
        JsonObject reply = withList("list", list);
        reply.addProperty("courseName", course == null ? "" : str(course, "title"));
        return reply;
    }

    // ---- coupons ----

    private List<JsonObject> userCoupons(JsonObject user, int state) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.list("userCoupons")) {
            JsonObject held = e.getAsJsonObject();
            JsonObject coupon = s.find("coupons", "couponId", str(held, "couponId"));
            if (str(held, "uid").equals(str(user, "uid")) && coupon != null) {
                int st = "1".equals(str(held, "status")) ? 1 : str(coupon, "endtime").compareTo(now()) < 0 ? 2 : 0;
                if (st == state) {
                    JsonObject item = coupon.deepCopy();
                    item.addProperty("id", str(held, "id"));
                    item.addProperty("status", String.valueOf(st));
                    mine.add(item);
                }
            }
        }
        mine.sort((a, b) -> str(a, "endtime").compareTo(str(b, "endtime")));
        return mine;
    }

    private static boolean fits(JsonObject coupon, String commodityId, double price) {
        JsonArray ids = coupon.getAsJsonArray("commodityIds");
        return (ids.size() == 0 || ids.toString().contains("\"" + commodityId + "\"")) && num(coupon, "needMoney") <= price;
    }

    private static double afterCoupon(JsonObject coupon, double price) {
        return "1".equals(str(coupon, "couponType")) ? price * num(coupon, "discountMoney")
                : Math.max(0, price - num(coupon, "discountMoney"));
    }

    private JsonObject couponPage(List<JsonObject> coupons, Map<String, String> p, String key) {
        JsonObject reply = withList(key, page(coupons, p, "pageIndex", "pageSize"));
        reply.addProperty("count", coupons.size());
        return reply;
    }

    private JsonObject useableCoupons(JsonObject user, Map<String, String> p) {
        JsonObject c = commodity(p.get("id"));
        List<JsonObject> usable = new ArrayList<>();
        for (JsonObject coupon : userCoupons(user, 0)) {
            if (c != null && fits(coupon, str(c, "id"), priceNow(c))) {
                usable.add(coupon);
            }
        }
        return couponPage(usable, p, "couponList");
    }

    /** Coupons for the bundle of a course's lessons not bought yet, priced at its notBuyPrice. */
    private JsonObject buyRestCoupons(JsonObject user, Map<String, String> p) {
        JsonObject bundle = bundle(p);
        List<JsonObject> usable = new ArrayList<>();
        for (JsonObject coupon : userCoupons(user, 0)) {
            if (bundle != null && fits(coupon, str(bundle, "id"), num(bundle, "notBuyPrice"))) {
                usable.add(coupon);
            }
        }
        return couponPage(usable, p, "couponList");
    }

    private JsonObject myCoupons(JsonObject user, Map<String, String> p) {
        JsonObject reply = couponPage(userCoupons(user, Integer.parseInt(p.get("state"))), p, "couponList");
        reply.addProperty("unUseCount", userCoupons(user, 0).size());
        reply.addProperty("useCount", userCoupons(user, 1).size());
        reply.addProperty("expireCount", userCoupons(user, 2).size());
        return reply;
    }

    private JsonObject useableGoods(JsonObject user, Map<String, String> p) {
        JsonObject coupon = s.find("coupons", "couponId", p.get("couponId"));
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement e : s.list("commodities")) {
            JsonObject c = e.getAsJsonObject();
            if (coupon != null && c.has("featured") && fits(coupon, str(c, "id"), priceNow(c))
                    && (p.get("courseId") == null || str(c, "courseId").equals(p.get("courseId")))) {
                JsonObject good = new JsonObject();
                good.addProperty("id", str(c, "id"));
                good.addProperty("title", str(c, "longTitle"));
                good.addProperty("price", money(priceNow(c)));
                goods.add(good);
            }
        }
        JsonObject reply = withList("goodsList", page(goods, p, "pageIndex", "pageSize"));
        reply.addProperty("count", String.valueOf(goods.size()));
        return reply;
    }

    // ---- orders ----

    /** A VIP course (Videos' "vipCommodities") as a commodity: it unlocks its course's module until its validity. */
    private JsonObject vipCourse(String id) {
        JsonObject vip = s.find("vipCommodities", "id", String.valueOf(id));
        if (vip == null) {
            return null;
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", str(vip, "id"));
        c.addProperty("courseId", str(vip, "courseid"));
        c.addProperty("longTitle", str(vip, "coursename") + str(vip, "title"));
        c.addProperty("goodsPrice", str(vip, "price"));
        c.addProperty("expirationDate", str(vip, "validity"));
        c.addProperty("isShowBanzhuren", "0");
        c.addProperty("gzhQrCode", str(s.store.getAsJsonObject("gzh"), "qrCode"));
        JsonObject unlock = new JsonObject();
        unlock.addProperty("courseId", str(vip, "courseid"));
        unlock.addProperty("module", str(vip, "module"));
        unlock.addProperty("endTime", str(vip, "validity") + " 23:59:59");
        JsonArray unlocks = new JsonArray();
        unlocks.add(unlock);
        c.add("unlocks", unlocks);
        return c;
    }

    private JsonObject newOrder(JsonObject user, String commodityId, Double price) {
        JsonObject c = commodity(commodityId) != null ? commodity(commodityId) : vipCourse(commodityId);
        if (c == null) {
            return BackendServer.error(1, "商品不存在");
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderid", s.nextId());
        order.addProperty("orderguid", "g" + s.nextId());
        order.addProperty("uid", str(user, "uid"));
        order.addProperty("CommodityId", str(c, "id"));
        order.addProperty("CommodityTitle", str(c, "longTitle").isEmpty() ? str(c, "title") : str(c, "longTitle"));
        order.addProperty("courseid", str(c, "courseId"));
        order.addProperty("cover", s.baseUrl() + "/files/shop/cover.png");
        order.addProperty("price", money(price == null ? priceNow(c) : price));
        order.addProperty("realPrice", "");
        order.addProperty("state", "0");
        order.addProperty("statename", "待付款");
        order.addProperty("createtime", now());
        order.addProperty("finishtime", "");
        order.addProperty("validTime", str(c, "expirationDate"));
        order.addProperty("module", "");
        order.addProperty("cModule", "");
        order.add("unlocks", c.get("unlocks").deepCopy());
        s.list("orders").add(order);
        JsonObject reply = BackendServer.ok();
        reply.addProperty("orderguid", str(order, "orderguid"));
        reply.addProperty("orderid", str(order, "orderid"));
        reply.addProperty("orderprice", num(order, "price"));
        return reply;
    }

    /** The course's lesson package that has lessons not bought yet, by its validity (ExpirationDate). */
    private JsonObject bundle(Map<String, String> p) {
        for (JsonElement e : s.list("commodities")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "courseId").equals(p.get("courseid")) && num(c, "notBuyCount") > 0
                    && str(c, "expirationDate").equals(p.get("ExpirationDate"))) {
                return c;
            }
        }
        return null;
    }

    private JsonObject buyAllNotBuy(JsonObject user, Map<String, String> p) {
        JsonObject bundle = bundle(p);
        return bundle == null ? BackendServer.error(1, "暂无商品可选") : newOrder(user, str(bundle, "id"), num(bundle, "notBuyPrice"));
    }

    private JsonObject order(JsonObject user, String orderguid) {
        JsonObject order = s.find("orders", "orderguid", orderguid);
        return order != null && str(order, "uid").equals(str(user, "uid")) ? order : null;
    }

    private JsonObject orderDetail(JsonObject user, Map<String, String> p) {
        JsonObject order = order(user, p.get("orderguid"));
        if (order == null) {
            return BackendServer.error(1, "订单不存在");
        }
        JsonObject reply = BackendServer.ok();
        reply.addProperty("orderid", str(order, "orderid"));
        reply.addProperty("orderguid", str(order, "orderguid"));
        reply.addProperty("state", str(order, "state"));
        reply.addProperty("createtime", str(order, "createtime"));
        reply.addProperty("totalprice", str(order, "price"));
        reply.addProperty("realprice", str(order, "realPrice").isEmpty() ? str(order, "price") : str(order, "realPrice"));
        reply.addProperty("amountdue", str(order, "realPrice").isEmpty() ? str(order, "price") : str(order, "realPrice"));
        JsonObject course = new JsonObject();
        JsonObject known = s.find("courses", "id", str(order, "courseid"));
        course.addProperty("courseid", str(order, "courseid"));
        course.addProperty("coursename", known == null ? "" : str(known, "title"));
        course.addProperty("type", "member");
        course.addProperty("price", str(order, "price"));
        course.addProperty("commodityid", str(order, "CommodityId"));
        course.addProperty("commodity_title", str(order, "CommodityTitle"));
        course.addProperty("commodity_cover", str(order, "cover"));
        JsonArray list = new JsonArray();
        list.add(course);
        reply.add("courselist", list);
        return reply;
    }

    private JsonObject myOrders(JsonObject user, Map<String, String> p) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (str(order, "uid").equals(str(user, "uid")) && str(order, "state").equals(p.get("state"))) {
                mine.add(0, order);
            }
        }
        JsonObject reply = withList("data", page(mine, p, "pagecurrent", "pagesize"));
        int size = p.containsKey("pagesize") ? Integer.parseInt(p.get("pagesize")) : Math.max(1, mine.size());
        reply.addProperty("total", mine.size());
        reply.addProperty("pagecount", (mine.size() + size - 1) / size);
        return reply;
    }

    // ---- payment ----

    /** The Alipay and WeChat Pay parameters, encrypted with the key the app decrypts them with. */
    private JsonObject rechargeInfo(JsonObject user, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (String type : p.get("type").split("\\|")) {
            JsonObject params = new JsonObject();
            if (type.contains("alipay")) {
                params.addProperty("PRIVATE", "stand-in-private-key");
                params.addProperty("PUBLIC", "stand-in-public-key");
                params.addProperty("android_notifyurl", s.baseUrl() + "/order/alipayNotify");
                params.addProperty("DEFAULT_PARTNER", "stand-in-partner");
                params.addProperty("DEFAULT_SELLER", "stand-in-seller");
            } else {
                params.addProperty("WX_APP_ID", "wx-stand-in");
                params.addProperty("WX_SECRET", "stand-in");
                params.addProperty("unifiedorderurl", s.baseUrl() + "/order/wxUnifiedOrder");
            }
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            item.addProperty("gateway", type.contains("alipay") ? "alipay" : "weixinpay");
            // the app URL-decodes its replies, so a "+" of the Base64 text is sent escaped
            item.addProperty("parameter", encrypt(params.toString()).replace("+", "%2B"));
            list.add(item);
        }
        return withList("list", list);
    }

    private static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] key = MessageDigest.getInstance("SHA-256").digest("abcd1234".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] text = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + text.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(text, 0, out, 16, text.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the order can be paid and how: a coupon the user holds lowers the price; the
     * balance pays when the app asks for it and it covers the price; nothing left to pay, or
     * already paid, is "donothing"; else "zhifu" (pay through Alipay).
     */
    private JsonObject checkOrder(JsonObject user, Map<String, String> p) {
        JsonObject order = order(user, p.get("orderguid"));
        if (order == null) {
            return BackendServer.error(1, "订单不存在");
        }
        JsonObject reply = BackendServer.ok();
        if ("1".equals(str(order, "state"))) {
            reply.addProperty("step", "donothing");
            return reply;
        }
        double due = num(order, "price");
        order.remove("couponHeld");
        String couponId = p.get("couponId");
        if (couponId != null && !couponId.isEmpty()) {
            JsonObject coupon = null;
            for (JsonObject held : userCoupons(user, 0)) {
                if (str(held, "couponId").equals(couponId)) {
                    coupon = held;
                }
            }
            if (coupon == null || !fits(coupon, order.get("CommodityId").getAsString(), due)) {
                return BackendServer.error(1, "优惠券不可用");
            }
            due = afterCoupon(coupon, due);
            order.addProperty("couponHeld", str(coupon, "id"));
        }
        order.addProperty("amountdue", money(due));
        boolean fromBalance = due > 0 && p.get("balance") != null && Double.parseDouble(p.get("balance")) > 0;
        if (fromBalance && balance(user) < due) {
            return BackendServer.error(1, "余额不足");
        }
        if (fromBalance || due <= 0) {
            if (fromBalance) {
                addBalance(user, -due);
            }
            paid(order, due, fromBalance);
            reply.addProperty("step", "donothing");
        } else {
            reply.addProperty("step", "zhifu");
        }
        return reply;
    }

    private void paid(JsonObject order, double amount, boolean logged) {
        order.addProperty("state", "1");
        order.addProperty("statename", "已付款");
        order.addProperty("realPrice", money(amount));
        order.addProperty("finishtime", now());
        if (order.has("couponHeld")) {
            s.find("userCoupons", "id", str(order, "couponHeld")).addProperty("status", "1");
        }
        JsonObject user = s.find("users", "uid", str(order, "uid"));
        if (!user.has("bought")) {
            user.add("bought", new JsonArray());
        }
        for (JsonElement u : order.getAsJsonArray("unlocks")) {
            JsonObject unlock = u.getAsJsonObject();
            JsonObject held = null;
            for (JsonElement b : user.getAsJsonArray("bought")) {
                if (str(b.getAsJsonObject(), "courseId").equals(str(unlock, "courseId"))
                        && str(b.getAsJsonObject(), "module").equals(str(unlock, "module"))) {
                    held = b.getAsJsonObject();
                }
            }
            if (held == null) {
                held = unlock.deepCopy();
                user.getAsJsonArray("bought").add(held);
            } else if (str(held, "endTime").compareTo(str(unlock, "endTime")) < 0) {
                held.addProperty("endTime", str(unlock, "endTime"));
            }
            held.addProperty("memberSystemId", str(order, "CommodityId"));
            held.addProperty("orderGuid", str(order, "orderguid"));
        }
        if (logged) {
            log(user, str(order, "CommodityTitle"), str(order, "orderid"), -amount);
        }
    }

    private JsonObject payment(JsonObject user, String kind, String ref, double amount) {
        JsonObject pay = new JsonObject();
        pay.addProperty("out_trade_no", "t" + s.nextId());
        pay.addProperty("uid", str(user, "uid"));
        pay.addProperty("kind", kind);
        pay.addProperty("ref", ref);
        pay.addProperty("amount", money(amount));
        pay.addProperty("paid", false);
        s.list("payments").add(pay);
        JsonObject reply = BackendServer.ok();
        reply.addProperty("out_trade_no", str(pay, "out_trade_no"));
        try {
            // The order string here has top-level out_trade_no and total_amount and no sign or
            // sign_type, unlike the signed order string that Alipay's app SDK takes for
            // alipay.trade.app.pay, which carries these values inside biz_content.
            reply.addProperty("alipay_orderinfo", "app_id=stand-in&method=alipay.trade.app.pay&notify_url="
                    + URLEncoder.encode(s.baseUrl() + "/order/alipayNotify", "UTF-8") + "&out_trade_no="
                    + str(pay, "out_trade_no") + "&total_amount=" + str(pay, "amount"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private JsonObject createPayOrder(JsonObject user, Map<String, String> p) {
        JsonObject order = order(user, p.get("orderguid"));
        if (order == null || "1".equals(str(order, "state"))) {
            return BackendServer.error(1, "订单不存在或已支付");
        }
        return payment(user, "order", str(order, "orderguid"),
                order.has("amountdue") ? num(order, "amountdue") : num(order, "price"));
    }

    private JsonObject accountRecharge(JsonObject user, Map<String, String> p) {
        JsonObject coin = s.find("rechargeNums", "id", p.get("rechargeid"));
        if (coin == null) {
            return BackendServer.error(1, "充值金额有误");
        }
        return payment(user, "recharge", str(coin, "id"), num(coin, "price"));
    }

    /** Alipay's notification of a paid trade, posted by the Alipay stand-in for a paid result. */
    private JsonObject alipayNotify(Map<String, String> p) {
        JsonObject pay = s.find("payments", "out_trade_no", p.get("out_trade_no"));
        if (pay == null || !"TRADE_SUCCESS".equals(p.get("trade_status")) || pay.get("paid").getAsBoolean()
                || Math.abs(num(pay, "amount") - Double.parseDouble(p.get("total_amount"))) > 0.001) {
            return BackendServer.error(1, "fail");
        }
        pay.addProperty("paid", true);
        JsonObject user = s.find("users", "uid", str(pay, "uid"));
        if ("recharge".equals(str(pay, "kind"))) {
            addBalance(user, num(pay, "amount"));
            log(user, "学币充值", str(pay, "out_trade_no"), num(pay, "amount"));
        } else {
            JsonObject order = s.find("orders", "orderguid", str(pay, "ref"));
            paid(order, num(pay, "amount"), false);
            log(user, str(order, "CommodityTitle"), str(order, "orderid"), -num(pay, "amount"));
        }
        return BackendServer.ok();
    }

    // ---- wallet ----

    private double balance(JsonObject user) {
        JsonObject balances = s.store.getAsJsonObject("balances");
        return balances.has(str(user, "uid")) ? balances.get(str(user, "uid")).getAsDouble() : 0;
    }

    private void addBalance(JsonObject user, double amount) {
        s.store.getAsJsonObject("balances").addProperty(str(user, "uid"),
                Double.parseDouble(money(balance(user) + amount)));
    }

    private void log(JsonObject user, String title, String orderid, double amount) {
        JsonObject entry = new JsonObject();
        entry.addProperty("uid", str(user, "uid"));
        entry.addProperty("title", title);
        entry.addProperty("orderid", orderid);
        entry.addProperty("addtime", now());
        entry.addProperty("amount", amount);
        s.list("walletLog").add(entry);
    }

    private JsonObject walletLog(JsonObject user, Map<String, String> p) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.list("walletLog")) {
            if (str(e.getAsJsonObject(), "uid").equals(str(user, "uid"))) {
                mine.add(0, e.getAsJsonObject());
            }
        }
        int size = p.containsKey("pagesize") ? Integer.parseInt(p.get("pagesize")) : Math.max(1, mine.size());
        JsonObject reply = withList("list", page(mine, p, "pagecurrent", "pagesize"));
        reply.addProperty("pagecount", (mine.size() + size - 1) / size);
        return reply;
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}
