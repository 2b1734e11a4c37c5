/*
 * Holds one review record that pairs the user's review with the teacher's reply, together with the
 * course name, begin time and time length. All values are strings. Several fields have setters and
 * can be changed after loading: record_id, head_image, user_evaluate_content and the teacher's
 * name, image, content, images and time. The course fields, user name, star and user review time
 * are read-only.
 */
package com.jalvavel.llniu.beans;

/**
 * 评价详情
 */
public class RatedDetailInfo {

    private String record_id;
    private String course_name;
    private String begin_time;
    private String time_length;
    private String head_image;
    private String user_name;
    private String user_evaluate_content;
    /**
     * The star value is a string, so a rating must be parsed before any arithmetic or comparison.
     */
    private String user_evaluate_star;
    private String user_evaluate_time;
    private String teacher_name;
    private String teacher_image;
    private String teacher_evaluate_content;
    /**
     * Kept as a single string; any splitting into several images is left to the caller.
     */
    private String teacher_evaluate_images;
    private String teacher_evaluate_time;

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getTime_length() {
        return time_length;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_evaluate_content() {
        return user_evaluate_content;
    }

    public void setUser_evaluate_content(String user_evaluate_content) {
        this.user_evaluate_content = user_evaluate_content;
    }

    public String getUser_evaluate_star() {
        return user_evaluate_star;
    }

    public String getUser_evaluate_time() {
        return user_evaluate_time;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getTeacher_image() {
        return teacher_image;
    }

    public void setTeacher_image(String teacher_image) {
        this.teacher_image = teacher_image;
    }

    public String getTeacher_evaluate_content() {
        return teacher_evaluate_content;
    }

    public void setTeacher_evaluate_content(String teacher_evaluate_content) {
        this.teacher_evaluate_content = teacher_evaluate_content;
    }

    public String getTeacher_evaluate_images() {
        return teacher_evaluate_images;
    }

    public void setTeacher_evaluate_images(String teacher_evaluate_images) {
        this.teacher_evaluate_images = teacher_evaluate_images;
    }

    public String getTeacher_evaluate_time() {
        return teacher_evaluate_time;
    }

    public void setTeacher_evaluate_time(String teacher_evaluate_time) {
        this.teacher_evaluate_time = teacher_evaluate_time;
    }
}
