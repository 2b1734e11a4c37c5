/*
 * Holds fourteen text fields for one answer record, with a getter and setter for each field.
 * Nothing is validated, converted or derived, so each getter returns exactly what its setter last
 * stored, or null if the setter was never called. The class does not implement Serializable, so
 * passing an instance to ObjectOutputStream.writeObject throws NotSerializableException.
 */
package com.jalvavel.llniu.beans;

/**
 * 回答列表
 */
public class AnswerInfo {

    /**
     * t_id, ask_id and u_id are independent strings. Setting one never changes another, and no
     * field is checked against any other.
     */
    private String t_id;
    private String ask_id;
    private String u_id;
    private String element_body_id;
    private String element_body_type;
    private String element_text;
    private String element_voice;
    /**
     * element_voice_length is text, not a number. Arithmetic on it needs parsing first, and a
     * blank or non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    private String element_voice_length;
    /**
     * element_images is a single String, not a collection, and this class does no splitting or
     * parsing of it.
     */
    private String element_images;
    private String element_time;
    private String tishi;
    private String body_name;
    private String body_head;
    /**
     * element_id is stored apart from element_body_id, and the class keeps no link between the two
     * values.
     */
    private String element_id;

    public String getT_id() {
        return t_id;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

    public String getBody_name() {
        return body_name;
    }

    public void setBody_name(String body_name) {
        this.body_name = body_name;
    }

    public String getBody_head() {
        return body_head;
    }

    public void setBody_head(String body_head) {
        this.body_head = body_head;
    }

    public String getElement_id() {
        return element_id;
    }

    public void setElement_id(String element_id) {
        this.element_id = element_id;
    }

    public String getAsk_id() {
        return ask_id;
    }

    public void setAsk_id(String ask_id) {
        this.ask_id = ask_id;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getElement_body_id() {
        return element_body_id;
    }

    public void setElement_body_id(String element_body_id) {
        this.element_body_id = element_body_id;
    }

    public String getElement_body_type() {
        return element_body_type;
    }

    public void setElement_body_type(String element_body_type) {
        this.element_body_type = element_body_type;
    }

    public String getElement_text() {
        return element_text;
    }

    public void setElement_text(String element_text) {
        this.element_text = element_text;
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

    public String getElement_time() {
        return element_time;
    }

    public void setElement_time(String element_time) {
        this.element_time = element_time;
    }

    public String getTishi() {
        return tishi;
    }

    public void setTishi(String tishi) {
        this.tishi = tishi;
    }
}
