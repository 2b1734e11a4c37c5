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

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getT_id() {
        return t_id;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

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

    public String getElement_text() {
        return element_text;
    }

    public void setElement_text(String element_text) {
        this.element_text = element_text;
    }

    public String getElement_time() {
        return element_time;
    }

    public void setElement_time(String element_time) {
        this.element_time = element_time;
    }

    public String getElement_voice() {
        return element_voice;
    }

    public void setElement_voice(String element_voice) {
        this.element_voice = element_voice;
    }

    public String getElement_voice_length() {
        return element_voice_length;
    }

    public void setElement_voice_length(String element_voice_length) {
        this.element_voice_length = element_voice_length;
    }

    public String getElement_images() {
        return element_images;
    }

    public void setElement_images(String element_images) {
        this.element_images = element_images;
    }

    public String getBest_answer() {
        return best_answer;
    }

    public void setBest_answer(String best_answer) {
        this.best_answer = best_answer;
    }
}
