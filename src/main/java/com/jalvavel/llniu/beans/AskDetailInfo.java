/*
 * Holds one answer to a question as read-only strings: u_id, t_id, the author's name and head
 * image, text, time, voice clip with its length, images and best_answer. Every value, including
 * times and lengths, stays a string that the caller must parse. Missing values read as null.
 */
package com.jalvavel.llniu.beans;

/**
 * 问题的回答
 */
public class AskDetailInfo {

    private String u_id;
    private String t_id;
    private String user_name;
    private String head_image;
    private String element_text;
    private String element_time;
    private String element_voice;
    private String element_voice_length;
    private String element_images;
    private String best_answer;

    public String getU_id() {
        return u_id;
    }

    public String getT_id() {
        return t_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getHead_image() {
        return head_image;
    }

    public String getElement_text() {
        return element_text;
    }

    public String getElement_time() {
        return element_time;
    }

    public String getElement_voice() {
        return element_voice;
    }

    public String getElement_voice_length() {
        return element_voice_length;
    }

    public String getElement_images() {
        return element_images;
    }

    public String getBest_answer() {
        return best_answer;
    }
}
