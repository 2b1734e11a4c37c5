// Stand-in for the app's backend, which is not to be had: questions and answers (答疑): board, details, threads, uploads, reports, my questions and answers.
package com.jalvavel.llniu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Tables (seed.json):
 * "questions": ask_id, u_id (the asker), ask_text (plain; sent Base64), ask_time (epoch seconds), ask_voice,
 * ask_voice_length, ask_images (comma-separated), ask_video (relative paths), ask_state ("1" 未解决, "2" 已解决);
 * user_name, head_image for askers who are not rows of "users".
 * "answers": the elements of the one-to-one threads. A thread is the asker and one answerer of a question:
 * ask_id, u_id (answering student) or t_id (answering teacher, a row of "teachers"); each element: element_id,
 * element_body_id / element_body_type ("student" or "teacher": who wrote it, the asker or the answerer),
 * element_text (plain; sent Base64), element_voice, element_voice_length, element_images (one path),
 * element_time (epoch seconds), best_answer ("1" on every element of the adopted thread); body_name, body_head
 * for writers who are not rows of "users" or "teachers".
 * "reports": report_id, report_type ("ask", "user_answer", "teacher_answer"), target_id, client_key,
 * report_reson, report_time.
 */
public final class AskApi {
    private static final String P = "/UserAPP33/";
    private static final int PAGE = 10;
    private static final String RELOGIN = "请重新登陆";

    private AskApi() {
    }

    public static void register(Routes r) {
        r.add(P + "AskList/index", AskApi::board);
        r.add(P + "AskList/askInfo", AskApi::askInfo);
        r.add(P + "AskList/answerList", AskApi::answerList);
        r.add(P + "AskList/oneToOne", AskApi::oneToOne);
        r.add(P + "Ask/index", AskApi::myQuestions);
        r.add(P + "Ask/addAsk", AskApi::addAsk);
        r.add(P + "Ask/adopt", AskApi::adopt);
        r.add(P + "Answer/index", AskApi::myAnswers);
        r.add(P + "Answer/addText", AskApi::addElement);
        r.add(P + "Answer/addFile", AskApi::addElement);
        r.add(P + "Answer/delAsk", AskApi::delAsk);
        r.add(P + "Answer/delAnswer", AskApi::delAnswer);
        r.add(P + "Upload/upFile", AskApi::upload);
        r.add(P + "Upload/upVideo", AskApi::upload);
        r.add(P + "Report/ask", req -> report(req, "ask", "questions", "ask_id"));
        r.add(P + "Report/reportUserAnswer", req -> report(req, "user_answer", "answers", "element_id"));
        r.add(P + "Report/reportTeacherAnswer", req -> report(req, "teacher_answer", "answers", "element_id"));
    }

