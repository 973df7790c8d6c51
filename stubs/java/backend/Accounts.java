/*
 * Stand-in for the app's backend, accounts part: the SMS code (/userInfo/getrandom, /userInfo/sendsms; the code is
 * made here, kept in the store's "smsCodes" {phone: code} and printed), log-in and registration
 * (/userInfo/getLocalMobileAndRegister by SMS code, by password, or by a carrier token, "carrierTokens" {token: phone}),
 * trial log-in by device id (/userInfo/uuidlogin), the password reset without a session (/setting/getRandom,
 * /setting/sendsms, /setting/changePassword with a code, answered here before the settings part's handlers), the
 * agreement texts, and the session (/userInfo/checkUserOnline, /userInfo/refreshSession).
 * Each log-in begins a new session for the user: an older one answers 10005 to checkUserOnline.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Accounts {

    private static final Random random = new Random();

    static void register(BackendServer s) {
        s.endpoints.put("/userInfo/getrandom", p -> {
            String token = UUID.randomUUID().toString();
            s.list("smsTokens").add(token);
            JsonObject reply = BackendServer.ok();
            reply.addProperty("random", String.valueOf(random.nextInt(1000000)));
            reply.addProperty("sendsms_token", token);
            return reply;
        });
        s.endpoints.put("/userInfo/sendsms", p -> {
            String phone = p.getOrDefault("mobile", "");
            if (!s.list("smsTokens").remove(new JsonPrimitive(p.getOrDefault("sendsms_token", "")))) {
                return BackendServer.error(40001, "请求已失效，请重新获取验证码");
            }
            if (!phone.matches("1\\d{10}")) {
                return BackendServer.error(40004, "手机号格式错误");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes(s).addProperty(phone, code);
            System.out.println("[backend] SMS code for " + phone + ": " + code);
            return BackendServer.ok();
        });
        s.endpoints.put("/userInfo/getLocalMobileAndRegister", p -> {
            String phone;
            if (p.containsKey("AccessToken")) {
                JsonObject tokens = s.store.has("carrierTokens") ? s.store.getAsJsonObject("carrierTokens") : new JsonObject();
                if (!tokens.has(p.get("AccessToken"))) {
                    return BackendServer.error(40002, "本机号码获取失败，请使用其他方式登录");
                }
                phone = tokens.remove(p.get("AccessToken")).getAsString();
            } else if (p.containsKey("pwd")) {
                JsonObject user = s.find("users", "username", p.getOrDefault("mobile", ""));
                if (user == null || user.get("pwd").getAsString().isEmpty()
                        || !user.get("pwd").getAsString().equals(p.get("pwd"))) {
                    return BackendServer.error(40008, "账号或密码错误");
                }
                phone = user.get("username").getAsString();
            } else {
                phone = p.getOrDefault("mobile", "");
                if (!smsCodes(s).has(phone) || !smsCodes(s).get(phone).getAsString().equals(p.get("yzm"))) {
                    return BackendServer.error(40003, "验证码错误，请重新输入");
                }
                smsCodes(s).remove(phone);
            }
            return logIn(s, phone);
        });
        // a trial account per device id; a new one starts with the seed's "trialCourses"
        s.endpoints.put("/userInfo/uuidlogin", p -> {
            String uuid = p.getOrDefault("uuid", "");
            if (uuid.isEmpty()) {
                return BackendServer.error(40002, "试用失败");
            }
            JsonObject user = s.find("users", "uuid", uuid);
            boolean isNew = user == null;
            if (isNew) {
                user = new JsonObject();
                user.addProperty("uid", s.nextId());
                user.addProperty("uuid", uuid);
                for (String key : new String[]{"username", "nickname", "pwd", "icon"}) {
                    user.addProperty(key, "");
                }
                user.addProperty("sex", "1");
                user.add("courses", s.store.get("trialCourses").deepCopy());
                user.add("bought", new JsonArray());
                user.add("signed", new JsonArray());
                s.list("users").add(user);
            }
            newSession(user);
            return account(user, isNew);
        });
        // 10005 for a session the user has left by logging in again elsewhere
        s.endpoints.put("/userInfo/checkUserOnline", p -> {
            JsonObject user = s.find("users", "uid", String.valueOf(p.get("uid")));
            if (user != null && user.has("oldSessions") && user.getAsJsonArray("oldSessions").contains(new JsonPrimitive(
                    String.valueOf(p.get("sessionid"))))) {
                return BackendServer.error(10005, "你的账号在别处登录了");
            }
            return s.user(p) == null ? BackendServer.error(40051, "登录已超时") : BackendServer.ok();
        });
        s.endpoints.put("/userInfo/refreshSession", p -> {
            String session = p.getOrDefault("sessionid", "");
            JsonObject user = session.isEmpty() ? null : s.find("users", "sessionid", session);
            if (user == null) {
                return BackendServer.error(40051, "登录已超时");
            }
            user.addProperty("sessionRenewed", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            return BackendServer.ok();
        });
        s.endpoints.put("/userInfo/getYTKRegistrationAgreement", p -> text(s, "registrationAgreement"));
        s.endpoints.put("/userInfo/getYTKPrivacyAgreement", p -> text(s, "privacyAgreement"));
    }

    /**
     * The reply to a request on a session the server has ended: the code kept in "endedSessions" {sessionid: {errcode,
     * errmsg}} (a password reset ends the user's session with 40052), or 40006 for a user the operator has disabled
     * ("disabled" true); else the endpoint's reply.
     */
    static JsonObject unlessEnded(BackendServer s, Map<String, String> p, BackendServer.Endpoint endpoint) {
        JsonObject ended = s.store.has("endedSessions") && p.containsKey("sessionid")
                ? s.store.getAsJsonObject("endedSessions").getAsJsonObject(p.get("sessionid")) : null;
        if (ended != null) {
            return BackendServer.error(ended.get("errcode").getAsInt(), ended.get("errmsg").getAsString());
        }
        JsonObject user = s.user(p);
        if (user != null && user.has("disabled") && user.get("disabled").getAsBoolean()) {
            return BackendServer.error(40006, "账号已被停用");
        }
        return endpoint.handle(p);
    }

    /**
     * The password reset (ForgetPwdUernameActivity) asks the settings part's paths without a session, or with one for
     * the user's own number: those requests are answered here, the others passed on. Registered after the settings
     * part.
     */
    static void registerReset(BackendServer s) {
        BackendServer.Endpoint random = s.endpoints.get("/setting/getRandom");
        BackendServer.Endpoint sendsms = s.endpoints.get("/setting/sendsms");
        BackendServer.Endpoint change = s.endpoints.get("/setting/changePassword");
        s.endpoints.put("/setting/getRandom", p -> s.user(p) == null ? s.endpoints.get("/userInfo/getrandom").handle(p)
                : random.handle(p));
        s.endpoints.put("/setting/sendsms", p -> {
            JsonObject user = s.user(p);
            if (user != null && !user.get("username").getAsString().equals(p.get("mobile"))) {
                return sendsms.handle(p);
            }
            if (s.find("users", "username", p.getOrDefault("mobile", "")) == null) {
                return BackendServer.error(40009, "该手机号尚未注册");
            }
            return s.endpoints.get("/userInfo/sendsms").handle(p);
        });
        s.endpoints.put("/setting/changePassword", p -> {
            if (!p.containsKey("yzm")) {
                return change.handle(p);
            }
            String phone = p.getOrDefault("mobile", "");
            JsonObject user = s.find("users", "username", phone);
            if (user == null || !smsCodes(s).has(phone) || !smsCodes(s).get(phone).getAsString().equals(p.get("yzm"))) {
                return BackendServer.error(40003, "验证码错误，请重新输入");
            }
            String newPwd = p.getOrDefault("newPwd", "");
            if (newPwd.length() < 6 || newPwd.length() > 16) {
                return BackendServer.error(40002, "新密码应为6-16位");
            }
            smsCodes(s).remove(phone);
            user.addProperty("pwd", newPwd);
            // the session open before the reset ends: its next request answers 40052
            if (!user.get("sessionid").getAsString().isEmpty()) {
                JsonObject ended = BackendServer.error(40052, "您的密码已修改，请使用新密码重新登录");
                if (!s.store.has("endedSessions")) {
                    s.store.add("endedSessions", new JsonObject());
                }
                s.store.getAsJsonObject("endedSessions").add(user.get("sessionid").getAsString(), ended);
                user.addProperty("sessionid", "");
            }
            return BackendServer.ok();
        });
    }

    private static JsonObject text(BackendServer s, String key) {
        JsonObject reply = BackendServer.ok();
        reply.add("content", s.store.get(key));
        return reply;
    }

    static JsonObject smsCodes(BackendServer s) {
        if (!s.store.has("smsCodes")) {
            s.store.add("smsCodes", new JsonObject());
        }
        return s.store.getAsJsonObject("smsCodes");
    }

    /**
     * Logs the number in with a new session, registering it as a new user when unknown (who gets the seed's
     * "newUserCoupons", coupon ids, unused); the reply is the account.
     */
    static JsonObject logIn(BackendServer s, String phone) {
        JsonObject user = s.find("users", "username", phone);
        boolean isNew = user == null;
        if (isNew) {
            user = new JsonObject();
            user.addProperty("uid", s.nextId());
            user.addProperty("username", phone);
            user.addProperty("nickname", phone.substring(0, 3) + "****" + phone.substring(7));
            user.addProperty("pwd", "");
            user.addProperty("sex", "1");
            user.addProperty("icon", "");
            user.add("courses", new JsonArray());
            user.add("bought", new JsonArray());
            user.add("signed", new JsonArray());
            s.list("users").add(user);
            for (JsonElement couponId : s.list("newUserCoupons")) {
                JsonObject held = new JsonObject();
                held.addProperty("id", s.nextId());
                held.add("uid", user.get("uid"));
                held.add("couponId", couponId);
                held.addProperty("status", "0");
                s.list("userCoupons").add(held);
            }
        }
        newSession(user);
        return account(user, isNew);
    }

    /** A new session for the user; the one before stays known as logged in elsewhere ("oldSessions"). */
    private static void newSession(JsonObject user) {
        if (user.has("sessionid") && !user.get("sessionid").getAsString().isEmpty()) {
            if (!user.has("oldSessions")) {
                user.add("oldSessions", new JsonArray());
            }
            user.getAsJsonArray("oldSessions").add(user.get("sessionid"));
        }
        user.addProperty("sessionid", "s-" + UUID.randomUUID());
    }

    /** The reply carrying the user's account, in the shape bean.Account reads. */
    static JsonObject account(JsonObject user, boolean isNew) {
        JsonObject reply = BackendServer.ok();
        for (String key : new String[]{"uid", "sessionid", "username", "nickname", "icon", "sex", "pwd"}) {
            reply.add(key, user.get(key));
        }
        reply.addProperty("tel", user.get("username").getAsString());
        // the app keeps "pwd" as account_pwd, in the form it writes there itself and reads back (ModifyPassWordActivity)
        reply.addProperty("pwd", com.prisavan.utils.CipherUtils.encrypt(user.get("pwd").getAsString(), "abc@2014"));
        reply.addProperty("isNewRegister", isNew ? "1" : "0");
        return reply;
    }
}
