/*
 * Stand-in for GrowingIO's servers that the in-tree Touch and Push parts call (the hosts growingio.touch.messageHost,
 * growingio.push.messageHost and growingio.push.trackHost, which runs point at the backend stand-in), for the project
 * in the store ("growingProject", the manifest's growingio_project_id): the notifications config (pop-ups and banners,
 * their pages and images served from files/growing), the events the SDK uploads (Snappy-compressed JSON arrays), and
 * the push-test devices registered with a scanned code's authToken.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

class Growing {

    static void register(BackendServer s) {
        String project = s.store.get("growingProject").getAsString();
        // GET ?u=<device id>[&cs=<user id>|&bcs=<mapped user id>][&bu=<mapped device id>]&url_scheme=<growing.xxx>
        s.endpoints.put("/v2/" + project + "/notifications", p -> {
            JsonObject fetch = new JsonObject();
            for (String key : new String[]{"u", "cs", "bcs", "bu", "url_scheme"}) {
                if (p.containsKey(key)) {
                    fetch.addProperty(key, p.get(key));
                }
            }
            s.list("growingFetches").add(fetch);
            JsonObject config = new JsonObject();
            JsonArray popups = new JsonArray();
            for (JsonElement e : s.list("growingPopups")) {
                JsonObject popup = e.getAsJsonObject().deepCopy();
                popup.addProperty("content", s.baseUrl() + popup.get("content").getAsString());
                popups.add(popup);
            }
            config.add("popupWindows", popups);
            JsonArray banners = new JsonArray();
            for (JsonElement e : s.list("growingBanners")) {
                JsonObject banner = e.getAsJsonObject().deepCopy();
                for (JsonElement m : banner.getAsJsonArray("messages")) {
                    JsonObject item = m.getAsJsonObject();
                    item.addProperty("content", s.baseUrl() + item.get("content").getAsString());
                    JsonObject rule = item.getAsJsonObject("rule");
                    rule.addProperty("target", s.baseUrl() + rule.get("target").getAsString());
                }
                banners.add(banner);
            }
            config.add("banners", banners);
            return config;
        });
        // POST ?stm=<ms>, body: a Snappy-compressed JSON array of events (X-Compress-Codec: 2); kept with their type
        s.endpoints.put("/v3/" + project + "/android/cstm", p -> {
            try {
                byte[] compressed = p.get("body").getBytes(StandardCharsets.ISO_8859_1);
                byte[] json = org.iq80.snappy.Snappy.uncompress(compressed, 0, compressed.length);
                for (JsonElement event : JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    s.list("growingEvents").add(event);
                }
                return new JsonObject();
            } catch (RuntimeException e) {
                return status(400);
            }
        });
        // POST JSON {authToken, userId, appVersion, sdkVersion, brand, channelName, regId, deviceId, productId}:
        // an unknown token answers 403, an expired one 422, else the device is kept (one entry per device id)
        s.endpoints.put("/marketing/projects/" + project + "/device", p -> {
            JsonObject device = JsonParser.parseString(new String(p.get("body").getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject token = s.find("growingAuthTokens", "authToken", device.get("authToken").getAsString());
            if (token == null || !token.get("userId").getAsString().equals(device.get("userId").getAsString())) {
                return status(403);
            }
            if (token.get("expiresAt").getAsLong() < System.currentTimeMillis()) {
                return status(422);
            }
            JsonObject known = s.find("growingDevices", "deviceId", device.get("deviceId").getAsString());
            if (known != null) {
                s.list("growingDevices").remove(known);
            }
            device.remove("authToken");
            s.list("growingDevices").add(device);
            return new JsonObject();
        });
    }

    private static JsonObject status(int status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("httpStatus", status);
        return reply;
    }

    private Growing() {
    }
}
