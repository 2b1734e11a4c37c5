package com.jalvavel.llniu.beans;

/**
 * 学生评价
 */
public class AllCommentInfo {

    private String user_name;
    private String head_image;
    private String user_evaluate_content;
    private String user_evaluate_time;
    private String user_evaluate_star;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public String getUser_evaluate_content() {
        return user_evaluate_content;
    }

    public void setUser_evaluate_content(String user_evaluate_content) {
        this.user_evaluate_content = user_evaluate_content;
    }

    public String getUser_evaluate_time() {
        return user_evaluate_time;
    }

    public void setUser_evaluate_time(String user_evaluate_time) {
        this.user_evaluate_time = user_evaluate_time;
    }

    public String getUser_evaluate_star() {
        return user_evaluate_star;
    }

    public void setUser_evaluate_star(String user_evaluate_star) {
        this.user_evaluate_star = user_evaluate_star;
    }
}
