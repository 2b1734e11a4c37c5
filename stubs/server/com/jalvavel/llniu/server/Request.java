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
import java.util.Collections;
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
    public static final class Upload {
        /** the form field name ("filename" in this app) */
        public final String field;
        /** the file name the client gave */
        public final String fileName;
        public final String contentType;
        /** relative path to put in replies, e.g. "Uploads/2026-12-17/3f2a....jpg" (GET /that/path serves it) */
        public final String path;
        /** where it is stored */
        public final Path file;
        public final long size;

        Upload(String field, String fileName, String contentType, String path, Path file, long size) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.path = path;
            this.file = file;
            this.size = size;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"?)([^\";]+)\\1", Pattern.CASE_INSENSITIVE);

    public final String method;
    /** the path as requested (decoded), without host or query */
    public final String path;
    public final Data data;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<Upload> files = new ArrayList<>();
    private final StandInServer server;

    Request(String method, String path, Data data, StandInServer server) {
        this.method = method;
        this.path = path;
        this.data = data;
        this.server = server;
    }

    /** A parameter's value ("" when absent). */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    /** The last file sent under this field, or null. */
    public Upload file(String field) {
        Upload found = null;
        for (Upload u : files) {
            if (u.field.equals(field)) {
                found = u;
            }
        }
        return found;
    }

    public List<Upload> files() {
        return Collections.unmodifiableList(files);
    }

    /** The user whose token came as "token", or null (not logged in). */
    public JsonObject user() {
        return data.userByToken(p("token"));
    }

    /** Writes a line to the server's log. */
    public void log(String line) {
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
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    void addBody(String contentType, byte[] body, Path filesRoot) throws IOException {
        if (body.length == 0) {
            return;
        }
        String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (ct.startsWith("multipart/")) {
            Matcher m = BOUNDARY.matcher(contentType);
            if (m.find()) {
                addMultipart(body, m.group(2), filesRoot);
            }
        } else if (ct.isEmpty() || ct.startsWith("application/x-www-form-urlencoded")) {
            addUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void addMultipart(byte[] body, String boundary, Path filesRoot) throws IOException {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            return;
        }
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            pos += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int next = indexOf(body, delim, pos);
            if (headEnd < 0 || next < 0) {
                return;
            }
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            int start = Math.min(headEnd + 4, next);
            addPart(head, body, start, next, filesRoot);
            pos = next + delim.length;
        }
    }

    private void addPart(String head, byte[] body, int start, int end, Path filesRoot) throws IOException {
        String disposition = "";
        String type = "application/octet-stream";
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            if (name.equals("content-disposition")) {
                disposition = line.substring(colon + 1).trim();
            } else if (name.equals("content-type")) {
                type = line.substring(colon + 1).trim();
            }
        }
        Matcher nm = NAME.matcher(disposition);
        if (!nm.find()) {
            return;
        }
        String field = nm.group(1);
        Matcher fm = FILENAME.matcher(disposition);
        if (!fm.find()) {
            params.put(field, new String(body, start, end - start, StandardCharsets.UTF_8));
            return;
        }
        String fileName = fm.group(1);
        String date = LocalDate.now().toString();
        String rel = "Uploads/" + date + "/" + Data.newToken().substring(0, 16) + "." + extension(fileName, type);
        Path file = filesRoot.resolve(rel);
        Files.createDirectories(file.getParent());
        Files.write(file, java.util.Arrays.copyOfRange(body, start, end));
        files.add(new Upload(field, fileName, type, rel, file, end - start));
    }

    /** From the file name ("x.jpg" -> jpg), else from the type ("image/jpeg" -> jpg). */
    private static String extension(String fileName, String type) {
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && name.length() - dot - 1 >= 1 && name.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
            return name.substring(dot + 1).toLowerCase(Locale.ROOT);
        }
        String sub = type.substring(type.indexOf('/') + 1).toLowerCase(Locale.ROOT);
        int semi = sub.indexOf(';');
        if (semi >= 0) {
            sub = sub.substring(0, semi).trim();
        }
        if (sub.equals("jpeg")) {
            return "jpg";
        }
        return sub.matches("[a-z0-9]{1,5}") ? sub : "bin";
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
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
