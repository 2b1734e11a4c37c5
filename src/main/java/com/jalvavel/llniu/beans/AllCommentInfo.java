/*
 * Holds one student review as read-only strings, including the star value, which callers must
 * parse themselves. With no setters, the fields can only be filled from outside by reflection,
 * such as a JSON mapper.
 */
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

    public String getHead_image() {
        return head_image;
    }

    public String getUser_evaluate_content() {
        return user_evaluate_content;
    }

    public String getUser_evaluate_time() {
        return user_evaluate_time;
    }

    public String getUser_evaluate_star() {
        return user_evaluate_star;
    }
}
