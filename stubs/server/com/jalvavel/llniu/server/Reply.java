// Stand-in for the app's backend, which is not to be had: one reply (status, content type, bytes) and the JSON helpers the areas share.
package com.jalvavel.llniu.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public final class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(String json) {
        return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    public static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
    }

    /** {"result":result,"msg":msg}: add more fields to it before toString(). */
    public static JsonObject result(String result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        return o;
    }

    /** {"result":"ok","msg":msg} */
    public static String ok(String msg) {
        return result("ok", msg).toString();
    }

    /** {"result":"error","msg":msg,"state":0} */
    public static String error(String msg) {
        return error(msg, 0);
    }

    /** {"result":"error","msg":msg,"state":state} */
    public static String error(String msg, int state) {
        JsonObject o = result("error", msg);
        o.addProperty("state", state);
        return o.toString();
    }
}
