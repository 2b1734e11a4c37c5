// Stand-in for the app's backend, which is not to be had: the account paths (log in, register, SMS codes, password reset).
package com.jalvavel.llniu.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Table "users": u_id, user_phone, user_pwd (as the app sends it: plain text), user_name, user_sex
 * ("1" = 男), user_birthday, user_province, user_city, user_area, user_address, head_image
 * (relative path), app_session_key (the token, made at each login and registration).
 */
public final class AccountApi {

    private AccountApi() {
    }

    public static void register(Routes r) {
        r.add("Login/doLogin", AccountApi::doLogin);
        r.add("Login/checkPhoneExist", AccountApi::checkPhoneExist);
        r.add("Login/resetPwd", AccountApi::resetPwd);
        r.add("Regist/checkPhone", AccountApi::checkPhone);
        r.add("Regist/sendCode", AccountApi::sendCode);
        r.add("Regist/checkCode", AccountApi::checkCode);
        r.add("Regist/doReg", AccountApi::doReg);
    }

    /** userPhone, userPwd -> the session, or state 1 (wrong password) / 0. */
    static String doLogin(Request req) {
        JsonObject user = req.data.find("users", "user_phone", req.p("userPhone"));
        if (user == null) {
            return Reply.error("该手机号未注册", 0);
        }
        if (!Data.s(user, "user_pwd").equals(req.p("userPwd"))) {
            return Reply.error("密码错误", 1);
        }
        return session(user, "登录成功");
    }

    /** userPhone: ok when the number is registered (password recovery). */
    static String checkPhoneExist(Request req) {
        if (req.data.find("users", "user_phone", req.p("userPhone")) == null) {
            return Reply.error("该手机号未注册", 0);
        }
        return Reply.ok("手机号已注册");
    }

    /** userPhone, userPwd, code (the one checkCode passed): sets the new password. */
    static String resetPwd(Request req) {
        if (!codeSent(req)) {
            return Reply.error("验证码错误", 0);
        }
        req.data.find("users", "user_phone", req.p("userPhone")).addProperty("user_pwd", req.p("userPwd"));
        return Reply.ok("修改成功");
    }

    /** userPhone: ok when the number is free; state 1 when it is registered already. */
    static String checkPhone(Request req) {
        if (req.data.find("users", "user_phone", req.p("userPhone")) != null) {
            return Reply.error("该手机号已注册，请直接登录", 1);
        }
        return Reply.ok("手机号可以注册");
    }

    /** userPhone: makes a 6-digit code (the app asks for 6), keeps it for checkCode, logs it. */
    static String sendCode(Request req) {
        String phone = req.p("userPhone");
        String code = String.format("%06d", Data.random(1000000));
        req.data.smsCodes.put(phone, code);
        req.log("SMS code for " + phone + ": " + code);
        return Reply.ok("验证码已发送");
    }

    /** userPhone, code: ok when it is the last code sent to that phone. */
    static String checkCode(Request req) {
        if (!codeSent(req)) {
            return Reply.error("验证码错误", 0);
        }
        return Reply.ok("验证成功");
    }

    /** userPhone, userPwd, code (the one checkCode passed): creates the user, logged in. */
    static String doReg(Request req) {
        String phone = req.p("userPhone");
        if (!codeSent(req)) {
            return Reply.error("验证码错误", 0);
        }
        JsonObject user = new JsonObject();
        user.addProperty("u_id", req.data.nextId("users", "u_id"));
        user.addProperty("user_phone", phone);
        user.addProperty("user_pwd", req.p("userPwd"));
        user.addProperty("user_name", "用户" + phone.substring(phone.length() - 4));
        user.addProperty("user_sex", "");
        user.addProperty("user_birthday", "");
        user.addProperty("user_province", "");
        user.addProperty("user_city", "");
        user.addProperty("user_area", "");
        user.addProperty("user_address", "");
        user.addProperty("head_image", "");
        req.data.insert("users", user);
        return session(user, "注册成功");
    }

    /** New token for the user; reply {"result":"ok","msg":msg, every user field but the password}. */
    private static String session(JsonObject user, String msg) {
        user.addProperty("app_session_key", Data.newToken());
        JsonObject reply = Reply.result("ok", msg);
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            if (!e.getKey().equals("user_pwd")) {
                reply.add(e.getKey(), e.getValue());
            }
        }
        return reply.toString();
    }

    /** Whether code is the last code sent to userPhone. */
    private static boolean codeSent(Request req) {
        return req.p("code").equals(req.data.smsCodes.get(req.p("userPhone")));
    }
}
