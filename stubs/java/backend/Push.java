/*
 * The backend stand-in's push reports (JPush's messages as jpush.MyReceiver reports them, and notices read in
 * NoticeActivity): each report is kept in the store's "pushReports" list; a notice read (type 2) is added to the
 * user's "readNotices".
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

class Push {

    static void register(BackendServer s) {
        // type 1: a custom message arrived; type 2: the notice RequestId was opened
        s.endpoints.put("/index/addAppInsideMsg", p -> {
            if ("2".equals(p.get("type"))) {
                JsonObject user = s.find("users", "uid", String.valueOf(p.get("userid")));
                if (user == null || s.find("notices", "id", String.valueOf(p.get("RequestId"))) == null) {
                    return BackendServer.error(10001, "参数错误");
                }
                if (!user.has("readNotices")) {
                    user.add("readNotices", new com.google.gson.JsonArray());
                }
                if (!user.getAsJsonArray("readNotices").contains(new JsonPrimitive(p.get("RequestId")))) {
                    user.getAsJsonArray("readNotices").add(p.get("RequestId"));
                }
            }
            return report(s, "inside", p);
        });
        s.endpoints.put("/index/addIsSendJGMsg", p -> report(s, "received", p));
        s.endpoints.put("/index/addOpenJGMsg", p -> report(s, "opened", p));
    }

    /** Keeps the report {kind, msg_id, RegistrationID, userid, market, type}. */
    private static JsonObject report(BackendServer s, String kind, Map<String, String> p) {
        JsonObject report = new JsonObject();
        report.addProperty("kind", kind);
        for (String key : new String[]{"msg_id", "RegistrationID", "userid", "market", "type"}) {
            if (p.get(key) != null) {
                report.addProperty(key, p.get(key));
            }
        }
        s.list("pushReports").add(report);
        return BackendServer.ok();
    }
}
