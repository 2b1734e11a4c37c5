// Stand-in for the app's backend, which is not to be had: one request with its merged parameters and uploaded files.
package com.jalvavel.llniu.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parameters from the path's extra segments, the query string, and the body (urlencoded or
 * multipart fields), in that order: a repeated key keeps its LAST value.
 */
public final class Request {

    /** A multipart file part, stored under files/Uploads/date/ and served back at {@link #path}. */
    static final class Upload {
        /** the form field name ("filename" in this app) */
        final String field;
        /** relative path to put in replies, e.g. "Uploads/2026-12-17/3f2a....jpg" (GET /that/path serves it) */
        final String path;
        final long size;

        Upload(String field, String path, long size) {
            this.field = field;
            this.path = path;
            this.size = size;
        }
    }

    private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("; filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=([^;]+)");

    /** the path as requested, without host or query */
    final String path;
    final Data data;
    final Map<String, String> params = new LinkedHashMap<>();
    final List<Upload> files = new ArrayList<>();
    private final StandInServer server;

    Request(String path, Data data, StandInServer server) {
        this.path = path;
        this.data = data;
        this.server = server;
    }

    /** A parameter's value ("" when absent). */
    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The last file sent under this field, or null. */
    Upload file(String field) {
        Upload found = null;
        for (Upload u : files) {
            if (u.field.equals(field)) {
                found = u;
            }
        }
        return found;
    }

    /** The user whose token came as "token" (users.app_session_key), or null (not logged in). */
    JsonObject user() {
        return data.find("users", "app_session_key", p("token"));
    }

    /** Writes a line to the server's log. */
    void log(String line) {
        server.log(line);
    }

    // ---- parsing (used by StandInServer) ----

    void addSegments(List<String> rest) {
        for (int i = 0; i + 1 < rest.size(); i += 2) {
            params.put(rest.get(i), rest.get(i + 1));
        }
    }

    void addUrlEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A multipart body (its type names a boundary) or an urlencoded one. */
    void addBody(String contentType, byte[] body, Path filesRoot) throws IOException {
        Matcher m = BOUNDARY.matcher(String.valueOf(contentType));
        if (m.find()) {
            addMultipart(body, m.group(1), filesRoot);
        } else {
            addUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void addMultipart(byte[] body, String boundary, Path filesRoot) throws IOException {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0) + first.length;
        while (!(body[pos] == '-' && body[pos + 1] == '-')) {
            pos += 2; // CRLF after the delimiter
            int start = indexOf(body, headEnd, pos) + headEnd.length;
            int next = indexOf(body, delim, pos);
            addPart(new String(body, pos, start - pos, StandardCharsets.UTF_8), body, start, next, filesRoot);
            pos = next + delim.length;
        }
    }

    private void addPart(String head, byte[] body, int start, int end, Path filesRoot) throws IOException {
        Matcher nm = NAME.matcher(head);
        nm.find();
        String field = nm.group(1);
        Matcher fm = FILENAME.matcher(head);
        if (!fm.find()) {
            params.put(field, new String(body, start, end - start, StandardCharsets.UTF_8));
            return;
        }
        String name = fm.group(1);
        String rel = "Uploads/" + LocalDate.now() + "/" + Data.newToken().substring(0, 16)
                + name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT);
        Path file = filesRoot.resolve(rel);
        Files.createDirectories(file.getParent());
        Files.write(file, Arrays.copyOfRange(body, start, end));
        files.add(new Upload(field, rel, end - start));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
