// Stand-in for the app's backend, which is not to be had: its live data, loaded from the seed file and changed by requests.
package com.jalvavel.llniu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables by name: each top-level array of seed.json is a table (a JSON array of objects).
 * Rows are live JsonObjects: change them in place. Requests are served one at a time
 * (the server locks this object around each handler).
 */
public final class Data {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Path seedFile;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** phone -> the last SMS code made for it */
    final Map<String, String> smsCodes = new HashMap<>();

    Data(Path seedFile) throws IOException {
        this.seedFile = seedFile;
        reload();
    }

    /** Drops every change and loads the seed again. */
    public synchronized void reload() throws IOException {
        JsonObject root = JsonParser.parseString(
                new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        tables.clear();
        smsCodes.clear();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                continue; // "_about": a note, not a table
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                rows.add(row.getAsJsonObject());
            }
            tables.put(e.getKey(), rows);
        }
    }

    /** The live rows of a table (an empty table is made on first use). */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose key has this value, or null. */
    public synchronized JsonObject find(String table, String key, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(key) && s(row, key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** Every row whose key has this value, in table order. */
    public synchronized List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (row.has(key) && s(row, key).equals(value)) {
                out.add(row);
            }
        }
        return out;
    }

    /** One more than the largest numeric id in the table ("1" for an empty one). */
    public synchronized String nextId(String table, String idKey) {
        long max = 0;
        for (JsonObject row : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(s(row, idKey)));
            } catch (NumberFormatException ignored) {
                // not a number: not counted
            }
        }
        return String.valueOf(max + 1);
    }

    /** Appends a row and returns it. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        table(table).add(row);
        return row;
    }

    /** The user who holds this token (users.app_session_key), or null. */
    public synchronized JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        return find("users", "app_session_key", token);
    }

    /** A fresh random token. */
    public static String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** A field as text; "" when absent or null. */
    public static String s(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Now, in epoch seconds (the app's time fields). */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Rows as a JSON array (the list endpoints answer bare arrays). */
    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            a.add(row);
        }
        return a;
    }

    static int random(int bound) {
        return RANDOM.nextInt(bound);
    }
}
