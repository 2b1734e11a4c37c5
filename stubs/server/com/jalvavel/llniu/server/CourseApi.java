// Stand-in for the app's backend, which is not to be had: the 课程 tab: home carousel, recommended courses, hot teachers, regions, course and teacher details.
package com.jalvavel.llniu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Tables (seed.json):
 * "courses": the CourseInfo fields (c_id, course_name, course_image, target_user, course_other, course_form,
 * course_idea, phone_click_count, buy_click_count, hour_length, hour_price, hour_count, discount_remark,
 * course_index), t_id (its teacher), levels [{lev_name, lev_price}], features [{feature_id, feature_content,
 * feature_index}], photos [{image_id, image_title, image_url, show_count}], videos [{video_id, video_title,
 * video_url, video_image, show_count}].
 * "teachers": the TeacherInfo/TdataBean fields (t_id, teacher_name, head_image, begin_teach_time (int), lev_name,
 * teach_feature (comma-separated), teacher_point, teacher_province, teacher_city), is_hot ("1"), history
 * [{history_id, begin_day, end_day, history_content}], successes [{successe_id, successe_time, successe_content}],
 * results [{result_id, result_name, result_content, result_day}], photos [{pic_id, pic_url, mini_pic_url,
 * pic_index}], videos [{video_id, video_url, video_index}].
 * "course_comments" (c_id) and "teacher_comments" (t_id): comment_id, user_name, head_image, user_evaluate_time,
 * user_evaluate_content (Base64), user_evaluate_star.
 * "regions": region_id, region_name, parent_id ("1", the country, for the provinces).
 * "news" (the news area's table) feeds the carousel: is_top "1", newest first.
 */
public final class CourseApi {
    private static final String[] COURSE = {"c_id", "course_name", "course_image", "target_user", "course_other",
            "course_form", "course_idea", "phone_click_count", "buy_click_count", "hour_length", "hour_price",
            "hour_count", "discount_remark", "course_index"};
    private static final String[] TEACHER = {"t_id", "teacher_name", "head_image", "begin_teach_time",
            "teach_feature", "teacher_point", "teacher_province", "teacher_city", "lev_name"};
    private static final String[] COMMENT = {"user_name", "head_image", "user_evaluate_time",
            "user_evaluate_content", "user_evaluate_star"};
    /** comments a course's detail page carries; the rest are behind "more" */
    private static final int FIRST_COMMENTS = 3;

    private CourseApi() {
    }

    public static void register(Routes r) {
        r.add("Index/news", CourseApi::news);
        r.add("Index/index", CourseApi::index);
        r.add("Index/hotTeachers", CourseApi::hotTeachers);
        r.add("Area/cityList", CourseApi::children);
        r.add("Area/areaList", CourseApi::children);
        r.add("Course/cInfo", CourseApi::cInfo);
        r.add("Course/allImages", CourseApi::allImages);
        r.add("Course/courseComment", CourseApi::courseComment);
        r.add("Teachers/tInfo", CourseApi::tInfo);
        r.add("Teachers/studentComment", CourseApi::studentComment);
        r.add("Teachers/allImgs", CourseApi::allImgs);
    }

    /** The carousel: the top news, newest first, as [CourseViewpageInfo]. */
    static String news(Request req) {
        List<JsonObject> top = req.data.where("news", "is_top", "1");
        top.sort(Comparator.comparingLong((JsonObject n) -> Data.n(n, "news_time")).reversed());
        JsonArray a = new JsonArray();
        for (JsonObject n : top) {
            JsonObject o = new JsonObject();
            o.addProperty("new_id", Data.s(n, "news_id"));
            o.addProperty("new_image", Data.s(n, "news_image"));
            o.addProperty("new_content_url", Data.s(n, "news_url"));
            a.add(o);
        }
        return a.toString();
    }

    /** Recommended courses: every course in course_index order, as [CourseInfo]. */
    static String index(Request req) {
        List<JsonObject> courses = new ArrayList<>(req.data.table("courses"));
        courses.sort(Comparator.comparingLong((JsonObject c) -> Data.n(c, "course_index")));
        JsonArray a = new JsonArray();
        for (JsonObject c : courses) {
            a.add(Data.pick(c, COURSE));
        }
        return a.toString();
    }

    /** city: the hot teachers of that city, as [TeacherInfo]. */
    static String hotTeachers(Request req) {
        JsonArray a = new JsonArray();
        for (JsonObject t : req.data.where("teachers", "teacher_city", req.p("city"))) {
            if ("1".equals(Data.s(t, "is_hot"))) {
                a.add(Data.pick(t, "t_id", "teacher_name", "head_image", "begin_teach_time", "teacher_point", "lev_name"));
            }
        }
        return a.toString();
    }

    /** region_id: its child regions (a country's provinces, a province's cities, a city's districts). */
    static String children(Request req) {
        JsonArray a = new JsonArray();
        for (JsonObject r : req.data.where("regions", "parent_id", req.p("region_id"))) {
            a.add(Data.pick(r, "region_id", "region_name"));
        }
        return a.toString();
    }

    /** cid: the course (CourseDetailsInfo) with its first comments and the count of all. */
    static String cInfo(Request req) {
        JsonObject c = req.data.find("courses", "c_id", req.p("cid"));
        JsonObject o = new JsonObject();
        String cid = Data.s(c, "c_id");
        List<JsonObject> comments = comments(req, "course_comments", "c_id", cid);
        o.addProperty("commentcount", String.valueOf(comments.size()));
        o.add("cdata", Data.pick(c, COURSE));
        o.add("vdata", withKey(c.getAsJsonArray("videos"), "c_id", cid));
        o.add("idata", withKey(c.getAsJsonArray("photos"), "c_id", cid));
        o.add("featurelist", withKey(c.getAsJsonArray("features"), "c_id", cid));
        o.add("commentdata", commentArray(comments.subList(0, Math.min(FIRST_COMMENTS, comments.size()))));
        return o.toString();
    }

    /** cid: all the course's pictures and videos (CourseDetailPhotoInfo). */
    static String allImages(Request req) {
        JsonObject c = req.data.find("courses", "c_id", req.p("cid"));
        JsonObject o = new JsonObject();
        JsonArray idata = new JsonArray();
        JsonArray vdata = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("photos")) {
            idata.add(Data.pick(e.getAsJsonObject(), "image_url"));
        }
        for (JsonElement e : c.getAsJsonArray("videos")) {
            vdata.add(Data.pick(e.getAsJsonObject(), "video_url", "video_image"));
        }
        o.add("idata", idata);
        o.add("vdata", vdata);
        return o.toString();
    }

    /** course_name: all comments of that course, newest first, as [AllCommentInfo]. */
    static String courseComment(Request req) {
        JsonObject c = req.data.find("courses", "course_name", req.p("course_name"));
        return commentArray(comments(req, "course_comments", "c_id", Data.s(c, "c_id"))).toString();
    }

    /** t_id: the teacher (TeacherDetailInfo): profile, history, successes, results, courses, photos, videos. */
    static String tInfo(Request req) {
        JsonObject t = req.data.find("teachers", "t_id", req.p("t_id"));
        JsonObject o = new JsonObject();
        String tid = Data.s(t, "t_id");
        o.add("tdata", Data.pick(t, TEACHER));
        o.add("hdata", withKey(t.getAsJsonArray("history"), "t_id", tid));
        o.add("cdata", withKey(t.getAsJsonArray("successes"), "t_id", tid));
        o.add("rdata", withKey(t.getAsJsonArray("results"), "t_id", tid));
        JsonArray clist = new JsonArray();
        for (JsonObject c : req.data.where("courses", "t_id", tid)) {
            JsonObject row = Data.pick(c, COURSE);
            row.addProperty("t_id", tid);
            clist.add(row);
        }
        o.add("clist", clist);
        JsonArray pdata = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("photos")) {
            JsonObject p = Data.pick(e.getAsJsonObject(), "pic_id", "pic_url", "pic_index");
            p.addProperty("t_id", tid);
            pdata.add(p);
        }
        o.add("pdata", pdata);
        o.add("vdata", withKey(t.getAsJsonArray("videos"), "t_id", tid));
        return o.toString();
    }

    /** t_id: all students' comments on the teacher, newest first, as [AllCommentInfo]. */
    static String studentComment(Request req) {
        return commentArray(comments(req, "teacher_comments", "t_id", req.p("t_id"))).toString();
    }

    /** t_id: the teacher's album (TeacherPhotoInfo): ilist pictures, vlist videos. */
    static String allImgs(Request req) {
        JsonObject t = req.data.find("teachers", "t_id", req.p("t_id"));
        JsonObject o = new JsonObject();
        String tid = Data.s(t, "t_id");
        o.add("ilist", withKey(t.getAsJsonArray("photos"), "t_id", tid));
        o.add("vlist", withKey(t.getAsJsonArray("videos"), "t_id", tid));
        return o.toString();
    }

    // ---- helpers ----

    private static List<JsonObject> comments(Request req, String table, String key, String value) {
        List<JsonObject> rows = req.data.where(table, key, value);
        rows.sort(Comparator.comparing((JsonObject r) -> Data.s(r, "user_evaluate_time")).reversed());
        return rows;
    }

    private static JsonArray commentArray(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(Data.pick(r, COMMENT));
        }
        return a;
    }

    /** Copies of the rows, each with key=value added; null (the reply's field null) when the row has no such list. */
    private static JsonArray withKey(JsonArray rows, String key, String value) {
        if (rows == null) {
            return null;
        }
        JsonArray a = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty(key, value);
            a.add(o);
        }
        return a;
    }
}
