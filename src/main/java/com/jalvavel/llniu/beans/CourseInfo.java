/*
 * Holds one course entry as fourteen text fields, with a getter and setter for each, and
 * implements Serializable so Java serialization can write an instance. Its fields match
 * CourseDetailsInfo.CdataBean one for one, yet the two are unrelated types. No field is validated
 * or derived, and an unset field reads back as null.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;

/**
 * 课程列表
 */
public class CourseInfo implements Serializable {

    private String c_id;
    private String course_name;
    private String course_image;
    private String target_user;
    private String course_other;
    private String course_form;
    private String course_idea;
    /**
     * phone_click_count and buy_click_count are strings, and nothing here increments them. A
     * caller must parse, add and write the text back; for example, "41" becomes "42".
     */
    private String phone_click_count;
    private String buy_click_count;

    private String hour_length;
    /**
     * hour_price is text. Float.parseFloat("19.9") yields only an approximation, while new
     * BigDecimal("19.9") keeps the exact digits.
     */
    private String hour_price;
    private String hour_count;
    private String discount_remark;
    /**
     * course_index compares lexicographically as a String, so "10" sorts before "9" unless it is
     * parsed first.
     */
    private String course_index;

    public String getC_id() {
        return c_id;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getCourse_image() {
        return course_image;
    }

    public void setCourse_image(String course_image) {
        this.course_image = course_image;
    }

    public String getTarget_user() {
        return target_user;
    }

    public void setTarget_user(String target_user) {
        this.target_user = target_user;
    }

    public String getCourse_other() {
        return course_other;
    }

    public void setCourse_other(String course_other) {
        this.course_other = course_other;
    }

    public String getCourse_form() {
        return course_form;
    }

    public void setCourse_form(String course_form) {
        this.course_form = course_form;
    }

    public String getCourse_idea() {
        return course_idea;
    }

    public void setCourse_idea(String course_idea) {
        this.course_idea = course_idea;
    }

    public String getPhone_click_count() {
        return phone_click_count;
    }

    public void setPhone_click_count(String phone_click_count) {
        this.phone_click_count = phone_click_count;
    }

    public String getBuy_click_count() {
        return buy_click_count;
    }

    public void setBuy_click_count(String buy_click_count) {
        this.buy_click_count = buy_click_count;
    }

    public String getHour_length() {
        return hour_length;
    }

    public void setHour_length(String hour_length) {
        this.hour_length = hour_length;
    }

    public String getHour_price() {
        return hour_price;
    }

    public void setHour_price(String hour_price) {
        this.hour_price = hour_price;
    }

    public String getHour_count() {
        return hour_count;
    }

    public void setHour_count(String hour_count) {
        this.hour_count = hour_count;
    }

    public String getDiscount_remark() {
        return discount_remark;
    }

    public void setDiscount_remark(String discount_remark) {
        this.discount_remark = discount_remark;
    }

    public String getCourse_index() {
        return course_index;
    }

    public void setCourse_index(String course_index) {
        this.course_index = course_index;
    }
}
