package com.jalvavel.llniu.beans;

/**
 * 申请退款时的剩余课时和金额
 */
public class ApplyBack {

    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public static class MsgBean {
        private String surplus_hours;
        private String surplus_money;

        public String getSurplus_hours() {
            return surplus_hours;
        }

        public void setSurplus_hours(String surplus_hours) {
            this.surplus_hours = surplus_hours;
        }

        public String getSurplus_money() {
            return surplus_money;
        }

        public void setSurplus_money(String surplus_money) {
            this.surplus_money = surplus_money;
        }
    }
}
