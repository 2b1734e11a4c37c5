/*
 * Holds the user's profile as read-only strings: name, phone, birthday, sex, province, city, area,
 * address and head image, plus a msg value. Birthday and sex stay strings, so any date or choice
 * handling belongs to the caller. Missing values read as null.
 */
package com.jalvavel.llniu.beans;

/**
 * 个人信息
 */
public class MySelfBean {

    private String msg;
    private String user_name;
    private String user_phone;
    private String user_birthday;
    private String user_sex;
    private String user_province;
    private String user_city;
    private String user_area;
    private String user_address;
    private String head_image;

    public String getMsg() {
        return msg;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_birthday() {
        return user_birthday;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public String getUser_province() {
        return user_province;
    }

    public String getUser_city() {
        return user_city;
    }

    public String getUser_area() {
        return user_area;
    }

    public String getUser_address() {
        return user_address;
    }

    public String getHead_image() {
        return head_image;
    }
}
