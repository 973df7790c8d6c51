/*
 * Stand-in for the home page's part of the app's backend (see BackendServer): the index data (module icons, notices,
 * top banners, the exam-day countdown, the new-user coupon, the official-account modal), the free auditions, the
 * official account's info and its "don't show again", and the push registration id. Seed: stubs/backend/home.json;
 * ads are the shared "ads" list; the hot papers (/study/getUnitlist type 7) are Practice's units.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

class Home {

    static void register(BackendServer s) {
        s.endpoints.put("/index/getIndexData", p -> {
            JsonObject user = s.user(p);
            if (user == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            String courseId = String.valueOf(p.get("courseId"));
            JsonObject course = s.find("courses", "id", courseId);
            if (course == null) {
                return BackendServer.error(40001, "课程不存在");
            }
            JsonObject modules = s.store.getAsJsonObject("homeModules");
            JsonObject reply = BackendServer.ok();
            reply.add("moduleList", modules.has(courseId) ? modules.get(courseId) : modules.get("default"));
            JsonObject exam = s.find("exams", "id", course.get("examId").getAsString());
            reply.add("scrollInfoList", select(s.list("homeNotices"), "categoryId", exam.get("categoryId").getAsString()));
            reply.add("tryVideoList", select(s.list("tryVideos"), "courseId", courseId));
            JsonArray banners = new JsonArray();
            for (JsonElement ad : s.list("ads")) {
                JsonObject item = ad.getAsJsonObject().deepCopy();
                if (item.get("type").getAsString().equals("topBanner")) {
                    item.addProperty("position", "topBanner");
                    item.addProperty("imgLink", served(s, item.remove("img").getAsString()));
                    item.addProperty("link", served(s, item.get("link").getAsString()));
                    banners.add(item);
                }
            }
            reply.add("adList", banners);
            JsonElement date = s.store.getAsJsonObject("examDates").get(course.get("examId").getAsString());
            long days = date == null ? 0 : ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date.getAsString()));
            reply.addProperty("examDay", Math.max(days, 0));
            reply.addProperty("newUserCoupon", served(s, s.store.get("newUserCoupon").getAsString()));
            reply.addProperty("isShowGZHModal", user.has("gzhModalNoPrompt") ? "0" : "1");
            return reply;
        });
        s.endpoints.put("/video/getFreeTermList", p -> {
            JsonObject reply = BackendServer.ok();
            reply.add("list", select(s.list("freeTerms"), "courseId", String.valueOf(p.get("courseid"))));
            return reply;
        });
        s.endpoints.put("/userInfo/getAppGZHInfo", p -> {
            if (s.user(p) == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            JsonObject gzh = s.store.getAsJsonObject("gzh");
            JsonObject reply = BackendServer.ok();
            reply.addProperty("gzhName", gzh.get("gzhName").getAsString());
            reply.addProperty("qrCode", served(s, gzh.get("qrCode").getAsString()));
            return reply;
        });
        // the user's "don't show again" for the official-account modal
        s.endpoints.put("/index/gzhModalNoPrompt", p -> {
            JsonObject user = s.user(p);
            if (user == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            user.addProperty("gzhModalNoPrompt", p.get("courseId"));
            return BackendServer.ok();
        });
        s.endpoints.put("/index/addRegistrationIDMsg", p -> {
            String id = p.get("RegistrationID");
            if (id == null || id.isEmpty() || s.find("users", "uid", String.valueOf(p.get("userid"))) == null) {
                return BackendServer.error(40001, "参数错误");
            }
            JsonObject entry = s.find("pushRegistrations", "userid", p.get("userid"));
            if (entry == null) {
                entry = new JsonObject();
                entry.addProperty("userid", p.get("userid"));
                s.list("pushRegistrations").add(entry);
            }
            entry.addProperty("registrationId", id);
            entry.addProperty("platform", p.get("platform"));
            return BackendServer.ok();
        });
    }

    /** The items of the list whose field has the value. */
    static JsonArray select(JsonArray list, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement item : list) {
            if (item.getAsJsonObject().get(field).getAsString().equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    /** A path of a file the stand-in serves, as a full URL; anything else as it is. */
    static String served(BackendServer s, String path) {
        return path.startsWith("/") ? s.baseUrl() + path : path;
    }
}
