/*
 * The backend stand-in's promotion centre (PromotionCenterActivity and its screens; seed promotion.json): the
 * customers a user referred ("referrals" {referrer, uid, addTime}), their paid orders in the store's "orders" and
 * the commission on each (the paid price x the commodity's commissionProportion), withdrawals ("withdrawals", taken
 * off the commission), the WeChat account a withdrawal goes to ("wxBindings") and the rules ("promotionRules").
 * Paying a withdrawal out to WeChat is WeChat's part: the server only records it.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Promotion {

    static void register(BackendServer s) {
        s.endpoints.put("/fanli/getCommonProblem", p -> withList(s.list("promotionRules"), "list", Map.of()));
        s.endpoints.put("/fanli/datacount", p -> Settings.withUser(s, p, user -> {
            JsonObject reply = BackendServer.ok();
            reply.addProperty("all_income", money(income(s, user)));
            reply.addProperty("withdrawalsamount", money(income(s, user) - withdrawn(s, user)));
            reply.addProperty("recommendNum", String.valueOf(customers(s, user).size()));
            reply.addProperty("orderNum", String.valueOf(orders(s, user).size()));
            return reply;
        }));
        s.endpoints.put("/fanli/getCertificationInfo", p -> Settings.withUser(s, p, user -> {
            JsonObject wx = s.find("wxBindings", "uid", str(user, "uid"));
            JsonObject cert = s.find("certifications", "uid", str(user, "uid"));
            JsonObject reply = BackendServer.ok();
            reply.addProperty("isBind", wx == null ? "0" : "1");
            reply.addProperty("nickName", wx == null ? "" : str(wx, "nickName"));
            reply.addProperty("headImg", wx == null ? "" : str(wx, "headImg"));
            reply.addProperty("userName", cert == null ? "" : str(cert, "trueName"));
            reply.addProperty("idCardNo", cert == null ? "" : str(cert, "idCardNo"));
            reply.addProperty("withdrawalsamount", money(income(s, user) - withdrawn(s, user)));
            return reply;
        }));
        s.endpoints.put("/fanli/withdrawals", p -> Settings.withUser(s, p, user -> {
            long amount = p.getOrDefault("amount", "").matches("\\d+(\\.\\d+)?") ? cents(p.get("amount")) : 0;
            if (s.find("wxBindings", "uid", str(user, "uid")) == null && !p.containsKey("wx_openid")) {
                return BackendServer.error(1, "绑定微信号才可提现");
            }
            if (amount < 200 || amount > income(s, user) - withdrawn(s, user)) {
                return BackendServer.error(1, "可提现金额不足");
            }
            if (p.containsKey("idCardNo") && s.find("certifications", "uid", str(user, "uid")) == null) {
                JsonObject cert = new JsonObject();
                cert.addProperty("uid", str(user, "uid"));
                cert.addProperty("trueName", p.get("trueName"));
                cert.addProperty("idCardNo", p.get("idCardNo"));
                s.list("certifications").add(cert);
            }
            JsonObject withdrawal = new JsonObject();
            withdrawal.addProperty("uid", str(user, "uid"));
            withdrawal.addProperty("amount", money(amount));
            withdrawal.addProperty("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            withdrawal.addProperty("state", "0");
            s.list("withdrawals").add(withdrawal);
            JsonObject reply = BackendServer.ok();
            reply.addProperty("addTime", str(withdrawal, "addTime"));
            return reply;
        }));
        s.endpoints.put("/fanli/getOrderList", p -> Settings.withUser(s, p, user -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject order : orders(s, user)) {
                JsonObject row = new JsonObject();
                row.addProperty("nickname", nickname(s.find("users", "uid", str(order, "uid"))));
                row.addProperty("title", str(order, "CommodityTitle"));
                row.addProperty("realPrice", str(order, "realPrice"));
                row.addProperty("fanli", money(commission(s, order)));
                rows.add(row);
            }
            return withList(rows, "jsonArray", p);
        }));
        s.endpoints.put("/fanli/getCustomerList", p -> Settings.withUser(s, p, user -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject referral : customers(s, user)) {
                JsonObject row = new JsonObject();
                row.addProperty("nickname", nickname(s.find("users", "uid", str(referral, "uid"))));
                row.addProperty("addTime", str(referral, "addTime"));
                rows.add(row);
            }
            return withList(rows, "jsonArray", p);
        }));
        s.endpoints.put("/fanli/getAccountDetail", p -> Settings.withUser(s, p, user -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject order : orders(s, user)) {
                rows.add(entry("推广佣金 " + str(order, "CommodityTitle"), commission(s, order), str(order, "finishtime"), "1"));
            }
            for (JsonElement e : s.list("withdrawals")) {
                JsonObject w = e.getAsJsonObject();
                if (str(w, "uid").equals(str(user, "uid"))) {
                    rows.add(entry("提现到微信", -cents(w, "amount"), str(w, "addTime"), "2"));
                }
            }
            rows.sort((a, b) -> str(b, "addTime").compareTo(str(a, "addTime")));
            return withList(rows, "list", p);
        }));
    }

    /** The page the request asks for (Shop.page: pageIndex from 1, pageSize; all when not asked) under the key, with "pagecount". */
    private static JsonObject withList(Iterable<?> all, String key, Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        all.forEach(e -> rows.add(((JsonElement) e).getAsJsonObject()));
        int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : Math.max(1, rows.size());
        JsonObject reply = BackendServer.ok();
        reply.add(key, Shop.page(rows, p, "pageIndex", "pageSize"));
        reply.addProperty("pagecount", (rows.size() + size - 1) / size);
        return reply;
    }

    /** The customers the user referred, newest first. */
    private static List<JsonObject> customers(BackendServer s, JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.list("referrals")) {
            if (str(e.getAsJsonObject(), "referrer").equals(str(user, "uid"))) {
                mine.add(0, e.getAsJsonObject());
            }
        }
        return mine;
    }

    /** The paid orders of the user's customers, newest first. */
    private static List<JsonObject> orders(BackendServer s, JsonObject user) {
        List<String> uids = new ArrayList<>();
        customers(s, user).forEach(c -> uids.add(str(c, "uid")));
        List<JsonObject> paid = new ArrayList<>();
        for (JsonElement e : s.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (uids.contains(str(order, "uid")) && "1".equals(str(order, "state"))) {
                paid.add(order);
            }
        }
        paid.sort((a, b) -> str(b, "finishtime").compareTo(str(a, "finishtime")));
        return paid;
    }

    /** The commission on a paid order, in cents: its paid price x its commodity's commissionProportion. */
    private static long commission(BackendServer s, JsonObject order) {
        JsonObject c = s.find("commodities", "id", str(order, "CommodityId"));
        String share = c == null ? "" : str(c, "commissionProportion");
        return share.isEmpty() ? 0 : Math.round(cents(order, "realPrice") * Double.parseDouble(share));
    }

    private static long income(BackendServer s, JsonObject user) {
        long cents = 0;
        for (JsonObject order : orders(s, user)) {
            cents += commission(s, order);
        }
        return cents;
    }

    private static long withdrawn(BackendServer s, JsonObject user) {
        long cents = 0;
        for (JsonElement e : s.list("withdrawals")) {
            if (str(e.getAsJsonObject(), "uid").equals(str(user, "uid"))) {
                cents += cents(e.getAsJsonObject(), "amount");
            }
        }
        return cents;
    }

    private static JsonObject entry(String title, long cents, String addTime, String type) {
        JsonObject entry = new JsonObject();
        entry.addProperty("title", title);
        entry.addProperty("amount", money(cents));
        entry.addProperty("addTime", addTime);
        entry.addProperty("type", type);
        return entry;
    }

    private static String nickname(JsonObject user) {
        return user == null ? "" : str(user, "nickname").isEmpty() ? str(user, "username") : str(user, "nickname");
    }

    private static long cents(JsonObject o, String key) {
        return cents(str(o, key));
    }

    private static long cents(String money) {
        return Math.round(Double.parseDouble(money) * 100);
    }

    private static String money(long cents) {
        return String.format(Locale.ROOT, "%.2f", cents / 100.0);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
