/*
 * Pairs a result string with a MsgBean whose five values are set and read only through accessors,
 * with no checks or derived values. msg stays null until setMsg is called, so callers must test it
 * before reading.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;

public class SurePayInfo implements Serializable {

    private String result;
    private MsgBean msg;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public static class MsgBean implements Serializable {
        private String u_id;
        private String order_key;
        private String ticket_key;
        /**
         * order_time and order_state are ints here, unlike the String fields of the same names in
         * the other beans. Unset, they read 0, and values beyond 2147483647 cannot be held.
         */
        private int order_time;
        private int order_state;

        public int getOrder_state() {
            return order_state;
        }

        public void setOrder_state(int order_state) {
            this.order_state = order_state;
        }

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
        }

        public String getOrder_key() {
            return order_key;
        }

        public void setOrder_key(String order_key) {
            this.order_key = order_key;
        }

        public String getTicket_key() {
            return ticket_key;
        }

        public void setTicket_key(String ticket_key) {
            this.ticket_key = ticket_key;
        }

        public int getOrder_time() {
            return order_time;
        }

        public void setOrder_time(int order_time) {
            this.order_time = order_time;
        }
    }
}
