/*
 * Holds what an order form needs: one course in cinfo and a list of levels in levellist, each
 * level with its own price and total. The outer class and both nested classes implement
 * Serializable. The whole tree can be written with Java serialization as long as the List passed
 * to setLevellist is itself serializable, as ArrayList is. Course-side prices are Strings while
 * level prices are floats, so combining them takes a parse step. Getters return the stored objects
 * themselves, not copies.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;
import java.util.List;

public class WriteOrderInfo implements Serializable {
    private CinfoBean cinfo;
    /**
     * Null until set. Calling size() on it before setLevellist throws a NullPointerException,
     * while an empty list returns 0.
     */
    private List<LevellistBean> levellist;

    public CinfoBean getCinfo() {
        return cinfo;
    }

    public void setCinfo(CinfoBean cinfo) {
        this.cinfo = cinfo;
    }

    public List<LevellistBean> getLevellist() {
        return levellist;
    }

    public void setLevellist(List<LevellistBean> levellist) {
        this.levellist = levellist;
    }

    /**
     * Has the same course fields as TeacherDetailInfo.ClistBean except t_id. Because it is
     * Serializable, it can travel inside the outer object, which ClistBean could not.
     */
    public static class CinfoBean implements Serializable {
        private String c_id;
        private String course_name;
        private String course_image;
        private String target_user;
        private String course_other;
        private String course_form;
        private String course_idea;
        private String phone_click_count;
        private String buy_click_count;
        private String hour_length;
        /**
         * hour_price and hour_count are text. A course total needs both parsed: "80" and "12" give
         * 960.0 with Double.parseDouble.
         */
        private String hour_price;
        private String hour_count;
        private String discount_remark;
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

    /**
     * One level choice. lev_price and totalprice are set independently. No code here computes
     * totalprice from lev_price or from the course price, so whoever fills the bean keeps them
     * consistent.
     */
    public static class LevellistBean implements Serializable {
        private String lev_id;
        private String lev_name;
        /**
         * Kept as text, unlike the two prices below, so comparing it with a user's points needs
         * Integer.parseInt first.
         */
        private String need_point;
        /**
         * A float keeps about seven significant digits and cannot hold most decimal fractions
         * exactly. For example, 0.1f is stored as a value slightly above 0.1, so summing many such
         * prices can drift from the exact decimal total.
         */
        private float lev_price;
        private float totalprice;

        public String getLev_id() {
            return lev_id;
        }

        public void setLev_id(String lev_id) {
            this.lev_id = lev_id;
        }

        public String getLev_name() {
            return lev_name;
        }

        public void setLev_name(String lev_name) {
            this.lev_name = lev_name;
        }

        public String getNeed_point() {
            return need_point;
        }

        public void setNeed_point(String need_point) {
            this.need_point = need_point;
        }

        public float getLev_price() {
            return lev_price;
        }

        public void setLev_price(float lev_price) {
            this.lev_price = lev_price;
        }

        /**
         * Returns 0.0f when setTotalprice was never called, because float fields default to zero.
         */
        public float getTotalprice() {
            return totalprice;
        }

        public void setTotalprice(float totalprice) {
            this.totalprice = totalprice;
        }
    }
}
