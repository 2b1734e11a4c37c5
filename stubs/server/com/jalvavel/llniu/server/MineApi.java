// Stand-in for the app's backend, which is not to be had: the student's own pages: profile, address, reschedule answers, feedback, the update file.
package com.jalvavel.llniu.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * Profile fields live in the users table (see AccountApi); ChangeRecord/index moves a row of
 * MyCourseApi's class_records. Table "feedback": suggest_id, u_id ("" when sent logged out), content,
 * suggest_time (epoch seconds). The update download is a seed file served as it lies:
 * files/mine/llniu_stu_2.0.apk at /mine/llniu_stu_2.0.apk.
 */
public final class MineApi {
    /** the profile fields that Members/index returns (MySelfBean) */
    private static final String[] PROFILE = {"user_name", "user_phone", "user_birthday", "user_sex",
            "user_province", "user_city", "user_area", "user_address", "head_image"};

    private MineApi() {
    }

    public static void register(Routes r) {
        r.user("Members/index", MineApi::index);
        r.user("Members/editHeadImg", MineApi::editHeadImg);
        r.user("Members/editBirthday", (req, user) -> edit(user, "user_birthday", req.p("birthday")));
        r.user("Members/editName", MineApi::editName);
        r.user("Members/editUserSex", (req, user) -> edit(user, "user_sex", req.p("sex")));
        r.user("Members/editAddress", MineApi::editAddress);
        r.user("ChangeRecord/index", MineApi::changeRecord);
        r.add("Suggests/index", MineApi::suggest);
    }

    /** token -> the profile fields. */
    static String index(Request req, JsonObject user) {
        return Data.pick(user, PROFILE).toString();
    }

    /** token + file part "filename": stored (Request keeps it), its relative path becomes head_image and the url. */
    static String editHeadImg(Request req, JsonObject user) {
        String path = req.file("filename").path;
        user.addProperty("head_image", path);
        JsonObject out = Reply.result("ok", "上传成功");
        out.addProperty("url", path);
        return out.toString();
    }

    /** token, birthday (yyyy-MM-dd) or sex ("1" 男, "0" 女): one profile field, as the app's pickers give it. */
    private static String edit(JsonObject user, String field, String value) {
        user.addProperty(field, value);
        return Reply.ok("修改成功");
    }

    /** token, name (1 to 10 characters, as the app's hint says). */
    static String editName(Request req, JsonObject user) {
        String name = req.p("name").trim();
        if (name.isEmpty() || name.length() > 10) {
            return Reply.error("昵称为1到10个字");
        }
        user.addProperty("user_name", name);
        return Reply.ok("修改成功");
    }

    /** token, province, city, area, address (trimmed by the app): the lesson address; the region and the street line are both needed. */
    static String editAddress(Request req, JsonObject user) {
        if (req.p("province").isEmpty() || req.p("city").isEmpty() || req.p("area").isEmpty()) {
            return Reply.error("请选择所在地区");
        }
        if (req.p("address").isEmpty()) {
            return Reply.error("请填写详细地址");
        }
        user.addProperty("user_province", req.p("province"));
        user.addProperty("user_city", req.p("city"));
        user.addProperty("user_area", req.p("area"));
        user.addProperty("user_address", req.p("address"));
        return Reply.ok("修改成功");
    }

    /**
     * token, record_id, course_name, begin_date "yyyy-MM-dd", start_time "HH:mm", use_hours: the student's
     * answer to a reschedule request moves that lesson (a class_records row of MyCourseApi's) to the day,
     * time and hours chosen.
     */
    static String changeRecord(Request req, JsonObject user) {
        JsonObject record = req.data.own("class_records", "record_id", req.p("record_id"), user);
        if (record == null) {
            return Reply.error("没有这节课");
        }
        if (!Data.s(record, "record_state").equals("0")) {
            return Reply.error("这节课已经上过了，不能调课");
        }
        if (LocalDate.parse(req.p("begin_date")).isBefore(LocalDate.now())) {
            return Reply.error("上课日期不能早于今天");
        }
        record.addProperty("day", req.p("begin_date"));
        record.addProperty("begin_time", req.p("start_time"));
        record.addProperty("time_length", req.p("use_hours"));
        return Reply.ok("调课成功");
    }

    /** content (trimmed by the app), token (may be empty): kept in the feedback table. */
    static String suggest(Request req) {
        if (req.p("content").isEmpty()) {
            return Reply.error("请输入反馈内容");
        }
        JsonObject user = req.user();
        JsonObject row = new JsonObject();
        row.addProperty("suggest_id", req.data.nextId("feedback", "suggest_id"));
        row.addProperty("u_id", user == null ? "" : Data.s(user, "u_id"));
        row.addProperty("content", req.p("content"));
        row.addProperty("suggest_time", String.valueOf(Data.now()));
        req.data.insert("feedback", row);
        return Reply.ok("提交成功，感谢您的反馈");
    }
}
