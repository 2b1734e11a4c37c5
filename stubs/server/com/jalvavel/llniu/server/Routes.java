// Stand-in for the app's backend, which is not to be had: maps request paths to the handlers that the areas register.
package com.jalvavel.llniu.server;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every path is under /UserAPP33/ and matches as the app spells it. A path that runs on past a registered one hands its extra
 * segments over as key/value parameters (".../actPage/activity_key/5" gives activity_key=5).
 */
public final class Routes {
    /** the reply to a token that names nobody; the app reads this msg as "log in again" */
    static final String RELOGIN = "请重新登陆";

    /** A handler that answers with JSON text. */
    interface Json {
        String handle(Request req) throws Exception;
    }

    /** A handler for the student whose token came as "token". */
    interface UserJson {
        String handle(Request req, JsonObject user) throws Exception;
    }

    /** A handler that answers with any bytes (pages). */
    interface Page {
        Reply handle(Request req) throws Exception;
    }

    static final class Match {
        final Page handler;
        final List<String> rest;

        Match(Page handler, List<String> rest) {
            this.handler = handler;
            this.rest = rest;
        }
    }

    private final Map<String, Page> map = new HashMap<>();

    /** Registers a JSON path, e.g. add("Login/doLogin", AccountApi::doLogin) for /UserAPP33/Login/doLogin. */
    void add(String path, Json handler) {
        page(path, req -> Reply.json(handler.handle(req)));
    }

    /** Registers a JSON path for a logged-in student: RELOGIN when the token names nobody. */
    void user(String path, UserJson handler) {
        add(path, req -> {
            JsonObject user = req.user();
            return user == null ? Reply.error(RELOGIN) : handler.handle(req, user);
        });
    }

    /** Registers a path that answers with a Reply of its own. */
    void page(String path, Page handler) {
        map.put("/UserAPP33/" + path, handler);
    }

    Match match(String path) {
        String[] parts = path.split("/");
        for (int n = parts.length; n > 1; n--) {
            Page h = map.get(String.join("/", Arrays.copyOfRange(parts, 0, n)));
            if (h != null) {
                return new Match(h, Arrays.asList(parts).subList(n, parts.length));
            }
        }
        return null;
    }
}
