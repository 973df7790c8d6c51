/*
 * Stand-in for the app's backend, profile and settings part: sex, nickname and avatar (/userInfo/updateSex,
 * /userInfo/updateNickName, /userInfo/uploadHeadImg, the image kept in BackendServer.uploads), the settings page
 * (/setting/getSettingInfo), changing the phone by SMS code (/setting/getRandom, /setting/sendsms,
 * /setting/checksms), the password (/setting/changePassword), feedback (/setting/addAdvise, kept in "advices"),
 * log-out (/setting/logout ends the session) and deleting the account (/setting/getLogoffAgreement,
 * /setting/isBindingMobile, /setting/logoffGetRandom, /setting/logoffSendsms, /setting/logoffChecksms: a user with no
 * phone binds the number, a user with one is dropped from "users").
 * A user's phone is its username when that is a mobile number; SMS codes are kept in "smsCodes" {phone: code} and
 * printed, their tokens in "smsTokens".
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Settings {

    private static final Random random = new Random();

    static void register(BackendServer s) {
        s.endpoints.put("/userInfo/updateSex", p -> withUser(s, p, user -> {
            String sex = p.getOrDefault("sex", "");
            if (!sex.equals("0") && !sex.equals("1")) {
                return BackendServer.error(40002, "性别有误");
            }
            user.addProperty("sex", sex);
            return BackendServer.error(0, "修改成功");
        }));
        s.endpoints.put("/userInfo/updateNickName", p -> withUser(s, p, user -> {
            String nickname = p.getOrDefault("nickName", "");
            if (nickname.trim().isEmpty()) {
                return BackendServer.error(40002, "昵称不能为空");
            }
            user.addProperty("nickname", nickname);
            return BackendServer.error(0, "修改成功");
        }));
        s.endpoints.put("/userInfo/uploadHeadImg", p -> withUser(s, p, user -> {
            String file = p.getOrDefault("file", "");
            if (file.isEmpty()) {
                return BackendServer.error(40002, "请选择图片");
            }
            String name = "head-" + user.get("uid").getAsString() + "-" + s.nextId() + ".jpg";
            try {
                Files.write(s.uploads.resolve(name), file.getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                return BackendServer.error(500, "头像保存失败");
            }
            user.addProperty("icon", s.baseUrl() + "/files/uploads/" + name);
            JsonObject reply = BackendServer.ok();
            reply.add("headImg", user.get("icon"));
            return reply;
        }));
        s.endpoints.put("/setting/getSettingInfo", p -> withUser(s, p, user -> {
            JsonObject info = new JsonObject();
            info.add("nickName", user.get("nickname"));
            info.addProperty("isBind", false);  // binding WeChat is for other products: no user is bound
            info.addProperty("telNum", phone(user));
            JsonObject reply = BackendServer.ok();
            reply.add("info", info);
            return reply;
        }));
        s.endpoints.put("/setting/changePassword", p -> withUser(s, p, user -> {
            String newPwd = p.getOrDefault("newPwd", "");
            if (!user.get("pwd").getAsString().equals(p.get("pwd"))) {
                return BackendServer.error(40007, "原密码错误，请重新输入");
            }
            if (newPwd.length() < 6 || newPwd.length() > 16) {
                return BackendServer.error(40002, "新密码应为6-16位");
            }
            user.addProperty("pwd", newPwd);
            return BackendServer.ok();
        }));
        s.endpoints.put("/setting/addAdvise", p -> withUser(s, p, user -> {
            if (p.getOrDefault("content", "").trim().isEmpty()) {
                return BackendServer.error(40002, "意见不能为空");
            }
            JsonObject advice = new JsonObject();
            advice.add("uid", user.get("uid"));
            advice.addProperty("mobile", p.get("mobile"));
            advice.addProperty("content", p.get("content"));
            s.list("advices").add(advice);
            return BackendServer.ok();
        }));
        s.endpoints.put("/setting/logout", p -> withUser(s, p, user -> {
            user.addProperty("sessionid", "");
            return BackendServer.ok();
        }));

        // a new phone: a token, a code sent to the number (not held by any user), the code checked
        BackendServer.Endpoint random = p -> withUser(s, p, user -> {
            String token = UUID.randomUUID().toString();
            s.list("smsTokens").add(token);
            JsonObject reply = BackendServer.ok();
            reply.addProperty("random", String.valueOf(Settings.random.nextInt(1000000)));
            reply.addProperty("sendsms_token", token);
            return reply;
        });
        s.endpoints.put("/setting/getRandom", random);
        s.endpoints.put("/setting/sendsms", p -> withUser(s, p, user -> sendCode(s, p, null)));
        s.endpoints.put("/setting/checksms", p -> withUser(s, p, user -> {
            if (!codeMatches(s, p)) {
                return BackendServer.error(40003, "验证码有误，请重新输入");
            }
            user.addProperty("username", p.get("mobile"));
            return BackendServer.ok();
        }));

        // deleting the account: the user's own phone confirms it; a user without one binds a phone first
        s.endpoints.put("/setting/getLogoffAgreement", p -> withUser(s, p, user -> {
            JsonObject reply = BackendServer.error(0, "ok");
            reply.add("agreement", s.store.get("logoffAgreement"));
            return reply;
        }));
        s.endpoints.put("/setting/isBindingMobile", p -> withUser(s, p, user -> {
            JsonObject reply = BackendServer.ok();
            reply.addProperty("mobile", phone(user));
            return reply;
        }));
        s.endpoints.put("/setting/logoffGetRandom", random);
        s.endpoints.put("/setting/logoffSendsms", p -> withUser(s, p, user -> sendCode(s, p, phone(user))));
        s.endpoints.put("/setting/logoffChecksms", p -> withUser(s, p, user -> {
            if (!codeMatches(s, p)) {
                return BackendServer.error(40003, "验证码有误，请重新输入");
            }
            if (phone(user).isEmpty()) {
                user.addProperty("username", p.get("mobile"));
            } else {
                s.list("users").remove(user);
            }
            return BackendServer.ok();
        }));
    }

    interface UserEndpoint {
        JsonObject handle(JsonObject user);
    }

    /** The endpoint's reply for the request's user, or 40051 when the request carries no valid session. */
    static JsonObject withUser(BackendServer s, Map<String, String> p, UserEndpoint endpoint) {
        JsonObject user = s.user(p);
        return user == null ? BackendServer.error(40051, "登录已超时") : endpoint.handle(user);
    }

    /** The user's phone: the username when it is a mobile number, else "". */
    static String phone(JsonObject user) {
        String username = user.get("username").getAsString();
        return username.matches("1\\d{10}") ? username : "";
    }

    /**
     * Sends a code to the request's number: the token must be one handed out (it stays valid for a resend); the number
     * must be the user's own phone when one is given, else one no user holds.
     */
    private static JsonObject sendCode(BackendServer s, Map<String, String> p, String own) {
        String phone = p.getOrDefault("mobile", "");
        if (!s.list("smsTokens").contains(new JsonPrimitive(p.getOrDefault("sendsms_token", "")))) {
            return BackendServer.error(40001, "请求已失效，请重新获取验证码");
        }
        if (!phone.matches("1\\d{10}")) {
            return BackendServer.error(40004, "手机号格式错误");
        }
        boolean confirm = own != null && !own.isEmpty();
        if (confirm && !own.equals(phone)) {
            return BackendServer.error(40005, "手机号不匹配");
        }
        if (!confirm && s.find("users", "username", phone) != null) {
            return BackendServer.error(40005, "该手机号已绑定其他账号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        Accounts.smsCodes(s).addProperty(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return BackendServer.ok();
    }

    /** Whether the request's code is the one sent to its number; a matching code is used up. */
    private static boolean codeMatches(BackendServer s, Map<String, String> p) {
        JsonElement code = Accounts.smsCodes(s).get(p.getOrDefault("mobile", ""));
        if (code == null || !code.getAsString().equals(p.get("yzm"))) {
            return false;
        }
        Accounts.smsCodes(s).remove(p.get("mobile"));
        return true;
    }
}
