// Stand-in for the app's backend, which is not to be had: my courses, class records and evaluations.
package com.jalvavel.llniu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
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
    private static final String P = "/UserAPP33/";
    private static final String RELOGIN = "请重新登陆";

    private MyCourseApi() {
    }

    public static void register(Routes r) {
        r.add(P + "MyCourse/index", MyCourseApi::index);
        r.add(P + "MyCourse/orderInfo", MyCourseApi::orderInfo);
        r.add(P + "MyCourse/classRecord", MyCourseApi::classRecord);
        r.add(P + "MyCourse/updataCourseTime", MyCourseApi::updataCourseTime);
        r.add(P + "MyCourse/doAddOrder", MyCourseApi::doAddOrder);
        r.add(P + "Comment/index", MyCourseApi::commentIndex);
        r.add(P + "Comment/commentList", MyCourseApi::commentList);
        r.add(P + "Comment/addComment", MyCourseApi::addComment);
    }

    /** token -> [MyCourseInfo]: the courses bought, with hours bought (course_hours) and used. */
    static String index(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        JsonArray out = new JsonArray();
        for (String name : bought(req.data, Data.s(user, "u_id")).keySet()) {
            out.add(courseData(req.data, user, name));
        }
        return out.toString();
    }

    /** token, course_name -> MyCourseDetailInfo: the course with its price per hour (cdata), its weekly slots (classlist). */
    static String orderInfo(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        JsonObject cdata = courseData(req.data, user, req.p("course_name"));
        if (cdata == null) {
            return Reply.error("你还没有购买该课程");
        }
        String price = levelPrice(req.data.find("courses", "course_name", req.p("course_name")), Data.s(cdata, "lev_name"));
        if (price == null) {
            return Reply.error("课程不存在");
        }
        cdata.addProperty("price", Double.parseDouble(price));
        JsonArray classlist = new JsonArray();
        for (JsonObject t : times(req.data, Data.s(user, "u_id"), req.p("course_name"))) {
            classlist.add(t);
        }
        JsonObject out = new JsonObject();
        out.add("cdata", cdata);
        out.add("classlist", classlist);
        return out.toString();
    }

    /** token, course_name -> [MyCourseRecordInfo]: its class records, latest first, begin_time "yyyy-MM-dd HH:mm". */
    static String classRecord(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : records(req.data, Data.s(user, "u_id"), req.p("course_name"), false)) {
            JsonObject o = new JsonObject();
            o.addProperty("record_id", Data.s(r, "record_id"));
            o.addProperty("course_name", Data.s(r, "course_name"));
            o.addProperty("time_length", Data.s(r, "time_length"));
            o.addProperty("begin_time", Data.s(r, "day") + " " + Data.s(r, "begin_time"));
            o.addProperty("record_state", Data.s(r, "record_state"));
            out.add(o);
        }
        return out.toString();
    }

    /** token, course_name, old_day_index, day_index, begin_time, use_hours: the weekly slot on old_day_index moves. */
    static String updataCourseTime(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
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
    static String doAddOrder(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        String uid = Data.s(user, "u_id");
        JsonObject first = bought(req.data, uid).get(req.p("course_name"));
        if (first == null) {
            return Reply.error("你还没有购买该课程");
        }
        int hours = Integer.parseInt(req.p("hour"));
        if (hours <= 0) {
            return Reply.error("请选择课时数");
        }
        JsonObject course = req.data.find("courses", "course_name", req.p("course_name"));
        String price = levelPrice(course, req.p("lev_name"));
        if (price == null) {
            return Reply.error("教师级别不存在");
        }
        StringBuilder want = new StringBuilder();
        for (JsonObject t : times(req.data, uid, req.p("course_name"))) {
            want.append(want.length() == 0 ? "" : "-").append(Data.s(t, "day_index")).append(',')
                    .append(Data.s(t, "begin_time")).append(',').append(Data.s(t, "include_hours"));
        }
        String id = req.data.nextId("orders", "order_id");
        Date now = new Date();
        double hourPrice = Double.parseDouble(price);
        JsonObject o = new JsonObject();
        o.addProperty("order_id", id);
        o.addProperty("u_id", uid);
        o.addProperty("c_id", Data.s(course, "c_id"));
        for (String k : new String[]{"course_name", "course_image", "course_form", "hour_length", "discount_remark"}) {
            o.addProperty(k, Data.s(course, k));
        }
        o.addProperty("order_num", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", Long.parseLong(id)));
        o.addProperty("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
        o.addProperty("teacher_lev_name", req.p("lev_name"));
        o.addProperty("hour_count", String.valueOf(hours));
        o.addProperty("surplus_hours", String.valueOf(hours));
        o.addProperty("hour_price", money(hourPrice));
        o.addProperty("teacher_lev_price", money(hourPrice));
        o.addProperty("price_discount", "0.00");
        o.addProperty("order_money", money(hourPrice * hours));
        o.addProperty("order_state", "0");
        for (String k : new String[]{"wx_pay_order_num", "back_money", "back_reason", "back_hours", "back_time",
                "back_state", "back_phone", "off_line_pay_code", "pay_way"}) {
            o.addProperty(k, "");
        }
        o.addProperty("pay_click_count", "0");
        o.addProperty("want_times", want.toString());
        req.data.insert("orders", o);
        JsonObject out = Reply.result("ok", "下单成功");
        out.addProperty("order_id", id);
        return out.toString();
    }

    /** token -> [RatedInfo]: the bought courses with lessons taken, with the teacher's name and picture. */
    static String commentIndex(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        JsonArray out = new JsonArray();
        for (String name : bought(req.data, Data.s(user, "u_id")).keySet()) {
            if (records(req.data, Data.s(user, "u_id"), name, true).isEmpty()) {
                continue;
            }
            JsonObject teacher = teacher(req.data, name);
            JsonObject o = new JsonObject();
            o.addProperty("course_name", name);
            o.addProperty("teacher_name", Data.s(teacher, "teacher_name"));
            o.addProperty("head_image", Data.s(teacher, "head_image"));
            out.add(o);
        }
        return out.toString();
    }

    /** token, course_name, type (0 every lesson taken, 1 those the teacher commented on, 2 those the student rated) -> [RatedDetailInfo], latest first. */
    static String commentList(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : records(req.data, Data.s(user, "u_id"), req.p("course_name"), true)) {
            if (req.p("type").equals("1") && Data.s(r, "teacher_evaluate_content").isEmpty()
                    || req.p("type").equals("2") && Data.s(r, "user_evaluate_content").isEmpty()) {
                continue;
            }
            JsonObject teacher = req.data.find("teachers", "t_id", Data.s(r, "t_id"));
            JsonObject o = new JsonObject();
            o.addProperty("record_id", Data.s(r, "record_id"));
            o.addProperty("course_name", Data.s(r, "course_name"));
            o.addProperty("begin_time", String.valueOf(epoch(r)));
            o.addProperty("time_length", Data.s(r, "time_length"));
            o.addProperty("head_image", Data.s(user, "head_image"));
            o.addProperty("user_name", Data.s(user, "user_name"));
            o.addProperty("user_evaluate_content", base64(Data.s(r, "user_evaluate_content")));
            o.addProperty("user_evaluate_star", Data.s(r, "user_evaluate_star"));
            o.addProperty("user_evaluate_time", Data.s(r, "user_evaluate_time"));
            o.addProperty("teacher_name", teacher == null ? "" : Data.s(teacher, "teacher_name"));
            o.addProperty("teacher_image", teacher == null ? "" : Data.s(teacher, "head_image"));
            o.addProperty("teacher_evaluate_content", base64(Data.s(r, "teacher_evaluate_content")));
            o.addProperty("teacher_evaluate_images", Data.s(r, "teacher_evaluate_images"));
            o.addProperty("teacher_evaluate_time", Data.s(r, "teacher_evaluate_time"));
            out.add(o);
        }
        return out.toString();
    }

    /** token, record_id, user_evaluate_star (1-5), user_evaluate_content: the student rates a lesson taken, once. */
    static String addComment(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        JsonObject r = req.data.find("class_records", "record_id", req.p("record_id"));
        if (r == null || !Data.s(r, "u_id").equals(Data.s(user, "u_id")) || !Data.s(r, "record_state").equals("1")) {
            return Reply.error("没有这节课");
        }
        if (!Data.s(r, "user_evaluate_content").isEmpty()) {
            return Reply.error("这节课已经评价过了");
        }
        String content = req.p("user_evaluate_content").trim();
        int star = Integer.parseInt(req.p("user_evaluate_star"));
        if (content.isEmpty() || star < 1 || star > 5) {
            return Reply.error("请打分并填写评价");
        }
        r.addProperty("user_evaluate_content", content);
        r.addProperty("user_evaluate_star", String.valueOf(star));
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

    /** MyCourseInfo of a bought course (hours from its paid orders, level from the latest), or null. */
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
        if (latest == null) {
            return null;
        }
        int used = 0;
        for (JsonObject r : records(data, uid, name, true)) {
            used += Integer.parseInt(Data.s(r, "time_length"));
        }
        JsonObject teacher = teacher(data, name);
        JsonObject c = new JsonObject();
        c.addProperty("course_name", name);
        c.addProperty("u_id", uid);
        c.addProperty("t_id", Data.s(teacher, "t_id"));
        c.addProperty("lev_name", Data.s(latest, "teacher_lev_name"));
        c.addProperty("course_form", Data.s(latest, "course_form"));
        c.addProperty("course_image", Data.s(latest, "course_image"));
        c.addProperty("hour_length", Data.s(latest, "hour_length"));
        c.addProperty("course_hours", String.valueOf(hours));
        c.addProperty("use_hours", String.valueOf(used));
        c.addProperty("teacher_name", Data.s(teacher, "teacher_name"));
        return c;
    }

    /** The teacher of a course (courses.t_id), or an empty object. */
    private static JsonObject teacher(Data data, String courseName) {
        JsonObject course = data.find("courses", "course_name", courseName);
        JsonObject t = course == null ? null : data.find("teachers", "t_id", Data.s(course, "t_id"));
        return t == null ? new JsonObject() : t;
    }

    /** The student's weekly slots of a course; the first read copies them from the first paid order's want_times. */
    private static List<JsonObject> times(Data data, String uid, String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : data.where("course_times", "u_id", uid)) {
            if (Data.s(t, "course_name").equals(name)) {
                out.add(t);
            }
        }
        JsonObject first = bought(data, uid).get(name);
        if (out.isEmpty() && first != null && !Data.s(first, "want_times").isEmpty()) {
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

    /** The course's price per hour at this level (courses.levels), or null. */
    private static String levelPrice(JsonObject course, String levName) {
        if (course == null || !course.has("levels")) {
            return null;
        }
        for (JsonElement e : course.getAsJsonArray("levels")) {
            if (Data.s(e.getAsJsonObject(), "lev_name").equals(levName)) {
                return Data.s(e.getAsJsonObject(), "lev_price");
            }
        }
        return null;
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }
}
