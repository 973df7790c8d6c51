/*
 * Stand-in for the app's backend, exams part (/exam/*): the exam categories with their exams, the courses of the
 * category (the user's interest courses) or of an exam, and the user's choice of courses. Seed: examCategories in
 * stubs/backend/home.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Exams {

    static void register(BackendServer s) {
        // the exam categories of this product, each with its exams
        s.endpoints.put("/exam/findExamByCategory", p -> {
            if (s.find("users", "sessionid", String.valueOf(p.get("sessionid"))) == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            JsonArray industries = new JsonArray();
            for (JsonElement c : s.list("examCategories")) {
                JsonObject industry = c.getAsJsonObject().deepCopy();
                JsonArray exams = new JsonArray();
                for (JsonElement e : Home.select(s.list("exams"), "categoryId", industry.get("id").getAsString())) {
                    JsonObject exam = e.getAsJsonObject().deepCopy();
                    exam.add("industryId", industry.get("id"));
                    exam.add("shorttitle", exam.get("title"));
                    exams.add(exam);
                }
                industry.add("examList", exams);
                industries.add(industry);
            }
            JsonObject reply = BackendServer.ok();
            reply.add("industryList", industries);
            return reply;
        });
        // the user's chosen courses
        s.endpoints.put("/exam/addUserInterestCourse", p -> {
            JsonObject user = s.user(p);
            if (user == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            JsonArray courses = new JsonArray();
            for (String id : String.valueOf(p.get("courseIdList")).split(",")) {
                if (s.find("courses", "id", id) == null) {
                    return BackendServer.error(40001, "请选择科目");
                }
                courses.add(id);
            }
            user.add("courses", courses);
            return BackendServer.ok();
        });
        // examId is the category id (the user's interest courses) or an exam's id (that exam's courses)
        s.endpoints.put("/exam/findCourceByExamId", p -> {
            JsonObject user = s.user(p);
            if (user == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            JsonArray courses = new JsonArray();
            if (s.store.get("categoryId").getAsString().equals(p.get("examId"))) {
                for (JsonElement id : user.getAsJsonArray("courses")) {
                    courses.add(s.find("courses", "id", id.getAsString()));
                }
            } else {
                for (JsonElement course : s.list("courses")) {
                    if (course.getAsJsonObject().get("examId").getAsString().equals(p.get("examId"))) {
                        courses.add(course);
                    }
                }
            }
            JsonObject reply = BackendServer.ok();
            reply.add("courseList", courses);
            reply.addProperty("isShowUnit", courses.size() > 0 ? courses.get(0).getAsJsonObject().get("isShowUnit").getAsInt() : 0);
            return reply;
        });
    }
}
