// Stand-in for the app's backend, which is not to be had: the student's own pages: profile, address, reschedule answers, feedback, the update file.
package com.jalvavel.llniu.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;

/**
 * Profile fields live in the users table (see AccountApi); ChangeRecord/index moves a row of
 * MyCourseApi's class_records. Table "feedback": suggest_id, u_id ("" when sent logged out), content,
 * suggest_time (epoch seconds). The update download is a seed file served as it lies:
 * files/mine/llniu_stu_2.0.apk at /mine/llniu_stu_2.0.apk.
 */
public final class MineApi {
    private static final String P = "/UserAPP33/";
    /** the profile fields that Members/index returns (MySelfBean) */
    private static final String[] PROFILE = {"user_name", "user_phone", "user_birthday", "user_sex",
            "user_province", "user_city", "user_area", "user_address", "head_image"};
    private static final String RELOGIN = "请重新登陆";

    private MineApi() {
    }

    public static void register(Routes r) {
        r.add(P + "Members/index", MineApi::index);
        r.add(P + "Members/editHeadImg", MineApi::editHeadImg);
        r.add(P + "Members/editBirthday", MineApi::editBirthday);
        r.add(P + "Members/editName", MineApi::editName);
        r.add(P + "Members/editUserSex", MineApi::editUserSex);
        r.add(P + "Members/editAddress", MineApi::editAddress);
        r.add(P + "ChangeRecord/index", MineApi::changeRecord);
        r.add(P + "Suggests/index", MineApi::suggest);
    }

    /** token -> the profile fields; a msg only when the token names nobody (callers read it as "log in"). */
    static String index(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        JsonObject out = new JsonObject();
        for (String k : PROFILE) {
            out.addProperty(k, Data.s(user, k));
        }
        return out.toString();
    }

    /** token + file part "filename": stored (Request keeps it), its relative path becomes head_image and the url. */
    static String editHeadImg(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        Request.Upload file = req.file("filename");
        if (file == null || file.size == 0) {
            return Reply.error("请选择图片");
        }
        user.addProperty("head_image", file.path);
        JsonObject out = Reply.result("ok", "上传成功");
        out.addProperty("url", file.path);
        return out.toString();
    }

    /** token, birthday (yyyy-MM-dd, not after today). */
    static String editBirthday(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        LocalDate day;
        try {
            day = LocalDate.parse(req.p("birthday"));
        } catch (DateTimeParseException e) {
            return Reply.error("日期格式错误");
        }
        if (day.isAfter(LocalDate.now())) {
            return Reply.error("选择日期不能大于今天的日期");
        }
        user.addProperty("user_birthday", day.toString());
        return Reply.ok("修改成功");
    }

    /** token, name (1 to 10 characters, as the app allows). */
    static String editName(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        String name = req.p("name").trim();
        if (name.isEmpty() || name.length() > 10) {
            return Reply.error("昵称为1到10个字");
        }
        user.addProperty("user_name", name);
        return Reply.ok("修改成功");
    }

    /** token, sex ("1" 男, "0" 女). */
    static String editUserSex(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        String sex = req.p("sex");
        if (!sex.equals("1") && !sex.equals("0")) {
            return Reply.error("性别错误");
        }
        user.addProperty("user_sex", sex);
        return Reply.ok("修改成功");
    }

    /** token, province, city, area, address: the lesson address; the region and the street line are both needed. */
    static String editAddress(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        if (req.p("province").isEmpty() || req.p("city").isEmpty() || req.p("area").isEmpty()) {
            return Reply.error("请选择所在地区");
        }
        String address = req.p("address").trim();
        if (address.isEmpty()) {
            return Reply.error("请填写详细地址");
        }
        user.addProperty("user_province", req.p("province"));
        user.addProperty("user_city", req.p("city"));
        user.addProperty("user_area", req.p("area"));
        user.addProperty("user_address", address);
        return Reply.ok("修改成功");
    }

    /**
     * token, record_id, course_name, begin_date "yyyy-MM-dd", start_time "HH:mm", use_hours (1 to 5): the
     * student's answer to a reschedule request moves that lesson (a class_records row of MyCourseApi's,
     * still to come) to the day, time and hours chosen.
     */
    static String changeRecord(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        JsonObject record = req.data.find("class_records", "record_id", req.p("record_id"));
        if (record == null || !Data.s(record, "u_id").equals(Data.s(user, "u_id"))
                || !Data.s(record, "course_name").equals(req.p("course_name"))) {
            return Reply.error("没有这节课");
        }
        if (!Data.s(record, "record_state").equals("0")) {
            return Reply.error("这节课已经上过了，不能调课");
        }
        LocalDate day;
        LocalTime start;
        try {
            day = LocalDate.parse(req.p("begin_date"));
            start = LocalTime.parse(req.p("start_time"));
        } catch (DateTimeParseException e) {
            return Reply.error("请选择上课日期和时间");
        }
        if (day.isBefore(LocalDate.now())) {
            return Reply.error("上课日期不能早于今天");
        }
        if (!req.p("use_hours").matches("[1-5]")) {
            return Reply.error("请选择上课课时");
        }
        record.addProperty("day", day.toString());
        record.addProperty("begin_time", start.toString());
        record.addProperty("time_length", req.p("use_hours"));
        return Reply.ok("调课成功");
    }

    /** content, token (may be empty): kept in the feedback table. */
    static String suggest(Request req) {
        String content = req.p("content").trim();
        if (content.isEmpty()) {
            return Reply.error("请输入反馈内容");
        }
        JsonObject user = req.user();
        JsonObject row = new JsonObject();
        row.addProperty("suggest_id", req.data.nextId("feedback", "suggest_id"));
        row.addProperty("u_id", user == null ? "" : Data.s(user, "u_id"));
        row.addProperty("content", content);
        row.addProperty("suggest_time", String.valueOf(Data.now()));
        req.data.insert("feedback", row);
        return Reply.ok("提交成功，感谢您的反馈");
    }
}
