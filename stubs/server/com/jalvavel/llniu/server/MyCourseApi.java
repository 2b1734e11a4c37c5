// Stand-in for the app's backend, which is not to be had: my courses, class records and evaluations.
package com.jalvavel.llniu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A course is bought by its paid orders ("orders", order_state "1", or "2" while a refund is asked):
 * its hours are their hour_count summed; the hours used are those of its class records taken.
 * Table "class_records", one row per lesson: record_id, u_id, course_name, t_id (the teacher),
 * day "yyyy-MM-dd", begin_time "HH:mm", time_length (hours), record_state ("0" to come, "1" taken),
 * teacher_evaluate_content (plain), teacher_evaluate_images (";"-separated paths),
 * teacher_evaluate_time "yyyy-MM-dd", user_evaluate_content (plain, "" not yet rated),
 * user_evaluate_star, user_evaluate_time "yyyy-MM-dd". Texts are sent Base64.
 * Table "course_times", the weekly slots of a bought course: u_id, course_name, day_index ("0" Sunday
 * … "6"), begin_time "HH:mm", include_hours; made from the first paid order's want_times when first read.
 */
public final class MyCourseApi {

    private MyCourseApi() {
    }

    public static void register(Routes r) {
        r.user("MyCourse/index", MyCourseApi::index);
        r.user("MyCourse/orderInfo", MyCourseApi::orderInfo);
        r.user("MyCourse/classRecord", MyCourseApi::classRecord);
        r.user("MyCourse/updataCourseTime", MyCourseApi::updataCourseTime);
        r.user("MyCourse/doAddOrder", MyCourseApi::doAddOrder);
        r.user("Comment/index", MyCourseApi::commentIndex);
        r.user("Comment/commentList", MyCourseApi::commentList);
        r.user("Comment/addComment", MyCourseApi::addComment);
    }

    /** token -> [MyCourseInfo]: the courses bought, with hours bought (course_hours) and used. */
    static String index(Request req, JsonObject user) {
        JsonArray out = new JsonArray();
        for (String name : bought(req.data, Data.s(user, "u_id")).keySet()) {
            out.add(courseData(req.data, user, name));
        }
        return out.toString();
    }

    /** token, course_name -> MyCourseDetailInfo: the course with its price per hour (cdata), its weekly slots (classlist). */
    static String orderInfo(Request req, JsonObject user) {
        JsonObject cdata = courseData(req.data, user, req.p("course_name"));
        String price = Data.levelPrice(req.data.find("courses", "course_name", req.p("course_name")), Data.s(cdata, "lev_name"));
        cdata.addProperty("price", Double.parseDouble(price));
        JsonObject out = new JsonObject();
        out.add("cdata", cdata);
        out.add("classlist", Data.array(times(req.data, Data.s(user, "u_id"), req.p("course_name"))));
        return out.toString();
    }

