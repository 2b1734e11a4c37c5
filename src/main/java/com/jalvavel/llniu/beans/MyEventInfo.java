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

    public void setActivity_key(String activity_key) {
        this.activity_key = activity_key;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public String getActivity_url() {
        return activity_url;
    }

    public void setActivity_url(String activity_url) {
        this.activity_url = activity_url;
    }

    public String getActivity_city() {
        return activity_city;
    }

    public void setActivity_city(String activity_city) {
        this.activity_city = activity_city;
    }

    public String getActivity_address() {
        return activity_address;
    }

    public void setActivity_address(String activity_address) {
        this.activity_address = activity_address;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTicket_name() {
        return ticket_name;
    }

    public void setTicket_name(String ticket_name) {
        this.ticket_name = ticket_name;
    }

    public String getTicket_used() {
        return ticket_used;
    }

    public void setTicket_used(String ticket_used) {
        this.ticket_used = ticket_used;
    }

    public String getTestTicketUrl() {
        return testTicketUrl;
    }

    public void setTestTicketUrl(String testTicketUrl) {
        this.testTicketUrl = testTicketUrl;
    }
}
