/*
 * The backend stand-in's study centre (MyCourseActivity, MyCourseDetailActivity, HeadmasterActivity): the courses the
 * user bought, each with its bought modules and their end dates, and the course's headmaster ("teachers",
 * studycenter.json). A module's screen is the "modules" entry of the seed: {module name: [title, practice type]}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Registers three endpoints that answer 40051 when the request has no session, and otherwise read
 * the user's "bought" entries. The course list keeps each course id once, in first-bought order,
 * and filters it through Agreements.inCategory. The detail lists the bought modules of one course
 * that appear in the seed's "modules" map. The teacher lookup copies the course's headmaster and
 * puts the base URL in front of its image paths.
 */
class StudyCenter {

    static void register(BackendServer s) {
        s.endpoints.put("/myStudyCenter/findMyCourseList", p -> {
            JsonObject user = s.user(p);
            if (user == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            Set<String> ids = new LinkedHashSet<>();
            for (JsonElement b : user.getAsJsonArray("bought")) {
                ids.add(b.getAsJsonObject().get("courseId").getAsString());
            }
            JsonArray list = new JsonArray();
            for (String id : ids) {
                JsonObject course = s.find("courses", "id", id);
                if (Agreements.inCategory(s, course, p.get("categoryId"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("courseId", id);
                    item.addProperty("courseName", course.get("title").getAsString());
                    item.addProperty("categoryId", s.find("exams", "id", course.get("examId").getAsString()).get("categoryId").getAsString());
                    item.addProperty("examTitle", s.find("exams", "id", course.get("examId").getAsString()).get("title").getAsString());
                    item.addProperty("isShowUnit", course.get("isShowUnit").getAsString());
                    list.add(item);
                }
            }
            JsonObject reply = BackendServer.ok();
            reply.add("courseList", list);
            return reply;
        });
        s.endpoints.put("/myStudyCenter/findMyCourseDetail", p -> {
            JsonObject user = s.user(p);
            if (user == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : user.getAsJsonArray("bought")) {
                JsonObject b = e.getAsJsonObject();
                JsonArray module = s.store.getAsJsonObject("modules").getAsJsonArray(b.get("module").getAsString());
                if (b.get("courseId").getAsString().equals(p.get("courseId")) && module != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("title", module.get(0).getAsString());
                    item.addProperty("module", module.get(1).getAsString());
                    item.addProperty("endTime", b.get("endTime").getAsString());
                    item.addProperty("orderGuid", b.has("orderGuid") ? b.get("orderGuid").getAsString() : "");
                    item.addProperty("memberSystemId", b.has("memberSystemId") ? b.get("memberSystemId").getAsString() : "");
                    list.add(item);
                }
            }
            JsonObject reply = BackendServer.ok();
            reply.add("courseList", list);
            return reply;
        });
        s.endpoints.put("/myStudyCenter/findMyTeacher", p -> {
            if (s.user(p) == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            JsonObject teacher = s.find("teachers", "courseId", String.valueOf(p.get("courseId")));
            if (teacher == null) {
                return BackendServer.error(10001, "暂无班主任");
            }
            JsonObject info = teacher.deepCopy();
            info.addProperty("headImg", s.baseUrl() + teacher.get("headImg").getAsString());
            info.addProperty("qrcode", s.baseUrl() + teacher.get("qrcode").getAsString());
            JsonObject reply = BackendServer.ok();
            reply.add("teacherInfo", info);
            return reply;
        });
    }
}
