/*
 * Holds the data returned after login or sign-up: result, u_id, app_session_key, phone, name, sex
 * and head image, all as read-only strings that read as null when absent.
 */
package com.jalvavel.llniu.beans;

/**
 * 登录 / 注册返回的学生信息
 */
public class StudentInfo {

    private String result;
    private String u_id;
    private String app_session_key;
    private String user_phone;
    private String user_name;
    private String user_sex;
    private String head_image;

    public String getResult() {
        return result;
    }

    public String getU_id() {
        return u_id;
    }

    public String getApp_session_key() {
        return app_session_key;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public String getHead_image() {
        return head_image;
    }
}
