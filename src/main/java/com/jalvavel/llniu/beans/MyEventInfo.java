/*
 * Holds one event the user has joined, as read-only values: key, name, url, city, address and
 * begin time, plus ticket_name, ticket_used and testTicketUrl. state is an int and reads as 0 when
 * absent; all other values are strings and read as null when absent.
 */
package com.jalvavel.llniu.beans;

/**
 * 我的活动
 */
public class MyEventInfo {

    private String activity_key;
    private String activity_name;
    private String activity_url;
    private String activity_city;
    private String activity_address;
    private String begin_time;
    private int state;
    private String ticket_name;
    private String ticket_used;
    private String testTicketUrl;

    public String getActivity_key() {
        return activity_key;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public String getActivity_url() {
        return activity_url;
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

    public int getState() {
        return state;
    }

    public String getTicket_name() {
        return ticket_name;
    }

    public String getTicket_used() {
        return ticket_used;
    }

    public String getTestTicketUrl() {
        return testTicketUrl;
    }
}
