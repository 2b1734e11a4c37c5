// Stand-in for the app's backend, which is not to be had: questions and answers (答疑): board, details, threads, uploads, reports, my questions and answers.
package com.jalvavel.llniu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    private static final String NO_QUESTION = "没有这个问题";

    private AskApi() {
    }

    public static void register(Routes r) {
        r.add("AskList/index", AskApi::board);
        r.add("AskList/askInfo", req -> askInfo(req.data, req.data.find("questions", "ask_id", req.p("ask_id")), false).toString());
        r.add("AskList/answerList", AskApi::answerList);
        r.add("AskList/oneToOne", AskApi::oneToOne);
        r.user("Ask/index", AskApi::myQuestions);
        r.user("Ask/addAsk", AskApi::addAsk);
        r.user("Ask/adopt", AskApi::adopt);
        r.user("Answer/index", AskApi::myAnswers);
        r.user("Answer/addText", AskApi::addElement);
        r.user("Answer/addFile", AskApi::addElement);
        r.user("Answer/delAsk", AskApi::delAsk);
        r.user("Answer/delAnswer", AskApi::delAnswer);
        r.add("Upload/upFile", AskApi::upload);
        r.add("Upload/upVideo", AskApi::upload);
        r.add("Report/ask", req -> report(req, "ask", "ask_id"));
        r.add("Report/reportUserAnswer", req -> report(req, "user_answer", "element_id"));
        r.add("Report/reportTeacherAnswer", req -> report(req, "teacher_answer", "element_id"));
    }

    /** ask_state ("1"/"2", absent: all), p: a page of [AskInfo], newest first. */
    static String board(Request req) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : newestFirst(req.data.table("questions"))) {
            if (req.p("ask_state").isEmpty() || Data.s(q, "ask_state").equals(req.p("ask_state"))) {
                rows.add(q);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject q : Data.page(rows, req.p("p"))) {
            out.add(askInfo(req.data, q, false));
        }
        return out.toString();
    }

    /** ask_id: one [AskDetailInfo] a thread (its answerer's latest element), in the order answered. */
    static String answerList(Request req) {
        JsonArray out = new JsonArray();
        for (JsonObject e : threads(req.data, req.p("ask_id")).values()) {
            JsonObject o = Data.pick(e, "u_id", "t_id", "element_time", "element_voice", "element_voice_length", "element_images");
            o.addProperty("user_name", bodyName(req.data, e));
            o.addProperty("head_image", bodyHead(req.data, e));
            o.addProperty("element_text", Reply.base64(Data.s(e, "element_text")));
            o.addProperty("best_answer", Data.s(e, "best_answer").equals("1") ? "1" : "0");
            out.add(o);
        }
        return out.toString();
    }

    /** ask_id and the answerer (t_id or u_id): the thread's elements as [AnswerInfo], oldest first. */
    static String oneToOne(Request req) {
        JsonArray out = new JsonArray();
        for (JsonObject e : thread(req.data, req.p("ask_id"), req.p("t_id"), req.p("u_id"))) {
            JsonObject o = Data.pick(e, "element_id", "ask_id", "u_id", "t_id", "element_body_id", "element_body_type",
                    "element_voice", "element_voice_length", "element_images", "element_time");
            o.addProperty("element_text", Reply.base64(Data.s(e, "element_text")));
            o.addProperty("body_name", bodyName(req.data, e));
            o.addProperty("body_head", bodyHead(req.data, e));
            out.add(o);
        }
        return out.toString();
    }

    /** token: the student's own questions as [AskInfo], newest first, the time as readable text. */
    static String myQuestions(Request req, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject q : newestFirst(req.data.where("questions", "u_id", Data.s(user, "u_id")))) {
            out.add(askInfo(req.data, q, true));
        }
        return out.toString();
    }

    /** token: the questions the student answered as [AskInfo], latest answer first, the time as readable text. */
    static String myAnswers(Request req, JsonObject user) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject e : req.data.where("answers", "u_id", Data.s(user, "u_id"))) {
            if (isAnswerer(e) && "student".equals(Data.s(e, "element_body_type"))) {
                latest.put(Data.s(e, "ask_id"), e);
            }
        }
        List<JsonObject> answered = new ArrayList<>(latest.values());
        answered.sort((a, b) -> Long.compare(Data.n(b, "element_time"), Data.n(a, "element_time")));
        JsonArray out = new JsonArray();
        for (JsonObject e : answered) {
            out.add(askInfo(req.data, req.data.find("questions", "ask_id", Data.s(e, "ask_id")), true));
        }
        return out.toString();
    }

    /** token, content, images, video, voice, voicelength: a new unsolved question. */
    static String addAsk(Request req, JsonObject user) {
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
    static String adopt(Request req, JsonObject user) {
        JsonObject q = req.data.own("questions", "ask_id", req.p("ask_id"), user);
        if (q == null) {
            return Reply.error(NO_QUESTION);
        }
        for (JsonObject e : thread(req.data, req.p("ask_id"), req.p("t_id"), req.p("u_id"))) {
            e.addProperty("best_answer", "1");
        }
        q.addProperty("ask_state", "2");
        return Reply.ok("采纳成功");
    }

    /**
     * askid, token, zt_id / zu_id (the thread's answerer), content (addText) or type, voicelength and the file
     * "filename" (addFile): a new element written by the token's user. An answerer writes in their own thread.
     */
    static String addElement(Request req, JsonObject user) {
        JsonObject q = req.data.find("questions", "ask_id", req.p("askid"));
        String me = Data.s(user, "u_id");
        boolean asker = Data.s(q, "u_id").equals(me);
        String tId = asker ? req.p("zt_id") : "";
        String uId = asker ? (tId.isEmpty() ? req.p("zu_id") : "") : me;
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
        if (req.path.endsWith("addText")) {
            if (req.p("content").isEmpty()) {
                return Reply.error("请输入回答内容");
            }
            e.addProperty("element_text", req.p("content"));
        } else if ("voice".equals(req.p("type"))) {
            e.addProperty("element_voice", req.file("filename").path);
            e.addProperty("element_voice_length", req.p("voicelength"));
        } else {
            e.addProperty("element_images", req.file("filename").path);
        }
        e.addProperty("element_time", String.valueOf(Data.now()));
        List<JsonObject> thread = thread(req.data, Data.s(q, "ask_id"), tId, uId);
        e.addProperty("best_answer", !thread.isEmpty() && "1".equals(Data.s(thread.get(0), "best_answer")) ? "1" : "0");
        req.data.insert("answers", e);
        return Reply.ok("发送成功");
    }

    /** token, ask_id: the asker deletes the question with its threads. */
    static String delAsk(Request req, JsonObject user) {
        if (!req.data.table("questions").remove(req.data.own("questions", "ask_id", req.p("ask_id"), user))) {
            return Reply.error(NO_QUESTION);
        }
        req.data.table("answers").removeAll(req.data.where("answers", "ask_id", req.p("ask_id")));
        return Reply.ok("删除成功");
    }

    /** token, ask_id, element_id: the writer deletes one of their elements. */
    static String delAnswer(Request req, JsonObject user) {
        JsonObject e = req.data.find("answers", "element_id", req.p("element_id"));
        if (e == null || !Data.s(e, "element_body_type").equals("student")
                || !Data.s(e, "element_body_id").equals(Data.s(user, "u_id"))) {
            return Reply.error("没有这个回答");
        }
        req.data.table("answers").remove(e);
        return Reply.ok("删除成功");
    }

    /** the file "filename": stored; {"type": its MIME type, "url": its relative path}. */
    static String upload(Request req) {
        String path = req.file("filename").path;
        JsonObject o = new JsonObject();
        o.addProperty("type", Reply.type(path));
        o.addProperty("url", path);
        return o.toString();
    }

    /** the target's id (key), client_key, report_reson: the report is kept. */
    static String report(Request req, String type, String key) {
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
        JsonObject o = Data.pick(q, "ask_id", "u_id", "ask_voice", "ask_voice_length", "ask_images", "ask_video", "ask_state");
        o.addProperty("user_name", Data.s(asker != null ? asker : q, "user_name"));
        o.addProperty("head_image", Data.s(asker != null ? asker : q, "head_image"));
        o.addProperty("ask_text", Reply.base64(Data.s(q, "ask_text")));
        o.addProperty("ask_time", readableTime ? Reply.date(Data.n(q, "ask_time")) : Data.s(q, "ask_time"));
        o.addProperty("answer_count", String.valueOf(threads(data, Data.s(q, "ask_id")).size()));
        return o;
    }

    /** The question's threads, by answerer ("t"+t_id or "u"+u_id) in the order first answered: each its answerer's latest element. */
    private static Map<String, JsonObject> threads(Data data, String askId) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject e : data.where("answers", "ask_id", askId)) {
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
            int c = Long.compare(Data.n(b, "ask_time"), Data.n(a, "ask_time"));
            return c != 0 ? c : Long.compare(Data.n(b, "ask_id"), Data.n(a, "ask_id"));
        });
        return out;
    }
}
