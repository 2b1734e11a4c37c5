/*
 * Wraps the remaining hours and money in a nested msg object; both values are strings, and getMsg
 * returns null when no msg was filled in.
 */
package com.jalvavel.llniu.beans;

/**
 * 申请退款时的剩余课时和金额
 */
public class ApplyBack {

    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public static class MsgBean {
        private String surplus_hours;
        private String surplus_money;

        public String getSurplus_hours() {
            return surplus_hours;
        }

        public String getSurplus_money() {
            return surplus_money;
        }
    }
}
