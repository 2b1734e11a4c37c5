// Stand-in for the app's backend, which is not to be had: one reply (status, content type, bytes) and the reply helpers the areas share.
package com.jalvavel.llniu.server;

import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

public final class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;

    Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Reply json(String json) {
        return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
    }

    /** {"result":result,"msg":msg}: add more fields to it before toString(). */
    static JsonObject result(String result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        return o;
    }

    /** {"result":"ok","msg":msg} */
    static String ok(String msg) {
        return result("ok", msg).toString();
    }

    /** {"result":"ok","msg":{msg's fields}} */
    static String ok(JsonObject msg) {
        JsonObject o = result("ok", "");
        o.add("msg", msg);
        return o.toString();
    }

    /** {"result":"error","msg":msg,"state":0} */
    static String error(String msg) {
        return error(msg, 0);
    }

    /** {"result":"error","msg":msg,"state":state} */
    static String error(String msg, int state) {
        JsonObject o = result("error", msg);
        o.addProperty("state", state);
        return o.toString();
    }

    /** Free text as the app reads it through Utils.getBase64. */
    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** MD5 in upper-case hex (pay signs). */
    private static String md5(String s) throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * WXPayInfo {result ok, msg {prepay_id, nonce_str, timestamp, sign}} for a WeChat prepay id; the sign is made
     * as the app makes its own (the pay request's fields in order, then the merchant key; the app's settings).
     */
    static String wxPay(String prepayId) throws NoSuchAlgorithmException {
        String nonce = Data.newToken();
        String timestamp = String.valueOf(Data.now());
        JsonObject msg = new JsonObject();
        msg.addProperty("prepay_id", prepayId);
        msg.addProperty("nonce_str", nonce);
        msg.addProperty("timestamp", timestamp);
        msg.addProperty("sign", md5("appid=YOUR_WX_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=YOUR_WX_PARTNER_ID"
                + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=YOUR_WECHAT_API_KEY"));
        return ok(msg);
    }

    /** Epoch seconds as "yyyy-MM-dd HH:mm", China time. */
    static String date(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(seconds * 1000));
    }

    /** A file's MIME type by its name; application/octet-stream when unknown. */
    static String type(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }
}
