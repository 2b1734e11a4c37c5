/*
 * Holds one event as read-only values. Key, name, url, content, image, city, address, begin time
 * and need_ticket are strings, and state is an int. A missing state therefore reads as 0, not
 * null, so an explicit 0 cannot be told apart from an absent value.
 */
package com.jalvavel.llniu.beans;

/**
 * 活动
 */
public class EventInfo {

    private String activity_key;
    private String activity_name;
    private String activity_url;
    private String activity_content;
    private String activity_image;
    private String activity_city;
    private String activity_address;
    private String begin_time;
    private String need_ticket;
    private int state;

    public String getActivity_key() {
        return activity_key;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public String getActivity_url() {
        return activity_url;
    }

    public String getActivity_content() {
        return activity_content;
    }

    public String getActivity_image() {
        return activity_image;
    }

    public String getActivity_city() {
        return activity_city;
    }

    public String getActivity_address() {
        return activity_address;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getNeed_ticket() {
        return need_ticket;
    }

    public int getState() {
        return state;
    }
}
