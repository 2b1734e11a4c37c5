/*
 * Groups the data of one pay order into two parts: a single CdataBean holding order details and a
 * list of ClasslistBean entries, each with three text values. The outer class only stores and
 * returns these two references, so the nested beans are filled independently and a caller reads
 * them through getCdata and getClasslist. Either stays null until its setter is called. CdataBean
 * repeats the 29 order fields of MyIndentInfo under the same names and adds two notify-url
 * strings, but it keeps hour_price as a float rather than a String.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing this object also writes cdata and each list element, which works because both nested
 * classes implement Serializable. The list itself must be a serializable implementation such as
 * ArrayList, or writing fails with NotSerializableException.
 */
public class PayOrderInfo implements Serializable {
    private CdataBean cdata;
    /**
     * Stored as passed: getClasslist hands back this same list object, so adding or removing
     * entries through the returned reference changes this PayOrderInfo. A null list passed to the
     * setter is kept as null, not replaced with an empty one.
     */
    private List<ClasslistBean> classlist;

    public CdataBean getCdata() {
        return cdata;
    }

    public void setCdata(CdataBean cdata) {
        this.cdata = cdata;
    }

    public List<ClasslistBean> getClasslist() {
        return classlist;
    }

    public void setClasslist(List<ClasslistBean> classlist) {
        this.classlist = classlist;
    }

    /**
     * Declared static so instances exist and serialize without a surrounding PayOrderInfo. A
     * non-static inner class would carry a hidden reference to the outer object and drag it into
     * serialization.
     */
    public static class CdataBean implements Serializable {
        private String pay_click_count;
        private String want_times;
        private String u_id;
        private String order_id;
        /**
         * The two notify-url fields, weixin_notifyurl here and alipay_notifyurl below, are the
         * only fields this class has beyond MyIndentInfo's set. Their getters and setters sit at
         * the end of the class.
         */
        private String weixin_notifyurl;
        private String course_name;
        private String alipay_notifyurl;
        private String course_form;
        private String teacher_lev_price;
        private String teacher_lev_name;
        private String surplus_hours;
        private String statetitle;
        private String order_time;
        private String order_state;
        private String pay_way;
        /**
         * The one non-String field. Unset, it reads 0.0 rather than null, so an absent price
         * cannot be told from a zero price. A float also stores decimals approximately: 0.1f is
         * really about 0.100000001, so money sums built from it can drift by small fractions.
         */
        private float hour_price;
        private String hour_count;
        private String hour_length;
        private String course_image;
        private String price_discount;
        private String discount_remark;
        private String off_line_pay_code;
        private String order_num;
        private String order_money;
        private String back_money;
        private String back_reason;
        private String back_hours;
        private String back_time;
        private String back_state;
        private String back_phone;
        private String wx_pay_order_num;

        /**
         * Accessors mirror MyIndentInfo's one for one. Unlike that class, CdataBean defines no
         * toString, so printing it shows only the class name and hash code from Object.
         */
        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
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

        public String getCourse_form() {
            return course_form;
        }

        public void setCourse_form(String course_form) {
            this.course_form = course_form;
        }

        public String getOrder_num() {
            return order_num;
        }

        public void setOrder_num(String order_num) {
            this.order_num = order_num;
        }

        public String getOrder_time() {
            return order_time;
        }

        public void setOrder_time(String order_time) {
            this.order_time = order_time;
        }

        public String getTeacher_lev_name() {
            return teacher_lev_name;
        }

        public void setTeacher_lev_name(String teacher_lev_name) {
            this.teacher_lev_name = teacher_lev_name;
        }

        public String getHour_length() {
            return hour_length;
        }

        public void setHour_length(String hour_length) {
            this.hour_length = hour_length;
        }

        public String getHour_count() {
            return hour_count;
        }

        public void setHour_count(String hour_count) {
            this.hour_count = hour_count;
        }

        public String getSurplus_hours() {
            return surplus_hours;
        }

        public void setSurplus_hours(String surplus_hours) {
            this.surplus_hours = surplus_hours;
        }

