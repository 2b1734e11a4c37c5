// Stand-in for the app's backend, which is not to be had: maps request paths to the handlers that the areas register.
package com.jalvavel.llniu.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Paths match case-insensitively; a trailing "/" or ".html" and doubled slashes are ignored.
 * A path that runs on past a registered one hands its extra segments over as key/value
 * parameters (".../actPage/activity_key/5" gives activity_key=5).
 */
public final class Routes {

    /** A handler that answers with JSON text. */
    public interface Json {
        String handle(Request req) throws Exception;
    }

    /** A handler that answers with any bytes (pages, files). */
    public interface Page {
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

    /** Registers a JSON path, e.g. add("/UserAPP33/Login/doLogin", AccountApi::doLogin). */
    public void add(String path, Json handler) {
        page(path, req -> Reply.json(handler.handle(req)));
    }

    /** Registers a path that answers with a Reply of its own. */
    public void page(String path, Page handler) {
        map.put(key(path), handler);
    }

    Match match(String path) {
        String k = key(path);
        Page exact = map.get(k);
        if (exact != null) {
            return new Match(exact, new ArrayList<String>());
        }
        String[] lower = k.split("/");
        String[] orig = trim(path).split("/");
        for (int n = lower.length - 1; n > 1; n--) {
            Page h = map.get(String.join("/", Arrays.copyOfRange(lower, 0, n)));
            if (h != null) {
                return new Match(h, Arrays.asList(orig).subList(n, orig.length));
            }
        }
        return null;
    }

    /** "/a//B/c.html/" -> "/a/B/c" */
    static String trim(String path) {
        String p = path.replaceAll("/+", "/");
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        if (p.toLowerCase(Locale.ROOT).endsWith(".html")) {
            p = p.substring(0, p.length() - 5);
        }
        return p.startsWith("/") ? p : "/" + p;
    }

    static String key(String path) {
        return trim(path).toLowerCase(Locale.ROOT);
    }
}
