/*
 * The backend stand-in's notices (NoticeActivity, NoticeDetailActivity, the My tab's unread count): the store's
 * "notices" (notices.json) of the category or exam asked for (masterId; a notice for the whole category has the
 * category id), read when their id is in the user's "readNotices" (see Push: /index/addAppInsideMsg type 2).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class Notices {

    static void register(BackendServer s) {
        s.endpoints.put("/notice/getNoticeList", p -> {
            JsonObject user = s.user(p);
            if (user == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            JsonArray list = new JsonArray();
            for (JsonObject notice : of(s, p.get("masterId"))) {
                JsonObject item = new JsonObject();
                for (String field : new String[]{"id", "title", "addTime", "msgId"}) {
                    item.add(field, notice.get(field));
                }
                item.addProperty("isRead", read(user, notice));
                JsonObject device = s.find("pushRegistrations", "userid", user.get("uid").getAsString());
                item.addProperty("registrationId", device != null ? device.get("registrationId").getAsString() : "");
                list.add(item);
            }
            JsonObject reply = BackendServer.ok();
            reply.add("noticeList", list);
            return reply;
        });
        s.endpoints.put("/notice/getNoticeDetail", p -> {
            if (s.user(p) == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            JsonObject notice = s.find("notices", "id", String.valueOf(p.get("noticeId")));
            if (notice == null) {
                return BackendServer.error(10001, "通知不存在");
            }
            JsonObject reply = BackendServer.ok();
            reply.add("noticeInfo", notice);
            return reply;
        });
        s.endpoints.put("/notice/getUnreadNum", p -> {
            JsonObject user = s.user(p);
            if (user == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            int unread = 0;
            for (JsonObject notice : of(s, p.get("masterId"))) {
                unread += read(user, notice) ? 0 : 1;
            }
            JsonObject reply = BackendServer.ok();
            reply.addProperty("unRead", unread);
            return reply;
        });
    }

    private static java.util.List<JsonObject> of(BackendServer s, String masterId) {
        java.util.List<JsonObject> notices = new java.util.ArrayList<>();
        for (JsonElement e : s.list("notices")) {
            String master = e.getAsJsonObject().get("masterId").getAsString();
            if (master.equals(masterId) || master.equals(s.store.get("categoryId").getAsString())) {
                notices.add(e.getAsJsonObject());
            }
        }
        return notices;
    }

    private static boolean read(JsonObject user, JsonObject notice) {
        return user.has("readNotices") && user.getAsJsonArray("readNotices").contains(new JsonPrimitive(notice.get("id").getAsString()));
    }
}
