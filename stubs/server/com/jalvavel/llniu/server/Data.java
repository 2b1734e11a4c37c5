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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables by name: each top-level array of seed.json is a table (a JSON array of objects).
 * Rows are live JsonObjects: change them in place. Requests are served one at a time
 * (the server locks this object around each handler). Below the tables: the row helpers the areas share.
 */
public final class Data {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** rows a page of the paged lists */
    private static final int PAGE = 10;

    private final Path seedFile;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** phone -> the last SMS code made for it */
    final Map<String, String> smsCodes = new HashMap<>();

    Data(Path seedFile) throws IOException {
        this.seedFile = seedFile;
        reload();
    }

    /** Drops every change and loads the seed again. */
    synchronized void reload() throws IOException {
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
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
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

    /** The row whose key has this value when it is this student's (its u_id is theirs), or null. */
    public synchronized JsonObject own(String table, String key, String value, JsonObject user) {
        JsonObject row = find(table, key, value);
        return row != null && s(row, "u_id").equals(s(user, "u_id")) ? row : null;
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

    /** One more than the largest id in the table ("1" for an empty one). */
    synchronized String nextId(String table, String idKey) {
        long max = 0;
        for (JsonObject row : table(table)) {
            max = Math.max(max, n(row, idKey));
        }
        return String.valueOf(max + 1);
    }

    /** Appends a row and returns it. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        table(table).add(row);
        return row;
    }

    /**
     * A new unpaid course order ("orders", see OrderApi) of these hours at the course's price for the level,
     * with its weekly times ("d,HH:MM,h-..."); returns its order_id.
     */
    synchronized String newOrder(String uid, JsonObject course, String levName, String hours, String wantTimes) {
        String id = nextId("orders", "order_id");
        Date now = new Date();
        double hourPrice = Double.parseDouble(levelPrice(course, levName));
        JsonObject o = new JsonObject();
        o.addProperty("order_id", id);
        o.addProperty("u_id", uid);
        o.addProperty("c_id", s(course, "c_id"));
        for (String k : new String[]{"course_name", "course_image", "course_form", "hour_length", "discount_remark"}) {
            o.addProperty(k, s(course, k));
        }
        o.addProperty("order_num", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", Long.parseLong(id)));
        o.addProperty("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
        o.addProperty("teacher_lev_name", levName);
        o.addProperty("hour_count", hours);
        o.addProperty("surplus_hours", hours);
        o.addProperty("hour_price", money(hourPrice));
        o.addProperty("teacher_lev_price", money(hourPrice));
        o.addProperty("price_discount", "0.00");
        o.addProperty("order_money", money(hourPrice * Integer.parseInt(hours)));
        o.addProperty("order_state", "0");
        for (String k : new String[]{"wx_pay_order_num", "back_money", "back_reason", "back_hours", "back_time",
                "back_state", "back_phone", "off_line_pay_code", "pay_way"}) {
            o.addProperty(k, "");
        }
        o.addProperty("pay_click_count", "0");
        o.addProperty("want_times", wantTimes);
        insert("orders", o);
        return id;
    }

    /** The course's price per hour at this level (courses.levels [{lev_name, lev_price}]), or null. */
    static String levelPrice(JsonObject course, String levName) {
        for (JsonElement e : course.getAsJsonArray("levels")) {
            if (s(e.getAsJsonObject(), "lev_name").equals(levName)) {
                return s(e.getAsJsonObject(), "lev_price");
            }
        }
        return null;
    }

    /** A fresh random token. */
    static String newToken() {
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

    /** A numeric field. */
    static long n(JsonObject row, String key) {
        return Long.parseLong(s(row, key));
    }

    /** A new object with these fields of the row (those it has). */
    static JsonObject pick(JsonObject row, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (row.has(k)) {
                o.add(k, row.get(k));
            }
        }
        return o;
    }

    /** Page p (1-based) of the rows. */
    static <T> List<T> page(List<T> rows, String p) {
        int from = Math.min((Integer.parseInt(p) - 1) * PAGE, rows.size());
        return rows.subList(from, Math.min(from + PAGE, rows.size()));
    }

    /** Now, in epoch seconds (the app's time fields). */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Rows as a JSON array (the list endpoints answer bare arrays). */
    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            a.add(row);
        }
        return a;
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static int random(int bound) {
        return RANDOM.nextInt(bound);
    }
}
