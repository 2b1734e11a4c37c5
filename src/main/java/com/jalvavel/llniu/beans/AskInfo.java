/*
 * Holds one question as read-only strings: its ids, the author's name and image, its content parts
 * (text, voice with length, images, video), its state and the answer count. Because ask_state and
 * answer_count are strings, callers must compare or parse them themselves. With no setters, the
 * fields can only be filled from outside by reflection, such as JSON mapping.
 */
package com.jalvavel.llniu.beans;

/**
 * 问题
 */
public class AskInfo {

    private String ask_id;
    private String u_id;
    private String user_name;
    private String head_image;
    private String ask_text;
    private String ask_time;
    private String ask_voice;
    private String ask_voice_length;
    private String ask_images;
    private String ask_video;
    private String ask_state;
    private String answer_count;

    public String getAsk_id() {
        return ask_id;
    }

    public String getU_id() {
        return u_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getHead_image() {
        return head_image;
    }

    public String getAsk_text() {
        return ask_text;
    }

    public String getAsk_time() {
        return ask_time;
    }

    public String getAsk_voice() {
        return ask_voice;
    }

    public String getAsk_voice_length() {
        return ask_voice_length;
    }

    public String getAsk_images() {
        return ask_images;
    }

    public String getAsk_video() {
        return ask_video;
    }

    public String getAsk_state() {
        return ask_state;
    }

    public String getAnswer_count() {
        return answer_count;
    }
}
