package com.jalvavel.llniu.beans;

/**
 * 登录 / 注册返回的学生信息
 */
public class StudentInfo {

    private String result;
    private String msg;
    private String u_id;
    private String app_session_key;
    private String user_phone;
    private String user_name;
    private String user_sex;
    private String head_image;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getApp_session_key() {
        return app_session_key;
    }

    public void setApp_session_key(String app_session_key) {
        this.app_session_key = app_session_key;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }
}
