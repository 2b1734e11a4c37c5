/*
 * Holds ten text fields for a course entry, with a getter and setter for each and no validation or
 * derivation. The same ten fields appear in MyCourseDetailInfo.CdataBean, which also has a float
 * price and implements Serializable. This class does neither, so data moving between the two is
 * copied field by field and price is not carried.
 */
package com.jalvavel.llniu.beans;

/**
 * 我的课程
 */
public class MyCourseInfo {

    private String course_name;
    private String u_id;
    private String t_id;
    private String lev_name;
    private String course_form;
    private String course_image;
    private String hour_length;
    private String course_hours;
    /**
     * use_hours and course_hours are text, so comparing them needs parsing; as strings,
     * "9".compareTo("10") is positive.
     */
    private String use_hours;
    private String teacher_name;

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getT_id() {
        return t_id;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

    public String getLev_name() {
        return lev_name;
    }

    public void setLev_name(String lev_name) {
        this.lev_name = lev_name;
    }

    public String getCourse_form() {
        return course_form;
    }

    public void setCourse_form(String course_form) {
        this.course_form = course_form;
    }

    public String getCourse_image() {
        return course_image;
    }

    public void setCourse_image(String course_image) {
        this.course_image = course_image;
    }

    public String getHour_length() {
        return hour_length;
    }

    public void setHour_length(String hour_length) {
        this.hour_length = hour_length;
    }

    public String getCourse_hours() {
        return course_hours;
    }

    public void setCourse_hours(String course_hours) {
        this.course_hours = course_hours;
    }

    public String getUse_hours() {
        return use_hours;
    }

    public void setUse_hours(String use_hours) {
        this.use_hours = use_hours;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }
}
