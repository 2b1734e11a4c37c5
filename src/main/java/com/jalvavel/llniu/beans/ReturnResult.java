/*
 * Holds a common response: result and msg strings, an int state that reads 0 when absent, and
 * optional url and order_id strings.
 */
package com.jalvavel.llniu.beans;

/**
 * 通用的接口返回结果
 */
public class ReturnResult {

    private String result;
    private String msg;
    private int state;
    private String url;
    private String order_id;

    @Override
    public String toString() {
        // Lists all five fields for logging; null strings print as the text null inside quotes,
        // for example result='null'.
        return "ReturnResult{" +
                "result='" + result + '\'' +
                ", msg='" + msg + '\'' +
                ", state=" + state +
                ", url='" + url + '\'' +
                ", order_id='" + order_id + '\'' +
                '}';
    }

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public String getOrder_id() {
        return order_id;
    }
}
