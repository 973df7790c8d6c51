/*
 * The backend stand-in's course agreements (MyAgreementActivity, AgreementDetailsActivity, SignAnAgreementActivity,
 * SignAgreementDetailsActivity, the My tab's count): the agreements of the courses the user bought, unsigned or
 * signed; signing adds the agreement id to the user's "signed" (which the 10003 gate reads) and keeps the signature
 * in "signatures". Exam dates to sign for come from "examDays" (agreements.json).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class Agreements {

    private static final String[] SIGN_FIELDS = {"linkman", "idcard", "mobile", "email", "address", "zip"};

    static void register(BackendServer s) {
        // state 2: unsigned, 1: signed; paged as val {total, pagecount, data}
        s.endpoints.put("/setting/myAgreement", p -> {
            JsonObject user = s.user(p);
            if (user == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            boolean signed = "1".equals(p.get("state"));
            JsonArray all = new JsonArray();
            for (JsonObject agreement : ofUser(s, user, p.get("categoryId"))) {
                if (s.signed(user, agreement.get("courseId").getAsString()) != signed) {
                    continue;
                }
                JsonObject course = s.find("courses", "id", agreement.get("courseId").getAsString());
                JsonObject item = new JsonObject();
                JsonObject signature = signed ? signature(s, user, agreement.get("id").getAsString()) : null;
                item.addProperty("agreementid", signature != null ? signature.get("id").getAsString() : agreement.get("id").getAsString());
                item.addProperty("suplementid", agreement.get("id").getAsString());
                item.addProperty("courseid", course.get("id").getAsString());
                item.addProperty("coursename", course.get("title").getAsString());
                item.addProperty("coursetype", agreement.get("title").getAsString().replace(course.get("title").getAsString(), ""));
                all.add(item);
            }
            int size = number(p.get("pageSize"), 10), page = number(p.get("pageCurrent"), 1);
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
                data.add(all.get(i));
            }
            JsonObject val = new JsonObject();
            val.addProperty("total", all.size());
            val.addProperty("pagecount", (all.size() + size - 1) / size);
            val.add("data", data);
            JsonObject reply = BackendServer.ok();
            reply.add("val", val);
            return reply;
        });
        s.endpoints.put("/setting/findAgreement", p -> {
            if (s.user(p) == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            JsonObject agreement = agreement(s, p);
            if (agreement == null) {
                return BackendServer.error(10001, "协议不存在");
            }
            JsonObject reply = BackendServer.ok();
            reply.addProperty("content", agreement.get("content").getAsString());
            return reply;
        });
        // the signer's details as last signed, and the exam dates of the course's exam
        s.endpoints.put("/setting/getExamDay", p -> {
            JsonObject user = s.user(p);
            if (user == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            JsonObject course = s.find("courses", "id", String.valueOf(p.get("courseId")));
            JsonArray list = new JsonArray();
            for (JsonElement day : s.list("examDays")) {
                if (course == null || day.getAsJsonObject().get("examId").getAsString().equals(course.get("examId").getAsString())) {
                    list.add(day);
                }
            }
            JsonObject reply = BackendServer.ok();
            reply.add("userInfo", user.has("signInfo") ? user.get("signInfo") : new JsonObject());
            reply.add("list", list);
            return reply;
        });
        s.endpoints.put("/setting/signAgreement", p -> {
            JsonObject user = s.user(p);
            if (user == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            JsonObject agreement = agreement(s, p);
            if (agreement == null) {
                return BackendServer.error(10001, "协议不存在");
            }
            if (s.signed(user, agreement.get("courseId").getAsString())) {
                return BackendServer.error(10002, "该协议已签署");
            }
            JsonObject error = check(s, p);
            if (error != null) {
                return error;
            }
            sign(s, user, agreement, p);
            return BackendServer.ok();
        });
        // signs every unsigned agreement of the user's courses in the category
        s.endpoints.put("/setting/signAllAgreement", p -> {
            JsonObject user = s.user(p);
            if (user == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            JsonObject error = check(s, p);
            if (error != null) {
                return error;
            }
            int count = 0;
            for (JsonObject agreement : ofUser(s, user, p.get("categoryid"))) {
                if (!s.signed(user, agreement.get("courseId").getAsString())) {
                    sign(s, user, agreement, p);
                    count++;
                }
            }
            return count == 0 ? BackendServer.error(10002, "没有待签署的协议") : BackendServer.ok();
        });
        // the signed copy: the agreement with the signer's details
        s.endpoints.put("/setting/findSignedAgreement", p -> {
            JsonObject user = s.user(p);
            if (user == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            JsonObject signature = s.find("signatures", "id", String.valueOf(p.get("agreementid")));
            if (signature == null || !signature.get("uid").getAsString().equals(user.get("uid").getAsString())) {
                return BackendServer.error(10001, "协议不存在");
            }
            JsonObject agreement = s.find("agreements", "id", signature.get("agreementId").getAsString());
            JsonObject reply = BackendServer.ok();
            reply.addProperty("content", agreement.get("content").getAsString() + "<p>签署人：" + signature.get("linkman").getAsString()
                    + "</p><p>身份证号：" + signature.get("idcard").getAsString() + "</p><p>签署时间：" + signature.get("time").getAsString() + "</p>");
            return reply;
        });
    }

    /** The agreements of the courses the user bought (any module), in the category (an exam id or the category id). */
    static java.util.List<JsonObject> ofUser(BackendServer s, JsonObject user, String categoryId) {
        java.util.List<JsonObject> agreements = new java.util.ArrayList<>();
        for (JsonElement e : s.list("agreements")) {
            JsonObject agreement = e.getAsJsonObject();
            JsonObject course = s.find("courses", "id", agreement.get("courseId").getAsString());
            boolean bought = false;
            for (JsonElement b : user.getAsJsonArray("bought")) {
                bought |= b.getAsJsonObject().get("courseId").getAsString().equals(course.get("id").getAsString());
            }
            if (bought && inCategory(s, course, categoryId)) {
                agreements.add(agreement);
            }
        }
        return agreements;
    }

    static boolean inCategory(BackendServer s, JsonObject course, String categoryId) {
        if (categoryId == null || categoryId.isEmpty() || categoryId.equals(course.get("examId").getAsString())) {
            return true;
        }
        JsonObject exam = s.find("exams", "id", course.get("examId").getAsString());
        return exam != null && exam.get("categoryId").getAsString().equals(categoryId);
    }

    /** The agreement a request names: by its id when opened from the list (from=list), else by its course's id. */
    private static JsonObject agreement(BackendServer s, Map<String, String> p) {
        String id = String.valueOf(p.get("supplementid"));
        return "list".equals(p.get("from")) ? s.find("agreements", "id", id) : s.find("agreements", "courseId", id);
    }

    private static JsonObject signature(BackendServer s, JsonObject user, String agreementId) {
        for (JsonElement e : s.list("signatures")) {
            JsonObject signature = e.getAsJsonObject();
            if (signature.get("uid").getAsString().equals(user.get("uid").getAsString())
                    && signature.get("agreementId").getAsString().equals(agreementId)) {
                return signature;
            }
        }
        return null;
    }

    /** The fields the signing screen requires, and an exam date the store lists. */
    private static JsonObject check(BackendServer s, Map<String, String> p) {
        for (String field : new String[]{"linkman", "idcard", "mobile", "email", "zip"}) {
            if (p.get(field) == null || p.get(field).isEmpty()) {
                return BackendServer.error(10001, "请填写完整的签署信息");
            }
        }
        return s.find("examDays", "id", String.valueOf(p.get("kaoqi"))) == null ? BackendServer.error(10001, "请选择参考时间") : null;
    }

    private static void sign(BackendServer s, JsonObject user, JsonObject agreement, Map<String, String> p) {
        JsonObject signature = new JsonObject();
        signature.addProperty("id", s.nextId());
        signature.addProperty("uid", user.get("uid").getAsString());
        signature.addProperty("agreementId", agreement.get("id").getAsString());
        signature.addProperty("kaoqi", p.get("kaoqi"));
        signature.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        JsonObject info = new JsonObject();
        for (String field : SIGN_FIELDS) {
            signature.addProperty(field, p.get(field) == null ? "" : p.get(field));
            info.addProperty(field, p.get(field) == null ? "" : p.get(field));
        }
        s.list("signatures").add(signature);
        if (!user.has("signed")) {
            user.add("signed", new JsonArray());
        }
        user.getAsJsonArray("signed").add(agreement.get("id"));
        user.add("signInfo", info);
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
