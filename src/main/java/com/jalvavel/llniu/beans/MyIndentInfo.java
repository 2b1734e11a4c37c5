/*
 * Holds one order's details as a plain serializable value object: 29 private String fields, each
 * read and written only through its matching getter and setter, plus a toString that prints every
 * field. No method reads another field or checks a value, so the object carries no invariants and
 * needs no call order. Any field not yet set stays null. Because every field is a String,
 * numeric-looking values such as hour counts, prices and money amounts are kept exactly as given
 * and must be parsed by whoever uses them.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;

/**
 * Implementing Serializable with only String fields makes the whole object serializable by default
 * Java serialization. No serialVersionUID is declared, so the runtime derives one from the class
 * shape; adding, removing or retyping a field makes streams written under the old shape fail to
 * deserialize. Equality and hashing are inherited from Object, so two instances with identical
 * field values are still unequal.
 */
public class MyIndentInfo implements Serializable {
    /**
     * Kept as text; like every field here it starts null, and the setter accepts null or an empty
     * string without complaint.
     */
    private String order_id;

    private String u_id;

    private String course_name;

    private String course_image;

    private String course_form;

    private String order_num;

    private String order_time;

    private String teacher_lev_name;

    private String hour_length;

    /**
     * hour_count, surplus_hours, hour_price and the money fields below are text, so a value like
     * "12.50" is stored verbatim and any arithmetic on it needs parsing first. Float.parseFloat
     * throws on a null or non-numeric value, so parsing callers must handle that.
     */
    private String hour_count;

    private String surplus_hours;

    private String hour_price;

    private String teacher_lev_price;

    private String price_discount;

    private String order_money;

    private String discount_remark;

    /**
     * Held as a String here, whereas SurePayInfo.MsgBean keeps its order_state as an int, so
     * comparing the two needs a conversion, for example "2" against 2.
     */
    private String order_state;

    private String wx_pay_order_num;

    private String pay_click_count;

    private String back_money;

    private String back_reason;

    private String back_hours;

    private String back_time;

    private String back_state;

    private String back_phone;

    private String off_line_pay_code;

    private String pay_way;
    private String want_times;
    private String statetitle;

    /**
     * Getters return the stored reference unchanged and setters overwrite it, so the last value
     * set wins and no history is kept. String is immutable, so handing out the reference cannot
     * let a caller alter this object.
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

    public String getHour_price() {
        return hour_price;
    }

    public void setHour_price(String hour_price) {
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

    /**
     * Concatenates all 29 fields in declaration order, each wrapped in single quotes. String
     * concatenation renders a null field as the word null, so an instance with only order_id set
     * to 7 prints as MyIndentInfo{order_id='7', u_id='null', course_name='null', ...
     * statetitle='null'}. A field added to the class is not printed until it is also added here.
     */
    @Override
    public String toString() {
        return "MyIndentInfo{" +
                "order_id='" + order_id + '\'' +
                ", u_id='" + u_id + '\'' +
                ", course_name='" + course_name + '\'' +
                ", course_image='" + course_image + '\'' +
                ", course_form='" + course_form + '\'' +
                ", order_num='" + order_num + '\'' +
                ", order_time='" + order_time + '\'' +
                ", teacher_lev_name='" + teacher_lev_name + '\'' +
                ", hour_length='" + hour_length + '\'' +
                ", hour_count='" + hour_count + '\'' +
                ", surplus_hours='" + surplus_hours + '\'' +
                ", hour_price='" + hour_price + '\'' +
                ", teacher_lev_price='" + teacher_lev_price + '\'' +
                ", price_discount='" + price_discount + '\'' +
                ", order_money='" + order_money + '\'' +
                ", discount_remark='" + discount_remark + '\'' +
                ", order_state='" + order_state + '\'' +
                ", wx_pay_order_num='" + wx_pay_order_num + '\'' +
                ", pay_click_count='" + pay_click_count + '\'' +
                ", back_money='" + back_money + '\'' +
                ", back_reason='" + back_reason + '\'' +
                ", back_hours='" + back_hours + '\'' +
                ", back_time='" + back_time + '\'' +
                ", back_state='" + back_state + '\'' +
                ", back_phone='" + back_phone + '\'' +
                ", off_line_pay_code='" + off_line_pay_code + '\'' +
                ", pay_way='" + pay_way + '\'' +
                ", want_times='" + want_times + '\'' +
                ", statetitle='" + statetitle + '\'' +
                '}';
    }
}
