/*
 * Stand-in for the question-bank part of the app's server (App.apiBaseUrl): units, knowledge points and questions
 * seeded in stubs/backend/practice.json; papers built from the stored questions, each saved answer kept, graded on
 * hand-in against the stored answers; daily papers, pre-exam papers, collected and wrong questions, the learning
 * report; and the study log that StudyLogger posts to its collect host (/CollectLog).
 * Paid units and papers answer 10004 / 10003 through BackendServer.gate; free ones are open.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Practice {

    private final BackendServer s;

    private Practice(BackendServer s) {
        this.s = s;
    }

    /** A handler that needs the user of the request's session. */
    private interface UserEndpoint {
        JsonObject handle(JsonObject user, Map<String, String> p);
    }

    private void put(String path, UserEndpoint e) {
        s.endpoints.put(path, p -> {
            JsonObject user = s.user(p);
            return user == null ? BackendServer.error(40051, "登录已超时") : e.handle(user, p);
        });
    }

    static void register(BackendServer s) {
        Practice x = new Practice(s);
        x.put("/study/getUnitlist", x::unitList);
        x.put("/pc/study/getUserUnitShuatiAnalysis", (u, p) -> x.analysis(u, p.get("unitids"), "unitid"));
        x.put("/study/getKnowPointList", x::knowPointList);
        x.put("/pc/study/getUserKnowpointShuatiAnalysis", (u, p) -> x.analysis(u, p.get("kpids"), "kpid"));
        x.put("/study/getLastPaper", x::lastPaper);
        x.put("/study/loadnewpaper", x::newPaper);
        x.put("/study/loadrecordpaper", x::recordPaper);
        x.put("/question/loadQuestion", x::loadQuestion);
        x.put("/study/saveanswerinfo", x::saveAnswer);
        x.put("/study/collectQuestion", x::collect);
        x.put("/study/handinpaper", x::handIn);
        x.put("/study/setremainder", x::remainder);
        x.put("/dayExam/getDayExamList", x::dayExamList);
        x.put("/dayExam/getDayExamPaper", x::dayExamPaper);
        x.put("/index/yaTiIsOpen", x::yaTiIsOpen);
        x.put("/index/addSendAppMsg", (u, p) -> {
            JsonObject r = new JsonObject();
            r.addProperty("uid", u.get("uid").getAsString());
            r.addProperty("courseId", p.get("courseId"));
            r.addProperty("moduleId", p.get("moduleId"));
            r.addProperty("endTimeId", p.get("EndTimeId"));
            s.list("yatiReminders").add(r);
            return BackendServer.ok();
        });
        s.endpoints.put("/question/getcorrectiontypeandrange", p -> {
            JsonObject reply = BackendServer.ok();
            reply.add("type", s.store.get("correctionTypes"));
            reply.add("range", s.store.get("correctionRanges"));
            return reply;
        });
        x.put("/question/questioncorrection", (u, p) -> {
            if (x.question(p.get("qid")) == null) {
                return BackendServer.error(1, "试题不存在");
            }
            JsonObject c = new JsonObject();
            c.addProperty("uid", u.get("uid").getAsString());
            for (String k : new String[]{"qid", "type", "range", "content"}) {
                c.addProperty(k, p.get(k));
            }
            s.list("corrections").add(c);
            return BackendServer.ok();
        });
        // StudyLogger's study log: {content: the event as JSON}
        s.endpoints.put("/CollectLog", p -> {
            s.list("studyLog").add(JsonParser.parseString(p.get("content")));
            return BackendServer.ok();
        });
        x.put("/myStudyCenter/findWrongUnitList", (u, p) -> x.unitCounts(x.wrongQids(u, p.get("courseId"))));
        x.put("/myStudyCenter/findCollectUnitList", (u, p) -> x.unitCounts(x.collectedQids(u, p.get("courseId"))));
        x.put("/myStudyCenter/findLearningReportList", x::reportList);
        x.put("/myStudyCenter/findLearningReport", x::report);
    }

    // ---- store look-ups

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject question(String qid) {
        return s.find("questions", "qid", String.valueOf(qid));
    }

    private List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsString());
        }
        return list;
    }

    /** A paper unit's own questions, else those of the chapter unit. */
    private List<String> unitQids(JsonObject unit) {
        if (unit.has("qids")) {
            return strings(unit.getAsJsonArray("qids"));
        }
        List<String> qids = new ArrayList<>();
        for (JsonElement q : s.list("questions")) {
            if (str(q.getAsJsonObject(), "unitid").equals(str(unit, "unitid"))) {
                qids.add(str(q.getAsJsonObject(), "qid"));
            }
        }
        return qids;
    }

    /** The user's last graded result per question ({qid, courseId, unitid, kpid, isright 1/2/3}). */
    private JsonObject userAnswer(JsonObject user, String qid) {
        for (JsonElement e : s.list("userAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "uid").equals(str(user, "uid")) && str(a, "qid").equals(qid)) {
                return a;
            }
        }
        return null;
    }

    private List<String> wrongQids(JsonObject user, String courseId) {
        List<String> qids = new ArrayList<>();
        for (JsonElement e : s.list("userAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "uid").equals(str(user, "uid")) && str(a, "courseId").equals(courseId) && str(a, "isright").equals("2")) {
                qids.add(str(a, "qid"));
            }
        }
        return qids;
    }

    private List<String> collectedQids(JsonObject user, String courseId) {
        List<String> qids = new ArrayList<>();
        for (JsonElement e : s.list("collects")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "uid").equals(str(user, "uid")) && str(c, "courseId").equals(courseId)) {
                qids.add(str(c, "qid"));
            }
        }
        return qids;
    }

    /** 1 right, 2 wrong, 3 not gradable (subjective), 0 not answered: the stored answer decides. */
    private static int grade(JsonObject q, String useranswer) {
        if (useranswer == null || useranswer.isEmpty()) {
            return 0;
        }
        if (q.get("enginemode").getAsInt() == 4) {
            return 3;
        }
        return new HashSet<>(Arrays.asList(useranswer.split(","))).equals(
                new HashSet<>(Arrays.asList(str(q, "answer").split(",")))) ? 1 : 2;
    }

    /** The gate on a unit: free units are open, paid ones need the course's module bought and its agreement signed. */
    private JsonObject gate(JsonObject user, String courseId, String unitId) {
        JsonObject unit = s.find("units", "unitid", String.valueOf(unitId));
        if (unit != null && unit.get("free").getAsInt() == 1) {
            return null;
        }
        return s.gate(user, courseId, unit == null || !unit.has("module") ? "tiku" : str(unit, "module"));
    }

    // ---- units, knowledge points and their analysis

    private JsonObject unitList(JsonObject user, Map<String, String> p) {
        String courseId = p.get("courseid");
        JsonArray list = new JsonArray();
        boolean yati = s.bought(user, courseId, "yati");
        for (JsonElement e : s.list("units")) {
            JsonObject unit = e.getAsJsonObject();
            if (!str(unit, "courseId").equals(courseId) || !str(unit, "type").equals(p.get("type"))) {
                continue;
            }
            List<String> qids = unitQids(unit);
            JsonObject item = stats(user, qids);
            item.addProperty("unitid", str(unit, "unitid"));
            item.addProperty("title", str(unit, "title"));
            item.addProperty("unitQuestionNum", qids.size());
            item.addProperty("unitStudyNum", item.get("studyNum").getAsInt());
            item.addProperty("studyPeople", studyPeople(str(unit, "unitid")));
            item.addProperty("isfree", unit.get("free").getAsInt());
            item.addProperty("isbuy", unit.get("free").getAsInt() == 1
                    || s.bought(user, courseId, unit.has("module") ? str(unit, "module") : "tiku") ? 1 : 0);
            item.addProperty("extent", "4.7");
            list.add(item);
        }
        if ("1".equals(p.get("isPageing")) && p.get("pageindex") != null) {
            int size = Integer.parseInt(p.get("pagesize")), from = (Integer.parseInt(p.get("pageindex")) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < list.size() && i < from + size; i++) {
                page.add(list.get(i));
            }
            list = page;
        }
        JsonObject reply = BackendServer.ok();
        reply.add("unitlist", list);
        if ("2".equals(p.get("type")) || "6".equals(p.get("type"))) {
            reply.addProperty("isbuy", yati ? 1 : 0);
            reply.addProperty("validity", yati ? validity(user, courseId, "yati") : "");
            reply.add("adList", new JsonArray());
        }
        return reply;
    }

    private String validity(JsonObject user, String courseId, String module) {
        for (JsonElement e : user.getAsJsonArray("bought")) {
            JsonObject b = e.getAsJsonObject();
            if (str(b, "courseId").equals(courseId) && str(b, "module").equals(module)) {
                return str(b, "endTime").substring(0, 10);
            }
        }
        return "";
    }

    private int studyPeople(String unitId) {
        HashSet<String> users = new HashSet<>();
        for (JsonElement e : s.list("papers")) {
            if (str(e.getAsJsonObject(), "unitid").equals(unitId)) {
                users.add(str(e.getAsJsonObject(), "uid"));
            }
        }
        return users.size();
    }

    /** {studyNum, answerNum, accuracy} of the user's graded answers to these questions. */
    private JsonObject stats(JsonObject user, List<String> qids) {
        int done = 0, right = 0;
        for (String qid : qids) {
            JsonObject a = userAnswer(user, qid);
            if (a != null) {
                done++;
                right += str(a, "isright").equals("1") ? 1 : 0;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("studyNum", done);
        o.addProperty("answerNum", done);
        o.addProperty("accuracy", String.valueOf(done == 0 ? 0 : Math.round(100f * right / done)));
        return o;
    }

    private List<String> kpQids(String kpId) {
        List<String> qids = new ArrayList<>();
        for (JsonElement q : s.list("questions")) {
            if (str(q.getAsJsonObject(), "kpid").equals(kpId)) {
                qids.add(str(q.getAsJsonObject(), "qid"));
            }
        }
        return qids;
    }

    private JsonObject knowPointList(JsonObject user, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.list("knowPoints")) {
            JsonObject kp = e.getAsJsonObject();
            if (str(kp, "unitid").equals(p.get("unitid"))) {
                List<String> qids = kpQids(str(kp, "knowPointId"));
                JsonObject item = stats(user, qids);
                item.addProperty("knowPointId", str(kp, "knowPointId"));
                item.addProperty("title", str(kp, "title"));
                item.addProperty("knowPointQuestionNum", qids.size());
                item.addProperty("knowPointStudyNum", item.get("studyNum").getAsString());
                list.add(item);
            }
        }
        JsonObject reply = BackendServer.ok();
        reply.add("knowPointList", list);
        return reply;
    }

    /** Analysis of units ("unitid") or knowledge points ("kpid"), ids comma-separated. */
    private JsonObject analysis(JsonObject user, String ids, String field) {
        JsonArray list = new JsonArray();
        for (String id : (ids == null ? "" : ids).split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            JsonObject unit = s.find("units", "unitid", id);
            JsonObject item = stats(user, field.equals("unitid") ? (unit == null ? new ArrayList<String>() : unitQids(unit)) : kpQids(id));
            item.addProperty("id", id);
            list.add(item);
        }
        JsonObject reply = BackendServer.ok();
        reply.add("list", list);
        return reply;
    }

    // ---- papers

    private JsonObject lastPaper(JsonObject user, Map<String, String> p) {
        JsonObject closed = gate(user, p.get("courseid"), p.get("unitid"));
        if (closed != null) {
            return closed;
        }
        JsonObject last = null;
        for (JsonElement e : s.list("papers")) {
            JsonObject paper = e.getAsJsonObject();
            if (str(paper, "uid").equals(str(user, "uid")) && str(paper, "courseId").equals(p.get("courseid"))
                    && str(paper, "unitid").equals(p.get("unitid")) && str(paper, "type").equals(p.get("type"))
                    && str(paper, "kpid").equals(p.get("kpid") == null ? "" : p.get("kpid"))) {
                last = paper;
            }
        }
        JsonObject reply = BackendServer.ok();
        reply.addProperty("paperid", last == null ? "0" : str(last, "paperid"));
        reply.addProperty("CurState", last == null ? "0" : str(last, "state").equals("1") ? "1" : "2");
        return reply;
    }

    /** The questions of a new paper: what the type asks for, of the unit or its knowledge point. */
    private List<String> newQids(JsonObject user, Map<String, String> p) {
        String type = p.get("type"), courseId = p.get("courseid"), unitId = p.get("unitid");
        String kpId = p.get("kpid") == null ? "" : p.get("kpid");
        List<String> qids = new ArrayList<>();
        if ("7".equals(type) || "12".equals(type)) {
            for (String qid : "7".equals(type) ? wrongQids(user, courseId) : collectedQids(user, courseId)) {
                if (str(question(qid), "unitid").equals(unitId)) {
                    qids.add(qid);
                }
            }
        } else if ("30".equals(type)) {
            // targeted practice: the course's wrong questions first, then those not done yet, five at most
            qids.addAll(wrongQids(user, courseId));
            for (JsonElement e : s.list("units")) {
                JsonObject unit = e.getAsJsonObject();
                if (str(unit, "courseId").equals(courseId) && str(unit, "type").equals("1")) {
                    for (String qid : unitQids(unit)) {
                        if (userAnswer(user, qid) == null && !qids.contains(qid)) {
                            qids.add(qid);
                        }
                    }
                }
            }
            qids = qids.subList(0, Math.min(5, qids.size()));
        } else {
            JsonObject unit = s.find("units", "unitid", String.valueOf(unitId));
            qids.addAll(!kpId.isEmpty() ? kpQids(kpId) : unit == null ? new ArrayList<String>() : unitQids(unit));
            if ("31".equals(type)) {
                // smart practice: questions not yet mastered come first
                List<String> mastered = new ArrayList<>();
                for (String qid : qids) {
                    JsonObject a = userAnswer(user, qid);
                    if (a != null && !str(a, "isright").equals("2")) {
                        mastered.add(qid);
                    }
                }
                qids.removeAll(mastered);
                qids.addAll(mastered);
            }
        }
        return qids;
    }

    private JsonObject newPaper(JsonObject user, Map<String, String> p) {
        JsonObject closed = "30".equals(p.get("type")) ? s.gate(user, p.get("courseid"), "tiku") : gate(user, p.get("courseid"), p.get("unitid"));
        if (closed != null) {
            return closed;
        }
        List<String> qids = newQids(user, p);
        if (qids.isEmpty()) {
            return BackendServer.error(1, "暂无试题");
        }
        return paperJson(user, addPaper(user, p.get("courseid"), p.get("unitid"), p.get("type"), p.get("kpid"), qids));
    }

    private JsonObject addPaper(JsonObject user, String courseId, String unitId, String type, String kpId, List<String> qids) {
        JsonObject paper = new JsonObject();
        paper.addProperty("paperid", s.nextId());
        paper.addProperty("uid", str(user, "uid"));
        paper.addProperty("courseId", courseId);
        paper.addProperty("unitid", unitId == null ? "" : unitId);
        paper.addProperty("type", type);
        paper.addProperty("kpid", kpId == null ? "" : kpId);
        paper.addProperty("state", "0");
        paper.addProperty("wastetime", 0);
        paper.addProperty("lastqid", 0);
        JsonArray list = new JsonArray();
        qids.forEach(list::add);
        paper.add("qids", list);
        paper.add("answers", new JsonObject());
        paper.add("wastetimes", new JsonObject());
        s.list("papers").add(paper);
        return paper;
    }

    private JsonObject userPaper(JsonObject user, String paperId) {
        JsonObject paper = s.find("papers", "paperid", String.valueOf(paperId));
        return paper != null && str(paper, "uid").equals(str(user, "uid")) ? paper : null;
    }

    private JsonObject recordPaper(JsonObject user, Map<String, String> p) {
        JsonObject paper = userPaper(user, p.get("paperid"));
        if (paper == null) {
            return BackendServer.error(1, "试卷不存在");
        }
        JsonObject closed = gate(user, str(paper, "courseId"), str(paper, "unitid"));
        return closed != null ? closed : paperJson(user, paper);
    }

    /** The paper as the app's TestPaperNew reads it, each answer graded against the stored one, with its kept time. */
    private JsonObject paperJson(JsonObject user, JsonObject paper) {
        JsonObject reply = BackendServer.ok();
        for (String k : new String[]{"paperid", "state", "wastetime", "lastqid"}) {
            reply.add(k, paper.get(k));
        }
        reply.addProperty("kaoqi", "");
        reply.addProperty("suff", "");
        JsonArray list = new JsonArray();
        int right = 0, done = 0;
        HashSet<String> collected = new HashSet<>(collectedQids(user, str(paper, "courseId")));
        for (String qid : strings(paper.getAsJsonArray("qids"))) {
            JsonObject q = question(qid);
            String answer = str(paper.getAsJsonObject("answers"), qid);
            int isright = grade(q, answer);
            right += isright == 1 ? 1 : 0;
            done += isright == 0 ? 0 : 1;
            JsonObject item = new JsonObject();
            item.addProperty("qid", qid);
            item.add("enginemode", q.get("enginemode"));
            item.addProperty("quetypename", str(q, "quetypename"));
            item.addProperty("struct", 1);
            item.addProperty("unitId", str(q, "unitid"));
            item.addProperty("score", 1);
            if (!answer.isEmpty()) {
                item.addProperty("useranswer", answer);
            }
            item.addProperty("isright", isright);
            item.addProperty("collectstate", collected.contains(qid) ? "1" : "0");
            JsonObject times = paper.getAsJsonObject("wastetimes");
            item.addProperty("Qwastetime", times.has(qid) ? str(times, qid) : "0");
            list.add(item);
        }
        int total = list.size();
        reply.addProperty("currentaccuracy", String.valueOf(total == 0 ? 0 : Math.round(100f * right / total)));
        reply.addProperty("studyedSubjectQuestions", done);
        reply.addProperty("studyedSubjectScore", String.valueOf(total == 0 ? 0 : Math.round(100f * right / total)));
        reply.add("questionList", list);
        return reply;
    }

    /** The question's content as the XML QuestionFragmentNew reads. */
    private JsonObject loadQuestion(JsonObject user, Map<String, String> p) {
        JsonObject q = question(p.get("qid"));
        if (q == null) {
            return BackendServer.error(1, "试题不存在");
        }
        StringBuilder xml = new StringBuilder("<Question><Stem>").append(esc(str(q, "stem"))).append("</Stem>");
        if (q.has("options")) {
            xml.append("<Option ID=\"").append(String.join("|", strings(q.getAsJsonArray("optionIds")))).append("\">")
                    .append(esc(String.join("|b#k*w|", strings(q.getAsJsonArray("options"))))).append("</Option>")
                    .append("<OptionList>").append(str(q, "answer").replace(",", "|")).append("</OptionList>");
        }
        JsonObject kp = s.find("knowPoints", "knowPointId", str(q, "kpid"));
        xml.append("<Extent>").append(str(q, "extent")).append("</Extent><Explanation>").append(esc(str(q, "explanation")))
                .append("</Explanation><Title>").append(kp == null ? "" : esc(str(kp, "title"))).append("</Title><PageCode>")
                .append(esc(str(s.find("units", "unitid", str(q, "unitid")), "title"))).append("</PageCode></Question>");
        JsonObject main = new JsonObject();
        main.addProperty("quetypename", str(q, "quetypename"));
        main.addProperty("enginemode", str(q, "enginemode"));
        main.addProperty("content", xml.toString());
        JsonArray mainque = new JsonArray();
        mainque.add(main);
        JsonObject reply = BackendServer.ok();
        reply.add("mainque", mainque);
        return reply;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private JsonObject saveAnswer(JsonObject user, Map<String, String> p) {
        JsonObject paper = userPaper(user, p.get("paperid"));
        if (paper == null || question(p.get("qid")) == null) {
            return BackendServer.error(1, "答案保存失败");
        }
        paper.getAsJsonObject("answers").addProperty(p.get("qid"), p.get("useranswer") == null ? "" : p.get("useranswer"));
        paper.getAsJsonObject("wastetimes").addProperty(p.get("qid"), p.get("wastetime"));
        paper.addProperty("lastqid", Integer.parseInt(p.get("lastqid")));
        keep(user, paper, p.get("qid"));
        return BackendServer.ok();
    }

    private JsonObject collect(JsonObject user, Map<String, String> p) {
        JsonObject q = question(p.get("qid"));
        if (q == null) {
            return BackendServer.error(1, "试题不存在");
        }
        JsonArray collects = s.list("collects");
        for (int i = collects.size() - 1; i >= 0; i--) {
            JsonObject c = collects.get(i).getAsJsonObject();
            if (str(c, "uid").equals(str(user, "uid")) && str(c, "qid").equals(p.get("qid"))) {
                collects.remove(i);
            }
        }
        if ("1".equals(p.get("state"))) {
            JsonObject c = new JsonObject();
            c.addProperty("uid", str(user, "uid"));
            c.addProperty("courseId", p.get("courseid"));
            c.addProperty("qid", p.get("qid"));
            collects.add(c);
        }
        return BackendServer.ok();
    }

    /** state 2 keeps the paper for later, state 1 hands it in: each answer is graded again and kept as the user's result. */
    private JsonObject handIn(JsonObject user, Map<String, String> p) {
        JsonObject paper = userPaper(user, p.get("paperid"));
        if (paper == null) {
            return BackendServer.error(1, "试卷不存在");
        }
        paper.addProperty("state", p.get("state"));
        paper.addProperty("wastetime", Long.parseLong(p.get("wastetime")));
        paper.addProperty("lastqid", Math.max(0, Integer.parseInt(p.get("lastqid"))));
        if ("1".equals(p.get("state"))) {
            for (String qid : strings(paper.getAsJsonArray("qids"))) {
                keep(user, paper, qid);
            }
        }
        return BackendServer.ok();
    }

    /** Grades the paper's answer to the question and keeps it as the user's last result for it (wrong list, analysis). */
    private void keep(JsonObject user, JsonObject paper, String qid) {
        JsonObject q = question(qid);
        int isright = grade(q, str(paper.getAsJsonObject("answers"), qid));
        if (isright == 0) {
            return;
        }
        JsonObject a = userAnswer(user, qid);
        if (a == null) {
            a = new JsonObject();
            s.list("userAnswers").add(a);
        }
        a.addProperty("uid", str(user, "uid"));
        a.addProperty("courseId", str(paper, "courseId"));
        a.addProperty("qid", qid);
        a.addProperty("unitid", str(q, "unitid"));
        a.addProperty("kpid", str(q, "kpid"));
        a.addProperty("isright", String.valueOf(isright));
    }

    /**
     * The practice-time poll (times seconds): a trial user past the trial time answers 20004, a course whose question
     * bank isn't bought past the free time 10004.
     */
    private JsonObject remainder(JsonObject user, Map<String, String> p) {
        String courseId = p.get("courseid");
        if (!user.has("practiceTime")) {
            user.add("practiceTime", new JsonObject());
        }
        JsonObject times = user.getAsJsonObject("practiceTime");
        int used = (times.has(courseId) ? times.get(courseId).getAsInt() : 0) + Integer.parseInt(p.get("times"));
        times.addProperty(courseId, used);
        JsonObject limits = s.store.getAsJsonObject("practiceLimits");
        if (user.has("uuid") && used > limits.get("trialSeconds").getAsInt()) { // a trial user, logged in by device id
            return BackendServer.error(20004, "试用时间已到，请登录后继续练习");
        }
        if (!s.bought(user, courseId, "tiku") && used > limits.get("freeSeconds").getAsInt()) {
            return BackendServer.error(10004, "免费练习时间已用完，升级题库后可继续练习");
        }
        return BackendServer.ok();
    }

    // ---- daily papers

    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private JsonObject dayPaper(JsonObject user, String dayExamId) {
        for (JsonElement e : s.list("papers")) {
            JsonObject paper = e.getAsJsonObject();
            if (str(paper, "uid").equals(str(user, "uid")) && str(paper, "dayExamId").equals(dayExamId)) {
                return paper;
            }
        }
        return null;
    }

    private JsonObject dayExamList(JsonObject user, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.list("dayExams")) {
            JsonObject day = e.getAsJsonObject();
            String date = daysAgo(day.get("daysAgo").getAsInt());
            if (str(day, "courseId").equals(p.get("courseid")) && date.compareTo(p.get("startdate")) >= 0) {
                JsonObject item = new JsonObject();
                item.addProperty("paperid", str(day, "id"));
                item.addProperty("date", date);
                item.addProperty("isStudy", dayPaper(user, str(day, "id")) == null ? 0 : 1);
                list.add(item);
            }
        }
        JsonObject reply = BackendServer.ok();
        reply.add("list", list);
        return reply;
    }

    /** paperid: a day's paper (the user's paper for it, made on first opening) or the user's paper itself. */
    private JsonObject dayExamPaper(JsonObject user, Map<String, String> p) {
        JsonObject paper = userPaper(user, p.get("paperid"));
        JsonObject day = s.find("dayExams", "id", paper != null ? str(paper, "dayExamId") : String.valueOf(p.get("paperid")));
        if (day == null) {
            return BackendServer.error(1, "试卷不存在");
        }
        JsonObject closed = day.get("free").getAsInt() == 1 ? null : s.gate(user, str(day, "courseId"), "tiku");
        if (closed != null) {
            return closed;
        }
        if (paper == null) {
            paper = dayPaper(user, str(day, "id"));
        }
        if (paper == null) {
            paper = addPaper(user, str(day, "courseId"), str(day, "id"), "133", "", strings(day.getAsJsonArray("qids")));
            paper.addProperty("dayExamId", str(day, "id"));
        }
        return paperJson(user, paper);
    }

    // ---- pre-exam papers

    /** state 0 not set up, 1 open and bought, 2 open but not bought, 3 not open yet. */
    private JsonObject yaTiIsOpen(JsonObject user, Map<String, String> p) {
        JsonObject setting = s.find("yatiSettings", "courseId", p.get("courseId"));
        JsonObject reply = BackendServer.ok();
        reply.addProperty("state", setting == null ? "0" : !setting.get("open").getAsBoolean() ? "3"
                : s.bought(user, p.get("courseId"), "yati") ? "1" : "2");
        reply.addProperty("EndTimeId", setting == null ? "" : str(setting, "endTimeId"));
        return reply;
    }

    // ---- wrong and collected questions, learning report

    /** {list: [{id, title, quecount}]}: the questions counted by their chapter unit. */
    private JsonObject unitCounts(List<String> qids) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String qid : qids) {
            counts.merge(str(question(qid), "unitid"), 1, Integer::sum);
        }
        JsonArray list = new JsonArray();
        counts.forEach((unitId, n) -> {
            JsonObject item = new JsonObject();
            item.addProperty("id", unitId);
            item.addProperty("title", str(s.find("units", "unitid", unitId), "title"));
            item.addProperty("quecount", n);
            list.add(item);
        });
        JsonObject reply = BackendServer.ok();
        reply.add("list", list);
        return reply;
    }

    private JsonObject reportList(JsonObject user, Map<String, String> p) {
        JsonArray courses = new JsonArray();
        for (String id : String.valueOf(p.get("courseIds")).split(",")) {
            JsonObject course = s.find("courses", "id", id);
            if (course != null) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("title", str(course, "title"));
                courses.add(item);
            }
        }
        JsonObject exam = new JsonObject();
        exam.add("courseList", courses);
        JsonObject reply = BackendServer.ok();
        reply.add("interestExam", exam);
        return reply;
    }

    /**
     * Each knowledge point of the course's chapters by the user's graded answers: none answered 未掌握, accuracy under
     * 60% 薄弱, else 已掌握; grouped by unit. preScore is the accuracy of all answers.
     */
    private JsonObject report(JsonObject user, Map<String, String> p) {
        String[] names = {"unMasterList", "weakList", "masterList"};
        List<Map<String, JsonArray>> groups = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            groups.add(new LinkedHashMap<>());
        }
        int[] counts = new int[3];
        int done = 0, right = 0;
        for (JsonElement e : s.list("knowPoints")) {
            JsonObject kp = e.getAsJsonObject();
            JsonObject unit = s.find("units", "unitid", str(kp, "unitid"));
            if (!str(unit, "courseId").equals(p.get("courseId"))) {
                continue;
            }
            JsonObject stats = stats(user, kpQids(str(kp, "knowPointId")));
            int n = stats.get("studyNum").getAsInt(), accuracy = stats.get("accuracy").getAsInt();
            done += n;
            right += Math.round(n * accuracy / 100f);
            int level = n == 0 ? 0 : accuracy < 60 ? 1 : 2;
            counts[level]++;
            JsonObject point = new JsonObject();
            point.addProperty("unitId", Integer.parseInt(str(unit, "unitid")));
            point.addProperty("title", str(kp, "title"));
            groups.get(level).computeIfAbsent(str(unit, "title"), t -> new JsonArray()).add(point);
        }
        int total = counts[0] + counts[1] + counts[2];
        JsonObject reply = BackendServer.ok();
        String[] percents = {"unMasteredPercent", "weakPecent", "masteredPecent"};
        for (int i = 0; i < 3; i++) {
            reply.addProperty(percents[i], (total == 0 ? 0 : Math.round(100f * counts[i] / total)) + "%");
            JsonArray list = new JsonArray();
            groups.get(i).forEach((title, points) -> {
                JsonObject group = new JsonObject();
                group.addProperty("title", title);
                group.add("knowPointList", points);
                list.add(group);
            });
            reply.add(names[i], list);
        }
        reply.addProperty("preScore", done == 0 ? 0 : Math.round(100f * right / done));
        reply.addProperty("totalKnowPointCount", total);
        return reply;
    }
}