        /**
         * Returns the primitive, so a caller moving this value into MyIndentInfo's String
         * hour_price must convert it; for example, String.valueOf(12.5f) gives "12.5".
         */
        public float getHour_price() {
            return hour_price;
        }

        public void setHour_price(float hour_price) {
            this.hour_price = hour_price;
        }

        public String getTeacher_lev_price() {
            return teacher_lev_price;
        }

        public void setTeacher_lev_price(String teacher_lev_price) {
            this.teacher_lev_price = teacher_lev_price;
        }

        public String getPrice_discount() {
            return price_discount;
        }

        public void setPrice_discount(String price_discount) {
            this.price_discount = price_discount;
        }

        public String getOrder_money() {
            return order_money;
        }

        public void setOrder_money(String order_money) {
            this.order_money = order_money;
        }

        public String getDiscount_remark() {
            return discount_remark;
        }

        public void setDiscount_remark(String discount_remark) {
            this.discount_remark = discount_remark;
        }

        public String getOrder_state() {
            return order_state;
        }

        public void setOrder_state(String order_state) {
            this.order_state = order_state;
        }

        public String getWx_pay_order_num() {
            return wx_pay_order_num;
        }

        public void setWx_pay_order_num(String wx_pay_order_num) {
            this.wx_pay_order_num = wx_pay_order_num;
        }

        public String getPay_click_count() {
            return pay_click_count;
        }

        public void setPay_click_count(String pay_click_count) {
            this.pay_click_count = pay_click_count;
        }

        public String getBack_money() {
            return back_money;
        }

        public void setBack_money(String back_money) {
            this.back_money = back_money;
        }

        public String getBack_reason() {
            return back_reason;
        }

        public void setBack_reason(String back_reason) {
            this.back_reason = back_reason;
        }

        public String getBack_hours() {
            return back_hours;
        }

        public void setBack_hours(String back_hours) {
            this.back_hours = back_hours;
        }

        public String getBack_time() {
            return back_time;
        }

        public void setBack_time(String back_time) {
            this.back_time = back_time;
        }

        public String getBack_state() {
            return back_state;
        }

        public void setBack_state(String back_state) {
            this.back_state = back_state;
        }

        public String getBack_phone() {
            return back_phone;
        }

        public void setBack_phone(String back_phone) {
            this.back_phone = back_phone;
        }

        public String getOff_line_pay_code() {
            return off_line_pay_code;
        }

        public void setOff_line_pay_code(String off_line_pay_code) {
            this.off_line_pay_code = off_line_pay_code;
        }

        public String getPay_way() {
            return pay_way;
        }

        public void setPay_way(String pay_way) {
            this.pay_way = pay_way;
        }

        public String getWant_times() {
            return want_times;
        }

        public void setWant_times(String want_times) {
            this.want_times = want_times;
        }

        public String getStatetitle() {
            return statetitle;
        }

        public void setStatetitle(String statetitle) {
            this.statetitle = statetitle;
        }


        public String getAlipay_notifyurl() {
            return alipay_notifyurl;
        }

        public void setAlipay_notifyurl(String alipay_notifyurl) {
            this.alipay_notifyurl = alipay_notifyurl;
        }

        public String getWeixin_notifyurl() {
            return weixin_notifyurl;
        }

        public void setWeixin_notifyurl(String weixin_notifyurl) {
            this.weixin_notifyurl = weixin_notifyurl;
        }
    }

    /**
     * Each entry carries three text values with no parsing or checks, so an index like "10" sorts
     * before "2" when the strings are compared as text rather than as numbers. It is static for
     * the same serialization reason as CdataBean.
     */
    public static class ClasslistBean implements Serializable {
        private String user_hours;
        private String day_index;
        private String begin_time;

        public String getDay_index() {
            return day_index;
        }

        public void setDay_index(String day_index) {
            this.day_index = day_index;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public void setBegin_time(String begin_time) {
            this.begin_time = begin_time;
        }

        public String getUser_hours() {
            return user_hours;
        }

        public void setUser_hours(String user_hours) {
            this.user_hours = user_hours;
        }
    }
}
