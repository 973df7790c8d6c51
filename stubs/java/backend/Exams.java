/*
 * Stand-in for the app's backend, exams part (/exam/*): the courses of the category (the user's interest courses) or
 * of an exam.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Exams {

    static void register(BackendServer s) {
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
