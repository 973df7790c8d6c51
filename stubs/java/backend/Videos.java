/*
 * Stand-in for the app's server, video lessons and downloads part: the class tab's terms and chapter tree, video
 * codes (played from stubs/backend/files/videos), play positions, the VIP course catalogue and its collections,
 * teachers and their ratings, free auditions, and the batch video / handout addresses the download screen asks
 * for. Seed: stubs/backend/videos.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Binds fifteen endpoints to instance methods that share one BackendServer, whose store lists
 * (videoTerms, freeTermVideos, playPositions, videoEvaluations, videoTeachers, vipCommodities,
 * commodityCollects) hold the state. video() resolves a lesson id by searching the chapter trees
 * before the free auditions, and returns a copy tagged with its course and module. videoCode and
 * batch pass paid lessons through s.gate. setPosition and evaluate add or update records that
 * videoList, the rating summaries and the course detail read back. page() splits replies into
 * pages and can serve the newest entries first. Each play address points at the same lesson.mp4,
 * with the id and definition as query parameters.
 */
class Videos {

    private final BackendServer s;

    private Videos(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        Videos v = new Videos(s);
        s.endpoints.put("/video/getKnowPointVideoModuleList", v::terms);
        s.endpoints.put("/video/getvideolist", v::videoList);
        s.endpoints.put("/video/getvideocode", p -> v.videoCode(p, false));
        s.endpoints.put("/knowPoint/getdetail", p -> v.videoCode(p, true));
        s.endpoints.put("/video/setLastPlayPosition", v::setPosition);
        s.endpoints.put("/knowPoint/evaluationKnowPointVideo", v::evaluate);
        s.endpoints.put("/knowPoint/getEvaluationList", v::evaluations);
        s.endpoints.put("/commodity/getTeacherEvaluation", v::teacher);
        s.endpoints.put("/commodity/commoditylist", v::commodities);
        s.endpoints.put("/commodity/commoditydetail", v::commodity);
        s.endpoints.put("/commodity/commodityCollect", p -> v.collect(p, true));
        s.endpoints.put("/commodity/deleteCommodityCollect", p -> v.collect(p, false));
        s.endpoints.put("/commodity/getCommodityCollectList", v::collected);
        s.endpoints.put("/knowPoint/getVideocodeBatch", p -> v.batch(p, "url"));
        s.endpoints.put("/knowPoint/getKejianList", p -> v.batch(p, "kejian"));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A trial user (logged in by device id, /userInfo/uuidlogin) may not watch: 20003. */
    private static boolean trial(JsonObject user) {
        return user.has("uuid") || "true".equals(str(user, "trial"));
    }

    private JsonObject term(String courseId, String module) {
        for (JsonElement e : s.list("videoTerms")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "courseId").equals(courseId) && str(t, "module").equals(module)) {
                return t;
            }
        }
        return null;
    }

    /** A lesson of the chapter trees (a section or a lesson under one) or of the free auditions, with its course. */
    private JsonObject video(String vid) {
        for (JsonElement e : s.list("videoTerms")) {
            JsonObject t = e.getAsJsonObject();
            for (JsonElement c : t.getAsJsonArray("chapters")) {
                for (JsonElement sec : c.getAsJsonObject().getAsJsonArray("onelist")) {
                    JsonObject found = vid.equals(str(sec.getAsJsonObject(), "vid")) ? sec.getAsJsonObject() : null;
                    if (sec.getAsJsonObject().has("twolist")) {
                        for (JsonElement l : sec.getAsJsonObject().getAsJsonArray("twolist")) {
                            found = vid.equals(str(l.getAsJsonObject(), "vid")) ? l.getAsJsonObject() : found;
                        }
                    }
                    if (found != null) {
                        JsonObject r = found.deepCopy();
                        r.addProperty("courseId", str(t, "courseId"));
                        r.addProperty("module", str(t, "module"));
                        return r;
                    }
                }
            }
        }
        for (JsonElement e : s.list("freeTermVideos")) {
            JsonObject t = e.getAsJsonObject();
            for (JsonElement c : t.getAsJsonArray("list")) {
                for (JsonElement l : c.getAsJsonObject().getAsJsonArray("videoList")) {
                    if (vid.equals(str(l.getAsJsonObject(), "id"))) {
                        JsonObject r = l.getAsJsonObject().deepCopy();
                        r.addProperty("vid", vid);
                        r.addProperty("isfree", "1");
                        r.addProperty("courseId", str(t, "courseId"));
                        r.addProperty("module", "video");
                        return r;
                    }
                }
            }
        }
        return null;
    }

    private JsonObject position(JsonObject user, String vid) {
        for (JsonElement e : s.list("playPositions")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "uid").equals(str(user, "uid")) && str(p, "vid").equals(vid)) {
                return p;
            }
        }
        return null;
    }

    private String fileUrl(String path) {
        return path.isEmpty() ? "" : s.baseUrl() + path;
    }

    // terms of a course's chapter lessons
    private JsonObject terms(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.list("videoTerms")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "courseId").equals(p.get("courseid"))) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"term", "module", "title", "grade"}) {
                    item.addProperty(key, str(t, key));
                }
                list.add(item);
            }
        }
        JsonObject reply = BackendServer.ok();
        reply.add("list", list);
        return reply;
    }

    // the chapter tree of a course's module with isbuy / isfree for the user, or a free audition term's videos
    private JsonObject videoList(Map<String, String> p) {
        JsonObject user = s.user(p);
        if (user == null) {
            return BackendServer.error(40051, "登录已超时");
        }
        JsonObject reply = BackendServer.ok();
        if (p.containsKey("termid")) {
            JsonObject free = s.find("freeTermVideos", "termid", p.get("termid"));
            if (free == null) {
                return BackendServer.error(40001, "暂无试听视频");
            }
            reply.add("list", free.getAsJsonArray("list"));
            return reply;
        }
        JsonObject term = term(p.get("courseid"), p.get("type"));
        if (term == null) {
            return BackendServer.error(40001, "暂无章节课");
        }
        String bought = s.bought(user, p.get("courseid"), p.get("type")) ? "1" : "0";
        JsonArray chapters = term.getAsJsonArray("chapters").deepCopy();
        int total = 0;
        int watched = 0;
        for (JsonElement c : chapters) {
            for (JsonElement sec : c.getAsJsonObject().getAsJsonArray("onelist")) {
                JsonArray lessons = sec.getAsJsonObject().has("twolist") ? sec.getAsJsonObject().getAsJsonArray("twolist") : new JsonArray();
                if (lessons.size() == 0) {
                    lessons.add(sec);
                }
                for (JsonElement l : lessons) {
                    JsonObject lesson = l.getAsJsonObject();
                    lesson.addProperty("isbuy", bought);
                    int length = lesson.has("timeLength") ? lesson.get("timeLength").getAsInt() : 0;
                    JsonObject at = position(user, str(lesson, "vid"));
                    total += length;
                    watched += at == null ? 0 : Math.min(length, at.get("lastposition").getAsInt());
                }
            }
        }
        reply.addProperty("grade", str(term, "grade"));
        reply.addProperty("totalTimeLength", String.valueOf(total));
        reply.addProperty("totalWatchTimeLength", String.valueOf(watched));
        reply.add("list", chapters);
        return reply;
    }

    // the play address of a lesson at a definition, its handout, rating and teacher; paid lessons behind the gate
    private JsonObject videoCode(Map<String, String> p, boolean detail) {
        JsonObject user = s.user(p);
        if (user == null) {
            return BackendServer.error(40051, "登录已超时");
        }
        if (trial(user)) {
            return BackendServer.error(20003, "登录后才可观看视频哦~");
        }
        String vid = detail ? p.get("kpid") : p.get("vid");
        JsonObject video = vid == null ? null : video(vid);
        if (video == null) {
            return BackendServer.error(40001, "视频不存在");
        }
        if (!"1".equals(str(video, "isfree"))) {
            JsonObject gate = s.gate(user, str(video, "courseId"), str(video, "module"));
            if (gate != null) {
                return gate;
            }
        }
        String definition = p.getOrDefault("definition", "ld");
        JsonObject reply = BackendServer.ok();
        reply.addProperty("title", str(video, "title"));
        reply.addProperty("cover", fileUrl("/files/videos/cover.png"));
        reply.addProperty("videocode", s.baseUrl() + "/files/videos/lesson.mp4?vid=" + vid + "&definition=" + definition);
        reply.addProperty("kejianurl", fileUrl(str(video, "kejian")));
        JsonObject at = position(user, vid);
        reply.addProperty("lastposition", at == null ? 0 : at.get("lastposition").getAsLong());
        boolean rated = false;
        for (JsonElement e : s.list("videoEvaluations")) {
            rated |= str(e.getAsJsonObject(), "vid").equals(vid) && str(e.getAsJsonObject(), "uid").equals(str(user, "uid"));
        }
        reply.addProperty("isEvaluation", rated ? "1" : "0");
        JsonObject teacher = s.find("videoTeachers", "teacherid", str(video, "teacherid"));
        if (teacher != null) {
            JsonObject detailOf = teacher.deepCopy();
            JsonObject evaluation = new JsonObject();
            evaluation.addProperty("avgXing", ratings(str(teacher, "teacherid"))[0]);
            detailOf.add("evaluation", evaluation);
            reply.add("evaluationDetail", detailOf);
        }
        if (detail) {
            reply.addProperty("name", str(video, "title"));
            reply.addProperty("lecturenotes", fileUrl(str(video, "kejian")));
        }
        return reply;
    }

    // where the user stopped in a lesson (seconds), kept for resuming and "last studied"
    private JsonObject setPosition(Map<String, String> p) {
        JsonObject user = s.user(p);
        if (user == null) {
            return BackendServer.error(40051, "登录已超时");
        }
        String vid = p.get("code");
        int seconds;
        try {
            seconds = Integer.parseInt(p.get("lastposition"));
        } catch (NumberFormatException | NullPointerException e) {
            return BackendServer.error(40001, "参数错误");
        }
        JsonObject video = vid == null ? null : video(vid);
        if (video == null) {
            return BackendServer.error(40001, "视频不存在");
        }
        JsonObject at = position(user, vid);
        if (at == null) {
            at = new JsonObject();
            at.addProperty("uid", str(user, "uid"));
            at.addProperty("vid", vid);
            s.list("playPositions").add(at);
        }
        at.addProperty("courseId", str(video, "courseId"));
        at.addProperty("module", p.getOrDefault("type", str(video, "module")));
        at.addProperty("lastposition", seconds);
        at.addProperty("time", now());
        return BackendServer.ok();
    }

    /** {average stars rounded, count, count of 1..5 stars} of a teacher's ratings. */
    private int[] ratings(String teacherId) {
        int[] r = new int[7];
        int sum = 0;
        for (JsonElement e : s.list("videoEvaluations")) {
            JsonObject ev = e.getAsJsonObject();
            if (str(ev, "teacherid").equals(teacherId)) {
                int xing = ev.get("xing").getAsInt();
                r[1]++;
                r[1 + xing]++;
                sum += xing;
            }
        }
        r[0] = r[1] == 0 ? 0 : Math.round(sum / (float) r[1]);
        return r;
    }

    // a rating of a lesson (1-5 stars and a comment), counted for the lesson's teacher
    private JsonObject evaluate(Map<String, String> p) {
        JsonObject user = s.user(p);
        if (user == null) {
            return BackendServer.error(40051, "登录已超时");
        }
        String advise = p.getOrDefault("advise", "");
        if (!advise.matches("[\\p{L}\\p{N}\\s，。！？、,.!?~～]*")) {
            return BackendServer.error(40003, "评价语包含特殊字符");
        }
        int xing;
        try {
            xing = Integer.parseInt(p.get("xing"));
        } catch (NumberFormatException | NullPointerException e) {
            xing = 0;
        }
        JsonObject video = p.get("vod_id") == null ? null : video(p.get("vod_id"));
        if (xing < 1 || xing > 5 || advise.trim().isEmpty() || video == null) {
            return BackendServer.error(40001, "评价失败，请重试");
        }
        JsonObject ev = new JsonObject();
        ev.addProperty("teacherid", str(video, "teacherid"));
        ev.addProperty("vid", p.get("vod_id"));
        ev.addProperty("uid", str(user, "uid"));
        ev.addProperty("nickname", str(user, "nickname"));
        ev.addProperty("xing", xing);
        ev.addProperty("advise", advise);
        ev.addProperty("addtime", now());
        s.list("videoEvaluations").add(ev);
        return BackendServer.ok();
    }

    // a teacher's ratings, newest first, a page at a time
    private JsonObject evaluations(Map<String, String> p) {
        if (s.user(p) == null) {
            return BackendServer.error(40051, "登录已超时");
        }
        JsonArray all = new JsonArray();
        for (JsonElement e : s.list("videoEvaluations")) {
            if (str(e.getAsJsonObject(), "teacherid").equals(p.get("teacherid"))) {
                all.add(e);
            }
        }
        return page(all, p.get("pagesize"), p.get("pagecurrent"), true);
    }

    private static JsonObject page(JsonArray all, String sizeParam, String indexParam, boolean newestFirst) {
        int size = parse(sizeParam, 10);
        int index = Math.max(1, parse(indexParam, 1));
        JsonArray list = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) {
            list.add(all.get(newestFirst ? all.size() - 1 - i : i));
        }
        JsonObject reply = BackendServer.ok();
        reply.add("list", list);
        reply.addProperty("pagecount", (all.size() + size - 1) / size);
        return reply;
    }

    private static int parse(String value, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException | NullPointerException e) {
            return otherwise;
        }
    }

    // a teacher and the summary of their ratings
    private JsonObject teacher(Map<String, String> p) {
        if (s.user(p) == null) {
            return BackendServer.error(40051, "登录已超时");
        }
        JsonObject teacher = s.find("videoTeachers", "teacherid", p.get("teacherid"));
        if (teacher == null) {
            return BackendServer.error(40001, "暂无教师详细信息");
        }
        JsonObject reply = BackendServer.ok();
        teacher.entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
        int[] r = ratings(p.get("teacherid"));
        reply.addProperty("avgXing", r[0]);
        reply.addProperty("xing", r[1]);
        for (int i = 1; i <= 5; i++) {
            reply.addProperty("xing" + i, r[1 + i]);
        }
        return reply;
    }

    // the VIP courses of an exam (categoryid) in a category (bigclass)
    private JsonObject commodities(Map<String, String> p) {
        JsonArray all = new JsonArray();
        for (JsonElement e : s.list("vipCommodities")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "examId").equals(p.get("categoryid"))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", str(c, "id"));
                item.addProperty("title", str(c, "coursename") + str(c, "title"));
                all.add(item);
            }
        }
        return page(all, p.get("pagesize"), p.get("pageindex"), false);
    }

    private JsonObject commodityFor(JsonObject c, JsonObject user) {
        JsonObject reply = BackendServer.error(0, "ok");
        for (String key : new String[]{"id", "courseid", "coursename", "title", "price", "costprice", "validity",
                "buynumber", "wap_coursedetail"}) {
            reply.addProperty(key, str(c, key));
        }
        reply.addProperty("cover", fileUrl(str(c, "cover")));
        boolean collected = false;
        for (JsonElement e : s.list("commodityCollects")) {
            collected |= str(e.getAsJsonObject(), "uid").equals(str(user, "uid"))
                    && str(e.getAsJsonObject(), "commodityId").equals(str(c, "id"));
        }
        reply.addProperty("isCollect", collected ? 1 : 0);
        reply.addProperty("studyState", s.bought(user, str(c, "courseid"), str(c, "module")) ? "1" : "0");
        JsonArray modules = new JsonArray();
        JsonObject module = new JsonObject();
        module.addProperty("type", str(c, "module"));
        modules.add(module);
        reply.add("moduleList", modules);
        JsonObject recent = new JsonObject();
        String latest = "";
        for (JsonElement e : s.list("playPositions")) {
            JsonObject at = e.getAsJsonObject();
            JsonObject video = video(str(at, "vid"));
            if (user != null && str(at, "uid").equals(str(user, "uid")) && str(at, "courseId").equals(str(c, "courseid"))
                    && str(at, "time").compareTo(latest) > 0 && video != null) {
                latest = str(at, "time");
                recent.addProperty("videoid", str(at, "vid"));
                recent.addProperty("title", str(video, "title"));
                recent.addProperty("module", str(at, "module"));
            }
        }
        reply.add("recentVodStudy", recent);
        JsonArray teachers = new JsonArray();
        for (JsonElement id : c.getAsJsonArray("teachers")) {
            JsonObject t = s.find("videoTeachers", "teacherid", id.getAsString()).deepCopy();
            t.addProperty("avgXing", String.valueOf(ratings(id.getAsString())[0]));
            teachers.add(t);
        }
        reply.add("teachers", teachers);
        return reply;
    }

    // a VIP course: price, bought or not, collected or not, teachers, the lesson last studied
    private JsonObject commodity(Map<String, String> p) {
        JsonObject c = s.find("vipCommodities", "id", String.valueOf(p.get("id")));
        if (c == null) {
            return BackendServer.error(40001, "课程不存在");
        }
        return commodityFor(c, s.find("users", "uid", String.valueOf(p.get("uid"))));
    }

    // collect (or stop collecting) a VIP course
    private JsonObject collect(Map<String, String> p, boolean add) {
        JsonObject user = s.user(p);
        if (user == null) {
            return BackendServer.error(40051, "登录已超时");
        }
        if (s.find("vipCommodities", "id", String.valueOf(p.get("commodityid"))) == null) {
            return BackendServer.error(40001, "课程不存在");
        }
        JsonArray collects = s.list("commodityCollects");
        for (int i = collects.size() - 1; i >= 0; i--) {
            JsonObject e = collects.get(i).getAsJsonObject();
            if (str(e, "uid").equals(str(user, "uid")) && str(e, "commodityId").equals(p.get("commodityid"))) {
                collects.remove(i);
            }
        }
        if (add) {
            JsonObject e = new JsonObject();
            e.addProperty("uid", str(user, "uid"));
            e.addProperty("commodityId", p.get("commodityid"));
            collects.add(e);
        }
        return BackendServer.error(0, "ok");
    }

    // the user's collected VIP courses of the category
    private JsonObject collected(Map<String, String> p) {
        JsonObject user = s.user(p);
        if (user == null) {
            return BackendServer.error(40051, "登录已超时");
        }
        JsonArray all = new JsonArray();
        for (JsonElement e : s.list("commodityCollects")) {
            JsonObject c = s.find("vipCommodities", "id", str(e.getAsJsonObject(), "commodityId"));
            String category = p.getOrDefault("categoryId", "");
            if (str(e.getAsJsonObject(), "uid").equals(str(user, "uid")) && c != null
                    && (category.equals(str(c, "examId")) || category.equals(str(c, "bigclass")))) {
                JsonObject item = commodityFor(c, user);
                item.remove("errcode");
                item.remove("errmsg");
                all.add(item);
            }
        }
        return page(all, p.get("pagesize"), p.get("pagecurrent"), true);
    }

    // the addresses of several lessons' videos (url, at a definition) or handouts (kejian), "|"-separated ids
    private JsonObject batch(Map<String, String> p, String field) {
        JsonObject user = s.user(p);
        if (user == null) {
            return BackendServer.error(40051, "登录已超时");
        }
        JsonArray list = new JsonArray();
        for (String vid : p.getOrDefault("channelnumber", "").split("\\|")) {
            JsonObject video = video(vid);
            if (video == null) {
                return BackendServer.error(40001, "视频不存在");
            }
            if (!"1".equals(str(video, "isfree"))) {
                JsonObject gate = s.gate(user, str(video, "courseId"), str(video, "module"));
                if (gate != null) {
                    return gate;
                }
            }
            String address = field.equals("url")
                    ? s.baseUrl() + "/files/videos/lesson.mp4?vid=" + vid + "&definition=" + p.getOrDefault("definition", "ld")
                    : fileUrl(str(video, "kejian"));
            if (address.isEmpty()) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("channelnumber", vid);
            try {
                item.addProperty(field, java.net.URLEncoder.encode(address, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            list.add(item);
        }
        JsonObject reply = BackendServer.ok();
        reply.add("list", list);
        return reply;
    }
}