    /** token, course_name -> [MyCourseRecordInfo]: its class records, latest first, begin_time "yyyy-MM-dd HH:mm". */
    static String classRecord(Request req, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject r : records(req.data, Data.s(user, "u_id"), req.p("course_name"), false)) {
            JsonObject o = Data.pick(r, "record_id", "course_name", "time_length", "record_state");
            o.addProperty("begin_time", Data.s(r, "day") + " " + Data.s(r, "begin_time"));
            out.add(o);
        }
        return out.toString();
    }

    /** token, course_name, old_day_index, day_index, begin_time, use_hours: the weekly slot on old_day_index moves. */
    static String updataCourseTime(Request req, JsonObject user) {
        JsonObject slot = null;
        for (JsonObject t : times(req.data, Data.s(user, "u_id"), req.p("course_name"))) {
            if (Data.s(t, "day_index").equals(req.p("old_day_index"))) {
                slot = t;
            } else if (Data.s(t, "day_index").equals(req.p("day_index"))) {
                return Reply.error("这一天已经有课了");
            }
        }
        if (slot == null) {
            return Reply.error("没有这个上课时间");
        }
        slot.addProperty("day_index", req.p("day_index"));
        slot.addProperty("begin_time", req.p("begin_time"));
        slot.addProperty("include_hours", req.p("use_hours"));
        return Reply.ok("修改成功");
    }

    /** token, course_name, lev_name, hour -> a new unpaid order for more hours of a bought course {result, order_id}. */
    static String doAddOrder(Request req, JsonObject user) {
        if (Integer.parseInt(req.p("hour")) <= 0) {
            return Reply.error("请选择课时数");
        }
        String uid = Data.s(user, "u_id");
        StringBuilder want = new StringBuilder();
        for (JsonObject t : times(req.data, uid, req.p("course_name"))) {
            want.append(want.length() == 0 ? "" : "-").append(Data.s(t, "day_index")).append(',')
                    .append(Data.s(t, "begin_time")).append(',').append(Data.s(t, "include_hours"));
        }
        JsonObject course = req.data.find("courses", "course_name", req.p("course_name"));
        JsonObject out = Reply.result("ok", "下单成功");
        out.addProperty("order_id", req.data.newOrder(uid, course, req.p("lev_name"), req.p("hour"), want.toString()));
        return out.toString();
    }

    /** token -> [RatedInfo]: the bought courses with lessons taken, with the teacher's name and picture. */
    static String commentIndex(Request req, JsonObject user) {
        JsonArray out = new JsonArray();
        for (String name : bought(req.data, Data.s(user, "u_id")).keySet()) {
            if (records(req.data, Data.s(user, "u_id"), name, true).isEmpty()) {
                continue;
            }
            JsonObject o = Data.pick(teacher(req.data, name), "teacher_name", "head_image");
            o.addProperty("course_name", name);
            out.add(o);
        }
        return out.toString();
    }

    /** token, course_name, type (0 every lesson taken, 1 those the teacher commented on, 2 those the student rated) -> [RatedDetailInfo], latest first. */
    static String commentList(Request req, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject r : records(req.data, Data.s(user, "u_id"), req.p("course_name"), true)) {
            if (req.p("type").equals("1") && Data.s(r, "teacher_evaluate_content").isEmpty()
                    || req.p("type").equals("2") && Data.s(r, "user_evaluate_content").isEmpty()) {
                continue;
            }
            JsonObject teacher = req.data.find("teachers", "t_id", Data.s(r, "t_id"));
            JsonObject o = Data.pick(r, "record_id", "course_name", "time_length", "user_evaluate_star",
                    "user_evaluate_time", "teacher_evaluate_images", "teacher_evaluate_time");
            o.addProperty("begin_time", String.valueOf(epoch(r)));
            o.addProperty("head_image", Data.s(user, "head_image"));
            o.addProperty("user_name", Data.s(user, "user_name"));
            o.addProperty("user_evaluate_content", Reply.base64(Data.s(r, "user_evaluate_content")));
            o.addProperty("teacher_name", Data.s(teacher, "teacher_name"));
            o.addProperty("teacher_image", Data.s(teacher, "head_image"));
            o.addProperty("teacher_evaluate_content", Reply.base64(Data.s(r, "teacher_evaluate_content")));
            out.add(o);
        }
        return out.toString();
    }

    /** token, record_id, user_evaluate_star (1-5), user_evaluate_content: the student rates a lesson taken, once. */
    static String addComment(Request req, JsonObject user) {
        JsonObject r = req.data.own("class_records", "record_id", req.p("record_id"), user);
        if (r == null) {
            return Reply.error("没有这节课");
        }
        if (!Data.s(r, "user_evaluate_content").isEmpty()) {
            return Reply.error("这节课已经评价过了");
        }
        r.addProperty("user_evaluate_content", req.p("user_evaluate_content"));
        r.addProperty("user_evaluate_star", req.p("user_evaluate_star"));
        r.addProperty("user_evaluate_time", LocalDate.now().toString());
        return Reply.ok("评价成功");
    }

    // ---- helpers ----

    /** course_name -> the first paid order of it, for each course the student has bought, in order. */
    private static Map<String, JsonObject> bought(Data data, String uid) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject o : data.where("orders", "u_id", uid)) {
            String state = Data.s(o, "order_state");
            if ((state.equals("1") || state.equals("2")) && !out.containsKey(Data.s(o, "course_name"))) {
                out.put(Data.s(o, "course_name"), o);
            }
        }
        return out;
    }

    /** MyCourseInfo of a bought course (hours from its paid orders, level from the latest). */
    private static JsonObject courseData(Data data, JsonObject user, String name) {
        String uid = Data.s(user, "u_id");
        JsonObject latest = null;
        int hours = 0;
        for (JsonObject o : data.where("orders", "u_id", uid)) {
            String state = Data.s(o, "order_state");
            if (Data.s(o, "course_name").equals(name) && (state.equals("1") || state.equals("2"))) {
                latest = o;
                hours += Integer.parseInt(Data.s(o, "hour_count"));
            }
        }
        int used = 0;
        for (JsonObject r : records(data, uid, name, true)) {
            used += Integer.parseInt(Data.s(r, "time_length"));
        }
        JsonObject teacher = teacher(data, name);
        JsonObject c = Data.pick(latest, "course_form", "course_image", "hour_length");
        c.addProperty("course_name", name);
        c.addProperty("u_id", uid);
        c.addProperty("t_id", Data.s(teacher, "t_id"));
        c.addProperty("lev_name", Data.s(latest, "teacher_lev_name"));
        c.addProperty("course_hours", String.valueOf(hours));
        c.addProperty("use_hours", String.valueOf(used));
        c.addProperty("teacher_name", Data.s(teacher, "teacher_name"));
        return c;
    }

    /** The teacher of a course (courses.t_id). */
    private static JsonObject teacher(Data data, String courseName) {
        return data.find("teachers", "t_id", Data.s(data.find("courses", "course_name", courseName), "t_id"));
    }

    /** The student's weekly slots of a course; the first read copies them from the first paid order's want_times (none when not bought). */
    private static List<JsonObject> times(Data data, String uid, String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : data.where("course_times", "u_id", uid)) {
            if (Data.s(t, "course_name").equals(name)) {
                out.add(t);
            }
        }
        JsonObject first = out.isEmpty() ? bought(data, uid).get(name) : null;
        if (first != null) {
            for (String w : Data.s(first, "want_times").split("-")) {
                String[] f = w.split(",");
                JsonObject t = new JsonObject();
                t.addProperty("course_name", name);
                t.addProperty("u_id", uid);
                t.addProperty("day_index", f[0]);
                t.addProperty("begin_time", f[1]);
                t.addProperty("include_hours", f[2]);
                out.add(data.insert("course_times", t));
            }
        }
        return out;
    }

    /** The student's class records of a course (only those taken if asked), latest first. */
    private static List<JsonObject> records(Data data, String uid, String name, boolean takenOnly) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : data.where("class_records", "u_id", uid)) {
            if (Data.s(r, "course_name").equals(name) && (!takenOnly || Data.s(r, "record_state").equals("1"))) {
                out.add(r);
            }
        }
        out.sort((a, b) -> Long.compare(epoch(b), epoch(a)));
        return out;
    }

    /** A record's start in epoch seconds (the app formats it). */
    private static long epoch(JsonObject r) {
        return LocalDate.parse(Data.s(r, "day")).atTime(LocalTime.parse(Data.s(r, "begin_time")))
                .atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}
