/*
 * Stand-in for the app's backend, accounts part: the SMS code (/userInfo/getrandom, /userInfo/sendsms; the code is
 * made here, kept in the store's "smsCodes" {phone: code} and printed), log-in and registration
 * (/userInfo/getLocalMobileAndRegister by SMS code or by a carrier token, "carrierTokens" {token: phone}).
 * Each log-in begins a new session for the user.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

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
            } else {
                phone = p.getOrDefault("mobile", "");
                if (!smsCodes(s).has(phone) || !smsCodes(s).get(phone).getAsString().equals(p.get("yzm"))) {
                    return BackendServer.error(40003, "验证码错误，请重新输入");
                }
                smsCodes(s).remove(phone);
            }
            return logIn(s, phone);
        });
    }

    private static JsonObject smsCodes(BackendServer s) {
        if (!s.store.has("smsCodes")) {
            s.store.add("smsCodes", new JsonObject());
        }
        return s.store.getAsJsonObject("smsCodes");
    }

    /** Logs the number in with a new session, registering it as a new user when unknown; the reply is the account. */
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
        }
        user.addProperty("sessionid", "s-" + UUID.randomUUID());
        return account(user, isNew);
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