    /** ask_state ("1"/"2", absent: all), p: a page of [AskInfo], newest first. */
    static String board(Request req) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : newestFirst(req.data.table("questions"))) {
            if (req.p("ask_state").isEmpty() || Data.s(q, "ask_state").equals(req.p("ask_state"))) {
                rows.add(q);
            }
        }
        int page = Math.max(1, parseInt(req.p("p"), 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(rows.size(), page * PAGE); i++) {
            out.add(askInfo(req.data, rows.get(i), false));
        }
        return out.toString();
    }

    /** ask_id: the question as AskInfo. */
    static String askInfo(Request req) {
        JsonObject q = req.data.find("questions", "ask_id", req.p("ask_id"));
        return q == null ? Reply.error("问题不存在") : askInfo(req.data, q, false).toString();
    }

    /** ask_id: one [AskDetailInfo] a thread (its answerer's latest element), in the order answered. */
    static String answerList(Request req) {
        JsonObject q = req.data.find("questions", "ask_id", req.p("ask_id"));
        JsonArray out = new JsonArray();
        if (q == null) {
            return out.toString();
        }
        for (JsonObject e : threads(req.data, q).values()) {
            JsonObject o = new JsonObject();
            o.addProperty("u_id", Data.s(e, "u_id"));
            o.addProperty("t_id", Data.s(e, "t_id"));
            o.addProperty("user_name", bodyName(req.data, e));
            o.addProperty("head_image", bodyHead(req.data, e));
            o.addProperty("element_text", b64(Data.s(e, "element_text")));
            o.addProperty("element_time", Data.s(e, "element_time"));
            o.addProperty("element_voice", Data.s(e, "element_voice"));
            o.addProperty("element_voice_length", Data.s(e, "element_voice_length"));
            o.addProperty("element_images", Data.s(e, "element_images"));
            o.addProperty("best_answer", Data.s(e, "best_answer").equals("1") ? "1" : "0");
            out.add(o);
        }
        return out.toString();
    }

    /** ask_id and the answerer (t_id or u_id): the thread's elements as [AnswerInfo], oldest first. */
    static String oneToOne(Request req) {
        JsonArray out = new JsonArray();
        for (JsonObject e : thread(req.data, req.p("ask_id"), req.p("t_id"), req.p("u_id"))) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"element_id", "ask_id", "u_id", "t_id", "element_body_id", "element_body_type",
                    "element_voice", "element_voice_length", "element_images", "element_time"}) {
                o.addProperty(k, Data.s(e, k));
            }
            o.addProperty("element_text", b64(Data.s(e, "element_text")));
            o.addProperty("body_name", bodyName(req.data, e));
            o.addProperty("body_head", bodyHead(req.data, e));
            out.add(o);
        }
        return out.toString();
    }

    /** token: the student's own questions as [AskInfo], newest first, the time as readable text. */
    static String myQuestions(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        JsonArray out = new JsonArray();
        for (JsonObject q : newestFirst(req.data.where("questions", "u_id", Data.s(user, "u_id")))) {
            out.add(askInfo(req.data, q, true));
        }
        return out.toString();
    }

    /** token: the questions the student answered as [AskInfo], latest answer first, the time as readable text. */
    static String myAnswers(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject e : req.data.where("answers", "u_id", Data.s(user, "u_id"))) {
            if (isAnswerer(e) && "student".equals(Data.s(e, "element_body_type"))) {
                latest.put(Data.s(e, "ask_id"), e);
            }
        }
        List<JsonObject> answered = new ArrayList<>(latest.values());
        answered.sort((a, b) -> Long.compare(parseLong(Data.s(b, "element_time")), parseLong(Data.s(a, "element_time"))));
        JsonArray out = new JsonArray();
        for (JsonObject e : answered) {
            JsonObject q = req.data.find("questions", "ask_id", Data.s(e, "ask_id"));
            if (q != null) {
                out.add(askInfo(req.data, q, true));
            }
        }
        return out.toString();
    }

    /** token, content, images, video, voice, voicelength: a new unsolved question. */
    static String addAsk(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        if (req.p("content").trim().isEmpty() && req.p("voice").isEmpty()) {
            return Reply.error("请输入语音或者文字");
        }
        JsonObject q = new JsonObject();
        q.addProperty("ask_id", req.data.nextId("questions", "ask_id"));
        q.addProperty("u_id", Data.s(user, "u_id"));
        q.addProperty("ask_text", req.p("content"));
        q.addProperty("ask_time", String.valueOf(Data.now()));
        q.addProperty("ask_voice", req.p("voice"));
        q.addProperty("ask_voice_length", req.p("voice").isEmpty() ? "" : req.p("voicelength"));
        q.addProperty("ask_images", req.p("images"));
        q.addProperty("ask_video", req.p("video"));
        q.addProperty("ask_state", "1");
        req.data.insert("questions", q);
        return Reply.ok("提问成功");
    }

    /** token, ask_id, then t_id or u_id: the asker adopts that thread; the question is solved. */
    static String adopt(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        JsonObject q = req.data.find("questions", "ask_id", req.p("ask_id"));
        if (q == null || !Data.s(q, "u_id").equals(Data.s(user, "u_id"))) {
            return Reply.error("只能采纳自己问题的回答");
        }
        if ("2".equals(Data.s(q, "ask_state"))) {
            return Reply.error("该问题已采纳过回答");
        }
        List<JsonObject> thread = thread(req.data, req.p("ask_id"), req.p("t_id"), req.p("u_id"));
        if (thread.isEmpty()) {
            return Reply.error("该回答不存在");
        }
        for (JsonObject e : thread) {
            e.addProperty("best_answer", "1");
        }
        q.addProperty("ask_state", "2");
        return Reply.ok("采纳成功");
    }

    /**
     * askid, token, zt_id / zu_id (the thread's answerer), content (addText) or type, voicelength and the file
     * "filename" (addFile): a new element written by the token's user. An answerer writes in their own thread.
     */
    static String addElement(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        JsonObject q = req.data.find("questions", "ask_id", req.p("askid"));
        if (q == null) {
            return Reply.error("问题不存在");
        }
        String me = Data.s(user, "u_id");
        boolean asker = Data.s(q, "u_id").equals(me);
        String tId = asker ? req.p("zt_id") : "";
        String uId = asker ? (tId.isEmpty() ? req.p("zu_id") : "") : me;
        if (asker && tId.isEmpty() && uId.isEmpty()) {
            return Reply.error("请选择回答者");
        }
        JsonObject e = new JsonObject();
        e.addProperty("element_id", req.data.nextId("answers", "element_id"));
        e.addProperty("ask_id", Data.s(q, "ask_id"));
        e.addProperty("u_id", uId);
        e.addProperty("t_id", tId);
        e.addProperty("element_body_id", me);
        e.addProperty("element_body_type", "student");
        e.addProperty("element_text", "");
        e.addProperty("element_voice", "");
        e.addProperty("element_voice_length", "");
        e.addProperty("element_images", "");
        Request.Upload file = req.file("filename");
        if (req.path.toLowerCase(Locale.ROOT).endsWith("addtext")) {
            if (req.p("content").trim().isEmpty()) {
                return Reply.error("请输入回答内容");
            }
            e.addProperty("element_text", req.p("content"));
        } else if (file == null) {
            return Reply.error("请选择文件");
        } else if ("voice".equals(req.p("type"))) {
            e.addProperty("element_voice", file.path);
            e.addProperty("element_voice_length", req.p("voicelength"));
        } else {
            e.addProperty("element_images", file.path);
        }
        e.addProperty("element_time", String.valueOf(Data.now()));
        List<JsonObject> thread = thread(req.data, Data.s(q, "ask_id"), tId, uId);
        e.addProperty("best_answer", !thread.isEmpty() && "1".equals(Data.s(thread.get(0), "best_answer")) ? "1" : "0");
        req.data.insert("answers", e);
        return Reply.ok("发送成功");
    }

    /** token, ask_id: the asker deletes the question with its threads. */
    static String delAsk(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        JsonObject q = req.data.find("questions", "ask_id", req.p("ask_id"));
        if (q == null || !Data.s(q, "u_id").equals(Data.s(user, "u_id"))) {
            return Reply.error("只能删除自己的提问");
        }
        req.data.table("questions").remove(q);
        req.data.table("answers").removeAll(req.data.where("answers", "ask_id", Data.s(q, "ask_id")));
        return Reply.ok("删除成功");
    }

    /** token, ask_id, element_id: the writer deletes one of their elements. */
    static String delAnswer(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        JsonObject e = req.data.find("answers", "element_id", req.p("element_id"));
        if (e == null || !Data.s(e, "ask_id").equals(req.p("ask_id"))
                || !"student".equals(Data.s(e, "element_body_type"))
                || !Data.s(e, "element_body_id").equals(Data.s(user, "u_id"))) {
            return Reply.error("只能删除自己的回答");
        }
        req.data.table("answers").remove(e);
        return Reply.ok("删除成功");
    }

    /** the file "filename": stored; {"type": its MIME type, "url": its relative path}. */
    static String upload(Request req) {
        Request.Upload file = req.file("filename");
        if (file == null) {
            return Reply.error("请选择文件");
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", mime(file.path));
        o.addProperty("url", file.path);
        return o.toString();
    }

    /** the target's id, client_key, report_reson: the report is kept. */
    static String report(Request req, String type, String table, String key) {
        if (req.data.find(table, key, req.p(key)) == null) {
            return Reply.error("举报的内容不存在");
        }
        if (req.p("report_reson").trim().isEmpty()) {
            return Reply.error("请输入举报原因");
        }
        JsonObject r = new JsonObject();
        r.addProperty("report_id", req.data.nextId("reports", "report_id"));
        r.addProperty("report_type", type);
        r.addProperty("target_id", req.p(key));
        r.addProperty("client_key", req.p("client_key"));
        r.addProperty("report_reson", req.p("report_reson"));
        r.addProperty("report_time", String.valueOf(Data.now()));
        req.data.insert("reports", r);
        return Reply.ok("举报成功");
    }

    // ---- helpers ----

    /** A question as AskInfo; readableTime: "yyyy-MM-dd HH:mm" (China time) instead of epoch seconds (my lists print it). */
    private static JsonObject askInfo(Data data, JsonObject q, boolean readableTime) {
        JsonObject asker = data.find("users", "u_id", Data.s(q, "u_id"));
        JsonObject o = new JsonObject();
        o.addProperty("ask_id", Data.s(q, "ask_id"));
        o.addProperty("u_id", Data.s(q, "u_id"));
        o.addProperty("user_name", Data.s(asker != null ? asker : q, "user_name"));
        o.addProperty("head_image", Data.s(asker != null ? asker : q, "head_image"));
        o.addProperty("ask_text", b64(Data.s(q, "ask_text")));
        long time = parseLong(Data.s(q, "ask_time"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        o.addProperty("ask_time", readableTime ? format.format(new Date(time * 1000)) : String.valueOf(time));
        for (String k : new String[]{"ask_voice", "ask_voice_length", "ask_images", "ask_video", "ask_state"}) {
            o.addProperty(k, Data.s(q, k));
        }
        o.addProperty("answer_count", String.valueOf(threads(data, q).size()));
        return o;
    }

    /** The question's threads, by answerer ("t"+t_id or "u"+u_id) in the order first answered: each its answerer's latest element. */
    private static Map<String, JsonObject> threads(Data data, JsonObject q) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject e : data.where("answers", "ask_id", Data.s(q, "ask_id"))) {
            if (isAnswerer(e)) {
                String k = Data.s(e, "t_id").isEmpty() ? "u" + Data.s(e, "u_id") : "t" + Data.s(e, "t_id");
                out.put(k, e);
            }
        }
        return out;
    }

    /** The elements of one thread (answerer by t_id, else u_id), oldest first. */
    private static List<JsonObject> thread(Data data, String askId, String tId, String uId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : data.where("answers", "ask_id", askId)) {
            if (tId.isEmpty() ? Data.s(e, "t_id").isEmpty() && Data.s(e, "u_id").equals(uId)
                    : Data.s(e, "t_id").equals(tId)) {
                out.add(e);
            }
        }
        return out;
    }

    /** Whether the element was written by its thread's answerer (not the asker). */
    private static boolean isAnswerer(JsonObject e) {
        return Data.s(e, "t_id").isEmpty()
                ? "student".equals(Data.s(e, "element_body_type")) && Data.s(e, "element_body_id").equals(Data.s(e, "u_id"))
                : "teacher".equals(Data.s(e, "element_body_type"));
    }

    /** The row of "teachers" or "users" that wrote the element, or null. */
    private static JsonObject writer(Data data, JsonObject e) {
        boolean teacher = "teacher".equals(Data.s(e, "element_body_type"));
        return data.find(teacher ? "teachers" : "users", teacher ? "t_id" : "u_id", Data.s(e, "element_body_id"));
    }

    private static String bodyName(Data data, JsonObject e) {
        JsonObject w = writer(data, e);
        return w == null ? Data.s(e, "body_name")
                : Data.s(w, "teacher".equals(Data.s(e, "element_body_type")) ? "teacher_name" : "user_name");
    }

    private static String bodyHead(Data data, JsonObject e) {
        JsonObject w = writer(data, e);
        return w == null ? Data.s(e, "body_head") : Data.s(w, "head_image");
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort((a, b) -> {
            int c = Long.compare(parseLong(Data.s(b, "ask_time")), parseLong(Data.s(a, "ask_time")));
            return c != 0 ? c : Long.compare(parseLong(Data.s(b, "ask_id")), parseLong(Data.s(a, "ask_id")));
        });
        return out;
    }

    private static String mime(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
                return "image/" + ext;
            case "amr":
            case "mp3":
            case "aac":
            case "wav":
                return "audio/" + ext;
            case "mp4":
            case "3gp":
                return "video/" + ext;
            default:
                return "application/octet-stream";
        }
    }

    private static String b64(String text) {
        return text.isEmpty() ? "" : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
